/*
 * Holds the keys for intent extras; KEY_STREAM_ID and KEY_USER_ID share their text with the
 * stream_id and user_id node names.
 */
package com.bridalio.constants

object LSIntentConstants {
    const val KEY_IS_MY_STREAM = "is_my_stream"
    const val KEY_LIVE_STREAM = "live_stream"
    const val KEY_STREAM_ID = "stream_id"
    const val KEY_USER_ID = "user_id"
    const val KEY_USER_NAME = "user_name"
    const val KEY_STREAM_TYPE = "stream_type"
    const val GROUP_SELECTED_FOR_LIVESTREAM = "GROUP_SELECTED_FOR_LIVESTREAM"
}
