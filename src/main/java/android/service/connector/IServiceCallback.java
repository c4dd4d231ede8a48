/*
 * Describes a service endpoint by its name, register and unregister messages, binding intent and
 * reply Messenger.
 */
package android.service.connector;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

public interface IServiceCallback {
	String getServiceName();
	Message getRegisterMessage();
	Message getunRegisterMessage();
	Intent getBinderIntent();
	Messenger getMessenger();
}
