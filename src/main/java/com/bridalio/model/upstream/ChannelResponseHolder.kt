/*
 * Gson model that unwraps a ChannelResponse nested under the JSON key "response".
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

class ChannelResponseHolder {

    @SerializedName("response")
    var response: ChannelResponse? = null
        internal set
}
