package com.bridalio.model.followingstatus

import com.google.gson.annotations.SerializedName

/**
 * The member whose following status changed and whether it is now followed.
 */
data class FollowingStatusData(
    @SerializedName("target_member_id")
    val targetMemberId: String? = null,
    @SerializedName("following_status")
    val isFollowingStatus: Boolean? = null
)
