package android.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler that runs on a HandlerThread of its own; stop() quits that thread's looper.
 */
public class ThreadedHandler extends Handler {

    private final HandlerThread thread;

    private ThreadedHandler(HandlerThread thread, Handler.Callback callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    /**
     * Starts a thread of the given name and priority (a Process.THREAD_PRIORITY_* value) and
     * returns a handler on it. The callback may be null when only runnables are posted.
     */
    public static ThreadedHandler create(String name, int priority, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return new ThreadedHandler(thread, callback);
    }

    public void stop() {
        thread.quit();
    }
}
