/*
 * Stand-in for the platform's script executor: runs JavaScript on the Nashorn engine, one
 * executor per thread.
 */
package kd.bos.script;

import java.util.function.Consumer;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class ScriptExecutor {

    private static final ThreadLocal<ScriptExecutor> CURRENT = new ThreadLocal<>();

    private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
    private Consumer<ScriptContext> initializer = ctx -> { };
    private ScriptContext context;

    ScriptExecutor() {
    }

    /**
     * The executor of the calling thread, made on its first call or after end.
     */
    public static ScriptExecutor getOrCreate() {
        ScriptExecutor executor = CURRENT.get();
        if (executor == null) {
            executor = new ScriptExecutor();
            CURRENT.set(executor);
        }
        return executor;
    }

    /**
     * Sets what begin does to each new context, such as requiring classes.
     */
    public void init(Consumer<ScriptContext> initializer) {
        this.initializer = initializer;
    }

    /**
     * Opens a new context, where the scripts run by exec leave their variables.
     */
    public void begin() {
        context = new ScriptContext(engine);
        initializer.accept(context);
    }

    public void exec(String... scripts) {
        for (String script : scripts) {
            context.eval(script);
        }
    }

    public ScriptContext getContext() {
        return context;
    }

    /**
     * Drops the context and detaches the executor from its thread.
     */
    public void end() {
        context = null;
        CURRENT.remove();
    }
}
