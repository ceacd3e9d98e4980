/*
 * Sets up a single default notification channel and builds basic notifications that post to it.
 * The channel is created in the private constructor on Android 8.0 and later, and
 * createNotification does not create it. So getInstance must run before notifications built there
 * can be shown on those versions.
 */
package com.bribetra.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bribetra.sdk.util.AppContext;

public class NotificationHelper {

    //region Fields

    private static volatile NotificationHelper instance = null;

    //endregion

    //region Constructor

    private NotificationHelper() {
        // Channels exist only from API 26; on older versions none is needed and the compat builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context appContext = AppContext.get();

            // This id must match the one used in createNotification.
            String channelId = "default_notification_channel";
            String channelName = "Default notification channel";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager =
                    appContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static NotificationHelper getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (NotificationHelper.instance == null) {

            synchronized (NotificationHelper.class) {
                if (NotificationHelper.instance == null) {
                    NotificationHelper.instance = new NotificationHelper();
                }
            }
        }

        return NotificationHelper.instance;
    }

    //endregion

    //region Notification shortcut helper

    public static NotificationCompat.Builder createNotification(String title, String content) {
        Context appContext = AppContext.get();

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(appContext, "default_notification_channel");

        builder.setSmallIcon(android.R.drawable.ic_notification_overlay);
        builder.setContentTitle(title);
        builder.setContentText(content);
        // With no content intent, tapping the notification opens nothing.
        builder.setContentIntent(null);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return builder;
    }

    //endregion

}
