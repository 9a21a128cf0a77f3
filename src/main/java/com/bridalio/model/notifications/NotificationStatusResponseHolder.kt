/*
 * Wraps the notification-status reply under a top-level "response" JSON key.
 */
package com.bridalio.model.notifications

import com.google.gson.annotations.SerializedName

data class NotificationStatusResponseHolder(
    @SerializedName("response")
    val response: NotificationStatusResponse? = null
)
