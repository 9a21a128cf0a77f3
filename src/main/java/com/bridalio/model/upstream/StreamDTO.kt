/*
 * Builds a streaming endpoint description from a string-keyed map: app name, status, host, port,
 * credentials, stream name, member id and HLS playback URL. With no argument, every property stays
 * null.
 */
package com.bridalio.model.upstream

import android.util.Base64

class StreamDTO {
    private val KEY_APP_NAME = "app_name"
    private val KEY_CHANNEL_STATUS = "channel_status"
    private val KEY_HOST = "host"
    private val KEY_LAST_USED = "last_used"
    private val KEY_PASSWORD = "password"
    private val KEY_PORT = "port"
    private val KEY_STREAM_NAME = "stream_name"
    private val KEY_MEMBER_ID = "member_id"
    private val KEY_USERNAME = "username"
    private val KEY_PLAYER_HLS_PLAYBACK_URL = "player_hls_playback_url"

    var appName: String? = null
    var channelStatus: Long? = null
    var host: String? = null
    var lastUsed: Long? = null
    var password: String? = null
    var port: Long? = null
    var streamName: String? = null
    var userId: String? = null
    var userName: String? = null
    var playerHLSPlaybackUrl: String? = null

    constructor(){}

    /**
     * A null map leaves all properties null. Otherwise every key must be present with the expected
     * type, because each non-null cast throws on a missing or mismatched value.
     */
    constructor(dataMap: Map<String, Any?>?) {
        if (dataMap != null) {
            appName = dataMap[KEY_APP_NAME] as String
            channelStatus = dataMap[KEY_CHANNEL_STATUS] as Long
            host = dataMap[KEY_HOST] as String
            lastUsed = dataMap[KEY_LAST_USED] as Long
            password = dataMap[KEY_PASSWORD] as String
            // Port may arrive as text or as a number. "8080" is parsed to 8080, a Long is used as
            // is, and non-numeric text throws.
            if (dataMap[KEY_PORT] is String)
                port = (dataMap[KEY_PORT] as String).toLong()
            else
                port = dataMap[KEY_PORT] as Long
            streamName = dataMap[KEY_STREAM_NAME] as String
            // member_id is stored in userId, separately from userName.
            userId = dataMap[KEY_MEMBER_ID] as String
            userName = dataMap[KEY_USERNAME] as String
            // the password arrives Base64-encoded
            password = String(Base64.decode(password, Base64.DEFAULT), Charsets.UTF_8)
            playerHLSPlaybackUrl = dataMap[KEY_PLAYER_HLS_PLAYBACK_URL] as String
        }


    }
}
