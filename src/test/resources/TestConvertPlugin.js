// A script conversion plugin for the tests: adds the filter 'script'.
var plugin = new (Java.extend(KDConvertPlugIn))({
    beforeBuildRowCondition: function (e) { e.getCustomFilters().add('script'); }
});
