/*
 * Runs ScheduleTask by hand: it makes four tasks with different constructor arguments, and each
 * job logs and posts its task again. task2 calls handleNetWorkChanged(false) on its second run,
 * and a Handler calls handleNetWorkChanged(true) ten seconds after test is called.
 */
package android.utils.test;

import android.os.Handler;
import android.util.Log;
import android.utils.ScheduleTask;

public class TestSchedulTask {

	
	public void test(){
		ScheduleTask task = new ScheduleTask(3, 3);
		task.setJob(new ScheduleTask.Job() {
			
			int count = 0;
			
			@Override
			public void doJob(ScheduleTask task) {
				count ++;
				Log.e("", "=====================task=========="+"repeatTask " + count);
				// Re-posts with true, as task2 and task3 do; task1 alone passes false.
				ScheduleTask.postTask(task,true);
			}
		});
		
		final ScheduleTask task1 = new ScheduleTask(3, 5);
		task1.setJob(new ScheduleTask.Job() {
			
			@Override
			public void doJob(ScheduleTask task) {
				Log.e("", "============================task1=========="+"repeatTask ");
				ScheduleTask.postTask(task1,false);
			}
		});
		
		final ScheduleTask task2 = new ScheduleTask(3,8);
		task2.setJob(new ScheduleTask.Job() {
			
			int count = 0;
			
			@Override
			public void doJob(ScheduleTask task) {
				count ++;
				Log.e("", "===================task2=========="+"repeatTask " + count + ", task2: " + task2);
				ScheduleTask.postTask(task2,true);
				// The change is reported once, when the count reaches exactly 2.
				if(count==2){
					ScheduleTask.handleNetWorkChanged(false);
				}
			}
		});
		
		final ScheduleTask task3 = new ScheduleTask(3,8);
		task3.setJob(new ScheduleTask.Job() {
			
			int count = 0;
			
			@Override
			public void doJob(ScheduleTask task) {
				count ++;
				Log.e("", "=======================task3=========="+"repeatTask " + count + ", task3: " + task3);
				ScheduleTask.postTask(task3,true);
			}
		});
		
		// new Handler() binds to the calling thread's Looper, so test must be called on a thread
		// that has one.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ScheduleTask.handleNetWorkChanged(true);
			}
		}, 10000);
	}
}
