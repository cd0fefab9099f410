// KingScript conversion plugin (type 4).
load('classpath:recording.js');
var plugin = recordingPlugin(Java.type('kd.bos.entity.botp.plugin.KDConvertPlugIn'), 'ConvertKingScriptPlugin', {});
