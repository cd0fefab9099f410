/*
 * Fans each stage of a bill conversion out to a list of conversion plugins and wraps every call in
 * observation records and, for some stages, trace spans. The list constructor builds the plugin
 * list from plugin descriptors. Disabled entries are skipped, Java classes are instantiated,
 * scripts run on a shared script executor, and kingscript classes are wrapped in mixture proxies.
 * Each fire method passes the same event argument object to every plugin in list order, so a later
 * plugin sees what earlier plugins changed. When the report flag is set, several stages also hand
 * the argument to the report builder before and after each plugin.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.args.AfterBizRuleEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.entity.botp.report.ReportConvertPluginBuild;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.report.ReportCotentTemplate;
import kd.bos.government.observe.ObserveRecord;
import kd.bos.government.observe.ObserveReporter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.ScriptExecutor;
import kd.sdk.kingscript.mixture.MixtureFactory;
import kd.sdk.kingscript.mixture.PluginMixtureProxy;

public class ConvertPlugInProxy {

    /**
     * Only the trace-tagging blocks use this logger, so a tagging failure is logged instead of
     * stopping the plugin call.
     */
    private static final Log log = LogFactory.getLog(ConvertPlugInProxy.class);

    /**
     * Plugins in the order they are called. The constructor and the register methods only append,
     * so later additions run last.
     */
    protected List<IConvertPlugIn> plugIns = new ArrayList<>();

    //脚本执行器
    ScriptExecutor scriptExecutor;

    /**
     * Report content keyed by plugin class name. The constructor adds entries only for Java
     * plugins, and every reporting fire method passes this map to the report builder.
     */
    public Map<String, ReportCotentTemplate> pluginReportCotentMap = new HashMap<>();

    //日志追踪类型
    private static final String TYPE = "CONVERTPLUGIN";
    /**
     * These two constants, together with a labels map, open every observation record, so all
     * plugin calls are reported under one app and one metric name.
     */
    private static final String OBSERVE_APP = "bos";
    private static final String OBSERVE_CONVERT_PLUGIN = "bos_botp_convert_plugin";

    /**
     * Leaves the script executor null and the plugin list empty, so plugins must be added through
     * the register methods.
     */
    public ConvertPlugInProxy() {
    }

    /**
     * 构造方法
     *
     * @param plugins
     */
    public ConvertPlugInProxy(List<CRPlugin> plugins) {
        //初始化脚本执行器
        scriptExecutor = ScriptExecutor.getOrCreate();

        // Descriptors are handled in list order, and that order becomes the call order of the
        // plugins.
        for (CRPlugin plugin : plugins) {

            if (!plugin.isEnabled()) {
                continue;
            }
            // Only type codes 0, 1 and 4 load anything. A descriptor with any other enabled type
            // is skipped without error.
            int type = plugin.getType();
            String className = plugin.getClassName();
            // 0: Java插件, 1: 脚本插件, 4: kingscript插件
            if (0 == type) {
                // The class named by the descriptor is instantiated directly, and a report
                // template with a table head is stored under the same class name for later report
                // entries.
                plugIns.add(TypesContainer.createInstance(className));
                pluginReportCotentMap.put(plugin.getClassName(), ReportConvertPluginBuild.addTableHead(new ReportCotentTemplate()));
                continue;
            } else if (1 == type) {
                try {
                    // Script plugins run on the executor created above, so every script plugin in
                    // one proxy shares it.
                    plugIns.add(this.loadScriptPlugin(className));
                    continue;
                } catch (Exception e) {
                    // Any script load failure is rethrown unchecked, so one broken script aborts
                    // the whole constructor and no proxy is returned.
                    throw new RuntimeException(e);
                }
            }
            // kingscript插件加载逻辑
            if (4 == plugin.getType() && Plugin.enableKingScript("ScriptInitial")) {
                try {
                    // The mixture factory wraps the class name in a proxy that resolves engines
                    // through the project initializer, and the result is cast to the plugin
                    // interface.
                    IConvertPlugIn scriptPlugin = (IConvertPlugIn) MixtureFactory.createMixtureProxy(new PluginMixtureProxy(plugin.getClassName(), (path) -> ProjectInitializerManager.getEngineAutoDebug(path)));
                    // A null proxy is skipped rather than added, so the list never holds a null
                    // from this path.
                    if (scriptPlugin != null) {
                        plugIns.add(scriptPlugin);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * 创建脚本插件
     *
     * @param jsClassName 插件标识
     * @return
     */
    public IConvertPlugIn createScriptPlugin(String jsClassName) {
        // Uses the executor that only the list constructor sets up, so this needs a proxy built
        // from descriptors.
        return loadScriptPlugin(jsClassName);
    }

    /**
     * Fetches the script text from the metadata cache, then sets up the shared executor so the
     * base convert plugin class is available to the script. It runs the script and returns
     * whatever the script left in the context variable named plugin. Each call re-runs init and
     * begin on the same executor, and a script that does not set that variable produces a null or
     * a cast failure.
     */
    private IConvertPlugIn loadScriptPlugin(String jsClassName) {
        String script = EntityMetadataCache.getPluginScripts(jsClassName);
        //初始化
        scriptExecutor.init((ctx) -> ctx.require(KDConvertPlugIn.class.getName()));
        //开始
        scriptExecutor.begin();
        //执行
        scriptExecutor.exec(script);
        //获取类实例
        return (IConvertPlugIn) scriptExecutor.getContext().get("plugin");
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it change which
     * plugins later fire calls reach.
     */
    public final List<IConvertPlugIn> getPlugIns() {
        return plugIns;
    }

    public final void registerPlugins(List<IConvertPlugIn> list) {
        this.plugIns.addAll(list);
    }

    public final void registerPlugin(IConvertPlugIn plugIn) {
        this.plugIns.add(plugIn);
    }

    /**
     * Removes the first entry equal to the given plugin. A plugin registered twice keeps its
     * second entry.
     */
    public final void removePlugIn(IConvertPlugIn plugIn) {
        this.plugIns.remove(plugIn);
    }

    /**
     * 销毁
     */
    public void destory() {
        // The executor is null when the no-argument constructor was used, and this check makes the
        // call a no-op in that case.
        if (scriptExecutor != null) {
            scriptExecutor.end();
        }
    }

    /**
     * 构造可观测标签（pluginName + eventName），快速定位要点。
     */
    private static Map<String, String> buildPluginLabels(String pluginName, String eventName) {
        // A fresh map per call, so labels from one plugin's record never leak into another's.
        Map<String, String> labels = new HashMap<>(4);
        labels.put("pluginName", pluginName);
        labels.put("eventName", eventName);
        return labels;
    }

    /**
     * 设置上下文
     *
     * @param operation
     * @param sourceMainType
     * @param targetMainType
     * @param rule
     */
    public void setContext(ConvertOpType operation, BillEntityType sourceMainType, BillEntityType targetMainType, ConvertRuleElement rule) {
        // Labels here carry the plugin count instead of a plugin name, because one record covers
        // the whole loop.
        Map<String, String> labels = new HashMap<>(4);
        labels.put("eventName", "setContext");
        labels.put("pluginCount", String.valueOf(plugIns.size()));
        // One record spans all plugins, unlike the fire methods, which open a record per plugin.
        // The record is closed even if a plugin throws, and the exception then ends the loop.
        try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                "", OBSERVE_CONVERT_PLUGIN,
                null, labels)) {
            // Every record in this class uses the same cost threshold value.
            record.setCostThreshold(200L);
            for (IConvertPlugIn plugIn : this.plugIns) {
                plugIn.setContext(operation, sourceMainType, targetMainType, rule);
            }
        }

    }

    /**
     * 触发InitVariable事件
     *
     * @param e
     */
    public void fireInitVariable(InitVariableEventArgs e) {
        // If a plugin throws, its record is still closed, but the exception escapes and the
        // remaining plugins are not called.
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "initVariable"))) {
                record.setCostThreshold(200L);
                plugIn.initVariable(e);
            }
        }
    }

    /**
     * 触发BeforeBuildRowCondition事件
     *
     * @param e
     */
    public void fireBeforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "beforeBuildRowCondition"))) {
                record.setCostThreshold(200L);
                // The hash code before the plugin runs is the baseline. If it differs afterwards,
                // the plugin is taken to have changed the arguments and a second report entry is
                // written.
                int hashcode = e.hashCode();
                // The first report call records the arguments as this plugin received them. It
                // runs only when report creation was switched on through the setter.
                if (isCreateReport) {
                    ReportConvertPluginBuild.beforeBuildRowConditionBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
                }
                plugIn.beforeBuildRowCondition(e);
                // For example, a plugin that adds a condition to the arguments changes their hash
                // code, so the report builder is called again to record the result. If the hash
                // code is unchanged, no second entry is written.
                if (isCreateReport && hashcode != e.hashCode()) {
                    ReportConvertPluginBuild.beforeBuildRowConditionBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
                }
            }
        }
    }

    /**
     * 触发AfterBuildRowCondition事件
     *
     * @param e
     */
    public void fireAfterBuildRowCondition(AfterBuildRowConditionEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "afterBuildRowCondition"))) {
                record.setCostThreshold(200L);
                plugIn.afterBuildRowCondition(e);
            }
        }
    }

    /**
     * 触发BeforeBuildGroupMode事件
     *
     * @param e
     */
    public void fireBeforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "beforeBuildGroupMode"))) {
                record.setCostThreshold(200L);
                // Same before/after pattern as the row-condition stage.
                int hashcode = e.hashCode();
                if (isCreateReport) {
                    ReportConvertPluginBuild.beforeBuildGroupModeBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
                }
                plugIn.beforeBuildGroupMode(e);
                if (isCreateReport && hashcode != e.hashCode()) {
                    ReportConvertPluginBuild.beforeBuildGroupModeBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
                }
            }
        }
    }

    /**
     * 触发AfterBuildQueryParemeter事件
     *
     * @param e
     */
    public void fireAfterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "afterBuildQueryParemeter"))) {
                record.setCostThreshold(200L);
                // The query parameters are recorded before the plugin runs and recorded again only
                // when their hash code changed.
                int hashcode = e.hashCode();
                if (isCreateReport) {
                    ReportConvertPluginBuild.afterBuildQueryParemeterBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
                }
                plugIn.afterBuildQueryParemeter(e);
                if (isCreateReport && hashcode != e.hashCode()) {
                    ReportConvertPluginBuild.afterBuildQueryParemeterBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
                }
            }
        }
    }

    /**
     * 触发BeforeGetSourceData事件
     *
     * @param e
     */
    public void fireBeforeGetSourceData(BeforeGetSourceDataEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "beforeGetSourceData"))) {
                record.setCostThreshold(200L);
                // Source-data arguments follow the same hash-code comparison to decide whether a
                // second report entry is written.
                int hashcode = e.hashCode();
                if (isCreateReport) {
                    ReportConvertPluginBuild.beforeGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
                }
                plugIn.beforeGetSourceData(e);
                if (isCreateReport && hashcode != e.hashCode()) {
                    ReportConvertPluginBuild.beforeGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
                }
            }
        }
    }

    /**
     * 触发AfterGetSourceData事件
     *
     * @param e
     */
    public void fireAfterGetSourceData(AfterGetSourceDataEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "afterGetSourceData"))) {
                record.setCostThreshold(200L);
                // After source data is fetched, each plugin's change to the arguments is recorded
                // only when the hash code moved.
                int hashcode = e.hashCode();
                if (isCreateReport) {
                    ReportConvertPluginBuild.afterGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
                }
                plugIn.afterGetSourceData(e);
                if (isCreateReport && hashcode != e.hashCode()) {
                    ReportConvertPluginBuild.afterGetSourceDataBulid(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
                }
            }
        }
    }

    /**
     * 触发BeforeCreateTarget事件
     *
     * @param e
     */
    public void fireBeforeCreateTarget(BeforeCreateTargetEventArgs e) {
        // Calls plugins with no observation record, trace span or report entry, so only exceptions
        // thrown by a plugin affect the outcome.
        for (IConvertPlugIn plugIn : plugIns) {
            plugIn.beforeCreateTarget(e);
        }
    }

    /**
     * 触发AfterCreateTarget事件
     *
     * @param e
     */
    public void fireAfterCreateTarget(AfterCreateTargetEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {

            // One trace span per plugin, closed when that plugin's call ends, so its tags apply to
            // that single call.
            try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterCreateTarget", new EntityTraceHint(false))) {
                try {
                    // Tags are gathered only for realtime spans, which avoids the entity lookup
                    // otherwise.
                    if (span.isRealtime()) {
                        span.addTag("pluginName", plugIn.getClass().getSimpleName());
                        // Finds the target entities whose key matches this plugin's target main
                        // type and tags the span with the first one's bill id. For example, three
                        // matching entities produce one tag, taken from index 0.
                        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet()
                                .FindByEntityKey(plugIn.getTgtMainType().getName());
                        if (extendedDataEntities != null && extendedDataEntities.length > 0) {
                            Object tBillid = extendedDataEntities[0].getBillPkId();
                            span.addTag("tBillid", String.valueOf(tBillid));
                        }
                    }
                } catch (Exception exception) {
                    // A failure in tag gathering, such as a missing target type, is logged and
                    // swallowed, so the plugin below still runs.
                    log.error(exception);
                }
                // The observation record is opened inside the trace span, so the recorded time
                // covers only the plugin call and not the tag lookup.
                try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                        "", OBSERVE_CONVERT_PLUGIN,
                        null, buildPluginLabels(plugIn.getClass().getName(), "afterCreateTarget"))) {
                    record.setCostThreshold(200L);
                    plugIn.afterCreateTarget(e);
                }
            }
        }
    }

    /**
     * 触发AfterFieldMapping事件
     *
     * @param e
     */
    public void fireAfterFieldMappingr(AfterFieldMappingEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            // Follows the same span, tag and record sequence as the after-create-target stage, for
            // field mapping.
            try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterFieldMappingr", new EntityTraceHint(false))) {
                try {
                    if (span.isRealtime()) {
                        span.addTag("pluginName", plugIn.getClass().getSimpleName());
                        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet()
                                .FindByEntityKey(plugIn.getTgtMainType().getName());
                        if (extendedDataEntities != null && extendedDataEntities.length > 0) {
                            Object tBillid = extendedDataEntities[0].getBillPkId();
                            span.addTag("tBillid", String.valueOf(tBillid));
                        }
                    }
                } catch (Exception exception) {
                    log.error(exception);
                }
                try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                        "", OBSERVE_CONVERT_PLUGIN,
                        null, buildPluginLabels(plugIn.getClass().getName(), "afterFieldMapping"))) {
                    record.setCostThreshold(200L);
                    plugIn.afterFieldMapping(e);
                }
            }
        }
    }

    /**
     * 触发BeforeCreateLink事件
     *
     * @param e
     */
    public void fireBeforeCreateLink(BeforeCreateLinkEventArgs e) {
        for (IConvertPlugIn plugIn : plugIns) {
            // Link creation combines the trace span with report entries. The span wraps both the
            // report calls and the plugin call.
            try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireBeforeCreateLink", new EntityTraceHint(false))) {
                try {
                    if (span.isRealtime()) {
                        span.addTag("pluginName", plugIn.getClass().getSimpleName());
                        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet()
                                .FindByEntityKey(plugIn.getTgtMainType().getName());
                        if (extendedDataEntities != null && extendedDataEntities.length > 0) {
                            Object tBillid = extendedDataEntities[0].getBillPkId();
                            span.addTag("tBillid", String.valueOf(tBillid));
                        }
                    }
                } catch (Exception exception) {
                    log.error(exception);
                }
                // The baseline hash code and the first report entry are taken outside the
                // observation record, so report time is not counted in the plugin cost.
                int hashcode = e.hashCode();
                if (isCreateReport) {
                    ReportConvertPluginBuild.beforeCreateLinkBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, false);
                }
                try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                        "", OBSERVE_CONVERT_PLUGIN,
                        null, buildPluginLabels(plugIn.getClass().getName(), "beforeCreateLink"))) {
                    record.setCostThreshold(200L);
                    plugIn.beforeCreateLink(e);
                    // Here the second report call sits inside the observation record, so its time
                    // is counted with the plugin call, unlike the first.
                    if (isCreateReport && hashcode != e.hashCode()) {
                        ReportConvertPluginBuild.beforeCreateLinkBuild(plugIn, plugIn.getClass().getName(), e, pluginReportCotentMap, true);
                    }
                }
            }
        }
    }

    /**
     * 触发AfterCreateLink事件
     *
     * @param e
     */
    public void fireAfterCreateLink(AfterCreateLinkEventArgs e) {
        // Same span, tag and record sequence for the after-create-link stage. It writes no report
        // entries.
        for (IConvertPlugIn plugIn : plugIns) {
            try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterCreateLink", new EntityTraceHint(false))) {
                try {
                    if (span.isRealtime()) {
                        span.addTag("pluginName", plugIn.getClass().getSimpleName());
                        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet()
                                .FindByEntityKey(plugIn.getTgtMainType().getName());
                        if (extendedDataEntities != null && extendedDataEntities.length > 0) {
                            Object tBillid = extendedDataEntities[0].getBillPkId();
                            span.addTag("tBillid", String.valueOf(tBillid));
                        }
                    }
                } catch (Exception exception) {
                    log.error(exception);
                }
                try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                        "", OBSERVE_CONVERT_PLUGIN,
                        null, buildPluginLabels(plugIn.getClass().getName(), "afterCreateLink"))) {
                    record.setCostThreshold(200L);
                    plugIn.afterCreateLink(e);
                }
            }
        }
    }

    /**
     * 触发AfterConvert事件
     *
     * @param e
     */
    public void fireAfterConvert(AfterConvertEventArgs e) {
        // Same sequence for the final after-convert stage. The span is tagged with the first
        // matching target bill id, when one is found.
        for (IConvertPlugIn plugIn : plugIns) {
            try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterConvert", new EntityTraceHint(false))) {
                try {
                    if (span.isRealtime()) {
                        span.addTag("pluginName", plugIn.getClass().getSimpleName());
                        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet()
                                .FindByEntityKey(plugIn.getTgtMainType().getName());
                        if (extendedDataEntities != null && extendedDataEntities.length > 0) {
                            Object tBillid = extendedDataEntities[0].getBillPkId();
                            span.addTag("tBillid", String.valueOf(tBillid));
                        }
                    }
                } catch (Exception exception) {
                    log.error(exception);
                }
                try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                        "", OBSERVE_CONVERT_PLUGIN,
                        null, buildPluginLabels(plugIn.getClass().getName(), "afterConvert"))) {
                    record.setCostThreshold(200L);
                    plugIn.afterConvert(e);
                }
            }
        }
    }

    /**
     * 触发fireAfterBizRule事件
     *
     * @param e
     */
    public void fireAfterBizRule(AfterBizRuleEventArgs e) {
        // Same sequence for the after-business-rule stage. A tag lookup failure is logged and the
        // plugin still runs.
        for (IConvertPlugIn plugIn : plugIns) {
            try (EntityTraceSpan span = EntityTracer.create(TYPE, "ConvertPlugInProxy.fireAfterBizRule", new EntityTraceHint(false))) {
                try {
                    if (span.isRealtime()) {
                        span.addTag("pluginName", plugIn.getClass().getSimpleName());
                        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet()
                                .FindByEntityKey(plugIn.getTgtMainType().getName());
                        if (extendedDataEntities != null && extendedDataEntities.length > 0) {
                            Object tBillid = extendedDataEntities[0].getBillPkId();
                            span.addTag("tBillid", String.valueOf(tBillid));
                        }
                    }
                } catch (Exception exception) {
                    log.error(exception);
                }
                try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                        "", OBSERVE_CONVERT_PLUGIN,
                        null, buildPluginLabels(plugIn.getClass().getName(), "afterBizRule"))) {
                    record.setCostThreshold(200L);
                    plugIn.afterBizRule(e);
                }
            }
        }
    }

    /**
     * 触发AfterBuildDrawFilter事件
     *
     * @param e
     */
    public void fireAfterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
        // Draw-filter plugins get only a per-plugin observation record, with no trace span or
        // report entry.
        for (IConvertPlugIn plugIn : plugIns) {
            try(ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP,
                    "", OBSERVE_CONVERT_PLUGIN,
                    null, buildPluginLabels(plugIn.getClass().getName(), "afterBuildDrawFilter"))) {
                record.setCostThreshold(200L);
                plugIn.afterBuildDrawFilter(e);
            }
        }
    }

    /**
     * Read by every reporting fire method to decide whether the report builder is called. It
     * starts false, so no report is built until the setter turns it on.
     */
    private Boolean isCreateReport = false;

    public Boolean getCreateReport() {
        return isCreateReport;
    }

    public void setCreateReport(Boolean createReport) {
        isCreateReport = createReport;
    }
}
