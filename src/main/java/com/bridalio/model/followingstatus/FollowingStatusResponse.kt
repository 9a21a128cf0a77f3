package com.bridalio.model.followingstatus

import com.google.gson.annotations.SerializedName

/**
 * A missing status reads as false, so the change counts as failed.
 */
data class FollowingStatusResponse(
    @SerializedName("status")
    val isStatusSuccessful: Boolean = false,
    @SerializedName("data")
    val data: FollowingStatusData? = null
)
