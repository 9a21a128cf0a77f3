package com.bridalio.model.followings

import com.google.gson.annotations.SerializedName

/**
 * Reply of GET /users/{member_id}/followings. response is null when the payload lacks a response
 * object.
 */
data class FollowingsListResponseHolder(
    @SerializedName("response")
    val response: FollowingsListResponse? = null
)
