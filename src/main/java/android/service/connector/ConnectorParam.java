/*
 * Holds everything needed to bind to and talk with one remote service: the string used as the
 * binding Intent's action, the register and unregister command codes, the reply Messenger and the
 * connect and disconnect callback. Values are set once in the constructor and are only read
 * afterwards.
 */
package android.service.connector;

import android.os.Messenger;

public class ConnectorParam { 
	
	public interface Callback {
		void onServiceConnected(); 
		void onServiceDisconnected(); 
	}

	
	private String serviceName;
	private int unregisterCmd;
	private int registerCmd;
	private Callback callback; 
	private String binderMsg;
	private Messenger messenger;
	
	/**
	 * The argument order differs from the field order: callback and messenger come first, then the
	 * service name and binding string, then the register command before the unregister command.
	 */
	public ConnectorParam(Callback callback,Messenger messenger,String sName, String binderMsg, int registerCmd, int unregCmd) { 
		this.callback = callback; 
		this.registerCmd = registerCmd;
		this.unregisterCmd = unregCmd; 
		this.binderMsg = binderMsg;
		this.messenger = messenger;
		serviceName = sName;
	} 
	
	public Callback getCallback(){
		return callback;
	} 
	
	public String getServiceName(){
		return serviceName;
	} 
	
	public int getRegisterCmd() {
		return registerCmd;
	}
	
	public int getUnregisterCmd() { 
		return unregisterCmd;
	}
	
	public String getBinderMsg() {
		
		return binderMsg;
	}
	public Messenger getMessenger(){
		return messenger;
	}
	
}
