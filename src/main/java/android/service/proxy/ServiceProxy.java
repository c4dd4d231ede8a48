/*
 * Base class for a client of a Messenger-based remote service. The constructor starts a background
 * receive thread and wraps it in a reply Messenger. Messages on that thread go to the subclass's
 * handleMessage. The constructor then gets a connector from the subclass and starts binding at
 * once. The connector reports connects and disconnects through the two callback methods, which
 * refresh or clear mService. sendMessage sends directly while connected and otherwise puts the
 * message in the connector's pending queue.
 */
package android.service.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.service.connector.ConnectorParam;
import android.service.connector.ServiceConnector;
import android.utils.ThreadedHandler;

import java.util.logging.Logger;

public abstract class ServiceProxy implements ConnectorParam.Callback{
	private static final Logger logger = Logger.getLogger(ServiceProxy.class.getName());    
	
	protected Messenger mMessenger;   
	protected Messenger mService;
	
	private String mServiceName = "ServiceProxy";
	private ThreadedHandler serviceHandler;
	protected ServiceConnector connector;
	
	public ServiceProxy(String name,Context context) {    
		if(name!=null && name.length() >0){
			mServiceName = name;
		}
		// With a null or empty name, the thread is named "ServiceProxyRecv".
		serviceHandler = ThreadedHandler.create(mServiceName+ "Recv", Process.THREAD_PRIORITY_BACKGROUND, new ServiceCallback());
		mMessenger = new Messenger(serviceHandler);  
		
		// createConnector runs inside this superclass constructor, so the subclass's own instance
		// fields still hold their default values when it is called.
		connector = createConnector(context);
		connector.doBindService();
	} 
	
	private class ServiceCallback implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) { 
			return ServiceProxy.this.handleMessage(msg);
		}
	}
	
	@Override
	public void onServiceConnected() {
		mService = connector.getService();
	}

	@Override
	public void onServiceDisconnected() {  
		mService = null;
	}
	
	public void unbindService(){
		// Unbinding comes before stopping the handler, so the unregister command still goes out
		// while the receive thread is alive.
		connector.doUnbindService();
		if(serviceHandler != null){
			serviceHandler.stop();
		} 
	}
	

	protected void sendMessage(Message msg) {
		if(mService !=null)
			try { 
				String dumpMsg = msg+", "+msg.getData();
				logger.info("[Start] send message to "+ mServiceName +" "+dumpMsg);  
				
				mService.send(msg);
				
				logger.info("[End] send message to  "+ mServiceName +" "+dumpMsg);  
			} catch (RemoteException e) { 
				e.printStackTrace();
			}else{ 
				connector.addPendingMessage(msg);
			} 
	}
	
	protected abstract boolean handleMessage(Message message);
	protected abstract ServiceConnector createConnector(Context context);
}
