/*
 * Generic Gson envelope that maps the status text, message, typed data payload and integer key to
 * their JSON fields.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

data class Response<T>(@SerializedName("status") val isStatusSuccessful: String,
                       @SerializedName("message") val message: String,
                       @SerializedName("data") val data: T,
                       @SerializedName("key") val key: Int)
