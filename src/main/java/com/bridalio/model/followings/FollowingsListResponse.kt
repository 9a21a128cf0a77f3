package com.bridalio.model.followings

import com.google.gson.annotations.SerializedName

/**
 * data holds the followings and the suggestions. A missing status reads as false.
 */
data class FollowingsListResponse(
    @SerializedName("status")
    val isStatusSuccessful: Boolean = false,
    @SerializedName("data")
    val data: FollowingsListData? = null
)
