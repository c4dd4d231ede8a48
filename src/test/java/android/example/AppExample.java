package android.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.utils.BaseUtils;
import android.utils.PrivateCloudUtils;
import android.utils.ScheduleTask;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays an app's part under Robolectric, its only host here, and prints what a few
 * jobs give. Run it with: mvn -B -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws InterruptedException {
        System.out.println("formatDuration(3723000) = " + BaseUtils.formatDuration(3723000));
        System.out.println("formatDuration(125000)  = " + BaseUtils.formatDuration(125000));

        PrivateCloudUtils.init(RuntimeEnvironment.getApplication());
        PrivateCloudUtils.setPrivateCloudAddress("cloud.example.local");
        PrivateCloudUtils.init(RuntimeEnvironment.getApplication());
        System.out.println("private cloud read back: " + PrivateCloudUtils.getPrivateCloudAddress()
                + ", mode " + PrivateCloudUtils.isPrivateCloudMode());

        // a job every second, three runs in all; Robolectric's clock is moved on by hand
        CountDownLatch runs = new CountDownLatch(3);
        ScheduleTask task = new ScheduleTask(1, 3);
        task.setJob(job -> {
            System.out.println("scheduled job run " + (4 - runs.getCount()) + " on " + Thread.currentThread().getName());
            runs.countDown();
            ScheduleTask.postTask(job, true);
        });
        while (!runs.await(200, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
