/*
 * Drives both plugin proxies through their full stage order and prints the plugin names collected
 * during each stage. Control goes from main to fire to a proxy fire method, and each Java plugin
 * records itself through called, so the static calls list is the only state shared by plugins and
 * printer. fire clears that list before each stage. main sets the report flag and the context
 * before the first stage, prints the report maps after the last stage, and calls destory only at
 * the end. FilterPlugin and WriteValuePlugin extend the recording plugins, so they record as well
 * as change their arguments.
 */
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.ConvertPlugInProxy;
import kd.bos.entity.botp.plugin.KDConvertPlugIn;
import kd.bos.entity.botp.plugin.KDWriteBackPlugIn;
import kd.bos.entity.botp.plugin.WriteBackPlugInProxy;
import kd.bos.entity.botp.plugin.args.*;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * Plays the part of the conversion and write-back engines: builds both proxies from plugin
 * descriptors, fires every stage with a small input, and prints which plugins each stage called
 * and what the plugin reports hold. Trace spans are logged to stderr by the tracer stand-in.
 */
public class BotpPluginExample {

    /**
     * Holds the names recorded during the current stage, in call order, and keeps a name twice if
     * a plugin is called twice. It is static and unsynchronized, so stages are fired one at a time
     * from one thread, as main does.
     */
    private static final List<String> calls = new ArrayList<>();

    /** Called by every plugin of the example, Java or script, at every stage. */
    public static void called(String pluginName) {
        calls.add(pluginName);
    }

    public static void main(String[] args) {
        System.setProperty("trace.realtime", "true");
        // Makes the SimpleFormatter of java.util.logging print only the level (argument 4) and the
        // message (argument 5) on each line. It is set first because the formatter reads this
        // property once.
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %5$s%n");
        // One entity type serves three roles: the conversion target, the key the target set is
        // stored under, and the target type of the write-back context.
        BillEntityType target = new BillEntityType("pm_purorderbill");
        // Kept in a variable because it is both a target bill of the conversion and the parent of
        // entry row 100101.
        DynamicObject bill1001 = new DynamicObject(1001L, null);
        // A null parent marks each of these as a bill. The same two bills serve as the
        // conversion's source data and the write-back's source bills.
        DynamicObject[] sourceBills = {new DynamicObject(501L, null), new DynamicObject(502L, null)};

        System.out.println("== conversion ==");
        // getName gives the binary name of a nested class, with a dollar sign, which is the form
        // Class.forName in TypesContainer.createInstance accepts. Both classes are public and
        // static and have a no-argument constructor, which that method also needs. The third
        // descriptor is disabled, and the last two are of types 1 and 4.
        ConvertPlugInProxy convert = new ConvertPlugInProxy(List.of(
                descriptor(RecordingConvertPlugin.class.getName(), 0, true),
                descriptor(FilterPlugin.class.getName(), 0, true),
                descriptor("DisabledPlugin", 0, false),
                descriptor("ConvertScriptPlugin", 1, true),
                descriptor("ConvertKingScriptPlugin", 4, true)));
        convert.setCreateReport(true);
        // The Draw type matches the last stage fired, afterBuildDrawFilter, which belongs to
        // drawing.
        convert.setContext(ConvertOpType.Draw, new BillEntityType("pm_purapplybill"), target, new ConvertRuleElement());
        // Both target bills go under the target's name, so FindByEntityKey("pm_purorderbill")
        // yields bill 1001 and then bill 1002, and any other key yields an empty array.
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.AddExtendedDataEntities(target.getName(), List.of(new ExtendedDataEntity(bill1001),
                new ExtendedDataEntity(new DynamicObject(1002L, null))));
        fire("initVariable", () -> convert.fireInitVariable(new InitVariableEventArgs()));
        fire("beforeBuildRowCondition", () -> convert.fireBeforeBuildRowCondition(new BeforeBuildRowConditionEventArgs()));
        fire("afterBuildRowCondition", () -> convert.fireAfterBuildRowCondition(new AfterBuildRowConditionEventArgs()));
        fire("beforeBuildGroupMode", () -> convert.fireBeforeBuildGroupMode(new BeforeBuildGroupModeEventArgs()));
        fire("afterBuildQueryParemeter", () -> convert.fireAfterBuildQueryParemeter(new AfterBuildQueryParemeterEventArgs()));
        fire("beforeGetSourceData", () -> convert.fireBeforeGetSourceData(new BeforeGetSourceDataEventArgs()));
        // Passing the array to List.of spreads it as varargs. The result is an unmodifiable list
        // of bills 501 and 502, not a one-element list that holds the array.
        fire("afterGetSourceData", () -> convert.fireAfterGetSourceData(new AfterGetSourceDataEventArgs(List.of(sourceBills))));
        fire("beforeCreateTarget", () -> convert.fireBeforeCreateTarget(new BeforeCreateTargetEventArgs()));
        // From this stage through afterBizRule, every stage receives the same targets set, so
        // whatever a plugin adds at one stage is still there at the next.
        fire("afterCreateTarget", () -> convert.fireAfterCreateTarget(new AfterCreateTargetEventArgs(targets)));
        fire("afterFieldMapping", () -> convert.fireAfterFieldMappingr(new AfterFieldMappingEventArgs(targets)));
        fire("beforeCreateLink", () -> convert.fireBeforeCreateLink(new BeforeCreateLinkEventArgs(targets)));
        fire("afterCreateLink", () -> convert.fireAfterCreateLink(new AfterCreateLinkEventArgs(targets)));
        fire("afterConvert", () -> convert.fireAfterConvert(new AfterConvertEventArgs(targets)));
        fire("afterBizRule", () -> convert.fireAfterBizRule(new AfterBizRuleEventArgs(targets)));
        fire("afterBuildDrawFilter", () -> convert.fireAfterBuildDrawFilter(new AfterBuildDrawFilterEventArgs()));
        // Read after the last conversion stage and before destory, with the plugin name as the key
        // and its template as the value.
        convert.pluginReportCotentMap.forEach(BotpPluginExample::print);
        convert.destory();

        System.out.println("== write-back ==");
        WriteBackPlugInProxy writeBack = new WriteBackPlugInProxy(List.of(
                descriptor(RecordingWriteBackPlugin.class.getName(), 0, true),
                descriptor(WriteValuePlugin.class.getName(), 0, true),
                descriptor("DisabledPlugin", 0, false),
                descriptor("WriteBackScriptPlugin", 1, true),
                descriptor("WriteBackKingScriptPlugin", 4, true)));
        writeBack.setCreateReport(true);
        // "audit" is passed on as a plain operation type string.
        writeBack.setContext(target, "audit", new LinkSetItemElement());
        // An entry row whose getParent returns bill1001. The same row object goes to all six row
        // stages, from beforeCreateArticulationRow to afterCloseRow.
        DynamicObject row = new DynamicObject(100101L, bill1001);
        // Built outside its lambda so it can hold a value before the stage. WriteValuePlugin calls
        // getWriteValue().multiply, which throws NullPointerException on an unset value. Traced:
        // the value goes in as 10, and after one call of WriteValuePlugin it is 20, with hashCode
        // following it.
        AfterCalcWriteValueEventArgs calc = new AfterCalcWriteValueEventArgs();
        calc.setWriteValue(new BigDecimal("10"));
        fire("preparePropertys", () -> writeBack.firePreparePropertys(new PreparePropertysEventArgs()));
        fire("beforeTrack", () -> writeBack.fireBeforeTrack(new BeforeTrackEventArgs()));
        fire("afterBuildSourceBillIds", () -> writeBack.fireAfterBuildSourceBillIds(new AfterBuildSourceBillIdsEventArgs()));
        fire("beforeReadSourceBill", () -> writeBack.fireBeforeReadSourceBill(new BeforeReadSourceBillEventArgs()));
        fire("afterReadSourceBill", () -> writeBack.fireAfterReadSourceBill(new AfterReadSourceBillEventArgs(sourceBills)));
        fire("beforeExecWriteBackRule", () -> writeBack.fireBeforeExecWriteBackRule(new BeforeExecWriteBackRuleEventArgs()));
        fire("beforeCreateArticulationRow", () -> writeBack.fireBeforeCreateArticulationRow(new BeforeCreateArticulationRowEventArgs(row)));
        fire("afterCalcWriteValue", () -> writeBack.fireAfterCalcWriteValue(calc));
        fire("afterCommitAmount", () -> writeBack.fireAfterCommitAmount(new AfterCommitAmountEventArgs(row)));
        fire("beforeExcessCheck", () -> writeBack.fireBeforeExcessCheck(new BeforeExcessCheckEventArgs(row)));
        fire("afterExcessCheck", () -> writeBack.fireAfterExcessCheck(new AfterExcessCheckEventArgs(row)));
        fire("beforeCloseRow", () -> writeBack.fireBeforeCloseRow(new BeforeCloseRowEventArgs(row)));
        fire("afterCloseRow", () -> writeBack.fireAfterCloseRow(new AfterCloseRowEventArgs(row)));
        fire("beforeSaveTrans", () -> writeBack.fireBeforeSaveTrans(new BeforeSaveTransEventArgs()));
        fire("beforeSaveSourceBill", () -> writeBack.fireBeforeSaveSourceBill(new BeforeSaveSourceBillEventArgs(sourceBills)));
        fire("afterSaveSourceBill", () -> writeBack.fireAfterSaveSourceBill(new AfterSaveSourceBillEventArgs(sourceBills)));
        fire("rollbackSave", () -> writeBack.fireRollbackSave(new RollbackSaveEventArgs()));
        fire("finishWriteBack", () -> writeBack.fireFinishWriteBack(new FinishWriteBackEventArgs()));
        // cotentTemplateMap is keyed by plugin and then by event, and is flattened here to one
        // print call per template. reportCotentTemplateMap holds one template per plugin.
        writeBack.cotentTemplateMap.forEach((plugin, templates) -> templates.forEach((event, template) -> print(plugin, template)));
        writeBack.reportCotentTemplateMap.forEach(BotpPluginExample::print);
        writeBack.destory();
    }

    /**
     * Nothing is checked here, so any class name or type number is accepted.
     */
    private static CRPlugin descriptor(String className, int type, boolean enabled) {
        CRPlugin plugin = new CRPlugin();
        plugin.setClassName(className);
        plugin.setType(type);
        plugin.setEnabled(enabled);
        return plugin;
    }

    /**
     * Clears the list, runs the call and then prints, in that order, so each line shows only this
     * stage's names. With no names the line is just "stage: ". If the call throws, nothing is
     * printed and the exception ends main. For example, the names RecordingConvertPlugin and
     * FilterPlugin give "initVariable: RecordingConvertPlugin, FilterPlugin".
     */
    private static void fire(String stage, Runnable fireCall) {
        calls.clear();
        fireCall.run();
        System.out.println(stage + ": " + String.join(", ", calls));
    }

    /**
     * Each row is indented two spaces and its cells are joined by " | ", so the cells "a" and "b"
     * print as "  a | b".
     */
    private static void print(String pluginName, ReportCotentTemplate template) {
        System.out.println("report of " + pluginName);
        template.getRows().forEach(cells -> System.out.println("  " + String.join(" | ", cells)));
    }

    /** A Java conversion plugin that records each stage it is called at. */
    public static class RecordingConvertPlugin extends KDConvertPlugIn {
        /**
         * getClass() returns the runtime class, so a FilterPlugin instance records "FilterPlugin"
         * rather than "RecordingConvertPlugin".
         */
        void record() { called(getClass().getSimpleName()); }
        @Override public void initVariable(InitVariableEventArgs e) { record(); }
        @Override public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) { record(); }
        @Override public void afterBuildRowCondition(AfterBuildRowConditionEventArgs e) { record(); }
        @Override public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) { record(); }
        @Override public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) { record(); }
        @Override public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) { record(); }
        @Override public void afterGetSourceData(AfterGetSourceDataEventArgs e) { record(); }
        @Override public void beforeCreateTarget(BeforeCreateTargetEventArgs e) { record(); }
        @Override public void afterCreateTarget(AfterCreateTargetEventArgs e) { record(); }
        @Override public void afterFieldMapping(AfterFieldMappingEventArgs e) { record(); }
        @Override public void beforeCreateLink(BeforeCreateLinkEventArgs e) { record(); }
        @Override public void afterCreateLink(AfterCreateLinkEventArgs e) { record(); }
        @Override public void afterConvert(AfterConvertEventArgs e) { record(); }
        @Override public void afterBizRule(AfterBizRuleEventArgs e) { record(); }
        @Override public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) { record(); }
    }

    /** Adds a custom filter to the source row condition. */
    public static class FilterPlugin extends RecordingConvertPlugin {
        @Override
        public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
            // Calling super first keeps the recording, so FilterPlugin still appears on the
            // beforeBuildRowCondition line. Without this call, the stage would go unrecorded for
            // FilterPlugin.
            super.beforeBuildRowCondition(e);
            e.getCustomFilters().add("billstatus = 'C'");
        }
    }

    /** A Java write-back plugin that records each stage it is called at. */
    public static class RecordingWriteBackPlugin extends KDWriteBackPlugIn {
        /**
         * Uses the same runtime-class lookup, so WriteValuePlugin records under its own name.
         */
        void record() { called(getClass().getSimpleName()); }
        @Override public void preparePropertys(PreparePropertysEventArgs e) { record(); }
        @Override public void beforeTrack(BeforeTrackEventArgs e) { record(); }
        @Override public void afterBuildSourceBillIds(AfterBuildSourceBillIdsEventArgs e) { record(); }
        @Override public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) { record(); }
        @Override public void afterReadSourceBill(AfterReadSourceBillEventArgs e) { record(); }
        @Override public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) { record(); }
        @Override public void beforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) { record(); }
        @Override public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) { record(); }
        @Override public void afterCommitAmount(AfterCommitAmountEventArgs e) { record(); }
        @Override public void beforeExcessCheck(BeforeExcessCheckEventArgs e) { record(); }
        @Override public void afterExcessCheck(AfterExcessCheckEventArgs e) { record(); }
        @Override public void beforeCloseRow(BeforeCloseRowEventArgs e) { record(); }
        @Override public void afterCloseRow(AfterCloseRowEventArgs e) { record(); }
        @Override public void beforeSaveTrans(BeforeSaveTransEventArgs e) { record(); }
        @Override public void beforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) { record(); }
        @Override public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) { record(); }
        @Override public void rollbackSave(RollbackSaveEventArgs e) { record(); }
        @Override public void finishWriteBack(FinishWriteBackEventArgs e) { record(); }
    }

    /** Doubles the calculated write value. */
    public static class WriteValuePlugin extends RecordingWriteBackPlugin {
        @Override
        public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
            // As in FilterPlugin, calling super first keeps this stage recorded.
            super.afterCalcWriteValue(e);
            // Replaces the value with twice itself, so 10 becomes 20, and a second call at the
            // same stage would give 40. The value must not be null.
            e.setWriteValue(e.getWriteValue().multiply(BigDecimal.valueOf(2)));
        }
    }
}
