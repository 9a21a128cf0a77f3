package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

/**
 * Represents the format for the channel API.
 */
class ChannelDTO {
    /**
     * Represents the ID for the channel.
     */
    @SerializedName("channel_id")
    var channelID: String? = null
        internal set

    /**
     * Represents a message sent by the server.
     */
    @SerializedName("message")
    var message: String? = null
        internal  set
}
