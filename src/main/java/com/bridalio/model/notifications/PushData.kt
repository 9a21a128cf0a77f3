/*
 * Gson payload for a push that names a group, its sender, a conference and a stream, with JSON
 * keys matching the property names; appType defaults to "Messaging", and every other field must be
 * supplied.
 */
package com.bridalio.model.notifications

import com.google.gson.annotations.SerializedName

class PushData(
    @SerializedName("groupId") val groupId: Int,
    @SerializedName("groupName") val groupName: String,
    @SerializedName("senderId") val senderId: String,
    @SerializedName("senderName") val senderName: String,
    @SerializedName("conferenceId") val conferenceId: String,
    @SerializedName("conferenceAlias") val conferenceAlias: String,
    @SerializedName("streamId") val streamId: String,
    @SerializedName("appType") val appType: String = "Messaging"
)
