/*
 * Starts a local HTTP server with a 302, a 301 and a 200 path. It checks that checkRedirectUrl is
 * true only for the 302 with a Location header, and false when nothing listens on the port.
 */
package android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRedirectUtilTest {

    @Test
    public void onlyA302WithLocationIsARedirect() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reports later.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals("/ok")) {
                // Every path but /ok gets a Location header, so /moved differs from /found only by
                // its status.
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1/elsewhere");
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(path.equals("/found") ? 302 : path.equals("/moved") ? 301 : 200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertTrue(HttpRedirectUtil.checkRedirectUrl(base + "/found"));
            // A 301 with Location still does not count as a redirect.
            assertFalse(HttpRedirectUtil.checkRedirectUrl(base + "/moved"));
            assertFalse(HttpRedirectUtil.checkRedirectUrl(base + "/ok"));
        } finally {
            server.stop(0);
        }
        int closed;
        // The socket is closed before use, so its port most likely has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // A refused connection gives false, not an exception.
        assertFalse(HttpRedirectUtil.checkRedirectUrl("http://127.0.0.1:" + closed + "/found"));
    }
}
