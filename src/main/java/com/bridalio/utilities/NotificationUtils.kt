/*
 * Builds the ongoing, silent notification for the live stream thumbnail upload, using the channel
 * id, name and description held in private fields. On Android O and later, getNotification first
 * registers a low-importance channel and then builds through the platform Notification.Builder
 * with that channel id. On older versions, where channels do not exist, it builds through
 * NotificationCompat and clears vibration and sound directly. Both paths share the API-dependent
 * small icon and a large bitmap decoded from a resource. SERVICE_NOTIFICATION_ID exposes the fixed
 * id to callers without letting them change it.
 */
package com.bridalio.utilities

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.livestream.R

/**
 * Helper functions for the notification.
 */

object NotificationUtils {
    /* Identifier for this service, can be whatever you want. */
    private var serviceNotificationId = 1556783361

    /* Channel settings; the description is also used as the content text. */
    private var channelId = "1556776885"
    private var channelName = "Live Stream Thumbnail upload"
    private var channelDescription = "Channel for Live Stream's Thumbnail upload"

    /**
     * Read-only getter over the private id, so outside code can read the value but never reassign
     * it.
     */
    val SERVICE_NOTIFICATION_ID: Int
        get() = serviceNotificationId

    /**
     * Chooses by API level: on Lollipop (21) and higher it returns icn_notify, below that the same
     * icon used for the large bitmap.
     */
    private fun smallIconResource(): Int {
        // Use a different icon for Lollipop and higher
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            R.drawable.icn_notify
        else
            R.drawable.icon
    }

    fun getNotification(context: Context): Notification {
        // Notification channels only exist from API 26 (O), so only this branch may create one and
        // pass a channel id.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Create the actual channel.
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel =
                NotificationChannel(channelId, channelName, importance).apply {
                    // Only basic notification. No vibration/lights/sound
                    enableLights(false)
                    // Has no visible effect while lights are disabled on the line above.
                    lightColor = Color.RED
                    enableVibration(false)
                    setSound(null, null)
                }
            assert(notificationManager != null)
            // Calling this on every build is allowed; if a channel with this id already exists it
            // is kept, so a later change to the importance here would not reach devices that
            // already have the channel.
            notificationManager.createNotificationChannel(notificationChannel)
            Notification.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.label_appname))
                .setContentText(channelDescription)
                .setSmallIcon(smallIconResource())
                .setLargeIcon(loadLargeIcon(context))
                .setChannelId(channelId)
                .setOngoing(true)
                .build()
        } else {
            // Pre-O path without a channel; the single-zero vibration pattern and null sound keep
            // this notification silent like the channel settings above.
            NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.label_appname))
                .setContentText(channelDescription)
                .setSmallIcon(smallIconResource())
                .setLargeIcon(loadLargeIcon(context))
                .setVibrate(longArrayOf(0))
                .setSound(null)
                .setOngoing(true)
                .build()
        }
    }

    /**
     * Decodes the resource into a new bitmap on every call.
     */
    private fun loadLargeIcon(context: Context): Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.icon)
    }

}
