/*
 * Stand-in for the platform's metadata store: a plugin's script is the classpath resource
 * <name>.js.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class EntityMetadataCache {

    public static String getPluginScripts(String name) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(name + ".js")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin script " + name + ".js");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
