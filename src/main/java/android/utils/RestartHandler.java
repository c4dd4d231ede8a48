package android.utils;

import android.os.Process;

import java.util.logging.Logger;

public class RestartHandler {

    private static final Logger LOGGER = Logger.getLogger(RestartHandler.class.getName());

    /**
     * Ends the app's own process, so that the system starts the app again.
     */
    public static void restart() {
        LOGGER.info("restart: killing own process " + Process.myPid());
        Process.killProcess(Process.myPid());
    }
}
