package com.bridalio.model.followingstatus

import com.google.gson.annotations.SerializedName

/**
 * Reply of POST /users/{member_id}/followings/{target_member_id}.
 */
data class FollowingStatusResponseHolder(
    @SerializedName("response")
    val response: FollowingStatusResponse? = null
)
