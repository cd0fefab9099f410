/*
 * Stand-in for the platform's trace span: keeps its tags and, when realtime, logs type, name and
 * tags through java.util.logging on close.
 */
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class EntityTraceSpan implements AutoCloseable {

    private static final Logger LOG = Logger.getLogger(EntityTraceSpan.class.getName());

    private final String type;
    private final String name;
    private final boolean realtime;
    private final Map<String, String> tags = new LinkedHashMap<>();

    EntityTraceSpan(String type, String name, boolean realtime) {
        this.type = type;
        this.name = name;
        this.realtime = realtime;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public void close() {
        if (realtime) {
            LOG.info("type=" + type + " name=" + name + " tags=" + tags);
        }
    }
}
