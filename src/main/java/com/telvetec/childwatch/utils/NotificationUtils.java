/*
 * Posts and clears the app's chat notification under one fixed id, so each new post replaces the
 * last one and the clear call removes whichever is showing.
 */
package com.telvetec.childwatch.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseApplication;

/**
 * The app's one chat notification: shown again for each new message, cleared when the chat is
 * seen.
 */
public class NotificationUtils {

    /**
     * Shared by notify and cancel; changing it in only one of them would leave notifications that
     * dismissNotification cannot clear.
     */
    private static final int NOTIFICATION_ID = 1;

    /** Shows (or replaces) the notification; a tap opens intent's screen. */
    public static void showStandardNotification1(Context context, String tickerText, String title,
                                                 String content, Intent intent) {
        // Overwrites the flags on the caller's intent so that a tap reuses the screen when it is
        // already on top of the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras with this intent's, so a tap carries the latest message.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void dismissNotification() {
        // Uses the application context, so it can be called without a context at hand.
        manager(BaseApplication.context()).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
