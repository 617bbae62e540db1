// Stand-in for the host platform's logging (not the real product): writes through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            // info logs at java.util.logging's FINE level, below the default INFO threshold, so it
            // prints nothing unless logging is reconfigured.
            public void info(String message) {
                logger.fine(message);
            }

            public void info(String message, Throwable t) {
                logger.log(Level.FINE, message, t);
            }

            public void error(String message) {
                logger.severe(message);
            }

            public void error(Throwable t) {
                logger.log(Level.SEVERE, String.valueOf(t), t);
            }

            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }
}
