package kd.bos.entity.plugin;

/**
 * Switches for plugin loading.
 */
public class Plugin {

    /**
     * True unless the system property kingscript.&lt;key&gt; is false.
     */
    public static boolean enableKingScript(String key) {
        return !"false".equals(System.getProperty("kingscript." + key));
    }
}
