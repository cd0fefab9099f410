// A script write-back plugin for the tests: adds 1 to the write value.
var plugin = new (Java.extend(KDWriteBackPlugIn))({
    afterCalcWriteValue: function (e) { e.setWriteValue(e.getWriteValue().add(java.math.BigDecimal.ONE)); }
});
