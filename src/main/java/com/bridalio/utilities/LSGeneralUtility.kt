/*
 * Groups app-wide helpers: resuming or discarding a pending thumbnail upload, resetting cached
 * live stream data, reading stored member values and settings from LSAppPreference, and checking
 * runtime permissions. The preference getters return an empty string, or "best" for conference
 * quality, when nothing is stored. Callers therefore always get a non-null String.
 */
package com.bridalio.utilities

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.example.livestream.R
import com.bridalio.database.LSDatabaseHelper
import com.bridalio.misc.LSAppPreference
import com.bridalio.services.LSUploadService
import java.util.concurrent.TimeUnit

object LSGeneralUtility {

    fun checkPendingUploads(context: Context) {
        // With no pending thumbnail record in the database, nothing is shown.
        if (LSDatabaseHelper.getLiveStreamsThumbnailToUpload() == null) return

        // If the upload service is already running, no prompt is shown.
        if (!LSUploadService.isRunning) {
            AlertDialogAndToastUtility.showAlertDialogueWithPositiveAndNegativeButton(context,
                    context.getString(R.string.upload_retry_msg_app_launch),
                    "RETRY",
                    "DELETE",
                    DialogInterface.OnClickListener { dialogInterface, buttonType ->
                        when (buttonType) {
                            DialogInterface.BUTTON_POSITIVE -> LSServiceUtility.startThumbnailUploadService(context)
                            DialogInterface.BUTTON_NEGATIVE -> {
                                // The record is read again when the button is clicked, not when
                                // the dialog opens. If it is gone or has no local path by then,
                                // the !! throws a NullPointerException before the database row is
                                // deleted.
                                val thumbnailStatus = LSDatabaseHelper.getLiveStreamsThumbnailToUpload()
                                LSFileUtility.deleteFileFromStorage(thumbnailStatus?.localFilePath!!)
                                LSDatabaseHelper.deleteUploadedThumbnailsStatusFromDB(thumbnailStatus.streamID)
                            }
                        }
                    })
        }
    }

    fun clearAllLiveStreamData(context: Context) {
        // Both list expiry entries are set to -1 before the database is cleared.
        LSAppPreference.updateListExpiryTime(context, "followers_list_expiry_time_pref", -1)
        LSAppPreference.updateListExpiryTime(context, "followings_list_expiry_time_pref", -1)
        LSDatabaseHelper.clearLiveStreamDatabase()
    }

    /**
     * A null input gives an empty string; 2500 ms truncates to "2".
     */
    fun convertMilliSecondsToSeconds(milliSeconds: Long?): String =
            milliSeconds?.let { TimeUnit.MILLISECONDS.toSeconds(it).toString() } ?: ""

    fun getUserIboId(context: Context): String = LSAppPreference.getString(context, "member_id") ?: ""

    fun getUserName(context: Context): String = LSAppPreference.getString(context, "username") ?: ""

    private fun Context.isPermissionGranted(permission: String): Boolean =
            checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns false at the first permission that is not granted. An empty array yields true.
     */
    fun Context.hasPermissions(permissions: Array<out String>): Boolean {
        permissions.forEach { if (!isPermissionGranted(it)) return false }
        return true
    }

    fun getConferenceQuality(context: Context): String = LSAppPreference.getString(context, "LIVESTREAM_CONFERENCE_QUALITY")
            ?: "best"

    fun getEndPointArn(context: Context): String = LSAppPreference.getString(context, "end_point_arn") ?: ""
}
