/*
 * Exercises ScheduleTask with jobs that count their runs and repost themselves through postTask,
 * checking the counts as Robolectric's clock moves on. advance moves the main looper's clock and
 * drains the thread named ScheduleTask before and after, because that thread's queue is where the
 * task's work waits. The cases cover a retry limit, a limit of 0 that repeats without end, a job
 * that does not repeat, network loss pausing repeats, and the sample TestSchedulTask, whose runs
 * are counted from log lines.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.utils.test.TestSchedulTask;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTaskTest {

    /** Runs the job on every call and posts it again with the given repeat. */
    private static ScheduleTask task(int maxRetry, boolean repeat, AtomicInteger runs) {
        ScheduleTask task = new ScheduleTask(1, maxRetry);
        // setJob runs the job at once, as the first assertion below shows, so each task has one
        // run as soon as it is built.
        task.setJob(t -> {
            runs.incrementAndGet();
            ScheduleTask.postTask(t, repeat);
        });
        return task;
    }

    /** Moves Robolectric's clock on, with the ScheduleTask thread idle before and after. */
    private static void advance(long millis) {
        // The thread is found by name, and get() fails the test if no such thread has been
        // started.
        Looper scheduler = ShadowLooper.getAllLoopers().stream()
                .filter(l -> l.getThread().getName().equals("ScheduleTask")).findFirst().get();
        // Draining first lets work already posted by the test reach the clock before time moves;
        // draining again afterwards runs whatever came due.
        shadowOf(scheduler).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(scheduler).idle();
    }

    private static long logged(String tag) {
        // Counts every log line whose message contains the tag; the last test counts task runs
        // this way.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(tag)).count();
    }

    @Test
    public void repeatsUntilMaxRetryRunsOrWithoutLimitAndDropsWithoutRepeat() {
        AtomicInteger limited = new AtomicInteger(), unlimited = new AtomicInteger(), dropped = new AtomicInteger();
        task(3, true, limited);
        ScheduleTask endless = task(0, true, unlimited);
        task(5, false, dropped);
        assertEquals("setJob runs it at once", 1, limited.get());
        // At 900 ms nothing has repeated yet, so each task still has only its first run.
        advance(900);
        assertEquals(1, unlimited.get());
        for (int second = 1; second <= 4; second++) {
            // The first step reaches 1000 ms, and each later step adds one second. unlimited gains
            // one run per second, while limited stops at 3; for example, step 4 gives 5 and 3.
            advance(second == 1 ? 100 : 1000);
            assertEquals(second + 1, unlimited.get());
            assertEquals(Math.min(second + 1, 3), limited.get());
        }
        // Posting without repeat ends the endless task, so the next second adds no run; the
        // non-repeating task never runs past its first.
        ScheduleTask.postTask(endless, false);
        advance(1000);
        assertEquals(5, unlimited.get());
        assertEquals(1, dropped.get());
    }

    @Test
    public void networkLossPausesRepeatsAndItsReturnRunsTheJobsAgain() {
        AtomicInteger runs = new AtomicInteger();
        // The network is reported lost before the task is built, so after its immediate run no
        // repeat comes within 1.5 s.
        ScheduleTask.handleNetWorkChanged(false);
        ScheduleTask task = task(0, true, runs);
        advance(1500);
        assertEquals(1, runs.get());
        ScheduleTask.handleNetWorkChanged(true);
        // The network's return alone runs the job again, with no time passing.
        advance(0);
        assertEquals(2, runs.get());
        advance(1000);
        ScheduleTask.postTask(task, false);
        assertEquals(3, runs.get());
    }

    @Test
    public void testSchedulTaskRunsOnTheMainLooper() {
        new TestSchedulTask().test();
        advance(3000);
        // After 3 s, task2 has logged twice.
        assertEquals(2, logged("task2"));
        // task2's second run reported the network lost, so nothing repeats until the main looper
        // brings it back at 10 s and every job runs again
        advance(6900);
        assertEquals(2, logged("task2"));
        advance(100);
        assertEquals(3, logged("task2"));
        // task1 has logged only once over the whole 10 s.
        assertEquals(1, logged("task1"));
    }
}
