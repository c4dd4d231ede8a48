package android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.logging.Logger;

/**
 * Each cycle posts a tick to the main looper and to the SDKChecker thread, then sleeps for the
 * timeout. If either tick has not advanced, it reports an ANR and stops, and so does the SDKChecker
 * thread; a Thread cannot be restarted, so a new watchdog is needed to resume.
 */
public class ANRWatchDog extends Thread {
	private static final Logger LOGGER = Logger.getLogger(ANRWatchDog.class.getName());
	
	// Default timeout to be used if no timeout is defined
	private static final int DEFAULT_ANR_TIMEOUT = 5000;

	// Default listener to be used if no listener is defined
	private static final ANRListener DEFAULT_ANR_LISTENER = new ANRListener() {
		@Override
		public void onAppNotResponding(ANRError error) {
			// Rethrowing ends the watchdog thread with an uncaught ANRError.
			throw error;
		}
	};

	// Default interruption listener to be used if no interruption listener is defined
	private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
		@Override
		public void onInterrupted(InterruptedException exception) {
			LOGGER.info("Interrupted: " + exception.getMessage());
		}
	};

	// Default ANRChecker to be used if no ANRChecker is defined (static instance because stateless)
	private static final ANRChecker DEFAULT_SDK_ANR_CHECKER = new ANRChecker() {
		@Override
		public void check() {
			// SDK ANR checker is Ok by default!
		}
	};

	// Handler to be used to post the tick Runnable in the UI thread
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	private final ThreadedHandler mSDKCheckHandler = ThreadedHandler.create("SDKChecker",
			Process.THREAD_PRIORITY_BACKGROUND, null);
	
	// Millis interval to consider app as ANR
	private final int mTimeoutInterval;
	// ANR error checker for SDK, run on the SDKChecker thread
	private ANRChecker checker = DEFAULT_SDK_ANR_CHECKER;
	// Listener for app ANR error
	private ANRListener mANRListener = DEFAULT_ANR_LISTENER;
	// Listener for thread interruption
	private InterruptionListener mInterruptionListener = DEFAULT_INTERRUPTION_LISTENER;
	// UI thread ticker of monitoring stage mechanism
	private volatile int mUITick = 0;
	
	// Runnable to touch UI thread
	private final Runnable mUITicker = new Runnable() {
		@Override
		public void run() {
			LOGGER.info("touch UI thread");
			// Each cycle expects exactly one increment. Wrapping at 10 therefore never makes a
			// handled tick look unchanged.
			mUITick = (mUITick + 1) % 10;
		}
	};

	// SDK ANR checker ticker of monitoring stage mechanism
	private volatile int mSDKTick = 0;
	
	// Runnable to touch SDK ANR checker
	private final Runnable mSDKTicker = new Runnable() {
		@Override
		public void run() {
			// If check throws, the increment below is skipped, and the next comparison reports an
			// ANR.
			checker.check();
			mSDKTick = (mSDKTick + 1) % 10;
		}
	};

	// Default constructor (5000ms timeout)
	public ANRWatchDog() {
		this(DEFAULT_ANR_TIMEOUT);
	}

	/**
	 * Timeout in milliseconds, passed to Thread.sleep. A negative value makes sleep throw
	 * IllegalArgumentException.
	 */
	public ANRWatchDog(int timeoutInterval) {
		mTimeoutInterval = timeoutInterval;
	}

	// Sets the ANR listener to be called if an ANR is detected.
	public ANRWatchDog setANRListener(ANRListener listener) {
		// null restores the rethrowing default; it does not disable reporting.
		if (listener == null) {
			mANRListener = DEFAULT_ANR_LISTENER;
		} else {
			mANRListener = listener;
		}
		return this;
	}

	// Sets the ANRChecker instance to be used to detect SDK ANR errors
	public ANRWatchDog setSDKANRChecker(ANRChecker checker) {
		if (checker == null) {
			this.checker = DEFAULT_SDK_ANR_CHECKER;
		} else {
			this.checker = checker;
		}
		return this;
	}

	// Sets an interruption listener to be called if this Thread is interrupted.
	public ANRWatchDog setInterruptionListener(InterruptionListener listener) {
		if (listener == null) {
			mInterruptionListener = DEFAULT_INTERRUPTION_LISTENER;
		} else {
			mInterruptionListener = listener;
		}
		return this;
	}

	@Override
	public void run() {
		setName("AnrWatchDog");

		// Monitor UI and SDK threads
		while (!isInterrupted()) {
			// The snapshot is taken before posting, so a tick that runs right away still counts as
			// progress.
			int lastUITick = mUITick;
			int lastSDKTick = mSDKTick;
			
			LOGGER.info("post command to UI/SDK thread");
			mUIHandler.post(mUITicker);
			mSDKCheckHandler.post(mSDKTicker);
			
			try {
				// The full interval is the budget. With the default 5000 ms, a UI thread blocked
				// for 5 s fails the check.
				Thread.sleep(mTimeoutInterval);
			} catch (InterruptedException e) {
				mSDKCheckHandler.stop();
				mInterruptionListener.onInterrupted(e);
				return;
			}
			
			// If the UI or SDK thread has not handled the posted tick in time, we consider the app as ANR
			if (mUITick == lastUITick || lastSDKTick == mSDKTick) {
				ANRError error = new ANRError();
				// Pending tickers are removed so they cannot run after the ANR has been reported.
				mUIHandler.removeCallbacks(mUITicker);
				mSDKCheckHandler.removeCallbacks(mSDKTicker);
				mSDKCheckHandler.stop();
				mANRListener.onAppNotResponding(error);
				
				return;
			}
		}
		mSDKCheckHandler.stop();
	}

	// An interface which use this class must implement to receive ANR events	
	public interface ANRListener {
		void onAppNotResponding(ANRError error);
	}

	/** An interface which use this class must implement to receive interrupt events */
	public interface InterruptionListener {
		void onInterrupted(InterruptedException exception);
	}

	/**
	 * Implement this interface and set it with #setSDKANRChecker() to let this class detect SDK ANR errors.
	 * 
	 * This method will be called in the SDKChecker thread.
	 */
	public interface ANRChecker {
		/**
		 * If SDK got ANR error, throw the error (runtime exception)
		 * 
		 * NOTICE: a slow check delays the SDK tick and is itself reported as ANR, so avoid using any time-consuming operations
		 */
		void check();
	}
}
