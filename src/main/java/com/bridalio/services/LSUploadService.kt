/*
 * Runs as a foreground service that uploads locally saved live-stream thumbnails to an S3 bucket,
 * one record at a time. onCreate prepares the transfer utility, the bucket name and Firebase, and
 * flags a pending start that the first onStartCommand turns into a call to startNextUpload. Each
 * upload reports back through the TransferListener callbacks. Progress updates a notification, and
 * completion removes the file and its database row, stores the key in Firebase and starts the next
 * record. An error shows a retry notification and stops the service. liveStreamStatus and
 * fileToUpload hold the current record and are shared by all these callbacks.
 */
package com.bridalio.services

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.example.livestream.R
import com.bridalio.database.LSDatabaseHelper
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.model.database.LiveStreamStatus
import com.bridalio.utilities.AWSUtility
import com.bridalio.utilities.LSFileUtility
import com.bridalio.utilities.LSFirebaseUtility
import com.bridalio.utilities.LSNotificationUtility
import com.bridalio.utilities.NotificationUtils

import java.io.File

class LSUploadService : Service(), TransferListener {
    private var transferUtility: TransferUtility? = null
    private var transferObserver: TransferObserver? = null
    private var liveStreamStatus: LiveStreamStatus? = null
    private var fileToUpload: File? = null
    private var bucketName:String? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notification: Notification? = null;
    /**
     * Set in onCreate and cleared by the first onStartCommand, so later start commands to a
     * running service do not begin a second upload chain over the shared fields.
     */
    private var startPending = false;


    companion object {
        /**
         * True from the first onStartCommand until onDestroy.
         */
        var isRunning = false;
    }


    override fun onStartCommand(intent: Intent?, flags:     Int, startId: Int ): Int {
        if (startPending) {
            startNextUpload();
            startPending = false
        }
        isRunning = true
        // If the system recreates the service, onCreate runs again and sets startPending, so the
        // queue resumes on the next start command.
        return Service.START_STICKY
    }


    override fun onCreate() {
        super.onCreate();
        transferUtility = AWSUtility.getTransferUtility(this)
        bucketName = LiveStreamConfigurations.getInstance(this)?.getThumbnailBucket()
        LSFirebaseUtility.initFirebaseClientWithAuth(this)
        startPending = true
        this.startForeground(NotificationUtils.SERVICE_NOTIFICATION_ID, NotificationUtils.getNotification(this))
    }

    /**
     * Takes the next database record. If its file exists, the upload begins on a new thread. If
     * the file is missing, the record is removed and the next one is tried. When no record is
     * left, the service stops.
     */
    private fun startNextUpload() {
        liveStreamStatus = LSDatabaseHelper.getLiveStreamsThumbnailToUpload();
        if (liveStreamStatus != null) {
            fileToUpload = File(liveStreamStatus?.localFilePath);
            if (fileToUpload?.exists()!!) {
                Thread(Runnable {
                    try {
                        // Gives the new thread a Looper before the transfer utility and
                        // notification calls run on it.
                        Looper.prepare()
                        // The key is memberID, then a slash, then the file name: member "m7" with
                        // file "a.jpg" gives "m7/a.jpg".
                        transferObserver = transferUtility?.upload(bucketName, buildThumbnailKey(), fileToUpload);
                        transferObserver?.setTransferListener(this);
                        buildUploadNotification()
                        showUploadProgress(0)
                        LSNotificationUtility.cancelNotification(this, 1556798948)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // A failure while starting is handled like a transfer error, using id -1.
                        onError(-1, ex)
                    }
                }).start()
            } else {
                // Missing file: drop its entry and move on to the next thumbnail
                LSFileUtility.deleteFileFromStorage(liveStreamStatus?.localFilePath!!);
                LSDatabaseHelper.deleteUploadedThumbnailsStatusFromDB(liveStreamStatus?.streamID!!)
                startNextUpload();
            }
        } else stopSelf();
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        Log.i("Upload", "Progress");
        // For 512 of 2048 bytes, 512 / 2048 × 100 gives 25 percent.
        showUploadProgress((bytesCurrent.toDouble() / bytesTotal * 100.0).toInt())
    }

    override fun onStateChanged(id: Int, state: TransferState?) {
        // Only COMPLETED is handled here; failures arrive through onError.
        if (state == TransferState.COMPLETED) {
            // The file and row are removed before startNextUpload, so the same record is not
            // picked again. fileToUpload is still unchanged, so the key written to Firebase
            // matches the uploaded object.
            LSFileUtility.deleteFileFromStorage(liveStreamStatus?.localFilePath!!);
            LSDatabaseHelper.deleteUploadedThumbnailsStatusFromDB(liveStreamStatus?.streamID!!);
            updateThumbnailKey()
            LSNotificationUtility.cancelNotification(this, 1556783361);
            startNextUpload();
        }
    }

    /**
     * Removes the progress notification and offers a retry. Stopping leaves the remaining records
     * in the database for a later start.
     */
    override fun onError(id: Int, ex: java.lang.Exception?) {
        Log.i("Upload", "Error");
        LSNotificationUtility.cancelNotification(this, 1556783361);
        LSNotificationUtility.createAndShowUploadRetryNotification(this)
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * A fresh ongoing, low-priority builder is made for each upload; showUploadProgress depends on
     * it existing.
     */
    private fun buildUploadNotification() {
        notificationBuilder = NotificationCompat.Builder(this, "1556776885")
        notificationBuilder!!.setContentTitle(getString(R.string.uploadingThumbnailTitle))
        notificationBuilder!!.setContentText(getString(R.string.uploadingThumbnailText))
        notificationBuilder!!.setSmallIcon(R.drawable.icn_notify)
        notificationBuilder!!.setOngoing(true)
        notificationBuilder!!.priority = NotificationCompat.PRIORITY_LOW
    }

    /**
     * Posts under the same id every time, so each update replaces the previous bar.
     */
    private fun showUploadProgress(progress: Int) {
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this)
        notificationBuilder?.setProgress(100, progress, false)
        notification = notificationBuilder?.build()
        notificationManager.notify(
            1556783361,
            notification!!
        )
    }

    /**
     * Stores the uploaded object's key under "thumbnail_key" for this member's stream.
     */
    private fun updateThumbnailKey() {
        LSFirebaseUtility.updateDataOnLiveStreamsNode(
            liveStreamStatus?.memberID!!,
            liveStreamStatus?.streamID!!,
            "thumbnail_key",
            buildThumbnailKey()
        );
    }

    private fun buildThumbnailKey(): String{
        return liveStreamStatus?.memberID + "/" + fileToUpload?.name
    }

    override fun onDestroy() {
        isRunning = false
        super.onDestroy()
    }
}
