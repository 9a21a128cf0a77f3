package com.bridalio.model.followers

import com.google.gson.annotations.SerializedName

/**
 * Reply of GET /users/{member_id}/followers. response is null when the payload lacks a response
 * object.
 */
data class FollowersListResponseHolder(
    @SerializedName("response")
    val response: FollowersListResponse? = null
)
