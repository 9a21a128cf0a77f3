package com.bridalio.utilities

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.bridalio.services.LSUploadService

object LSServiceUtility {

    /**
     * Starts the foreground service that uploads the pending stream thumbnails one by one. A
     * running service keeps its current queue.
     */
    fun startThumbnailUploadService(context: Context) {
        ContextCompat.startForegroundService(context, Intent(context, LSUploadService::class.java))
    }
}
