/*
 * Gson envelope for a stream-deletion reply, where the JSON "status" boolean becomes
 * isStatusSuccessful and the payload sits under "data".
 */
package com.bridalio.model.mystrean.delete

import com.google.gson.annotations.SerializedName

data class DeleteStreamResponse(
    @SerializedName("status")
    val isStatusSuccessful: Boolean = false,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: DeleteStreamData? = null,
    @SerializedName("key")
    val key: Int? = 0
)
