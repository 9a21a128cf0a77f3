/*
 * Defines thirteen distinct integer request codes, numbered 1 to 13 without gaps or repeats.
 */
package com.bridalio.misc

object LSRequestManager {
    /**
     * Request code
     */
    const val GET_FOLLOWERS_CALL = 1

    const val GET_FOLLOWINGS_CALL = 2

    const val CAN_USER_GO_LIVE_CALL = 3

    const val UPDATE_FOLLOWING_STATUS_CALL = 4

    const val SETUP_CHANNEL_CALL = 5

    const val STOP_CHANNEL_CALL = 6

    const val SEND_PUSH_NOTIFICATIONS_TO_FOLLOWERS_CALL = 7

    const val SAVE_STREAM_THUMBNAIL_CALL = 8

    const val UPDATE_NOTIFICATION_STATUS_CALL = 9

    const val SET_FOLLOWERS_LIVE_CALL = 10

    /**
     * Unlike its neighbours, this name has no _CALL suffix, but it is still request code 11.
     */
    const val UPDATE_LIVE_USER = 11

    const val HLS_SETUP_CALL = 12

    const val SEND_PUSH_NOTIFICATIONS_TO_CUSTOM_GROUP_CALL = 13
}
