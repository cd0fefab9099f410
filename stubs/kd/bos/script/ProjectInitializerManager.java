/*
 * Stand-in for the platform's script project initializer: a KingScript plugin's engine is a new
 * ScriptExecutor that has run the plugin's script from the metadata store.
 */
package kd.bos.script;

import kd.bos.entity.EntityMetadataCache;

public class ProjectInitializerManager {

    public static ScriptExecutor getEngineAutoDebug(String path) {
        ScriptExecutor engine = new ScriptExecutor();
        engine.begin();
        engine.exec(EntityMetadataCache.getPluginScripts(path));
        return engine;
    }
}
