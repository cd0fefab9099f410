/*
 * Stand-in for the platform's trace hint: whether a span is realtime whatever the trace.realtime
 * system property says.
 */
package kd.bos.dataentity.trace;

public class EntityTraceHint {

    final boolean realtime;

    public EntityTraceHint(boolean realtime) {
        this.realtime = realtime;
    }
}
