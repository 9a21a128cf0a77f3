/*
 * Holds a status flag, message, untyped data payload and integer key, each mapped to the
 * same-named JSON field. Internal setters let only this module change them after construction.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

class ThumbnailResponseContent(status : Boolean,
                               message : String,
                               data : Any,
                               key : Int){
    @SerializedName("status")
    var status : Boolean = status
        internal set

    @SerializedName("message")
    var message : String = message
        internal set

    @SerializedName("data")
    var data : Any = data
        internal set

    @SerializedName("key")
    var key : Int = key
        internal set
}
