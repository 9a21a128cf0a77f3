/*
 * Gson model mapping "notification_status" to a flag that defaults to false.
 */
package com.bridalio.model.notifications

import com.google.gson.annotations.SerializedName

data class NotificationStatusData(
    @SerializedName("notification_status")
    val isNotificationOn: Boolean = false
)
