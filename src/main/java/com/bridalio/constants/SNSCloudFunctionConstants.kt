/*
 * Gathers fixed strings sent with requests: snake_case field names such as member_id and signature
 * sit beside camelCase words such as loginAndAppUpdate and manageSubscriptions.
 */
package com.bridalio.constants

object SNSCloudFunctionConstants {
    const val ADD = "add"

    const val ACTION = "action"
    const val MEMBER_ID = "member_id"
    const val SIGNATURE = "signature"
    const val TIME_STAMP = "time_stamp"
    const val PLATFORM = "platform"
    const val DEVICE_ENDPOINT_ARN = "device_endpoint_arn"
    const val STREAM_ID = "stream_id"
    /**
     * The only number here, typed Long by the L suffix; the unit is set by whoever uses it.
     */
    const val RECALL_DELAY = 5000L
    const val SYNCHRONIZE = "synchronize"
    const val LOGIN_AND_APP_UPDATE = "loginAndAppUpdate"
    const val LOGOUT = "logout"
    const val MANAGE_SUBSCRIPTION = "manageSubscriptions"
    const val UPDATE_LIVE_STREAM_CUSTOM_GROUP_MEMBERS = "updateLiveStreamCustomGroupMembers"
    const val CUSTOM_GROUP_ID = "custom_group_id"
    const val FOLLOWED_ID = "followed_id"
    const val FOLLOW_OR_UNMUTE = "followOrUnMute"
    const val UNFOLLOW_OR_MUTE = "unFollowOrMute"

}
