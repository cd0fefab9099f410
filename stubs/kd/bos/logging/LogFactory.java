/*
 * Stand-in for the platform's log factory: a Log writes to the java.util.logging logger named
 * after the class.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return t -> logger.log(Level.SEVERE, t.toString(), t);
    }
}
