/*
 * Stand-in for the platform's observation reporter: a record measures one call and, when it took
 * at least its cost threshold, logs it through java.util.logging instead of reporting it to a
 * monitoring service.
 */
package kd.bos.government.observe;

import java.util.Map;

public class ObserveReporter {

    /**
     * Starts the clock of a record. The module and description, which the proxies leave empty,
     * are not kept.
     */
    public static ObserveRecord startRecord(String app, String module, String metric, String description, Map<String, String> labels) {
        return new ObserveRecord(app, metric, labels);
    }
}
