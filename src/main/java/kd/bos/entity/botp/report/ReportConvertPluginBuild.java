package kd.bos.entity.botp.report;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.IConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.report.ReportCotentTemplate;

/**
 * Writes the conversion plugin report: one template per plugin, keyed by plugin name, and a row
 * per call with the event name, whether it was taken before or after the plugin ran, and the
 * content of the arguments the plugins change at that stage.
 */
public class ReportConvertPluginBuild {

    public static ReportCotentTemplate addTableHead(ReportCotentTemplate template) {
        template.addRow("event", "stage", "content");
        return template;
    }

    public static void beforeBuildRowConditionBulid(IConvertPlugIn plugIn, String pluginName, BeforeBuildRowConditionEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        addRow(map, pluginName, "beforeBuildRowCondition", isAfter, "customFilters=" + e.getCustomFilters());
    }

    public static void beforeBuildGroupModeBuild(IConvertPlugIn plugIn, String pluginName, BeforeBuildGroupModeEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        addRow(map, pluginName, "beforeBuildGroupMode", isAfter, "groupFields=" + e.getGroupFields());
    }

    public static void afterBuildQueryParemeterBulid(IConvertPlugIn plugIn, String pluginName, AfterBuildQueryParemeterEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        addRow(map, pluginName, "afterBuildQueryParemeter", isAfter, "srcFields=" + e.getSrcFields());
    }

    public static void beforeGetSourceDataBulid(IConvertPlugIn plugIn, String pluginName, BeforeGetSourceDataEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        addRow(map, pluginName, "beforeGetSourceData", isAfter, "selectSQL=" + e.getSelectSQL());
    }

    public static void afterGetSourceDataBulid(IConvertPlugIn plugIn, String pluginName, AfterGetSourceDataEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        addRow(map, pluginName, "afterGetSourceData", isAfter, "sourceRows="
                + e.getSourceRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    public static void beforeCreateLinkBuild(IConvertPlugIn plugIn, String pluginName, BeforeCreateLinkEventArgs e, Map<String, ReportCotentTemplate> map, boolean isAfter) {
        addRow(map, pluginName, "beforeCreateLink", isAfter, "cancel=" + e.isCancel());
    }

    /**
     * Adds a row to the template under the key, first adding a template with a head when there
     * is none.
     */
    static void addRow(Map<String, ReportCotentTemplate> map, String key, String eventName, boolean isAfter, String content) {
        map.computeIfAbsent(key, k -> addTableHead(new ReportCotentTemplate()))
                .addRow(eventName, isAfter ? "after" : "before", content);
    }
}
