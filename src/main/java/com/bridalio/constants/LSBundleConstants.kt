/*
 * Holds three bundle key strings; @JvmStatic makes Java see them as static getters, not as
 * constants.
 */
package com.bridalio.constants

object LSBundleConstants {
    @JvmStatic
    val STREAM_TYPE = "stream_type"
    @JvmStatic
    val LIVE_USER_ID = "live_user_id"
    @JvmStatic
    val LIVE_STREAM_PUSH = "live_stream_push"
}
