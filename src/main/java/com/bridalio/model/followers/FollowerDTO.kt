/*
 * Holds one follower record, with each field mapped from its JSON key by Gson's SerializedName
 * annotation and its setter limited to the module. The full name is rebuilt on every read.
 */
package com.bridalio.model.followers

import com.google.gson.annotations.SerializedName

class FollowerDTO(
        userId: String,
        firstName: String,
        lastName: String,
        followingSince: String,
        thumbnailURL: String,
        notificationStatus: Boolean) {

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

    /**
     * Joins the names with a single space, so an empty last name leaves a trailing space.
     */
    val fullName: String
        get() = "$firstName $lastName"
}
