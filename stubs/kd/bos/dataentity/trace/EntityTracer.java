/*
 * Stand-in for the platform's entity tracer: spans are realtime when the system property
 * trace.realtime is true, and a realtime span logs its tags through java.util.logging when it
 * closes, instead of sending them to a tracing service.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        return new EntityTraceSpan(type, name, hint.realtime || Boolean.getBoolean("trace.realtime"));
    }
}
