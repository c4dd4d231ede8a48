/*
 * Plays a frame-by-frame texture animation through an OpenGLTextureAnimationView, with its own
 * display time for each frame. Frames come from addFrame() or from inflate(), which reads an XML
 * frame list, resolves each drawable by name in a separate resource package, then sets the loop
 * start or rotation step and the design resolution. start() posts a Runnable on a background
 * HandlerThread that belongs to this instance; each run asks the view to render and, while
 * isRunning is true, reposts itself after the duration stored for the view's current frame. stop()
 * hides and resets the view, and destroy() ends the thread, so it must come last.
 */
package android.animation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.OpenGLTextureAnimationView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenGLTextureAnimation {

	private static final Logger LOGGER = Logger.getLogger(OpenGLTextureAnimation.class.getName());
	private OpenGLTextureAnimationView mView = null;
	/**
	 * Delays in milliseconds, in step with the frames added to the view: index i holds the delay
	 * for frame i.
	 */
	private ArrayList<Integer> mDurations = null;
	private Handler mHandler = null;
	private Context mContext = null;
	private volatile boolean isRunning = false;
	private HandlerThread mThread;
	private Runnable mRunnable = null;
	/**
	 * Static, so the package context is made once and shared by every instance; a failed lookup
	 * leaves it null and the next init() tries again.
	 */
	private static Context mFriendlyResouceContext = null;

	public OpenGLTextureAnimation(Context context)
	{
		mView = null;
		mContext = context;
		init();
	}
	public OpenGLTextureAnimation(Context context,OpenGLTextureAnimationView view)
	{
		mView = view;
		mContext = context;
		if(null!=mView)
		{
			mView.reset();
		}else{
			LOGGER.warning("OpenGLTextureAnimation view is null");
		}
		init();
	}

	private void init()
	{
		mDurations = new ArrayList<Integer>();
		isRunning = false;
		mThread = new HandlerThread("texture animation thread",Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(null!=mView)
				{
                    mView.requestRender();
                    if(isRunning)
                    {
                        try{
                            mHandler.removeCallbacks(this);
                            // The delay is found by the frame the view reports now; an index with
                            // no stored duration throws, which is caught below, and no further run
                            // is posted.
                            mHandler.postDelayed(this, mDurations.get(mView.getCurFrame()));
                        }catch(Exception ex)
                        {
                            LOGGER.warning("fail to triger next animation refres "+ex);
                        }
                    }
				}
			}
			
		};
		try
		{
			// If this lookup fails, getAttributeDrawable keeps its default of 0, so inflate() adds
			// no frames.
			if(mFriendlyResouceContext==null)
				mFriendlyResouceContext = mContext.createPackageContext("com.ainemo.android.app.resource", Context.CONTEXT_IGNORE_SECURITY);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			mFriendlyResouceContext = null;
		}
	}
	
	public void setAnimationView(OpenGLTextureAnimationView view)
	{
		mView = view;
		if(null!=mView)
		{
			mView.reset();
		}else{
			LOGGER.warning("OpenGLTextureAnimation view is null");
		}
	}
	
	public void addFrame(int id,int duartion)
	{
		// Without a view both the frame and its duration are dropped, so the two lists stay the
		// same length.
		if(null!=mView)
		{
			mView.addFrame(id);
			// Durations are stored with their frames, in the order of the calls, which is the
			// order used to index them by frame.
			mDurations.add(Integer.valueOf(duartion));
		}
	}
	
	public void setLoopStart(int index)
	{
		if(null!=mView)
		{
			mView.setLoopStart(index);
		}
	}
	
	public void setRatoteAngle(int angleStep)
	{
		if(null!=mView)
		{
			mView.setRatoteAngleStep(angleStep);
		}
	}
	
	public void setDesignResolution(int width,int height)
	{
		if(null!=mView)
		{
			mView.setDesignResolution(width, height);
		}
	}
	
	public void start()
	{
		if(!isRunning)
		{
			isRunning = true;
			// Clearing queued runs before posting leaves exactly one render loop pending.
			mHandler.removeCallbacks(mRunnable);
			mView.prepare();
			mView.setVisibility(View.VISIBLE);
			mHandler.post(mRunnable);
		}
	}
	
	public void startOrResume()
	{
		if(!isRunning)
		{
			isRunning = true;
			mHandler.removeCallbacks(mRunnable);
			mView.prepare();
			mView.setVisibility(View.VISIBLE);
			mHandler.post(mRunnable);
		}
		// resume() is called on every call, so an animation that is already running but paused
		// carries on without prepare() being called again.
		resume();
	}
	
	public void display()
	{
		// Posts a render without setting isRunning, so the Runnable draws once and does not
		// reschedule.
		if(!isRunning)
		{
			mHandler.removeCallbacks(mRunnable);
			mView.prepare();
			mView.setVisibility(View.VISIBLE);
			mHandler.post(mRunnable);
		}
	}
	
	public void stop()
	{
		if(isRunning)
		{
			isRunning = false;
			if(null!=mView)
			{
				mView.reset();
				mView.setVisibility(View.GONE);
			}
			mHandler.removeCallbacks(mRunnable);
		}
	}
	public void resume()
	{
		if(null!=mView)
		{
			mView.resume();
		}
	}
	
	public void pause()
	{
		if(null!=mView)
		{
			mView.pause();
		}
	}

	/**
	 * stop() removes queued renders before the looper thread is quit.
	 */
	public void destroy()
	{
		stop();
        mThread.quit();
	}
	
	public void inflate(Resources r, int id) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = r.getXml(id);
		int frameId = 0;
		int duration = 0;
		int loopStart = 0;
		int ratoteAngle = -1;
		
		int design_width = 0;
		int design_height = 0;
		
		boolean isRatote = false;
		
		int type = parser.getEventType();
		while(type!= XmlPullParser.END_DOCUMENT)
		{
			switch(type)
			{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// A frame-list tag sets the loop start and design size, a rotate tag switches to
				// rotation with angle_step, and each item tag adds one frame.
				if(parser.getName().equals("frame-list"))
				{
					loopStart = getAttributeIntValue(parser,"loopstart",0);
					
					design_width = getAttributeIntValue(parser,"design_width",640);
					
					design_height = getAttributeIntValue(parser,"design_height",400);
					
				}else if(parser.getName().equals("rotate"))
				{
					isRatote = true;
					ratoteAngle = getAttributeIntValue(parser,"angle_step",-1);
					
					design_width = getAttributeIntValue(parser,"design_width",640);
					
					design_height = getAttributeIntValue(parser,"design_height",400);
				}
				else if(parser.getName().equals("item"))
				{
					// A missing or non-numeric duration becomes 1000/24 = 41 ms; items with a
					// duration that is not positive, or a drawable that resolves to id 0, are
					// skipped.
					duration = getAttributeIntValue(parser,"duration",1000/24);
					frameId =  getAttributeDrawable(parser,"drawable", 0);
					if(duration>0 && frameId>0)
					{
						addFrame(frameId,duration);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			type = parser.next();
		}
		// A rotate tag anywhere in the document wins: the loop start is then never applied, only
		// the angle step. The design size comes from whichever of the two tags appeared last, and
		// defaults to 640 by 400.
		if(!isRatote)
		{
			setLoopStart(loopStart);
		}else
		{
			setRatoteAngle(ratoteAngle);
		}
		setDesignResolution(design_width,design_height);
	}
	
	/**
	 * Scans the attributes by exact name; returns null when absent, which the callers turn into
	 * their defaults.
	 */
	private String getAttributeValue(XmlPullParser parser,String attributeName)
	{
		int attrCount = parser.getAttributeCount();
		for(int i=0;i<attrCount;i++)
		{
			if(parser.getAttributeName(i).equals(attributeName))
			{
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}
	
	private int getAttributeIntValue(XmlPullParser parser,String attributeName,int defalut)
	{
		int ret = defalut;
		String value = getAttributeValue(parser,attributeName);
		try
		{
			// parseInt throws on null as well as on non-numeric text, so a missing attribute and
			// bad text both give the default.
			ret = Integer.parseInt(value);
		}catch(Exception ex)
		{
			ret = defalut;
		}
		return ret;
	}
	
	private int getAttributeDrawable(XmlPullParser parser,String attributeName,int defalut)
	{
		int ret = defalut;
		String value = null;
		try
		{
			value = getAttributeValue(parser,attributeName);
			// Keeps the text after the last '/', so "@drawable/frame_01" gives "frame_01"; a null
			// value throws here and gives the default.
			int start = value.lastIndexOf('/');
			String fileName = value.substring(start+1);
			// The name is looked up as a drawable in the resource package; getIdentifier returns 0
			// for an unknown name, and with no package context ret stays at the default.
			if (mFriendlyResouceContext != null)
				ret = mFriendlyResouceContext.getResources().getIdentifier(fileName, "drawable", mFriendlyResouceContext.getPackageName());
		}catch(Exception ex)
		{
			ret = defalut;
		}
		return ret;
	}
}
