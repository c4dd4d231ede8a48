/*
 * Runs jobs that repeat after a delay on one background handler, and stops repeats while the
 * network is down. Creating a task registers it in a static list, and setJob stores the job and
 * runs it at once on the caller's thread. The job then calls postTask with repeat true to schedule
 * another run after the timeout, or with false to drop the task and clear its job. When
 * handleNetWorkChanged reports the network back after an outage, every registered job runs again
 * immediately on the handler.
 */
package android.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScheduleTask {

    public interface Job {

        public void doJob(ScheduleTask job);

    }

    public static final int REPEAT = 0;
    private static final int SCHECULE_REPEAT_WHAT = 1;
    private static final int SCHECULE_RESTART_TASK_WHAT = 2;

    private static final String JOB_REPEAT = "job_repeat";

    private static ThreadedHandler handler = ThreadedHandler.create("ScheduleTask", Process.THREAD_PRIORITY_BACKGROUND,
            new ScheduleCallBack());

    /**
     * Copy-on-write, so the restart loop walks a snapshot and jobs may add or remove tasks while
     * it runs.
     */
    private static List<ScheduleTask> tasks = new CopyOnWriteArrayList<ScheduleTask>();

    private static boolean networkInactive = false;

    private Job myJob;

    private int timeout = 0;
    private int maxRetry = 0;
    /**
     * Counts runs started or scheduled, including the first one in setJob. With maxRetry 3, if
     * every run asks to repeat, the job runs three times: setJob sets count to 1, two postJob
     * calls raise it to 3, and then shouldRepeat returns false.
     */
    private int count = 0;
    Runnable job = new Runnable() {

        @Override
        public void run() {
            if (myJob != null) {
                myJob.doJob(ScheduleTask.this);
            }
        }
    };

    /**
     * @param timeout timeout in seconds
     * @param maxretry if 0 then repeat without limit
     */
    public ScheduleTask(int timeout, int maxretry) {
        this.timeout = timeout * 1000;
        this.maxRetry = maxretry;
        tasks.add(this);
    }

    /**
     * post a task
     * */
    public static void postTask(ScheduleTask task, boolean repeat) {
        Message msg = Message.obtain();
        msg.what = SCHECULE_REPEAT_WHAT;
        msg.obj = task;
        msg.getData().putBoolean(JOB_REPEAT, repeat);
        handler.sendMessage(msg);
    }

    public static void handleNetWorkChanged(boolean isActive) {
        // Only a change from inactive to active sends a restart; repeated reports that the network
        // is active do nothing.
        if (!isActive) {
            networkInactive = true;
        } else {
            if (!networkInactive) {
                return;
            }
            networkInactive = false;
            Message msg = Message.obtain();
            msg.what = SCHECULE_RESTART_TASK_WHAT;
            handler.sendMessage(msg);
        }
    }

    private static class ScheduleCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCHECULE_REPEAT_WHAT:
                    boolean repeat = msg.getData().getBoolean(JOB_REPEAT);
                    ScheduleTask task = (ScheduleTask) (msg.obj);
                    if (task == null) {
                        return true;
                    }
                    if (repeat) {
                        if (task.shouldRepeat()) {
                            task.postJob();
                        }
                    } else {
                        // Removing the task from the list means later restarts skip it.
                        tasks.remove(task);
                        task.myJob = null;
                    }
                    break;
                case SCHECULE_RESTART_TASK_WHAT:
                    if (networkInactive) {
                        return true;
                    }
                    for (ScheduleTask st : tasks) {
                        if (st != null && st.myJob != null) {
                            st.count++;
                            st.myJob.doJob(st);
                        }
                    }
                default:
                    break;
            }
            return true;
        }

    }

    public void setJob(Job job) {
        myJob = job;
        if (job != null) {
            count++;
            job.doJob(this);
        }
    }

    private void postJob() {
        // Cancelling the pending run first keeps at most one delayed run queued per task.
        handler.removeCallbacks(job);
        if (myJob != null) {
            count++;
            handler.postDelayed(job, timeout);
        }
    }

    private boolean shouldRepeat() {
        return !networkInactive && (0 == maxRetry || count < maxRetry);
    }

}
