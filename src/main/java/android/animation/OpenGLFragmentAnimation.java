/*
 * Drives a cell-by-cell animation by asking an OpenGLFragmentAnimationView to render over and over
 * on a background HandlerThread that belongs to this instance. Setup calls pass the cells, region
 * and drawable to the view, and keep the frame rate, loop count and listener in fields. start()
 * posts a Runnable that counts frames and reposts itself every 1000/fps ms while isRunning is
 * true. Playback ends through stop(), or inside the Runnable once the loop count is reached, which
 * also calls the listener. destroy() must come last, since it quits the thread every frame runs
 * on.
 */
package android.animation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.OpenGLFragmentAnimationView;
import android.view.View;

import java.util.logging.Logger;

public class OpenGLFragmentAnimation {

	private static final Logger LOGGER = Logger.getLogger(OpenGLFragmentAnimation.class.getName());
	private OpenGLFragmentAnimationView mView = null;
	private Handler mHandler = null;
	private OpenGLFragmentAnimationListener mListener = null;
	private Runnable mRunnable = null;
	/**
	 * These fields are volatile because the caller's thread writes them and the Runnable reads
	 * them on the animation thread.
	 */
	private volatile boolean isRunning = false;
	private volatile int mFrameRate = 24;
	private volatile int mLoopCount = 0;
	/**
	 * Frames per loop, taken from setCells; the stop check multiplies it by mLoopCount.
	 */
	private int mframeCount;
	private int mcurFrame = 0;

    private HandlerThread mThread;

	public OpenGLFragmentAnimation()
	{
		mView = null;
		init();
	}
	public OpenGLFragmentAnimation(OpenGLFragmentAnimationView view)
	{
		mView = view;
		if(null!=mView)
		{
			mView.reset();
		}else{
			LOGGER.warning("OpenGLFragmentAnimation view is null");
		}
		init();
	}

	private void init()
	{
		// The Handler created below posts every frame onto this thread's looper.
		mThread = new HandlerThread("fragment animation thread",Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
		isRunning = false;
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(null!=mView)
				{
					// stop once the requested number of loops has been played
					if(mLoopCount!=0 && mcurFrame>=mLoopCount*mframeCount)
					{
						// With a loop count of 2 and 10 cells this branch runs once mcurFrame
						// reaches 20; a loop count of 0 skips it, so playback lasts until stop().
						reset();
						LOGGER.info("animation stop total frame count is "+mcurFrame+" isRunning "+isRunning);
						if(null!=mListener)
						{
							mListener.onAinmationStop();
						}
					}
					mView.requestRender();
					mcurFrame++;
                    if(isRunning)
                    {
                        try{
				            // At the default 24 fps the delay is 1000/24 = 41 ms by integer
				            // division; setFrameRate keeps the rate between 1 and 30.
				            int frameDuration = mFrameRate==0?24:(1000/mFrameRate);
                            // Dropping queued copies first keeps a single pending frame instead of
                            // stacking duplicates.
                            mHandler.removeCallbacks(this);
				            mHandler.postDelayed(this, frameDuration);
                        }catch(Exception ex)
                        {
                            // A failure here is only logged, and no further frame is scheduled.
                            LOGGER.warning("fail to triger next animation refres "+ex);
                        }
                    }
				}
				
			}
			
			// Clears the flag so no later frame is posted, resets the view and drops queued
			// frames; unlike stop(), it leaves the view visible.
			private void reset()
			{
				if(isRunning)
				{
					isRunning = false;
					if(null!=mView)
					{
						mView.reset();
					}
					mHandler.removeCallbacks(mRunnable);
				}
			}
			
		};
	}
	
	public void setAnimationView(OpenGLFragmentAnimationView view)
	{
		mView = view;
		if(null!=mView)
		{
			mView.reset();
		}else{
			LOGGER.warning("OpenGLFragmentAnimation view is null");
		}
	}
	
	public void setFrameRate(int fps)
	{
		// Rates outside 1 to 30 fall back to 24, so 60 becomes 24.
		if(fps>0 && fps<=30)
			mFrameRate = fps;
		else
			mFrameRate = 24;
	}
	
	public void setDrawable(int id)
	{
		if(null!=mView)
		{
			mView.setDrawable(id);
		}else{
			LOGGER.warning("OpenGLFragmentAnimation view is null when trying to set drawable");
		}
	}
	
	public void setLoopCount(int count)
	{
		mLoopCount = count;
	}
	
	public void setListener(OpenGLFragmentAnimationListener listener)
	{
		mListener = listener;
	}
	
	public void setRegion(float leftTopX,float leftTopY,float rightTopX,float rightTopY,float leftBottomX,float leftBottomY,float rightBottomX,float rightBottomY)
	{
		if(null!=mView)
		{
			mView.setRegion(leftTopX,leftTopY,rightTopX,rightTopY,leftBottomX,leftBottomY,rightBottomX,rightBottomY);
		}else{
			LOGGER.warning("OpenGLFragmentAnimation view is null when trying to set region");
		}
	}
	
	public void setCells(int width, int height,int count)
	{
		if(null!=mView)
		{
			mView.setCells(width, height, count);
		}else{
			LOGGER.warning("OpenGLFragmentAnimation view is null when trying to set cells");
		}
		// Stored even without a view, so the loop limit still has a frame count.
		mframeCount = count;
	}
	
	public void start()
	{
		// The counter restarts on every call; if already running, no second Runnable is posted and
		// the current run simply counts from zero again.
		mcurFrame = 0;
		LOGGER.info("animation start isRunning "+isRunning+" "+mcurFrame);
		mView.setVisibility(View.VISIBLE);
		if(!isRunning)
		{
			isRunning = true;
			mHandler.post(mRunnable);
		}
	}
	
	public void stop()
	{
		if(isRunning)
		{
			LOGGER.info("animation stop "+isRunning+" "+mcurFrame);
			isRunning = false;
			if(null!=mView)
			{
				mView.reset();
				mView.setVisibility(View.GONE);
			}
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	public interface OpenGLFragmentAnimationListener
	{
		void onAinmationStop();
	}

	public void destroy()
	{
		// stop() removes queued frames before the looper thread is quit.
		stop();
        mThread.quit();
	}
}
