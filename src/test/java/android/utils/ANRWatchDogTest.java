/*
 * Runs ANRWatchDog with a 500 timeout and a listener that stores the ANRError and releases a
 * latch. Robolectric's main looper runs only when a test idles it, so each test decides whether
 * the main-thread tick runs. A checker lambda decides whether the SDK-side tick is quick or slow.
 * The tests cover a stalled main looper, a slow checker, and a quiet run that ends by interrupt,
 * and they check that the checker's thread ends.
 */
package android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ANRWatchDogTest {

    /**
     * Atomic because the listener runs on the watchdog's thread, not the test thread.
     */
    private final AtomicReference<ANRError> anr = new AtomicReference<>();
    private final CountDownLatch reported = new CountDownLatch(1);
    /**
     * Captures the thread the checker runs on, so the test can check that thread ends.
     */
    private final AtomicReference<Thread> checkerThread = new AtomicReference<>();

    private ANRWatchDog watchDog(ANRWatchDog.ANRChecker checker) {
        return new ANRWatchDog(500).setSDKANRChecker(checker).setANRListener(error -> {
            anr.set(error);
            reported.countDown();
        });
    }

    @Test
    public void reportsWhenTheMainLooperDoesNotRunItsTickAndEndsItsCheckerThread() throws Exception {
        // the test thread is the main looper, and it does not idle here
        watchDog(() -> checkerThread.set(Thread.currentThread())).start();
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertNotNull(anr.get());
        // The checker runs on a thread of its own, and that thread ends after the report.
        checkerThread.get().join(5000);
        assertFalse(checkerThread.get().isAlive());
    }

    @Test
    public void reportsWhenTheSdkCheckerIsTooSlow() throws Exception {
        watchDog(() -> {
            try {
                // A 2000 sleep is four times the 500 timeout.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
        // Idles the main looper every 20 ms for up to 250 rounds (about five seconds) and stops
        // early once reported, so only the checker can be late.
        for (int i = 0; i < 250 && reported.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(anr.get());
    }

    @Test
    public void staysQuietWhileBothTickAndHearsTheInterrupt() throws Exception {
        AtomicReference<InterruptedException> interrupted = new AtomicReference<>();
        ANRWatchDog dog = watchDog(() -> checkerThread.set(Thread.currentThread()))
                .setInterruptionListener(interrupted::set);
        dog.start();
        // About two seconds of idling every 20 ms keeps the main tick running, and the checker
        // returns at once.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The watchdog is a Thread. Interrupting it ends its loop and passes the
        // InterruptedException to the interruption listener.
        dog.interrupt();
        dog.join(5000);
        assertNull(anr.get());
        assertNotNull(interrupted.get());
        checkerThread.get().join(5000);
        assertFalse(checkerThread.get().isAlive());
    }
}
