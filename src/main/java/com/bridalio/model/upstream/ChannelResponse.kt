package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

/**
 * Represents the model for the response sent by the server for a channel request
 */
class ChannelResponse {

    /**
     * Represents the message sent back by the server to the client if the status of
     * the response is not successful
     */
    @SerializedName("message")
    val message: String? = null

    /**
     * Represents the status of the response sent by the server.
     */
    @SerializedName("status")
    val isStatusSuccessful: Boolean = false

    /**
     * Represents the item that is returned by the server holding the
     *  channels ID.
     */
    @SerializedName("data")
    val channel: ChannelDTO? = null

}
