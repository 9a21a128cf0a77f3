package com.bridalio.model.followers

import com.google.gson.annotations.SerializedName

/**
 * A missing status reads as false, so the reply counts as failed.
 */
data class FollowersListResponse(
    @SerializedName("status")
    val isStatusSuccessful: Boolean = false,
    @SerializedName("data")
    val data: FollowersListData? = null
)
