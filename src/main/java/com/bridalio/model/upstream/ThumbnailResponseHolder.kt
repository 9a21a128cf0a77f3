/*
 * Wraps one ThumbnailResponseContent under the JSON key "response", null until assigned.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

class ThumbnailResponseHolder {
    @SerializedName("response")
    var response : ThumbnailResponseContent? = null
        internal set
}
