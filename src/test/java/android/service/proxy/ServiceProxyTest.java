/*
 * Runs a ServiceProxy against a service Messenger on the main looper, reached through a context
 * whose bindService fails until a chosen try. The main looper is advanced by hand, so the tests
 * can watch the retry timing, the order of messages the service receives, the thread that replies
 * arrive on and the shutdown after unbinding. The tests check that a queued message waits for
 * registration, that a reconnect registers again without resending, and that unbinding cancels a
 * pending retry.
 */
package android.service.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.connector.ConnectorParam;
import android.service.connector.ServiceConnector;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyTest {
    static final String ACTION = "test.action.BIND";
    /**
     * The what codes: REGISTER and UNREGISTER go to the connector and show up at the service,
     * REQUEST is sent by the tests, and the service answers REGISTER with REPLY.
     */
    static final int REGISTER = 1, UNREGISTER = 2, REQUEST = 7, REPLY = 42;

    /** A caller's proxy: replies are kept with the thread they arrived on. */
    static class Proxy extends ServiceProxy {
        final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();

        Proxy(Context context) {
            super("svc", context);
        }

        @Override
        protected boolean handleMessage(Message message) {
            // The message is copied because the looper may recycle the original after dispatch;
            // the copy's obj then records the handling thread for the assertions.
            Message copy = Message.obtain(message);
            copy.obj = Thread.currentThread();
            replies.add(copy);
            return true;
        }

        @Override
        protected ServiceConnector createConnector(Context context) {
            // Hands the connector the proxy's own messenger together with the register and
            // unregister codes, so the service can reply to registration through replyTo.
            return new ServiceConnector(context, new ConnectorParam(this, mMessenger, "svc", ACTION, REGISTER, UNREGISTER));
        }
    }

    final List<Integer> received = new ArrayList<>();
    final Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Records every message in arrival order; the tests compare this list to check
            // ordering.
            received.add(msg.what);
            try {
                // Replies only to REGISTER, through the replyTo the proxy sets; a null replyTo
                // would fail here.
                if (msg.what == REGISTER) msg.replyTo.send(Message.obtain(null, REPLY));
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    });
    /**
     * Counts bindService calls made through the context built by context().
     */
    final int[] binds = {0};
    /**
     * The last connection the proxy bound with, so a test can fire disconnect and connect
     * callbacks by hand.
     */
    ServiceConnection connection;

    /** The service is there from the given try on; the connection the proxy binds with is kept. */
    Context context(int firstFoundAt) {
        // The package is set so the shadow application can resolve the intent to the test
        // component.
        Intent resolved = new Intent(ACTION).setPackage("test");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                resolved, new ComponentName("test", "Service"), service.getBinder());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                assertEquals(ACTION, service.getAction());
                connection = conn;
                // The action resolves to the service's package, as Android does for a target below
                // 21 and Robolectric's bindService does not.
                return ++binds[0] >= firstFoundAt && super.bindService(resolved, conn, flags);
            }
        };
    }

    @Test
    public void bindsAfterRetryRegistersSendsQueuedAndReceivesRepliesThenUnbinds() throws Exception {
        // the service is not there at the first try
        Proxy proxy = new Proxy(context(2));
        // The message is sent while unbound, so the proxy must hold it until registration.
        proxy.sendMessage(Message.obtain(null, REQUEST));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, binds[0]);
        // The first bind failed, so no service messenger exists yet.
        assertEquals(null, proxy.mService);

        // Three seconds on the main looper's clock is enough for the retry to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, binds[0]);
        assertNotNull(proxy.mService);
        // REGISTER comes before the queued REQUEST, so queued messages go out only after
        // registering.
        assertEquals(List.of(REGISTER, REQUEST), received);
        // Waits instead of reading the queue at once, because replies are handled off the main
        // looper.
        Message reply = proxy.replies.poll(5, TimeUnit.SECONDS);
        assertEquals(REPLY, reply.what);
        Thread thread = (Thread) reply.obj;
        // Replies are handled on a separate thread named svcRecv.
        assertEquals("svcRecv", thread.getName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A further three seconds brings no new bind once the proxy is bound.
        assertEquals("no retry once bound", 2, binds[0]);

        proxy.unbindService();
        shadowOf(Looper.getMainLooper()).idle();
        // Unbinding sends UNREGISTER before letting go of the service.
        assertEquals(List.of(REGISTER, REQUEST, UNREGISTER), received);
        thread.join(5000);
        // Unbinding also ends the receiving thread.
        assertFalse(thread.isAlive());
    }

    @Test
    public void aReconnectRegistersAgainWithoutResendingWhatWasSent() {
        Proxy proxy = new Proxy(context(1));
        proxy.sendMessage(Message.obtain(null, REQUEST));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(REGISTER, REQUEST), received);

        ComponentName name = new ComponentName("test", "Service");
        // The connection callbacks are fired directly to mimic the service dropping and coming
        // back.
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, service.getBinder());
        shadowOf(Looper.getMainLooper()).idle();
        // The reconnect sends only REGISTER, because REQUEST was already delivered.
        assertEquals(List.of(REGISTER, REQUEST, REGISTER), received);
    }

    @Test
    public void unbindingWhileTheRetryIsPendingStopsIt() {
        Proxy proxy = new Proxy(context(2));
        shadowOf(Looper.getMainLooper()).idle();
        proxy.unbindService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // No second bind after six seconds, so unbinding cancelled the retry that the first failed
        // bind scheduled.
        assertEquals(1, binds[0]);
    }
}
