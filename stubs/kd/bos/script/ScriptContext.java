/*
 * Stand-in for the platform's script context: the global scope of the scripts of one
 * ScriptExecutor.begin, on Nashorn.
 */
package kd.bos.script;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

public class ScriptContext {

    private final ScriptEngine engine;
    private final Bindings bindings;

    ScriptContext(ScriptEngine engine) {
        this.engine = engine;
        this.bindings = engine.createBindings();
    }

    /**
     * Makes each named Java class usable in the scripts by its simple name.
     */
    public void require(String... classNames) {
        for (String className : classNames) {
            eval("var " + className.substring(className.lastIndexOf('.') + 1) + " = Java.type('" + className + "');");
        }
    }

    /**
     * The value the scripts left in the named variable, or null.
     */
    public Object get(String name) {
        return bindings.get(name);
    }

    void eval(String script) {
        try {
            engine.eval(script, bindings);
        } catch (ScriptException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
