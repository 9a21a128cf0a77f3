/*
 * Handles a picker keyed by a serializable MessageType under "mediaType". Only PHOTO and VIDEO are
 * served, and any other type finishes. Picked files come back in the result intent as parcelable
 * Media entries under "MEDIA", with the type under "attachment_type".
 */
package com.renleTro.fileExplorer.activities

import android.app.Activity
import com.renleTro.fileExplorer.enums.MessageType
import com.renleTro.fileExplorer.models.Media
import java.io.File

class ViewMediaActivity : BaseMediaActivity() {

    override fun getExtraData() {
        super.getExtraData()
        // The cast and !! throw when the extra is missing.
        messageType = (intent.extras!!.getSerializable("mediaType") as MessageType?)!!
    }

    override fun updateData() {
        // finish() only requests closing, so onCreate still reaches checkStoragePermission, where
        // redirectToOpenFiles finishes again for the same type.
        when (messageType) {
            MessageType.PHOTO -> setDataForImageFiles()
            MessageType.VIDEO -> setDataForVideoFiles()
            else -> finish()
        }
    }

    override fun redirectToOpenFiles() {
        when (messageType) {
            MessageType.PHOTO -> openPhotoFiles()
            MessageType.VIDEO -> openVideoFiles()
            else -> finish()
        }
    }

    override fun parseSelectedList(selectedFileList: List<File>) {
        val mediaList = ArrayList<Media>()
        selectedFileList.forEach {
            val media = Media(it.absolutePath, null, true, false, messageType)
            mediaList.add(media)
        }

        // The result reuses the launching intent, so its original extras are returned along with
        // these.
        intent.putParcelableArrayListExtra("MEDIA", mediaList)
        intent.putExtra("attachment_type", messageType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
