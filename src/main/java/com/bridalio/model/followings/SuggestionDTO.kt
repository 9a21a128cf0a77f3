/*
 * Holds one suggested user mapped from JSON keys through Gson, with setters limited to the module
 * and a full name that joins first and last names with a space on every read.
 */
package com.bridalio.model.followings

import com.google.gson.annotations.SerializedName

class SuggestionDTO(
        userId: String,
        firstName: String,
        lastName: String,
        thumbnailURL: String) {

    @field:SerializedName(value = "user_id")
    var userId: String = userId
        internal set

    @field:SerializedName(value = "first_name")
    var firstName: String = firstName
        internal set

    @field:SerializedName(value = "last_name")
    var lastName: String = lastName
        internal set

    @field:SerializedName(value = "thumbnail_url")
    var thumbnailURL: String = thumbnailURL
        internal set

    val fullName: String
        get() = "$firstName $lastName"
}
