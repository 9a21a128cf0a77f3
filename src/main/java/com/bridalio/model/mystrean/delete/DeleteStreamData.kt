/*
 * Gson model holding whether the stream's recording was deleted, defaulting to false.
 */
package com.bridalio.model.mystrean.delete

import com.google.gson.annotations.SerializedName

data class DeleteStreamData(
    @SerializedName("recording_deleted")
    val isRecordingDeleted: Boolean = false
)
