/*
 * Wraps the stream-deletion reply under a top-level "response" JSON key.
 */
package com.bridalio.model.mystrean.delete

import com.google.gson.annotations.SerializedName

data class DeleteStreamResponseHolder(
    @SerializedName("response")
    val response: DeleteStreamResponse? = null
)
