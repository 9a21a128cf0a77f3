package com.bridalio.model.followers

import com.google.gson.annotations.SerializedName

/**
 * One page of the member's followers.
 */
data class FollowersListData(
    @SerializedName("followers")
    val myFollowers: ArrayList<FollowerDTO>? = null
)
