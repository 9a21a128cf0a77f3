/*
 * Generic Gson wrapper that reads a Response<T> from the top-level "response" key.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

data class CompleteResponse<T>(
        @SerializedName("response")
        val response:Response<T>
)
