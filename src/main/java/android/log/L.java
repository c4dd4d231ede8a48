/*
 * Sends info-level messages to a java.util.logging logger named after this class.
 */
package android.log;

import java.util.logging.Logger;

public class L {

    private static final Logger LOGGER = Logger.getLogger(L.class.getName());

    public static void i(String msg) {
        LOGGER.info(msg);
    }
}
