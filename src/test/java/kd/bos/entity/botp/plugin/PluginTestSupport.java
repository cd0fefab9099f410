package kd.bos.entity.botp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.CRPlugin;

/**
 * What the proxy tests share: descriptors, recording plugins, the stand-ins' log, and a run of
 * every fire method of a proxy.
 */
final class PluginTestSupport {

    static CRPlugin descriptor(String className, int type, boolean enabled) {
        CRPlugin plugin = new CRPlugin();
        plugin.setClassName(className);
        plugin.setType(type);
        plugin.setEnabled(enabled);
        return plugin;
    }

    /**
     * A plugin that adds [name, stage, args] to calls for every stage and has no target type; one
     * named "slow" takes 210 ms a stage.
     */
    static <T> T recorder(Class<T> type, String name, List<List<Object>> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (a != null && a.length == 1) {
                calls.add(Arrays.asList(name, m.getName(), a[0]));
                Thread.sleep("slow".equals(name) ? 210 : 0);
            }
            return null;
        }));
    }

    /**
     * Calls every fire method of the proxy, which holds recorders A and B, and checks that each
     * called A then B at its stage with the very args object it was given.
     */
    static void assertEveryStageCallsAThenB(Object proxy, List<List<Object>> calls, int stages) throws Exception {
        int fired = 0;
        for (Method fire : proxy.getClass().getMethods()) {
            if (fire.getName().startsWith("fire")) {
                Object args = newArgs(fire.getParameterTypes()[0]);
                String argsName = args.getClass().getSimpleName();
                String stage = Character.toLowerCase(argsName.charAt(0)) + argsName.substring(1, argsName.length() - "EventArgs".length());
                calls.clear();
                fire.invoke(proxy, args);
                assertEquals(List.of(List.of("A", stage, args), List.of("B", stage, args)), calls, fire.getName());
                fired++;
            }
        }
        assertEquals(stages, fired);
    }

    /** Runs one stage, whose only plugin is slow, and checks the warning the record logs. */
    static void assertSlowCallLogged(Runnable fire, String pluginName, String eventName) {
        try (LogCapture log = new LogCapture()) {
            fire.run();
            assertTrue(log.text().startsWith("WARNING ") && log.text().contains("pluginName=" + pluginName), log.text());
            assertTrue(log.text().contains("eventName=" + eventName), log.text());
        }
    }

    private static Object newArgs(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] values = Arrays.stream(constructor.getParameterTypes())
                .map(p -> p == ExtendedDataEntitySet.class ? new ExtendedDataEntitySet()
                        : p == List.class ? new ArrayList<>()
                        : p == DynamicObject[].class ? new DynamicObject[0] : new DynamicObject(1L, null))
                .toArray();
        return constructor.newInstance(values);
    }

    /** Collects what the stand-ins log through java.util.logging while it is open. */
    static final class LogCapture extends Handler implements AutoCloseable {

        private final List<LogRecord> records = new ArrayList<>();

        LogCapture() {
            Logger.getLogger("").addHandler(this);
        }

        String text() {
            return records.stream().map(r -> r.getLevel() + " " + r.getMessage()).collect(Collectors.joining("\n"));
        }

        @Override
        public void publish(LogRecord record) {
            records.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            Logger.getLogger("").removeHandler(this);
        }
    }
}
