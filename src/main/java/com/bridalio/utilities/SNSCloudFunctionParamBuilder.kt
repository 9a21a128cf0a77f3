/*
 * Collects optional request fields through chained setters and turns them into a string-keyed map
 * of parameters for a cloud function call. Each setter returns the Builder itself via apply, so
 * calls can be chained in any order before build(). build() copies only fields that are neither
 * null nor empty, under snake_case keys, so unset values are left out rather than sent empty. A
 * time stamp is sent only together with an MD5 signature and only when a member id is also
 * present, and the platform entry is added on every build.
 */
package com.bridalio.utilities

/**
 * Builder for SNS cloud function parameter.
 */

class SNSCloudFunctionParamBuilder {
    data class Builder(
        private var memberId: String? = null,
        private var deviceEndPointArn: String? = null,
        private var timeStamp: String? = null,
        private var followedId: String? = null,
        private var customGroupId: String? = null,
        private var streamId: String? = null,
        private var action: String? = null,
        private var platform: String? = null
    ) {
        fun memberId(memberId: String) = apply { this.memberId = memberId }
        fun deviceEndPointArn(deviceEndPointArn: String) =
            apply { this.deviceEndPointArn = deviceEndPointArn }

        fun timeStamp(timeStamp: String) = apply { this.timeStamp = timeStamp }
        fun action(action: String) = apply {
            this.action = action
        }

        fun followedId(followedId: String) = apply { this.followedId = followedId }
        fun customGroupId(customGroupId: String) = apply {
            this.customGroupId = customGroupId
        }

        fun streamId(streamId: String) = apply { this.streamId = streamId }

        /**
         * Creates a new mutable map on each call, so build() can be called repeatedly and each
         * result can be edited independently.
         */
        fun build() = mutableMapOf<String, Any>().apply {
            if (memberId.isNullOrEmpty().not()) {
                this["member_id"] = memberId!!
            }
            if (deviceEndPointArn.isNullOrEmpty().not()) {
                this["device_endpoint_arn"] = deviceEndPointArn!!
            }
            if (action.isNullOrEmpty().not()) {
                this["action"] = action!!
            }
            // Both values are required for the signature; e.g. memberId "42" and timeStamp "1700"
            // yield the MD5 of "421700" as 32 lowercase hex characters. A time stamp without a
            // member id is dropped entirely.
            if (timeStamp.isNullOrEmpty().not() && memberId.isNullOrEmpty().not()) {
                this["time_stamp"] = timeStamp!!
                this["signature"] = UtilityEncodingDecoding.convertStringToMd5HashString(
                    memberId!! + timeStamp!!
                )
            }
            if (followedId.isNullOrEmpty().not()) {
                this["followed_id"] = followedId!!
            }
            if (streamId.isNullOrEmpty().not()) {
                this["stream_id"] = streamId!!
            }
            if (customGroupId.isNullOrEmpty().not()) {
                this["custom_group_id"] = customGroupId!!
            }
            // Written unconditionally as the last entry, whatever the other fields hold.
            this["platform"] = "android"
        }
    }
}
