package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

internal class ChannelResponseHolder {

    @SerializedName("response")
    var response: ChannelResponse? = null
        internal set
}
