/*
 * Checks that NToast.showS and NToast.showL post toasts with short and long durations, each taking
 * either literal text or a string resource id, using Robolectric's record of shown toasts.
 */
package android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NToastTest {

    /**
     * Looks only at the latest toast, so it must be called right after each show call.
     */
    private static void assertToast(String text, int duration) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(duration, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void shortAndLongToastsWithTextAndStringResource() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected text is resolved through the same context, so it follows the resources the
        // test runs with.
        String ok = context.getString(android.R.string.ok);
        NToast.showS(context, "saved");
        assertToast("saved", Toast.LENGTH_SHORT);
        NToast.showS(context, android.R.string.ok);
        assertToast(ok, Toast.LENGTH_SHORT);
        NToast.showL(context, "failed");
        assertToast("failed", Toast.LENGTH_LONG);
        NToast.showL(context, android.R.string.ok);
        assertToast(ok, Toast.LENGTH_LONG);
        // Four calls give four toasts, so none was merged or dropped.
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
