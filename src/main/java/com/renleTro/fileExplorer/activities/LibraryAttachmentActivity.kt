/*
 * Picks library attachments. The integer "mediaType" extra, an ordinal of MediaTypesEnum, selects
 * the extensions, the title and which picker opens. Picked files become NewAttachment records
 * handed back through ExtendedDataHolder under "list", not inside the result intent.
 */
package com.renleTro.fileExplorer.activities

import android.app.Activity
import com.renleTro.common.CrashLogHelper
import com.renleTro.fileExplorer.models.Attachment
import com.renleTro.fileExplorer.models.NewAttachment
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder
import com.renleTro.fileExplorer.utilities.FileExplorerUtils
import com.renleTro.fileExplorer.utilities.MediaSourceUtils
import java.io.File

class LibraryAttachmentActivity : BaseMediaActivity() {

    override fun getExtraData() {
        super.getExtraData()
        // getInt yields 0 when the key is absent, which then matches whichever enum value has
        // ordinal 0.
        mediaType = intent.extras!!.getInt("mediaType")
        // Required; the !! throws when "ibo_id" is missing.
        iboID = intent.extras!!.getString("ibo_id")!!
    }

    /**
     * A mediaType matching none of the three sets nothing, and redirectToOpenFiles then opens no
     * picker either.
     */
    override fun updateData() {
        when {
            mediaType == Attachment.MediaTypesEnum.PHOTO.ordinal -> setDataForImageFiles()
            mediaType == Attachment.MediaTypesEnum.VIDEO.ordinal -> setDataForVideoFiles()
            mediaType == Attachment.MediaTypesEnum.AUDIO.ordinal -> setDataForAudioFiles()
        }
    }

    override fun redirectToOpenFiles() {
        when {
            mediaType == Attachment.MediaTypesEnum.PHOTO.ordinal -> openPhotoFiles()
            mediaType == Attachment.MediaTypesEnum.VIDEO.ordinal -> openVideoFiles()
            mediaType == Attachment.MediaTypesEnum.AUDIO.ordinal -> openAudioFiles()
        }
    }

    override fun parseSelectedList(selectedFileList: List<File>) {
        val newAttachmentList = ArrayList<NewAttachment>()
        selectedFileList.forEach {
            val newAttachment = NewAttachment(it.name, FileExplorerUtils.getFileNameWithoutExtension(it.name), Attachment.MediaTypesEnum.get(mediaType),
                    it.length(), it.absolutePath, false, FileExplorerUtils.uniquePattern(it.name, iboID))

            // Only audio and video get a duration. A failed read is logged and leaves
            // mediaDuration unchanged, so one bad file does not drop the others from the list.
            if (newAttachment.fileType.ordinal == Attachment.MediaTypesEnum.AUDIO.ordinal || newAttachment.fileType.ordinal == Attachment.MediaTypesEnum.VIDEO.ordinal) {
                try {
                    newAttachment.mediaDuration = MediaSourceUtils.getDuration(newAttachment.filePath)
                } catch (e: Exception) {
                    CrashLogHelper.trackException(e)
                }
            }
            newAttachmentList.add(newAttachment)
        }
        // The list travels through the singleton holder; the result reuses the launching intent
        // unchanged.
        ExtendedDataHolder.getInstance().putExtra("list", newAttachmentList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
