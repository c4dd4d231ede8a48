/*
 * Checks the notifications posted by SysNotificationBuilder.build: title, text and auto-cancel in
 * both cases, plus the time, the defaults and the intent the notification opens. Without an
 * action, the notification opens the context's own class with ACTION_MAIN. With an action string,
 * it opens that action with no component and only the single-top flag. The silent flag sets
 * defaults to 0.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysNotificationBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fetches the notification posted under id from Robolectric's notification manager and checks
     * the fields that both cases share.
     */
    private Notification posted(int id) {
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        // Masks out other flags so that only auto-cancel is compared.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        return n;
    }

    @Test
    public void opensTheOwnClassOrTheActionAndSilentClearsTheDefaults() {
        SysNotificationBuilder.build(context, "Title", "Text", 1234, false, 1, android.R.drawable.star_on, 0, null);
        Notification own = posted(1);
        assertEquals(1234, own.when);
        // When not silent, only DEFAULT_LIGHTS is set.
        assertEquals(Notification.DEFAULT_LIGHTS, own.defaults);
        Intent intent = shadowOf(own.contentIntent).getSavedIntent();
        assertEquals(context.getClass().getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, intent.getAction());

        SysNotificationBuilder.build(context, "Title", "Text", 0, true, 2, 0, 0, "test.action.OPEN");
        Notification action = posted(2);
        // When silent, the defaults are cleared to 0.
        assertEquals(0, action.defaults);
        intent = shadowOf(action.contentIntent).getSavedIntent();
        assertEquals("test.action.OPEN", intent.getAction());
        assertNull(intent.getComponent());
        // The flags are compared whole, so no other flag may be set on this intent.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }
}
