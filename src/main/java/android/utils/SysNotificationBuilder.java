/*
 * Posts a system notification that opens an activity when tapped. build fills in the time and
 * default flags and chooses the tap intent: either the context's own class as a launcher entry, or
 * an intent for the given action string. It then hands everything to exec, which builds the
 * notification through getBuilder and posts it under the caller's ID.
 */
package android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class SysNotificationBuilder {

    public static void build(Context context, String title, String content,
            long when, boolean silent, int notificationID, int resSmallIcon,
            int resRawNotification, String handlerActivity) {

        // A when of zero or less means now, in milliseconds since the epoch.
        if (when <= 0) {
            when = System.currentTimeMillis();
        }

        int defaults = Notification.DEFAULT_LIGHTS;

        if (silent) {
            // Silent clears only the default flags; a raw sound passed in is still attached by
            // getBuilder.
            defaults = 0;
        }

        PendingIntent intent = null;

        if (handlerActivity == null) {
            intent = getIntent(context);
        } else {
            intent = getIntent(context, handlerActivity);
        }

        exec(context, title, content, when, defaults, notificationID,
                resSmallIcon, resRawNotification, intent);
    }

    private static void exec(Context context, String title, String content,
            long when, int defaults, int notificationID, int resSmallIcon,
            int resRawNotification, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = getBuilder(context, title, content, when, defaults,
                resSmallIcon, resRawNotification, pendingIntent);

        // Posting under an ID already in use replaces that notification instead of adding a second
        // one.
        notificationManager.notify(notificationID, builder.getNotification());
    }

    @SuppressWarnings("deprecation")
    private static Notification.Builder getBuilder(Context context,
            String title, String content, long when, int defaults,
            int resSmallIcon, int resRawNotification, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(content);
        builder.setDefaults(defaults);
        // A resource ID of zero or less means none: no custom sound is set, and likewise no small
        // icon below.
        if (resRawNotification > 0) {
            builder.setSound(Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + resRawNotification));
        }
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        if (resSmallIcon > 0) {
            builder.setSmallIcon(resSmallIcon);
        }
        builder.setWhen(when);
        return builder;
    }

    private static PendingIntent getIntent(Context context) {
        // Targets the class of the given context, marked as a main launcher entry; SINGLE_TOP
        // reuses that activity if it is already on top.
        Intent intent = new Intent(context, context.getClass());
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code keeps this PendingIntent apart from earlier ones with an equal
        // intent, so FLAG_UPDATE_CURRENT does not alter older notifications' intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private static PendingIntent getIntent(Context context, String handlerActivity) {
        // The string is used as an intent action, not as a class name, so some activity must
        // handle that action.
        Intent intent = new Intent(handlerActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
