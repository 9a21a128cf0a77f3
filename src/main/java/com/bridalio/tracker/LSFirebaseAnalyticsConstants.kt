/*
 * Defines the fixed strings for live-stream analytics in four nested groups: two category values,
 * the action labels, the event names and the keys for event parameters. Action labels are written
 * as "Area-Verb", and every action has an event name that spells the same area and verb in camel
 * case after a "live" prefix, so Followings-Muted pairs with liveFollowingsMuted. Because all
 * values are const val, the compiler copies them into the code that uses them, and callers compare
 * or send the exact strings.
 */
package com.bridalio.tracker

object LSFirebaseAnalyticsConstants {

    /**
     * The two category strings differ only by the CustomGroups prefix, so any check against them
     * has to match the whole value.
     */
    object LSFirebaseAnalyticsCategories {
        const val FOLLOWINGS_CATEGORY = "LiveStream"
        const val CUSTOM_GROUP_CATEGORY = "CustomGroupsLiveStream"
    }

    /**
     * The area is one of Followings, Followers, MyStreams, Upstream, Downstream, Invited or
     * RecordedStream, and OPENED alone has none. Spelling and case, such as UnFollowed or
     * CommentDeleted, are part of the value and have to be kept exactly.
     */
    object LSFirebaseAnalyticsActions {
        const val FOLLOWINGS_OPENED = "Followings-Opened"
        const val FOLLOWINGS_FOLLOWED = "Followings-Followed"
        const val FOLLOWINGS_UNFOLLOWED = "Followings-UnFollowed"
        const val FOLLOWINGS_MUTED = "Followings-Muted"
        const val FOLLOWINGS_UNMUTED = "Followings-UnMuted"
        const val FOLLOWERS_OPENED = "Followers-Opened"
        const val MY_STREAM_OPENED = "MyStreams-Opened"
        const val MY_STREAMS_STREAM_SETUP = "MyStreams-StreamSetup"
        const val MY_STREAMS_REACTED = "MyStreams-Reacted"
        const val MY_STREAMS_COMMENTED = "MyStreams-Commented"
        const val MY_STREAMS_VIEWED = "MyStreams-Viewed"
        const val UPSTREAM_STARTED = "Upstream-Started"
        const val UPSTREAM_ENDED = "Upstream-Ended"
        const val DOWNSTREAM_VIEWED = "Downstream-Viewed"
        const val DOWNSTREAM_REACTED = "Downstream-Reacted"
        /**
         * Its counterpart among the event names is DOWNSTREAM_COMMENTED, so the two groups do not
         * share every constant name.
         */
        const val DOWNSTREAM_COMMMENTED = "Downstream-Commented"
        const val DOWNSTREAM_COMPLETED = "Downstream-Completed"
        const val DOWNSTREAM_ENDED = "Downstream-Ended"
        /**
         * The matching event-name constant is LIVE_INVITED_OPENED, not INVITED_OPENED.
         */
        const val INVITED_OPENED = "Invited-Opened"
        /**
         * LSFirebaseAnalyticsEventNames also has an OPENED, holding liveOpened, so code that
         * imports both objects has to qualify which one it means.
         */
        const val OPENED = "Opened"
        const val UP_STREAM_COMMENTED = "Upstream-Commented"
        const val UP_STREAM_COMMENT_DELETED = "Upstream-CommentDeleted"
        const val MY_STREAMS_DELETED = "MyStreams-Deleted"
        const val MY_STREAMS_VIEWS_OPENED = "MyStreams-ViewsOpened"
        const val MY_STREAMS_COMMENTS_OPENED = "MyStreams-CommentsOpened"
        const val MY_STREAMS_REACTION_OPENED = "MyStreams-ReactionsOpened"
        const val UP_STREAM_SAVED = "Upstream-Saved"
        const val RECORDED_STREAM_OPENED = "RecordedStream-Opened"
        const val RECORDED_STREAM_REACTED = "RecordedStream-Reacted"
        const val RECORDED_STREAM_COMMENTED = "RecordedStream-Commented"
        const val RECORDED_STREAM_COMPLETED = "RecordedStream-Completed"
        const val RECORDED_STREAM_ENDED = "RecordedStream-Ended"
        const val RECORDED_STREAM_VIEWS_OPENED = "RecordedStream-ViewsOpened"
        const val RECORDED_STREAM_REACTION_OPENED = "RecordedStream-ReactionsOpened"
        const val RECORDED_STREAM_COMMENTS_OPENED = "RecordedStream-CommentsOpened"
        const val RECORDED_STREAM_RESUMED = "RecordedStream-Resumed"
        const val RECORDED_STREAM_PAUSED = "RecordedStream-Paused"
        const val RECORDED_STREAM_VIEWED = "RecordedStream-Viewed"

    }

    /**
     * Case inside the area part varies, as in liveUpStreamStarted and liveUpstreamEnded, so an
     * event name cannot be rebuilt from its action string; use the constant itself.
     */
    object LSFirebaseAnalyticsEventNames {

        const val OPENED = "liveOpened"
        const val FOLLOWINGS_OPENED = "liveFollowingsOpened"
        const val FOLLOWINGS_FOLLOWED = "liveFollowingsFollowed"
        const val FOLLOWINGS_UNFOLLOWED = "liveFollowingsUnFollowed"
        const val FOLLOWINGS_MUTED = "liveFollowingsMuted"
        const val FOLLOWINGS_UNMUTED = "liveFollowingsUnMuted"
        const val FOLLOWERS_OPENED = "liveFollowersOpened"
        const val MY_STREAM_OPENED = "liveMyStreamsOpened"
        const val MY_STREAMS_STREAM_SETUP = "liveMyStreamsStreamSetup"
        const val MY_STREAMS_REACTED = "liveMyStreamsReacted"
        const val MY_STREAMS_COMMENTED = "liveMyStreamsCommented"
        const val MY_STREAMS_VIEWED = "liveMyStreamsViewed"
        const val UPSTREAM_STARTED = "liveUpStreamStarted"
        const val UPSTREAM_ENDED = "liveUpstreamEnded"
        const val DOWNSTREAM_VIEWED = "liveDownStreamViewed"
        const val DOWNSTREAM_REACTED = "liveDownStreamReacted"
        const val DOWNSTREAM_COMMENTED = "liveDownStreamCommented"
        const val DOWNSTREAM_COMPLETED = "liveDownStreamCompleted"
        const val DOWNSTREAM_ENDED = "liveDownStreamEnded"
        const val LIVE_INVITED_OPENED = "liveInvitedOpened"
        const val UP_STREAM_COMMENTED = "liveUpstreamCommented"
        const val UP_STREAM_COMMENT_DELETED = "liveUpstreamCommentDeleted"
        const val MY_STREAMS_DELETED = "liveMyStreamsDeleted"
        const val MY_STREAMS_VIEWS_OPENED = "liveMyStreamsViewsOpened"
        const val MY_STREAMS_COMMENTS_OPENED = "liveMyStreamsCommentsOpened"
        const val MY_STREAMS_REACTION_OPENED = "liveMyStreamsReactionsOpened"
        const val UP_STREAM_SAVED = "liveUpstreamSaved"
        const val RECORDED_STREAM_OPENED = "liveRecordedStreamOpened"
        const val RECORDED_STREAM_REACTED = "liveRecordedStreamReacted"
        const val RECORDED_STREAM_COMMENTED = "liveRecordedStreamCommented"
        const val RECORDED_STREAM_COMPLETED = "liveRecordedStreamCompleted"
        const val RECORDED_STREAM_ENDED = "liveRecordedStreamEnded"
        const val RECORDED_STREAM_VIEWS_OPENED = "liveRecordedStreamViewsOpened"
        const val RECORDED_STREAM_REACTION_OPENED = "liveRecordedStreamReactionsOpened"
        const val RECORDED_STREAM_COMMENTS_OPENED = "liveRecordedStreamCommentsOpened"
        const val RECORDED_STREAM_RESUMED = "liveRecordedStreamResumed"
        const val RECORDED_STREAM_PAUSED = "liveRecordedStreamPaused"
        const val RECORDED_STREAM_VIEWED = "liveRecordedStreamViewed"

    }

    /**
     * Keys are camelCase except the time keys. Apart from the plain IBO_ID, each IBO key is tied
     * to a role (followed, unfollowed, muted, unmuted, message sender, broadcaster), so one event
     * can carry several ids under different keys.
     */
    object LSFirebaseAnalyticsParamKeys {
        const val ACTION = "action"
        const val CONFERENCE_ID = "conferenceId"
        /**
         * The timestamp and time-zone keys are shortened to ts and tz, unlike every other key
         * here.
         */
        const val TIME_STAMP = "ts"
        const val TIME_ZONE = "tz"
        const val CATEGORY = "category"
        const val IBO_ID = "iboId"
        const val FOLLOWED_IBO_ID = "followedIboId"
        const val UN_FOLLOWED_IBO_ID = "unfollowedIboId"
        const val MUTED_IBO_ID = "mutedIboId"
        const val UN_MUTED_IBO_ID = "unmutedIboId"
        const val MESSAGE_SENDER_IBO_ID = "messageSenderIboId"
        const val BROADCASTER_IBO_ID = "broadcasterIboId"
        const val MARKET_ALIAS = "marketAlias"
        const val STREAM_ID = "streamId"
        const val STREAM_TITLE = "streamTitle"
        /**
         * These three keys hold the viewer, comment and reaction counters of a live stream.
         */
        const val LIVE_VIEWERS_COUNT = "liveViewersCount"
        const val LIVE_COMMENTS_COUNT = "liveCommentsCount"
        const val LIVE_REACTIONS_COUNT = "liveReactionsCount"
        const val CONFERENCE_ALIAS = "conferenceAlias"
        /**
         * DURATION_PLAYED and TOTAL_DURATION form a pair, the amount played and the full length.
         */
        const val DURATION_PLAYED = "durationPlayed"
        const val TOTAL_DURATION = "totalDuration"
        const val COMMENT_TEXT = "commentText"
        /**
         * These keys are camelCase, while addGroupData in Extensions.kt writes the snake_case keys
         * group_id and group_name, so the two sets of keys do not match.
         */
        const val GROUP_ID = "groupId"
        const val GROUP_NAME = "groupName"

    }

}
