/*
 * Collects the node names used to build database paths, so every read and write spells a key the
 * same way. The first block names top-level roots, and the block from last_used on names child
 * keys inside records. Being const, each value is inlined into callers at compile time, so
 * renaming one needs every caller rebuilt and leaves data already stored under the old key.
 */
package com.bridalio.constants

object LSFirebaseNodesConstants {
    const val CHANNELS_ROOT_NODE = "Channels"
    const val CONFERENCE_ROOT_NODE = "Conference"
    const val VIEWERS_ROOT_NODE = "Viewers"
    const val COMMENTS_ROOT_NODE = "Comments"
    const val REACTIONS_ROOT_NODE = "Reactions"
    const val LIVE_USERS_ROOT_NODE = "LiveUsers"
    const val STREAM_ALLOWED_VIEWERS_ROOT_NODE = "StreamAllowedViewers"
    const val LIVE_VIEWERS_ROOT_NODE = "LiveViewers"
    const val USERS_WITH_ERROR_POP_UP_ROOT_NODE = "UsersWithErrorPopUp"
    const val LIVE_STREAM_ROOT_NODE = "LiveStreams"

    const val LAST_USED_NODE = "last_used"
    const val IS_LIVE_NODE = "is_live"
    const val IS_NEW_NODE = "is_new"
    const val CHANNEL_STATUS_NODE = "channel_status"
    const val CHANNEL_STATUS_MESSAGE_NODE = "channel_status_message"
    const val CREATED_AT_NODE = "created_at"
    const val ADDED_TIME_NODE = "added_time"
    const val ENDED_AT_NODE = "ended_at"
    const val IS_VIEWED_LIVE_NODE = "is_viewed_live"
    const val IS_VIEWED_RECORDED_NODE = "is_viewed_recorded"
    const val CHANNEL_ID_NODE = "channel_id"
    const val THUMBNAIL_KEY_NODE = "thumbnail_key"
    const val THUMBNAIL_BUCKET_NODE = "thumbnail_bucket"
    const val VIEWERS_COUNT_NODE = "viewers_count"
    const val REACTIONS_COUNT_NODE = "reactions_count"
    const val COMMENTS_COUNT_NODE = "comments_count"
    const val STREAM_STATUS_NODE = "stream_status"
    const val CONFERENCE_KEY = "conference_key"
    const val CONFERENCE_ID_NODE = "conference_id"
    const val CONFERENCE_ALIAS_NODE = "conference_alias"
    const val CONFERENCE_PINCODE_NODE = "conference_pincode"
    const val CONFERENCE_URL = "conference_url"
    const val CONFERENCE_HLS_URL_NODE = "conference_hls_url"
    const val STREAM_TITLE_NODE = "stream_title"
    const val PROGRESS_NODE = "progress"
    const val USER_ID_NODE = "user_id"
    const val NAME_NODE = "name"
    const val STREAM_ID_NODE = "stream_id"
    /**
     * UPDATED_AT_NODE and UPDATED_TIME both hold updated_at, so either one addresses the same
     * child; edit both together or they will point at different keys.
     */
    const val UPDATED_AT_NODE = "updated_at"
    const val UPDATED_TIME = "updated_at"
    const val MEMBERS_NODE = "members"
    const val USERNAME_NODE = "username"
    const val TYPE_NODE = "type"
    const val MEMBER_ID_NODE = "member_id"
    const val TEXT_NODE = "text"
    const val RECORDING_ID_NODE = "recording_id"
    const val RECENT_STREAMS = "recent_streams"
    /**
     * The stored key is recent_stream_node_id, not recent_stream_id; always refer to it through
     * this constant.
     */
    const val RECENT_STREAM_ID_NODE = "recent_stream_node_id"
    /**
     * Same text as LSBundleConstants.STREAM_TYPE and LSIntentConstants.KEY_STREAM_TYPE, yet each
     * is a separate constant and can drift on its own.
     */
    const val STREAM_TYPE = "stream_type"
    const val STREAM_TYPE_FOLLOWING = "following"
    const val STREAM_TYPE_CUSTOM = "custom"
    const val LIVE_FOLLOWING = "LiveFollowing"
    const val LIVE_CUSTOM = "LiveCustom"
    const val GROUP_NAME = "group_name"
    const val TOTAL_DURATION = "total_duration"
    const val GROUP_ID = "group_id"
}
