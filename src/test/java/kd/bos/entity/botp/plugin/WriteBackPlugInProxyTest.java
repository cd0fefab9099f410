/*
 * Checks the write-back plugin proxy: descriptor loading and order, the live plugin list, context
 * reaching each plugin, every fire stage calling the plugins in order, slow-call warnings, the
 * split of report rows between a per-event map and a per-plugin map, the bill ids realtime spans
 * tag, and destory. Shared helpers build the descriptors and the recording plugins. System
 * properties set here are cleared in finally blocks so later tests see the defaults.
 */
package kd.bos.entity.botp.plugin;

import static kd.bos.entity.botp.plugin.PluginTestSupport.assertEveryStageCallsAThenB;
import static kd.bos.entity.botp.plugin.PluginTestSupport.assertSlowCallLogged;
import static kd.bos.entity.botp.plugin.PluginTestSupport.descriptor;
import static kd.bos.entity.botp.plugin.PluginTestSupport.recorder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.PluginTestSupport.LogCapture;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.report.ReportCotentTemplate;

class WriteBackPlugInProxyTest {

    @Test
    void loadsPluginsFromDescriptors() {
        // Of five descriptors, three are expected to load, in order: the class plugin, the type-1
        // plugin and the type-4 plugin. The disabled and type-2 descriptors give none.
        List<IWriteBackPlugIn> plugIns = new WriteBackPlugInProxy(List.of(
                descriptor(KDWriteBackPlugIn.class.getName(), 0, true),
                descriptor("no.such.DisabledPlugin", 0, false),
                descriptor("no.such.TypeTwoPlugin", 2, true),
                descriptor("TestWriteBackPlugin", 1, true),
                descriptor("TestWriteBackKingScript", 4, true))).getPlugIns();
        assertEquals(3, plugIns.size());
        assertSame(KDWriteBackPlugIn.class, plugIns.get(0).getClass());
        // The type-1 plugin is expected to turn a write value of 2 into 3, which tells it apart
        // from the others.
        assertEquals(BigDecimal.valueOf(3), scriptWriteValue(plugIns.get(1)));
        assertInstanceOf(KDWriteBackPlugIn.class, plugIns.get(2));

        // Setting kingscript.ScriptInitial to false is expected to stop the type-4 descriptor from
        // loading; finally clears it so later tests run with the default.
        System.setProperty("kingscript.ScriptInitial", "false");
        try {
            assertEquals(0, new WriteBackPlugInProxy(List.of(descriptor("TestWriteBackKingScript", 4, true))).getPlugIns().size());
        } finally {
            System.clearProperty("kingscript.ScriptInitial");
        }
        // TestBrokenPlugin must make the constructor throw instead of being skipped.
        assertThrows(RuntimeException.class, () -> new WriteBackPlugInProxy(List.of(descriptor("TestBrokenPlugin", 1, true))));
    }

    /**
     * Runs a single afterCalcWriteValue call on a value of 2 and returns whatever value the plugin
     * left in the args.
     */
    private static BigDecimal scriptWriteValue(IWriteBackPlugIn plugIn) {
        AfterCalcWriteValueEventArgs e = new AfterCalcWriteValueEventArgs();
        e.setWriteValue(BigDecimal.valueOf(2));
        plugIn.afterCalcWriteValue(e);
        return e.getWriteValue();
    }

    @Test
    void createScriptPluginRunsTheStoredScript() {
        // With no descriptors, the proxy still builds the plugin by name, and that plugin must
        // give the same 2 to 3 result.
        assertEquals(BigDecimal.valueOf(3), scriptWriteValue(new WriteBackPlugInProxy(List.of()).createScriptPlugin("TestWriteBackPlugin")));
    }

    @Test
    void registerAndRemoveChangeTheLiveList() {
        // The list read before registration shows later changes: [a], then [a, b, a], then
        // removePlugIn(a) drops only the first a, leaving [b, a].
        WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
        List<IWriteBackPlugIn> live = proxy.getPlugIns();
        KDWriteBackPlugIn a = new KDWriteBackPlugIn();
        KDWriteBackPlugIn b = new KDWriteBackPlugIn();
        proxy.registerPlugin(a);
        proxy.registerPlugins(List.of(b, a));
        proxy.removePlugIn(a);
        assertEquals(List.of(b, a), live);
    }

    @Test
    void setContextReachesEveryPlugin() {
        WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
        proxy.registerPlugins(List.of(new KDWriteBackPlugIn(), new KDWriteBackPlugIn()));
        BillEntityType target = new BillEntityType("target");
        // Each plugin must hold the very target type object in targetSubMainType after the proxy's
        // setContext.
        proxy.setContext(target, "audit", new LinkSetItemElement());
        proxy.getPlugIns().forEach(p -> assertSame(target, ((KDWriteBackPlugIn) p).targetSubMainType));
    }

    @Test
    void everyStageCallsEveryPluginInOrderAndSlowCallsAreLogged() throws Exception {
        List<List<Object>> calls = new ArrayList<>();
        WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
        // 18 is the number of fire methods expected on this proxy; each must call A and then B
        // with the same args object.
        proxy.registerPlugins(List.of(recorder(IWriteBackPlugIn.class, "A", calls), recorder(IWriteBackPlugIn.class, "B", calls)));
        assertEveryStageCallsAThenB(proxy, calls, 18);

        // Only the slow recorder stays, and its 210 ms preparePropertys call must be logged as a
        // warning naming its dynamic proxy class.
        proxy.getPlugIns().clear();
        proxy.registerPlugin(recorder(IWriteBackPlugIn.class, "slow", calls));
        assertSlowCallLogged(() -> proxy.firePreparePropertys(new PreparePropertysEventArgs()), proxy.getPlugIns().get(0).getClass().getName(), "preparePropertys");
    }

    @Test
    void reportRowsLandInTheRowAndRuleMaps() {
        // The changer alters one row-level stage and one rule stage, so both report maps get rows;
        // its anonymous class name keeps its templates apart from the idle plugin's.
        KDWriteBackPlugIn changer = new KDWriteBackPlugIn() {
            @Override
            public void afterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
                e.setWriteValue(BigDecimal.TEN);
            }

            @Override
            public void beforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
                e.setCancel(true);
            }
        };
        KDWriteBackPlugIn idle = new KDWriteBackPlugIn();
        WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
        proxy.registerPlugins(List.of(changer, idle));
        proxy.fireAfterCalcWriteValue(new AfterCalcWriteValueEventArgs());
        proxy.fireBeforeExecWriteBackRule(new BeforeExecWriteBackRuleEventArgs());
        // Before reporting is on, neither map gets an entry.
        assertTrue(proxy.cotentTemplateMap.isEmpty() && proxy.reportCotentTemplateMap.isEmpty());

        proxy.setCreateReport(true);
        // afterCalcWriteValue rows are expected in the plugin-to-event-to-template map and
        // beforeExecWriteBackRule rows in the flat per-plugin map, as ReportWriteBackPluginBuild
        // routes them.
        proxy.fireAfterCalcWriteValue(new AfterCalcWriteValueEventArgs());
        proxy.fireBeforeExecWriteBackRule(new BeforeExecWriteBackRuleEventArgs());
        String changerName = changer.getClass().getName();
        String idleName = idle.getClass().getName();
        // Trace: fresh args print writeValue=null. The changer sets TEN, printed as 10, and so
        // gets an after row. The idle plugin then sees 10 and changes nothing, so it has a before
        // row only. The rule stage follows the same pattern, with cancel going from false to true.
        assertEquals(List.of("event|stage|content", "afterCalcWriteValue|before|writeValue=null", "afterCalcWriteValue|after|writeValue=10"),
                rows(proxy.cotentTemplateMap.get(changerName).get("afterCalcWriteValue")));
        assertEquals(List.of("event|stage|content", "afterCalcWriteValue|before|writeValue=10"),
                rows(proxy.cotentTemplateMap.get(idleName).get("afterCalcWriteValue")));
        assertEquals(List.of("event|stage|content", "beforeExecWriteBackRule|before|cancel=false", "beforeExecWriteBackRule|after|cancel=true"),
                rows(proxy.reportCotentTemplateMap.get(changerName)));
        assertEquals(List.of("event|stage|content", "beforeExecWriteBackRule|before|cancel=true"), rows(proxy.reportCotentTemplateMap.get(idleName)));
    }

    /**
     * Joins each row's cells with | so whole tables compare as string lists.
     */
    private static List<String> rows(ReportCotentTemplate template) {
        return template.getRows().stream().map(cells -> String.join("|", cells)).collect(Collectors.toList());
    }

    @Test
    void realtimeSpansTagTheBillOfTheActiveRowAndTheFirstSourceBill() {
        // A single recorder, named in every span line by the simple name of its dynamic proxy
        // class.
        List<List<Object>> calls = new ArrayList<>();
        WriteBackPlugInProxy proxy = new WriteBackPlugInProxy();
        proxy.registerPlugin(recorder(IWriteBackPlugIn.class, "A", calls));
        String plugin = "pluginName=" + proxy.getPlugIns().get(0).getClass().getSimpleName();
        // Bill 1001 serves both as the second constructor argument of active row 7 and as a bill
        // on its own.
        DynamicObject bill = new DynamicObject(1001L, null);
        System.setProperty("trace.realtime", "true");
        try (LogCapture log = new LogCapture()) {
            // Expected tags: the active row is tagged with bill 1001, not its own id 7; the
            // commit-amount bill with 1001; the read source bills with the first in the array,
            // 501; and an empty saved array with no bill id and no error.
            proxy.fireBeforeCreateArticulationRow(new BeforeCreateArticulationRowEventArgs(new DynamicObject(7L, bill)));
            proxy.fireAfterCommitAmount(new AfterCommitAmountEventArgs(bill));
            proxy.fireAfterReadSourceBill(new AfterReadSourceBillEventArgs(new DynamicObject[] {new DynamicObject(501L, null), bill}));
            proxy.fireAfterSaveSourceBill(new AfterSaveSourceBillEventArgs(new DynamicObject[0]));
            // So far, no tagging has failed.
            assertFalse(log.text().contains("SEVERE"), log.text());
            // A null first saved bill makes tagging throw a NullPointerException, logged at SEVERE
            // after the four INFO lines.
            proxy.fireAfterSaveSourceBill(new AfterSaveSourceBillEventArgs(new DynamicObject[] {null}));
            assertEquals(List.of(
                    "INFO type=WriteBackPlugIn name=WriteBackPlugInProxy.fireBeforeCreateArticulationRow tags={" + plugin + ", tBillid=1001}",
                    "INFO type=WriteBackPlugIn name=WriteBackPlugInProxy.fireAfterCommitAmount tags={" + plugin + ", tBillid=1001}",
                    "INFO type=WriteBackPlugIn name=WriteBackPlugInProxy.fireAfterReadSourceBill tags={" + plugin + ", sBillid=501}",
                    "INFO type=WriteBackPlugIn name=WriteBackPlugInProxy.fireAfterSaveSourceBill tags={" + plugin + "}"),
                    List.of(log.text().split("\n")).subList(0, 4));
            assertTrue(log.text().contains("SEVERE java.lang.NullPointerException"), log.text());
        } finally {
            System.clearProperty("trace.realtime");
        }
        // All five fires reached the recorder, including the one whose tagging failed, so a
        // tagging error does not skip the plugin.
        assertEquals(5, calls.size());
    }

    @Test
    void destoryEndsTheScriptExecutor() {
        // The type-1 descriptor gives the executor a context for destory to clear; a proxy with no
        // script plugins must also be destroyed without error.
        WriteBackPlugInProxy proxy = new WriteBackPlugInProxy(List.of(descriptor("TestWriteBackPlugin", 1, true)));
        assertNotNull(proxy.scriptExecutor.getContext());
        proxy.destory();
        assertNull(proxy.scriptExecutor.getContext());
        new WriteBackPlugInProxy().destory();
    }
}
