/*
 * Wraps SetUPLiveStreamData under the JSON key "data" for Gson.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName

data class UpstreamData(@field:SerializedName("data") var `data`: SetUPLiveStreamData? = null)
