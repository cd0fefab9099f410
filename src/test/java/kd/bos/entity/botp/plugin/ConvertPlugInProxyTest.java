/*
 * Checks the conversion plugin proxy: which descriptors become plugins and in what order, that the
 * plugin list it hands out is the list it edits, that context and every fire stage reach all
 * plugins in order, that report rows appear only with reporting on, how realtime trace spans tag
 * the target bill and survive tagging failures, and that destory ends the script executor. System
 * properties set here are cleared in finally blocks so later tests see the defaults.
 */
package kd.bos.entity.botp.plugin;

import static kd.bos.entity.botp.plugin.PluginTestSupport.assertEveryStageCallsAThenB;
import static kd.bos.entity.botp.plugin.PluginTestSupport.assertSlowCallLogged;
import static kd.bos.entity.botp.plugin.PluginTestSupport.descriptor;
import static kd.bos.entity.botp.plugin.PluginTestSupport.recorder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.PluginTestSupport.LogCapture;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

class ConvertPlugInProxyTest {

    private static final String JAVA_PLUGIN = KDConvertPlugIn.class.getName();

    @Test
    void loadsPluginsFromDescriptors() {
        // Five descriptors are expected to yield three plugins: the disabled descriptor and the
        // type-2 descriptor produce none, while the type 0, 1 and 4 descriptors each load, in
        // descriptor order.
        ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of(
                descriptor(JAVA_PLUGIN, 0, true),
                descriptor("no.such.DisabledPlugin", 0, false),
                descriptor("no.such.TypeTwoPlugin", 2, true),
                descriptor("TestConvertPlugin", 1, true),
                descriptor("TestConvertKingScript", 4, true)));
        List<IConvertPlugIn> plugIns = proxy.getPlugIns();
        assertEquals(3, plugIns.size());
        assertSame(KDConvertPlugIn.class, plugIns.get(0).getClass());
        // Construction is expected to give a report template only to the class-loaded plugin,
        // keyed by its class name and holding just the head row.
        assertEquals(List.of(JAVA_PLUGIN), new ArrayList<>(proxy.pluginReportCotentMap.keySet()));
        assertEquals("event|stage|content", String.join("|", proxy.pluginReportCotentMap.get(JAVA_PLUGIN).getRows().get(0)));
        BeforeBuildRowConditionEventArgs e = new BeforeBuildRowConditionEventArgs();
        // The second plugin comes from the type-1 descriptor and is expected to add the filter
        // "script".
        plugIns.get(1).beforeBuildRowCondition(e);
        assertEquals(List.of("script"), e.getCustomFilters());
        assertInstanceOf(KDConvertPlugIn.class, plugIns.get(2));

        // Setting kingscript.ScriptInitial to false is expected to stop the type-4 descriptor from
        // loading; finally clears it so the other tests run with the default.
        System.setProperty("kingscript.ScriptInitial", "false");
        try {
            assertEquals(0, new ConvertPlugInProxy(List.of(descriptor("TestConvertKingScript", 4, true))).getPlugIns().size());
        } finally {
            System.clearProperty("kingscript.ScriptInitial");
        }
        // The TestBrokenPlugin descriptor must make the constructor throw instead of being
        // skipped.
        assertThrows(RuntimeException.class, () -> new ConvertPlugInProxy(List.of(descriptor("TestBrokenPlugin", 1, true))));
    }

    @Test
    void createScriptPluginRunsTheStoredScript() {
        // An empty descriptor list is enough, since the plugin is built by name alone.
        IConvertPlugIn plugIn = new ConvertPlugInProxy(List.of()).createScriptPlugin("TestConvertPlugin");
        BeforeBuildRowConditionEventArgs e = new BeforeBuildRowConditionEventArgs();
        plugIn.beforeBuildRowCondition(e);
        assertEquals(List.of("script"), e.getCustomFilters());
    }

    @Test
    void registerAndRemoveChangeTheLiveList() {
        // The list is read before any registration and still shows later changes, so getPlugIns
        // returns the proxy's own list. Trace: registering a gives [a]; registering b, a gives [a,
        // b, a]; removePlugIn(a) drops only the first a, leaving [b, a], so duplicates are kept.
        ConvertPlugInProxy proxy = new ConvertPlugInProxy();
        List<IConvertPlugIn> live = proxy.getPlugIns();
        KDConvertPlugIn a = new KDConvertPlugIn();
        KDConvertPlugIn b = new KDConvertPlugIn();
        proxy.registerPlugin(a);
        proxy.registerPlugins(List.of(b, a));
        proxy.removePlugIn(a);
        assertEquals(List.of(b, a), live);
    }

    @Test
    void setContextReachesEveryPlugin() {
        ConvertPlugInProxy proxy = new ConvertPlugInProxy();
        proxy.registerPlugins(List.of(new KDConvertPlugIn(), new KDConvertPlugIn()));
        BillEntityType target = new BillEntityType("target");
        // Each plugin must return the very target type object passed to the proxy.
        proxy.setContext(ConvertOpType.Push, new BillEntityType("source"), target, new ConvertRuleElement());
        proxy.getPlugIns().forEach(p -> assertSame(target, p.getTgtMainType()));
    }

    @Test
    void everyStageCallsEveryPluginInOrderAndSlowCallsAreLogged() throws Exception {
        List<List<Object>> calls = new ArrayList<>();
        ConvertPlugInProxy proxy = new ConvertPlugInProxy();
        // The recorders log every call; 15 is the number of fire methods the proxy is expected to
        // have, each reaching A and then B with the same args object.
        proxy.registerPlugins(List.of(recorder(IConvertPlugIn.class, "A", calls), recorder(IConvertPlugIn.class, "B", calls)));
        assertEveryStageCallsAThenB(proxy, calls, 15);

        // Clearing the live list leaves only the slow recorder, whose 210 ms stage is expected to
        // draw a warning naming its dynamic proxy class and the initVariable event.
        proxy.getPlugIns().clear();
        proxy.registerPlugin(recorder(IConvertPlugIn.class, "slow", calls));
        assertSlowCallLogged(() -> proxy.fireInitVariable(new InitVariableEventArgs()), proxy.getPlugIns().get(0).getClass().getName(), "initVariable");
    }

    @Test
    void reportHasBeforeRowsAndAfterRowsForChanges() {
        // The anonymous subclass has its own class name, so the changer and the idle plugin get
        // separate report templates keyed by class name.
        KDConvertPlugIn changer = new KDConvertPlugIn() {
            @Override
            public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
                e.getCustomFilters().add("fqty > 0");
            }
        };
        KDConvertPlugIn idle = new KDConvertPlugIn();
        ConvertPlugInProxy proxy = new ConvertPlugInProxy();
        proxy.registerPlugins(List.of(changer, idle));
        // With reporting off, nothing is written to the report map.
        proxy.fireBeforeBuildRowCondition(new BeforeBuildRowConditionEventArgs());
        assertTrue(proxy.pluginReportCotentMap.isEmpty());

        proxy.setCreateReport(true);
        // A fresh args object keeps the first run's filter out. The changer gets a before row with
        // [] and an after row with [fqty > 0], because its call changed the args hash code. The
        // idle plugin, called next with the same args, already sees the filter and changes
        // nothing, so it gets only a before row.
        proxy.fireBeforeBuildRowCondition(new BeforeBuildRowConditionEventArgs());
        assertEquals(List.of("event|stage|content", "beforeBuildRowCondition|before|customFilters=[]",
                "beforeBuildRowCondition|after|customFilters=[fqty > 0]"), rows(proxy, changer));
        assertEquals(List.of("event|stage|content", "beforeBuildRowCondition|before|customFilters=[fqty > 0]"), rows(proxy, idle));
    }

    /**
     * Joins each row's cells with | so whole tables compare as string lists.
     */
    private static List<String> rows(ConvertPlugInProxy proxy, IConvertPlugIn plugIn) {
        return proxy.pluginReportCotentMap.get(plugIn.getClass().getName()).getRows().stream()
                .map(cells -> String.join("|", cells)).collect(Collectors.toList());
    }

    @Test
    void realtimeSpansTagTheFirstTargetBillAndTagFailuresDoNotStopThePlugin() {
        // Only this plugin has a target type, named target; the recorder returns none.
        KDConvertPlugIn tagged = new KDConvertPlugIn();
        tagged.setContext(ConvertOpType.Push, new BillEntityType("source"), new BillEntityType("target"), null);
        List<List<Object>> calls = new ArrayList<>();
        ConvertPlugInProxy proxy = new ConvertPlugInProxy();
        proxy.registerPlugins(List.of(tagged, recorder(IConvertPlugIn.class, "untyped", calls)));
        // The set holds an other entity with bill 9 ahead of the target entity with bills 1001 and
        // 1002. The span must pick 1001, the first bill under the plugin's target type name, not
        // the first bill overall.
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        targets.AddExtendedDataEntities("other", List.of(new ExtendedDataEntity(new DynamicObject(9L, null))));
        targets.AddExtendedDataEntities("target", List.of(new ExtendedDataEntity(new DynamicObject(1001L, null)),
                new ExtendedDataEntity(new DynamicObject(1002L, null))));
        // Realtime spans are expected to be logged only while trace.realtime is true.
        System.setProperty("trace.realtime", "true");
        try (LogCapture log = new LogCapture()) {
            proxy.fireAfterCreateTarget(new AfterCreateTargetEventArgs(targets));
            assertTrue(log.text().contains("name=ConvertPlugInProxy.fireAfterCreateTarget tags={pluginName=KDConvertPlugIn, tBillid=1001}"), log.text());
            // Tagging the recorder, which has no target type, fails with a NullPointerException
            // logged at SEVERE; the call count below shows the recorder still ran.
            assertTrue(log.text().contains("SEVERE java.lang.NullPointerException"), log.text());
        } finally {
            System.clearProperty("trace.realtime");
        }
        assertEquals(1, calls.size());
    }

    @Test
    void destoryEndsTheScriptExecutor() {
        // A type-1 descriptor gives the script executor a context, and destory must clear it; a
        // proxy with no script plugins must also be destroyed without error.
        ConvertPlugInProxy proxy = new ConvertPlugInProxy(List.of(descriptor("TestConvertPlugin", 1, true)));
        assertNotNull(proxy.scriptExecutor.getContext());
        proxy.destory();
        assertNull(proxy.scriptExecutor.getContext());
        new ConvertPlugInProxy().destory();
    }
}
