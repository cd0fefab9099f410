/*
 * Turns write-back plugin calls into report rows, each holding the event name, before or after,
 * and a content string of the argument a plugin may change at that stage. Every method hands off
 * to ReportConvertPluginBuild.addRow, so each new template starts with the event/stage/content
 * head row. Row-level stages go through the private helper into a map of plugin name to event name
 * to template, which gives each event its own table. The rule and save stages write straight into
 * a flat map of plugin name to template, where both events share one table per plugin.
 */
package kd.bos.entity.botp.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * Writes the write-back plugin report, with rows as in the conversion report. The row stages
 * keep a template per plugin name and event name, the rule and save stages one per plugin name.
 */
public class ReportWriteBackPluginBuild {

    /**
     * A plugin name with no entry gets an empty inner map first, so the first call for plugin P
     * yields P -> {beforeCreateArticulationRow -> [head, row]}.
     */
    public static void beforeCreateArticulationRowBulid(String pluginName, BeforeCreateArticulationRowEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        addRow(map, pluginName, "beforeCreateArticulationRow", isAfter, "cancel=" + e.isCancel());
    }

    /**
     * Uses the flat map, so these rows land in the same table per plugin as the
     * beforeSaveSourceBill rows.
     */
    public static void beforeExecWriteBackRuleBulid(String pluginName, BeforeExecWriteBackRuleEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        ReportConvertPluginBuild.addRow(map, pluginName, "beforeExecWriteBackRule", isAfter, "cancel=" + e.isCancel());
    }

    public static void afterCalcWriteValueBulid(String pluginName, AfterCalcWriteValueEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        // String concatenation prints a null write value as writeValue=null and BigDecimal.TEN as
        // writeValue=10.
        addRow(map, pluginName, "afterCalcWriteValue", isAfter, "writeValue=" + e.getWriteValue());
    }

    public static void afterCommitAmountBuild(String pluginName, AfterCommitAmountEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        addRow(map, pluginName, "afterCommitAmount", isAfter, "commitAmount=" + e.getCommitAmount());
    }

    public static void beforeExcessCheckBuild(String pluginName, BeforeExcessCheckEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        addRow(map, pluginName, "beforeExcessCheck", isAfter, "cancel=" + e.isCancel());
    }

    public static void afterExcessCheckBuild(String pluginName, AfterExcessCheckEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        // The verdict is printed as excess=true or excess=false, after whatever flag a plugin has
        // set.
        addRow(map, pluginName, "afterExcessCheck", isAfter, "excess=" + e.isExcess());
    }

    public static void beforeCloseRowBuild(String pluginName, BeforeCloseRowEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        addRow(map, pluginName, "beforeCloseRow", isAfter, "cancel=" + e.isCancel());
    }

    public static void afterCloseRowBuild(String pluginName, AfterCloseRowEventArgs e, Map<String, Map<String, ReportCotentTemplate>> map, boolean isAfter) {
        addRow(map, pluginName, "afterCloseRow", isAfter, "closed=" + e.isClosed());
    }

    /**
     * Shares the flat map with the rule stage, so cancel rows from both stages sit in one table
     * per plugin, in call order.
     */
    public static void beforeSaveSourceBillBuild(String pluginName, BeforeSaveSourceBillEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        ReportConvertPluginBuild.addRow(map, pluginName, "beforeSaveSourceBill", isAfter, "cancel=" + e.isCancel());
    }

    /**
     * Passes the event name both as the inner map key and as the row's event, so each event of a
     * plugin gets its own table with its own head row.
     */
    private static void addRow(Map<String, Map<String, ReportCotentTemplate>> map, String pluginName, String eventName, boolean isAfter, String content) {
        ReportConvertPluginBuild.addRow(map.computeIfAbsent(pluginName, k -> new HashMap<>()), eventName, eventName, isAfter, content);
    }
}
