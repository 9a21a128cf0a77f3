/*
 * Builds a payload that signs a member ID together with a millisecond timestamp.
 */
package com.bridalio.model.upstream

import com.google.gson.annotations.SerializedName
import com.bridalio.utilities.UtilityEncodingDecoding

/**
 * Defaults see earlier parameters, so ltdId copies memberId and the signature hashes memberId
 * followed by timeStamp; for example, "42" and "1000" hash "421000".
 */
data class HLSData(
        @SerializedName("member_id")
        val memberId:String,
        @SerializedName("platform")
        val platform:String = "android",
        @SerializedName("time_stamp")
        val timeStamp:String = System.currentTimeMillis().toString(),
        @SerializedName("ltdid")
        val ltdId:String = memberId,
        @SerializedName("signature")
        val signature:String = UtilityEncodingDecoding.convertStringToMd5HashString(memberId + timeStamp)
)
