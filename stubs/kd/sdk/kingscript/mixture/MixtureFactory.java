/*
 * Stand-in for the KingScript runtime's mixture factory: the plugin is the object that the
 * plugin's script left in its variable plugin.
 */
package kd.sdk.kingscript.mixture;

public class MixtureFactory {

    public static Object createMixtureProxy(PluginMixtureProxy proxy) {
        return proxy.engineProvider.apply(proxy.className).getContext().get("plugin");
    }
}
