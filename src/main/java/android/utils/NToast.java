/*
 * Thin wrappers over Android Toast: showS shows a short toast and showL a long one, each taking
 * either a string resource id or literal text.
 */
package android.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast {
    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showS(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }

    public static void showS(Context context, CharSequence charSequence) {
        Toast.makeText(context, charSequence, Toast.LENGTH_SHORT).show();
    }

    public static void showL(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
    }

    public static void showL(Context context, CharSequence charSequence) {
        Toast.makeText(context, charSequence, Toast.LENGTH_LONG).show();
    }
}
