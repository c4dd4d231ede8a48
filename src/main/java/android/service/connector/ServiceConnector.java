package android.service.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Binds to a Messenger-based service and retries every 3 seconds until connected. It sends the
 * register command on connect and the unregister command before unbinding.
 */
public class ServiceConnector {
	private static final Logger logger = Logger.getLogger(ServiceConnector.class.getName());  
	private Messenger mService = null;
	private Messenger mMessenger = null; 
	private ConnectorParam mParam; 
	private boolean mIsBound;  
	private Context mContext = null; 
	/**
	 * Messages queued while no service is connected. They are sent after the register command on
	 * the next connect.
	 */
	private List<Message> mPendingMessage = Collections.synchronizedList(new ArrayList<Message>());
	
	private Handler mTryConnectService = new Handler();
	/**
	 * Retry task. It rebinds only if still unbound when it fires.
	 */
	private Runnable mConnectTask = new Runnable() { 
		@Override
		public void run() {
			if (mIsBound == false && mContext != null) {  
				doBindService();
			} 
		}
	};
	
	public ServiceConnector(Context context,ConnectorParam param){  
		mContext = context;
		mParam = param; 
		mMessenger = mParam.getMessenger();
	}
	
	public Messenger getService(){
		return mService;
	} 
	
	public void addPendingMessage(Message msg){
		mPendingMessage.add(msg);
	}
	
	/**
	 * bindService is called on every attempt. While unbound, each attempt schedules another one 3
	 * s later, so the loop runs until onServiceConnected sets mIsBound or doUnbindService cancels it.
	 */
	public void doBindService() {  
		if (mContext != null) { 
			mContext.bindService(new Intent(mParam.getBinderMsg()), mConnection,Context.BIND_AUTO_CREATE);   
			if(mIsBound ==false)
				tryToConnectService();
		} 
	}
	
	/**
	 * Unregister goes out before unbinding, while the service is still reachable. A failed send is
	 * ignored and the unbind still happens. A pending bind retry is cancelled.
	 */
	public void doUnbindService() {
		mTryConnectService.removeCallbacks(mConnectTask);
		if (mIsBound && mContext != null) { 
			if (mService != null) {     
				try {
					Message msg = Message.obtain(null, mParam.getUnregisterCmd());
					msg.replyTo = mMessenger;
					mService.send(msg); 
				} catch (RemoteException e) {
				}
			} 
			mContext.unbindService(mConnection); 
			mIsBound = false;
		}
	}

	private void tryToConnectService() { 
		// Delay in milliseconds before the next bind attempt.
		mTryConnectService.postDelayed(mConnectTask, 3000);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been established, giving us the service object we can use to interact with the service. 
			mService = new Messenger(service);  
			// mService must be assigned before this call, because the callback reads it through
			// getService().
			mParam.getCallback().onServiceConnected();
			
			logger.info("Connected to "+mParam.getServiceName());
			mIsBound = true;
			try {
				Message msg = Message.obtain(null, mParam.getRegisterCmd()); 
				msg.replyTo = mMessenger;
				mService.send(msg);
				
				// Pending messages follow the register command, each leaving the queue once sent. A
				// RemoteException stops the remaining sends, which stay queued.
				synchronized (mPendingMessage) {
					Iterator<Message> pending = mPendingMessage.iterator();
					while (pending.hasNext()) {
						mService.send(pending.next());
						pending.remove();
					}
				}
			} catch (RemoteException e) {
				logger.warning(e.getMessage());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			//This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.  
			mService = null;
			mIsBound = false;
			mParam.getCallback().onServiceDisconnected();
			
			logger.warning("Disconnected from " +mParam.getServiceName());
			// Restarts the 3-second bind retry loop after an unexpected disconnect.
			tryToConnectService();
		}
	}; 
}
