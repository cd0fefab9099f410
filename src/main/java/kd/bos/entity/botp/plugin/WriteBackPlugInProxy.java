/*
 * Runs a list of bill write-back plugins and calls each one in turn for every stage of a
 * write-back run, from preparing properties through reading and saving source bills to rollback
 * and finish. The list constructor builds the plugins from CRPlugin settings: plain Java classes,
 * script plugins run in a shared ScriptExecutor, or KingScript mixture proxies. Each fire method
 * walks the plugins in list order and wraps every call in an ObserveRecord labelled with the
 * plugin class and event name. Many fire methods also open an EntityTraceSpan tagged with a bill
 * id. When isCreateReport is set, they pass the event arguments to ReportWriteBackPluginBuild
 * before and after the plugin call, filling the two template maps.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.args.AfterBuildSourceBillIdsEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveTransEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;
import kd.bos.entity.botp.report.ReportWriteBackPluginBuild;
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

/**
 * Plugins share one event-argument object per fire call, so a change one plugin makes to the
 * arguments is seen by every plugin after it in the list.
 */
public class WriteBackPlugInProxy {
	private static final Log log = LogFactory.getLog(WriteBackPlugInProxy.class);
	/**
	 * Only the list constructor sets this, so after the no-arg constructor it stays null; destory
	 * checks for that before ending it.
	 */
	ScriptExecutor scriptExecutor;

	/**
	 * List order is call order for every fire method, and duplicates are kept, so a plugin
	 * registered twice runs twice.
	 */
	protected List<IWriteBackPlugIn> plugIns = new ArrayList<>();
	/**
	 * Template map handed to the row-level report builders: articulation row, calculated write
	 * value, committed amount, excess check and row close.
	 */
	public Map<String, Map<String, ReportCotentTemplate>> cotentTemplateMap = new HashMap<>();
	/**
	 * Template map handed to the report builders for the write-back rule and
	 * before-save-source-bill events.
	 */
	public Map<String, ReportCotentTemplate> reportCotentTemplateMap = new HashMap<>();

	/** 是否生成报告 */
	private Boolean isCreateReport = false;
	/**
	 * Type name under which every EntityTracer span in this class is created.
	 */
	private static final String TYPE = "WriteBackPlugIn";

	private static final String OBSERVE_APP = "bos";
	/**
	 * Metric name shared by all ObserveRecords here; the plugin and event labels tell the records
	 * apart.
	 */
	private static final String OBSERVE_WRITEBACK_PLUGIN = "bos_botp_writeback_plugin";

	public WriteBackPlugInProxy() {
	}

	/**
	 * Builds plugins in the order of the settings list, and a failure on any one plugin aborts the
	 * whole constructor.
	 */
	public WriteBackPlugInProxy(List<CRPlugin> plugins) {
		this.scriptExecutor = ScriptExecutor.getOrCreate();
		for (CRPlugin plugin : plugins) {
			// Disabled settings create no plugin at all, so they never receive events.
			if (!plugin.isEnabled())
				continue;
			int type = plugin.getType();
			String className = plugin.getClassName();
			// Type 0 is a Java class created by name through TypesContainer and cast to
			// IWriteBackPlugIn.
			if (0 == type) {
				this.plugIns.add((IWriteBackPlugIn) TypesContainer.createInstance(className));
			} else if (1 == type) {
				try {
					this.plugIns.add(loadScriptPlugin(className));
				} catch (Exception e) {
					// Checked and unchecked failures alike are rethrown as RuntimeException with
					// the original cause attached.
					throw new RuntimeException(e);
				}
			} else if (4 == plugin.getType() && Plugin.enableKingScript("ScriptInitial")) {
				try {
					IWriteBackPlugIn scriptPlugin = (IWriteBackPlugIn) MixtureFactory
							.createMixtureProxy(
									new PluginMixtureProxy(
											plugin.getClassName(),
											str -> ProjectInitializerManager.getEngineAutoDebug(str)));
					// A null proxy is left out of the list rather than added.
					if (scriptPlugin != null) {
						this.plugIns.add(scriptPlugin);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Public entry to the same script loading the constructor uses. It needs scriptExecutor, which
	 * only the list constructor sets.
	 */
	public IWriteBackPlugIn createScriptPlugin(String className) {
		return loadScriptPlugin(className);
	}

	/**
	 * Gets the plugin's script text from EntityMetadataCache, then prepares the executor to
	 * require KDWriteBackPlugIn, begins it and runs the script. The script must leave its plugin
	 * in the context variable "plugin", and that object is cast and returned. Every script plugin
	 * reuses the same executor, so each call runs init and begin again on it.
	 */
	private IWriteBackPlugIn loadScriptPlugin(String className) {
		String script = EntityMetadataCache.getPluginScripts(className);
		this.scriptExecutor.init(ctx -> ctx.require(KDWriteBackPlugIn.class.getName()));
		this.scriptExecutor.begin();
		this.scriptExecutor.exec(script);
		return (IWriteBackPlugIn) this.scriptExecutor.getContext().get("plugin");
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change which plugins are
	 * fired.
	 */
	public final List<IWriteBackPlugIn> getPlugIns() {
		return this.plugIns;
	}

	/**
	 * Appends after the existing plugins, so the new ones run last and in the given order.
	 */
	public final void registerPlugins(List<IWriteBackPlugIn> newPlugIns) {
		this.plugIns.addAll(newPlugIns);
	}

	public final void registerPlugin(IWriteBackPlugIn plugin) {
		this.plugIns.add(plugin);
	}

	/**
	 * List.remove(Object) drops only the first equal entry, so a plugin registered twice stays
	 * once.
	 */
	public final void removePlugIn(IWriteBackPlugIn plugIn) {
		this.plugIns.remove(plugIn);
	}

	/**
	 * Ends the script executor shared by all script plugins.
	 */
	public void destory() {
		if (this.scriptExecutor != null)
			this.scriptExecutor.end();
	}

	/**
	 * 观测埋点 - 通用标签构建方法
	 * @param pluginName 插件类名
	 * @param eventName 事件名称
	 * @return 通用标签Map
	 */
	private static Map<String, String> buildPluginLabels(String pluginName, String eventName) {
		// Only two labels are stored, so a capacity of 4 holds them without the map growing.
		Map<String, String> labels = new HashMap<>(4);
		labels.put("pluginName", pluginName);
		labels.put("eventName", eventName);
		return labels;
	}

	/**
	 * Unlike the per-plugin fire methods, this opens a single ObserveRecord around the whole loop,
	 * labelled with the plugin count instead of a plugin name.
	 */
	public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem) {
		// 观测埋点：遍历所有插件设置上下文的执行性能
		Map<String, String> labels = new HashMap<>(4);
		labels.put("eventName", "setContext");
		labels.put("pluginCount", String.valueOf(this.plugIns.size()));
		try (ObserveRecord record = ObserveReporter.startRecord(OBSERVE_APP, "", OBSERVE_WRITEBACK_PLUGIN, null, labels)) {
			record.setCostThreshold(200L);
			for (IWriteBackPlugIn plugIn : this.plugIns) {
				plugIn.setContext(targetSubMainType, opType, linkSetItem);
			}
		}
	}

	/**
	 * Each plugin gets its own ObserveRecord with cost threshold 200, which is closed by
	 * try-with-resources even if the plugin throws.
	 */
	public void firePreparePropertys(PreparePropertysEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "preparePropertys"));) {
				record.setCostThreshold(200L);
				plugIn.preparePropertys(e);
			}
		}
	}

	public void fireBeforeTrack(BeforeTrackEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeTrack"));) {
				record.setCostThreshold(200L);
				plugIn.beforeTrack(e);
			}
		}
	}

	/**
	 * Adds three things around each plugin call: a trace span tagged with the target bill id, a
	 * report entry built before the call, and a second entry after the call if the arguments
	 * changed.
	 */
	public void fireBeforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireBeforeCreateArticulationRow", new EntityTraceHint(false))) {
				if (span.isRealtime()) {
					try {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getActiveRow() != null) {
							// A row with a parent is an entry row, so the parent bill's pk is
							// used. A row without a parent is taken as the bill and its own pk is
							// used. For example, an entry row of bill 1001 is tagged tBillid=1001.
							Object tBillid = e.getActiveRow().getParent() == null ? e.getActiveRow().getPkValue() : ((DynamicObject) e.getActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					} catch (Exception exception) {
						log.error(exception);
					}
				}
				// Before the plugin call, records the arguments' hashCode. After the call the
				// value is compared, and a second report entry is built only when it differs, for
				// example 57 before and 91 after.
				int hashCode = 0;
				// Here the report is built before the ObserveRecord opens, so its time is not part
				// of the recorded plugin cost.
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeCreateArticulationRowBulid(plugIn.getClass().getName(), e,
							cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeCreateArticulationRow"));) {
					record.setCostThreshold(200L);
					plugIn.beforeCreateArticulationRow(e);
					if (this.isCreateReport && hashCode != e.hashCode()) {
						ReportWriteBackPluginBuild.beforeCreateArticulationRowBulid(plugIn.getClass().getName(), e,
								cotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * The report builders run inside the ObserveRecord, so their time is counted with the
	 * plugin's, and they write to reportCotentTemplateMap, not cotentTemplateMap.
	 */
	public void fireBeforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeExecWriteBackRule"));) {
				record.setCostThreshold(200L);
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeExecWriteBackRuleBulid(plugIn.getClass().getName(), e, reportCotentTemplateMap, false);
				}
				plugIn.beforeExecWriteBackRule(e);
				if (this.isCreateReport && hashCode != e.hashCode()){
					ReportWriteBackPluginBuild.beforeExecWriteBackRuleBulid(plugIn.getClass().getName(), e, reportCotentTemplateMap, true);
				}
			}
		}
	}

	/**
	 * Same before-and-after report pattern as the rule event, but writes to cotentTemplateMap and
	 * opens no trace span.
	 */
	public void fireAfterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "afterCalcWriteValue"));) {
				record.setCostThreshold(200L);
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterCalcWriteValueBulid(plugIn.getClass().getName(), e,
							cotentTemplateMap, false);
				}
				plugIn.afterCalcWriteValue(e);
				if (this.isCreateReport && hashCode != e.hashCode()){
					ReportWriteBackPluginBuild.afterCalcWriteValueBulid(plugIn.getClass().getName(), e,
							cotentTemplateMap, true);
				}
			}
		}
	}

	/**
	 * Plugin call wrapped only in an ObserveRecord, with no tracing or report.
	 */
	public void fireAfterBuildSourceBillIds(AfterBuildSourceBillIdsEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "afterBuildSourceBillIds"));) {
				record.setCostThreshold(200L);
				plugIn.afterBuildSourceBillIds(e);
			}
		}
	}

	/**
	 * Plugin call wrapped only in an ObserveRecord, with no tracing or report.
	 */
	public void fireBeforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeReadSourceBill"));) {
				record.setCostThreshold(200L);
				plugIn.beforeReadSourceBill(e);
			}
		}
	}

	/**
	 * Tags the span with a source bill id instead of a target one, and builds no report for this
	 * event.
	 */
	public void fireAfterReadSourceBill(AfterReadSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireAfterReadSourceBill", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						// Only the first source entity's pk is tagged. A null or empty array adds
						// no bill id, but pluginName is still tagged.
						if (e.getSrcDataEntities() != null && e.getSrcDataEntities().length > 0) {
							Object sBillid = e.getSrcDataEntities()[0].getPkValue();
							span.addTag("sBillid", String.valueOf(sBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "afterReadSourceBill"));) {
					record.setCostThreshold(200L);
					plugIn.afterReadSourceBill(e);
				}
			}
		}
	}

	/**
	 * Span, report and observe record are nested as in fireBeforeCreateArticulationRow, with the
	 * bill id taken from the target active row.
	 */
	public void fireAfterCommitAmount(AfterCommitAmountEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireAfterCommitAmount", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object tBillid = e.getTargetActiveRow().getParent() == null ? e.getTargetActiveRow().getPkValue() : ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterCommitAmountBuild(plugIn.getClass().getName(), e,
							cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "afterCommitAmount"));) {
					record.setCostThreshold(200L);
					plugIn.afterCommitAmount(e);
					if (this.isCreateReport && hashCode != e.hashCode()){
						ReportWriteBackPluginBuild.afterCommitAmountBuild(plugIn.getClass().getName(), e,
								cotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * Same span-report-record pattern as fireAfterCommitAmount, using the excess-check report
	 * builder.
	 */
	public void fireBeforeExcessCheck(BeforeExcessCheckEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireBeforeExcessCheck", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object tBillid = e.getTargetActiveRow().getParent() == null ? e.getTargetActiveRow().getPkValue() : ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeExcessCheckBuild(plugIn.getClass().getName(), e, cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeExcessCheck"));) {
					record.setCostThreshold(200L);
					plugIn.beforeExcessCheck(e);
					if (this.isCreateReport && hashCode != e.hashCode()){
						ReportWriteBackPluginBuild.beforeExcessCheckBuild(plugIn.getClass().getName(), e, cotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * Same pattern as fireBeforeExcessCheck, using the after-excess-check builder.
	 */
	public void fireAfterExcessCheck(AfterExcessCheckEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireAfterExcessCheck", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object tBillid = e.getTargetActiveRow().getParent() == null ? e.getTargetActiveRow().getPkValue() : ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterExcessCheckBuild(plugIn.getClass().getName(), e, cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "afterExcessCheck"));) {
					record.setCostThreshold(200L);
					plugIn.afterExcessCheck(e);
					if (this.isCreateReport && hashCode != e.hashCode()){
						ReportWriteBackPluginBuild.afterExcessCheckBuild(plugIn.getClass().getName(), e, cotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * Same pattern, using the before-close-row builder on cotentTemplateMap.
	 */
	public void fireBeforeCloseRow(BeforeCloseRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireBeforeCloseRow", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object tBillid = e.getTargetActiveRow().getParent() == null ? e.getTargetActiveRow().getPkValue() : ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeCloseRowBuild(plugIn.getClass().getName(), e, cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeCloseRow"));) {
					record.setCostThreshold(200L);
					plugIn.beforeCloseRow(e);
					if (this.isCreateReport && hashCode != e.hashCode()){
						ReportWriteBackPluginBuild.beforeCloseRowBuild(plugIn.getClass().getName(), e, cotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * Same pattern, using the after-close-row builder on cotentTemplateMap.
	 */
	public void fireAfterCloseRow(AfterCloseRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireAfterCloseRow", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getTargetActiveRow() != null) {
							Object tBillid = e.getTargetActiveRow().getParent() == null ? e.getTargetActiveRow().getPkValue() : ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
							span.addTag("tBillid", String.valueOf(tBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.afterCloseRowBuild(plugIn.getClass().getName(), e, cotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "afterCloseRow"));) {
					record.setCostThreshold(200L);
					plugIn.afterCloseRow(e);
					if (this.isCreateReport && hashCode != e.hashCode()){
						ReportWriteBackPluginBuild.afterCloseRowBuild(plugIn.getClass().getName(), e, cotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * Plugin call wrapped only in an ObserveRecord.
	 */
	public void fireBeforeSaveTrans(BeforeSaveTransEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "beforeSaveTrans"));) {
				record.setCostThreshold(200L);
				plugIn.beforeSaveTrans(e);
			}
		}
	}

	/**
	 * Synchronized on the proxy, so this and fireAfterSaveSourceBill never run at the same time on
	 * one instance. The other fire methods are not synchronized. The bill id tag comes from the
	 * first source entity, and reports go to reportCotentTemplateMap.
	 */
	public synchronized void fireBeforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireBeforeSaveSourceBill", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getSrcDataEntities() != null && e.getSrcDataEntities().length > 0) {
							Object sBillid = e.getSrcDataEntities()[0].getPkValue();
							span.addTag("sBillid", String.valueOf(sBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				int hashCode = 0;
				if (this.isCreateReport){
					hashCode = e.hashCode();
					ReportWriteBackPluginBuild.beforeSaveSourceBillBuild(plugIn.getClass().getName(), e, reportCotentTemplateMap, false);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "beforeSaveSourceBill"));) {
					record.setCostThreshold(200L);
					plugIn.beforeSaveSourceBill(e);
					if (this.isCreateReport && hashCode != e.hashCode()){
						ReportWriteBackPluginBuild.beforeSaveSourceBillBuild(plugIn.getClass().getName(), e, reportCotentTemplateMap, true);
					}
				}
			}
		}
	}

	/**
	 * Synchronized like fireBeforeSaveSourceBill and tagged from the first source entity, but it
	 * builds no report.
	 */
	public synchronized void fireAfterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (EntityTraceSpan span = EntityTracer.create( TYPE, "WriteBackPlugInProxy.fireAfterSaveSourceBill", new EntityTraceHint(false))) {
				try {
					if (span.isRealtime()) {
						span.addTag("pluginName", plugIn.getClass().getSimpleName());
						if (e.getSrcDataEntities() != null && e.getSrcDataEntities().length > 0) {
							Object sBillid = e.getSrcDataEntities()[0].getPkValue();
							span.addTag("sBillid", String.valueOf(sBillid));
						}
					}
				} catch (Exception exception) {
					log.error(exception);
				}
				try (ObserveRecord record = ObserveReporter.startRecord(
						OBSERVE_APP,
						"",
						OBSERVE_WRITEBACK_PLUGIN,
						null,
						buildPluginLabels(plugIn.getClass().getName(), "afterSaveSourceBill"));) {
					record.setCostThreshold(200L);
					plugIn.afterSaveSourceBill(e);
				}
			}
		}
	}

	/**
	 * Plugin call wrapped only in an ObserveRecord.
	 */
	public void fireRollbackSave(RollbackSaveEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "rollbackSave"));) {
				record.setCostThreshold(200L);
				plugIn.rollbackSave(e);
			}
		}
	}

	/**
	 * Plugin call wrapped only in an ObserveRecord.
	 */
	public void fireFinishWriteBack(FinishWriteBackEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			try (ObserveRecord record = ObserveReporter.startRecord(
					OBSERVE_APP,
					"",
					OBSERVE_WRITEBACK_PLUGIN,
					null,
					buildPluginLabels(plugIn.getClass().getName(), "finishWriteBack"));) {
				record.setCostThreshold(200L);
				plugIn.finishWriteBack(e);
			}
		}
	}

	public Boolean getCreateReport() {
		return isCreateReport;
	}

	public void setCreateReport(Boolean createReport) {
		isCreateReport = createReport;
	}
}
