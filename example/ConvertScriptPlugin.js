// Script conversion plugin (type 1): sets the select SQL of the source data.
load('classpath:recording.js');
var plugin = recordingPlugin(KDConvertPlugIn, 'ConvertScriptPlugin', {
    beforeGetSourceData: function (e) { e.setSelectSQL('select fid, fqty from t_pm_purapplybill'); }
});
