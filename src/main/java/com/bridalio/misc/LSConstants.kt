package com.bridalio.misc

/**
 * Live stream used api constants and other constants
 */
object LSConstants {
    const val EMPTY_STRING: String = ""
    /**
     * This is the HTML entity for a non-breaking space, meant for text rendered as HTML.
     */
    const val HTML_SPACE: String = "&nbsp;"

    // Live stream used API URLS
    const val UPDATE_LIVE_FOLLOWING: String = "/updateLiveFollowingOrCustom"
    /**
     * These paths start with a slash and carry no host, so they must be appended to a base URL.
     */
    const val UPDATE_LIVE_USER: String = "/updateLiveUser"

    // Conference attribute keys
    const val CONFERENECE_QUALITY_KEY: String = "rtcpMode"
    const val CONFERENECE_STATS_KEY: String = "stats"
    const val CONFERENECE_LIVE_RECORDING_KEY : String = "liveRecording"
    const val CONFERENECE_BEST_QUALITY_PARAM : String = "best"
    const val CONFERENECE_VIDEO_CODEC_PARAM : String = "H264"

    // Firebase key
    const val END_POINT_ARN: String = "end_point_arn"
    const val FIREBASE_AUTH_TOKEN: String = "firebase_auth_token"
    const val INTENT_DATA_LIVE_USER: String = "live_user"

    // Messaging API URLS
    const val MESSAGING : String = "Messaging"

    /**
     * These set the maximum number of entries shown in each list.
     */
    const val MAXIMUM_FOLLOWINGS_TO_SHOW : Int = 10
    const val MAXIMUM_SUGGESTIONS_TO_SHOW : Int = 10

    // API parameter yes and no
    const val YES : String = "Yes"
    /**
     * These are sent as capitalised strings rather than booleans, so their case must stay as
     * written.
     */
    const val NO : String = "No"

    const val ANDROID : String = "android"

    const val LIVESTREAM_CONFERENCE_QUALITY : String = "LIVESTREAM_CONFERENCE_QUALITY"
    const val LIVESTREAM_VIEWER_WEBRTC_LIMIT : String = "LIVESTREAM_VIEWER_WEBRTC_LIMIT"
}
