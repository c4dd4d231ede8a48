package android.utils;

/**
 * What ANRWatchDog hands its listener when the main looper or the SDK checker has not run its tick
 * within the timeout.
 */
public class ANRError extends Error {

    private static final long serialVersionUID = 1L;

    public ANRError() {
        super("Application Not Responding");
    }
}
