package android.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

    /**
     * Closes the stream or writer, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
