/*
 * Stand-in for the KingScript runtime's plugin proxy: the plugin's class name and how to get the
 * engine that has run its script. Here a KingScript plugin is a script in the same store as the
 * script plugins.
 */
package kd.sdk.kingscript.mixture;

import java.util.function.Function;

import kd.bos.script.ScriptExecutor;

public class PluginMixtureProxy {

    final String className;
    final Function<String, ScriptExecutor> engineProvider;

    public PluginMixtureProxy(String className, Function<String, ScriptExecutor> engineProvider) {
        this.className = className;
        this.engineProvider = engineProvider;
    }
}
