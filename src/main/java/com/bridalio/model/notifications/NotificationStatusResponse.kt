/*
 * Gson envelope for a notification-status reply, where the JSON "status" boolean becomes
 * isStatusSuccessful and the notification payload sits under "data".
 */
package com.bridalio.model.notifications

import com.google.gson.annotations.SerializedName

data class NotificationStatusResponse(
    @SerializedName("status")
    val isStatusSuccessful: Boolean = false,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: NotificationStatusData? = null,
    @SerializedName("key")
    val key: Int? = 0
)
