/*
 * Gson model of a custom-group push reply.
 */
package com.bridalio.model.notifications

import com.google.gson.annotations.SerializedName

class PushToCustomGroupResponseHolder(
    message: String,
    jobId: String
) {
    /**
     * Both properties start from the constructor values and can be reassigned only within this
     * module.
     */
    @SerializedName("message")
    var message: String = message
        internal set

    @SerializedName("jobId")
    var jobId: String = jobId
        internal set
}
