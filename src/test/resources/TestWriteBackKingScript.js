var plugin = new (Java.extend(Java.type('kd.bos.entity.botp.plugin.KDWriteBackPlugIn')))({});
