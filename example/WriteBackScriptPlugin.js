// Script write-back plugin (type 1).
load('classpath:recording.js');
var plugin = recordingPlugin(KDWriteBackPlugIn, 'WriteBackScriptPlugin', {});
