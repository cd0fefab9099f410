/*
 * Stand-in for the platform's observation record: measures the time from its start to close and
 * logs a warning with app, metric, labels and cost when the cost reached the threshold.
 */
package kd.bos.government.observe;

import java.util.Map;
import java.util.logging.Logger;

public class ObserveRecord implements AutoCloseable {

    private static final Logger LOG = Logger.getLogger(ObserveRecord.class.getName());

    private final long start = System.nanoTime();
    private final String app;
    private final String metric;
    private final Map<String, String> labels;
    private long costThreshold;

    ObserveRecord(String app, String metric, Map<String, String> labels) {
        this.app = app;
        this.metric = metric;
        this.labels = labels;
    }

    /**
     * The cost in milliseconds from which the record is logged.
     */
    public void setCostThreshold(long costThreshold) {
        this.costThreshold = costThreshold;
    }

    @Override
    public void close() {
        long cost = (System.nanoTime() - start) / 1_000_000;
        if (cost >= costThreshold) {
            LOG.warning("app=" + app + " metric=" + metric + " labels=" + labels + " cost=" + cost + "ms");
        }
    }
}
