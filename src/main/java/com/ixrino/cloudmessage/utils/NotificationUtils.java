/*
 * Builds the ongoing notification for a foreground service. On API 26 and above it first registers
 * a low-importance channel with lights, vibration and sound off, then builds with the platform
 * builder bound to that channel. Below API 26 there are no channels, so NotificationCompat mutes
 * the notification through a one-element vibration pattern and a null sound.
 */
package com.ixrino.cloudmessage.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixrino.cloudmessage.R;

public class NotificationUtils {

    /**
     * The notification id to pass when starting the foreground service with this notification.
     */
    public static final int SERVICE_NOTIFICATION_ID = 111;
    /**
     * Channel id used both to register the channel and to build notifications on it; the two uses
     * must stay equal.
     */
    private static String channelId = "foreground_service_channel_id"; // The id of the channel.
    private static CharSequence channelName = "Foreground Service"; // The user-visible name of the channel.
    private static CharSequence contentText = "App is running in background."; // The text shown in the notification.

    private NotificationUtils() {

    }

    public static Notification getNotification(Context context) {


        // Channels exist only from Android O, so older versions take the compatibility branch
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            // Configure the notification channel.
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            assert notificationManager != null;
            // Runs on every call; for an id that already exists, the platform updates the channel
            // instead of adding a second one.
            notificationManager.createNotificationChannel(mChannel);

            return new Notification.Builder(context, channelId)
                    .setContentTitle(context.getString(R.string.label_appname))
                    .setContentText(contentText)
                    .setSmallIcon(getSmallIconResource())
                    .setLargeIcon(loadLargeIcon(context))
                    .setChannelId(channelId)
                    .setOngoing(true)
                    .build();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.label_appname))
                .setContentText(contentText)
                .setSmallIcon(getSmallIconResource())
                .setLargeIcon(loadLargeIcon(context))
                .setVibrate(new long[]{0})
                .setSound(null)
                .setOngoing(true);

        return builder.build();
    }

    /**
     * From Lollipop on, the notification uses the icn_notify drawable; older versions use the app
     * icon.
     */
    private static int getSmallIconResource() {
        int notificationIconRes = R.drawable.icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationIconRes = R.drawable.icn_notify;
        }
        return notificationIconRes;
    }

    private static Bitmap loadLargeIcon(Context context) {
        // Decodes the bitmap again on every call; nothing is cached.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    }
}
