/*
 * Holds one followed user as mapped from JSON by Gson, plus live-stream state attached afterwards:
 * FollowingsListData sets liveUser and isRecentlyStreamed when it finds a matching live user.
 */
package com.bridalio.model.followings

import com.google.gson.annotations.SerializedName
import com.bridalio.model.upstream.LiveUserDTO

import java.io.Serializable

class FollowingDTO(
        userId: String,
        firstName: String,
        lastName: String,
        followingSince: String,
        thumbnailURL: String,
        notificationStatus: Boolean) : Serializable {

    @field:SerializedName(value = "user_id")
    var userId: String = userId
        internal set

    @field:SerializedName(value = "first_name")
    var firstName: String = firstName
        internal set

    @field:SerializedName(value = "last_name")
    var lastName: String = lastName
        internal set

    @field:SerializedName(value = "following_since")
    var followingSince: String = followingSince
        internal set

    @field:SerializedName(value = "thumbnail_url")
    var thumbnailURL: String = thumbnailURL
        internal set

    @field:SerializedName(value = "notification_status")
    var notificationStatus: Boolean = notificationStatus
        internal set

    val fullName: String
        get() = "$firstName $lastName"
    /**
     * Stays null unless a live user with the same user ID, compared ignoring case, was matched.
     */
    var liveUser: LiveUserDTO? = null
    var isRecentlyStreamed: Boolean = false
        set(value) {
            field = value
        }

    // A missing or empty stream type counts as a following stream.
    fun isFollowingStream(): Boolean {
        // Example: streamType "following" or "" gives true, and a null liveUser also gives true
        // because the safe call yields null; any other value gives false.
        val isFollowingStream = "following" == liveUser?.streamType
        return isFollowingStream || liveUser?.streamType.isNullOrEmpty()
    }
}
