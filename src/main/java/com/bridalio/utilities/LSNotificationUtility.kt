/*
 * Manages the notification channel and notifications for thumbnail uploads. On Android 8.0 and
 * later, initializeNotificationChannelForThumbnailUpload must run before the retry notification is
 * posted, because that notification is built against UPLOAD_NOTIFICATION_CHANNEL_ID. The retry
 * notification carries a RETRY action that starts LSUploadService. It is posted under
 * UPLOAD_RETRY_NOTIFICATION_ID, so cancelNotification can remove it with that same ID.
 */
package com.bridalio.utilities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.livestream.R
import com.bridalio.services.LSUploadService

object LSNotificationUtility {
    /**
     * The channel is registered and looked up by this ID; changing it creates a separate channel
     * on devices that already have this one.
     */
    const val UPLOAD_NOTIFICATION_CHANNEL_ID = "1556776885"
    const val UPLOAD_NOTIFICATION_CHANNEL_NAME = "Live Stream Thumbnail upload"
    const val UPLOAD_NOTIFICATION_CHANNEL_DESCRIPTION = "Channel for Live Stream's Thumbnail upload"

    /**
     * The two IDs differ, so posting or cancelling under one leaves a notification under the other
     * untouched.
     */
    const val UPLOAD_NOTIFICATION_ID = 1556783361
    const val UPLOAD_RETRY_NOTIFICATION_ID = 1556798948

    const val UPLOAD_MAXIMUM_PROGRESS = 100

    fun initializeNotificationChannelForThumbnailUpload(context: Context) {
        // Notification channels exist only from Android 8.0 (API 26); earlier versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(UPLOAD_NOTIFICATION_CHANNEL_ID, UPLOAD_NOTIFICATION_CHANNEL_NAME, importance)
            mChannel.description = UPLOAD_NOTIFICATION_CHANNEL_DESCRIPTION
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Method to cancel any notification.
     */
    fun cancelNotification(context: Context, notificationID: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationID)
    }

    /**
     * Show notification with a RETRY option that starts the Thumbnail upload service.
     */
    fun createAndShowUploadRetryNotification(context: Context) {

        /**
         * Configure the RETRY button.
         */
        val pendingIntent = PendingIntent.getService(context, 0, Intent(context, LSUploadService::class.java), 0)

        /**
         * Build a notification based on the given parameters.
         */
        val builder = NotificationCompat.Builder(context, UPLOAD_NOTIFICATION_CHANNEL_ID).apply {

            setSmallIcon(R.drawable.icn_notify)

            setContentTitle(context.getString(R.string.upload_notification_retry_title))

            setContentText(context.getText(R.string.upload_notification_retry_msg))

            // Low priority mirrors the channel's IMPORTANCE_LOW for devices below Android 8.0,
            // where priority is used instead of channel importance.
            priority = NotificationCompat.PRIORITY_LOW

            addAction(R.drawable.icn_notify, "RETRY", pendingIntent)
        }


        val notification = builder.build()

        /**
         * Show the notification.
         */
        with(NotificationManagerCompat.from(context)) { notify(UPLOAD_RETRY_NOTIFICATION_ID, notification) }
    }
}
