/*
 * Sends a single GET to a URL with automatic redirect handling turned off, and reports whether the
 * server answered 302 with a Location header. Any exception counts as no redirect. The connection
 * manager is shut down on every path, so each call builds and throws away its own client.
 */
package android.utils;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpRedirectUtil
{

    private static final String TAG = "HttpRedirectUtil";

    public static class WifiRedirectHandler extends DefaultRedirectHandler
    {

        @Override
        public boolean isRedirectRequested(HttpResponse response,
                HttpContext context)
        {
            // Returning false tells the client never to follow a redirect response.
            return false;
        }

    }

    public static boolean checkRedirectUrl(String url)
    {
        boolean ret = false;
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try
        {

            HttpParams params = new BasicHttpParams();
            // Set on the request's own params, so the status and Location header examined are
            // those of the first response, not of the redirect target.
            params.setParameter("http.protocol.handle-redirects", false);
            httpGet.setParams(params);
            HttpResponse response = httpClient.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();

            Log.d(TAG, "checkRedirectUrl:" + code);
            // Only 302 counts; 301, 303 and 307 return false even when they carry a Location
            // header.
            if (code == HttpStatus.SC_MOVED_TEMPORARILY)
            {
                Header locationHeader = response.getFirstHeader("Location");
                if (locationHeader != null)
                {
                    ret = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "checkRedirectUrl:" + e);
            ret = false;
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }

}
