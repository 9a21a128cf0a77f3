/*
 * Turns live-stream user actions into analytics calls. Each public method fetches a tracker
 * through LSFBTracker.getInstance with the caller's context, then forwards a category, a
 * camel-case action key, a hyphenated label and that event's own fields to one of the tracker's
 * typed log methods. The adapter holds no state and keeps no tracker between calls, so callers can
 * invoke the methods in any order. The category comes from one of three places: a fixed literal,
 * the private streamType mapping, or a category string that the caller passes through unchanged
 * for broadcaster-side and setup events.
 */
package com.bridalio.tracker

import android.content.Context

/**
 * Declared as a Kotlin object, so one shared instance serves every caller. Group IDs travel as
 * Long, while counts and durations travel as String and are forwarded without parsing or checks.
 */
object LSFBAdapter {

    // Streams of custom groups are logged under their own category.
    private fun getCategoryForStreamType(streamType: String): String =
        if (streamType == "custom") "CustomGroupsLiveStream" else "LiveStream"

    /**
     * This screen-open event, like the followings, followers and my-streams ones below, carries no
     * payload. It goes through logGenericEvent under the fixed LiveStream category.
     */
    fun logLiveOpened(context: Context?) {
        LSFBTracker.getInstance(context).logGenericEvent("LiveStream", "liveOpened", "Opened")
    }

    fun logLiveFollowingsOpened(context: Context?) {
        LSFBTracker.getInstance(context).logGenericEvent("LiveStream", "liveFollowingsOpened", "Followings-Opened")
    }

    fun logLiveFollowersOpened(context: Context?) {
        LSFBTracker.getInstance(context).logGenericEvent("LiveStream", "liveFollowersOpened", "Followers-Opened")
    }

    fun logLiveMyStreamsOpened(context: Context?) {
        LSFBTracker.getInstance(context).logGenericEvent("LiveStream", "liveMyStreamsOpened", "MyStreams-Opened")
    }

    /**
     * This opened event is filed under CustomGroupsLiveStream with no stream type consulted. That
     * is the same category getCategoryForStreamType returns for "custom", so both kinds of
     * custom-group activity share one category.
     */
    fun logLiveInvitedOpened(context: Context?) {
        LSFBTracker.getInstance(context).logGenericEvent(
            "CustomGroupsLiveStream", "liveInvitedOpened", "Invited-Opened"
        )
    }

    /**
     * Follow, unfollow, mute and unmute each call their own tracker method, one per kind of IBO
     * ID. All four use the fixed LiveStream category and a key in the liveFollowings family.
     */
    fun logFollowedEvent(context: Context?, followedIBOID: String) {
        LSFBTracker.getInstance(context).logEventWithFollowedIBOID(
            "LiveStream", "liveFollowingsFollowed", "Followings-Followed", followedIBOID
        )
    }

    /**
     * The category is derived from streamType by exact, case-sensitive comparison. For example,
     * "custom" yields CustomGroupsLiveStream, while "Custom" or "public" yields LiveStream.
     */
    fun logDownstreamViewedEvent(
        context: Context?, streamID: String, broadcasterIboID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        // The tracker takes broadcasterIboID before streamID, which is the reverse of this
        // method's parameter order. Both are String, so swapping them here would still compile and
        // would file each value under the other's field.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveDownStreamViewed", "Downstream-Viewed",
            broadcasterIboID, streamID, groupID, groupName
        )
    }

    fun logDownstreamCompletedEvent(
        context: Context?, streamID: String, broadcasterIboID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        // This call is identical to the viewed event apart from the key and label, including the
        // broadcaster-before-stream argument order.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveDownStreamCompleted", "Downstream-Completed",
            broadcasterIboID, streamID, groupID, groupName
        )
    }

    fun logDownstreamEndedEvent(
        context: Context?, streamID: String, broadcasterIboID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveDownStreamEnded", "Downstream-Ended",
            broadcasterIboID, streamID, groupID, groupName
        )
    }

    fun logDownstreamCommentedEvent(
        context: Context?, streamID: String, broadcasterIboID: String,
        streamType: String, groupID: Long, groupName: String, commentText: String
    ) {
        // Same as the other downstream calls, with commentText appended as the final argument and
        // forwarded exactly as the caller supplied it.
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdGroupIdGroupNameCommentTextAndBroadcasterIBOID(
                getCategoryForStreamType(streamType), "liveDownStreamCommented", "Downstream-Commented",
                broadcasterIboID, streamID, groupID, groupName, commentText
            )
    }

    fun logDownstreamReactedEvent(
        context: Context?, streamID: String, broadcasterIboID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveDownStreamReacted", "Downstream-Reacted",
            broadcasterIboID, streamID, groupID, groupName
        )
    }

    fun logUnMutedEvent(context: Context?, unMutedIBOID: String) {
        LSFBTracker.getInstance(context).logEventWithUnMutedIBOID(
            "LiveStream", "liveFollowingsUnMuted", "Followings-UnMuted", unMutedIBOID
        )
    }

    /**
     * Only the stream ID is sent, and the category stays LiveStream whatever the stream's type.
     * The deleted, commented and reacted variants differ: they take streamType and may resolve to
     * the custom-group category.
     */
    fun logMyStreamViewedEvent(context: Context?, streamID: String) {
        LSFBTracker.getInstance(context).logEventWithStreamId(
            "LiveStream", "liveMyStreamsViewed", "MyStreams-Viewed", streamID
        )
    }

    fun logMyStreamDeletedEvent(
        context: Context?, streamID: String, streamType: String,
        groupId: Long, groupName: String
    ) {
        // Here streamID comes first because no broadcaster ID is involved. The group ID and name
        // follow in that order.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdAndGroupName(
            getCategoryForStreamType(streamType), "liveMyStreamsDeleted", "MyStreams-Deleted",
            streamID, groupId, groupName
        )
    }

    fun logMyStreamCommentsOpenedEvent(context: Context?, streamID: String) {
        LSFBTracker.getInstance(context).logEventWithStreamId(
            "LiveStream", "liveMyStreamsCommentsOpened", "MyStreams-CommentsOpened", streamID
        )
    }

    fun logMyStreamReactionsOpenedEvent(context: Context?, streamID: String) {
        LSFBTracker.getInstance(context).logEventWithStreamId(
            "LiveStream", "liveMyStreamsReactionsOpened", "MyStreams-ReactionsOpened", streamID
        )
    }

    fun logMyStreamCommentedEvent(
        context: Context?, streamID: String, streamType: String,
        groupId: Long, groupName: String, commentText: String
    ) {
        // The comment text goes last, after the group name, in the tracker call's parameter order.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndCommentText(
            getCategoryForStreamType(streamType), "liveMyStreamsCommented", "MyStreams-Commented",
            streamID, groupId, groupName, commentText
        )
    }

    fun logMyStreamViewsOpenedEvent(context: Context?, streamID: String) {
        LSFBTracker.getInstance(context).logEventWithStreamId(
            "LiveStream", "liveMyStreamsViewsOpened", "MyStreams-ViewsOpened", streamID
        )
    }

    fun logMyStreamReactedEvent(
        context: Context?, streamID: String, streamType: String,
        groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdAndGroupName(
            getCategoryForStreamType(streamType), "liveMyStreamsReacted", "MyStreams-Reacted",
            streamID, groupID, groupName
        )
    }

    fun logUnFollowedEvent(context: Context?, unFollowedIBOID: String) {
        LSFBTracker.getInstance(context).logEventWithUnFollowedIBOID(
            "LiveStream", "liveFollowingsUnFollowed", "Followings-UnFollowed", unFollowedIBOID
        )
    }

    fun logMutedEvent(context: Context?, mutedIBOID: String) {
        LSFBTracker.getInstance(context).logEventWithMutedIBOID(
            "LiveStream", "liveFollowingsMuted", "Followings-Muted", mutedIBOID
        )
    }

    /**
     * The caller chooses the category and it is forwarded verbatim. No streamType mapping is
     * applied, so a caller wanting the custom-group category must pass that string itself.
     */
    fun logStreamSetupEvent(context: Context?, category: String) {
        LSFBTracker.getInstance(context).logGenericEvent(
            category, "liveMyStreamsStreamSetup", "MyStreams-StreamSetup"
        )
    }

    /**
     * The reaction, comment and viewer counts arrive as strings and are forwarded untouched. Any
     * formatting of those numbers is the caller's job.
     */
    fun logUpstreamEndedEvent(
        context: Context?, streamID: String, totalDuration: String,
        category: String, liveReactionCount: String, liveCommentsCount: String,
        liveViewersCount: String, groupId: Long, groupName: String,
        conferenceId: String, conferenceAlias: String
    ) {
        // The tracker expects totalDuration before streamID, then the reaction, comments and
        // viewer counts, then groupId, groupName, conferenceId and conferenceAlias. The values are
        // mostly Strings, so the positions must line up by hand because the compiler cannot catch
        // a swap.
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdTotalDurationLiveViewerReactionCommentsCountConferenceAliasConferenceIdGroupIdAndGroupName(
                category, "liveUpstreamEnded", "Upstream-Ended", totalDuration,
                streamID, liveReactionCount, liveCommentsCount, liveViewersCount,
                groupId, groupName, conferenceId, conferenceAlias
            )
    }

    fun logUpstreamStartedEvent(
        context: Context?, streamID: String, category: String,
        groupID: Long, groupName: String
    ) {
        // The upstream calls take the category directly, as logStreamSetupEvent does. That lets
        // the broadcasting screen report the same category it used at setup.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdAndGroupName(
            category, "liveUpStreamStarted", "Upstream-Started",
            streamID, groupID, groupName
        )
    }

    /**
     * No comment text is sent for a broadcaster's own comment, unlike the downstream and
     * recorded-stream comment events.
     */
    fun logUpstreamCommentedEvent(
        context: Context?, streamID: String, category: String,
        groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdAndGroupName(
            category, "liveUpstreamCommented", "Upstream-Commented",
            streamID, groupID, groupName
        )
    }

    fun logUpstreamCommentDeletedEvent(
        context: Context?, streamID: String, messageSenderIboId: String,
        category: String, groupID: Long, groupName: String
    ) {
        // The sender's IBO ID follows streamID and precedes the group fields, matching the tracker
        // method's parameter order.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndMessageSenderIboId(
            category, "liveUpstreamCommentDeleted", "Upstream-CommentDeleted",
            streamID, messageSenderIboId, groupID, groupName
        )
    }

    fun logUpstreamSavedEvent(
        context: Context?, streamID: String, streamTitle: String,
        totalDuration: String, category: String, groupID: Long, groupName: String
    ) {
        // The order here is totalDuration, then streamID, then streamTitle, which differs from
        // this method's parameter list. All three are String, so a reordering would go unnoticed
        // at compile time.
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdStreamTitleGroupIdGroupNameAndTotalDuration(
                category, "liveUpstreamSaved", "Upstream-Saved",
                totalDuration, streamID, streamTitle, groupID, groupName
            )
    }

    fun logRecordedStreamOpenedEvent(
        context: Context?, broadcasterIBOID: String, streamType: String
    ) {
        // Only the broadcaster ID is recorded when a recording is opened. Stream and group
        // identifiers appear from the viewed event onward.
        LSFBTracker.getInstance(context).logEventWithBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamOpened",
            "RecordedStream-Opened", broadcasterIBOID
        )
    }

    fun logRecordedStreamViewedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        // This call shares the broadcaster-before-stream order and the streamType-derived category
        // with the downstream events. The recorded-stream events differ from them only in keys and
        // labels.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamViewed",
            "RecordedStream-Viewed", broadcasterIBOID, streamID, groupID, groupName
        )
    }

    fun logRecordedStreamCompletedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamCompleted",
            "RecordedStream-Completed", broadcasterIBOID, streamID, groupID, groupName
        )
    }

    fun logRecordedStreamReactedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamReacted",
            "RecordedStream-Reacted", broadcasterIBOID, streamID, groupID, groupName
        )
    }

    fun logRecordedStreamCommentsOpenedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        streamType: String, groupID: Long, groupName: String
    ) {
        // Opening the comment list uses the same tracker method as viewing and reacting. Comment
        // text appears only in the separate commented event.
        LSFBTracker.getInstance(context).logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamCommentsOpened",
            "RecordedStream-CommentsOpened", broadcasterIBOID, streamID, groupID, groupName
        )
    }

    fun logRecordedStreamCommentedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        streamType: String, groupID: Long, groupName: String, commentText: String
    ) {
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdGroupIdGroupNameCommentTextAndBroadcasterIBOID(
                getCategoryForStreamType(streamType), "liveRecordedStreamCommented",
                "RecordedStream-Commented", broadcasterIBOID, streamID, groupID, groupName, commentText
            )
    }

    fun logRecordedStreamReactionsOpenedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String, streamType: String
    ) {
        // The reactions-opened and views-opened events send no group ID or group name. Their
        // tracker method still takes broadcasterIBOID before streamID.
        LSFBTracker.getInstance(context).logEventWithStreamIdAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamReactionsOpened",
            "RecordedStream-ReactionsOpened", broadcasterIBOID, streamID
        )
    }

    fun logRecordedStreamViewsOpenedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String, streamType: String
    ) {
        LSFBTracker.getInstance(context).logEventWithStreamIdAndBroadcasterIBOID(
            getCategoryForStreamType(streamType), "liveRecordedStreamViewsOpened",
            "RecordedStream-ViewsOpened", broadcasterIBOID, streamID
        )
    }

    fun logRecordedStreamPausedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        totalDuration: String, durationPlayed: String, streamType: String,
        groupID: Long, groupName: String
    ) {
        // Pause, resume and end share one tracker method and differ only in key and label. Here
        // streamID precedes broadcasterIBOID, the opposite of the viewed and completed calls, and
        // totalDuration precedes durationPlayed.
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdBroadcasterIboIdGroupIdGroupNameTotalDurationAndDurationPlayed(
                getCategoryForStreamType(streamType), "liveRecordedStreamPaused",
                "RecordedStream-Paused", streamID, broadcasterIBOID,
                totalDuration, durationPlayed, groupID, groupName
            )
    }

    fun logRecordedStreamResumedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        totalDuration: String, durationPlayed: String, streamType: String,
        groupID: Long, groupName: String
    ) {
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdBroadcasterIboIdGroupIdGroupNameTotalDurationAndDurationPlayed(
                getCategoryForStreamType(streamType), "liveRecordedStreamResumed",
                "RecordedStream-Resumed", streamID, broadcasterIBOID,
                totalDuration, durationPlayed, groupID, groupName
            )
    }

    fun logRecordedStreamEndedEvent(
        context: Context?, streamID: String, broadcasterIBOID: String,
        totalDuration: String, durationPlayed: String, streamType: String,
        groupID: Long, groupName: String
    ) {
        // The ended event reports durationPlayed alongside totalDuration in the same string form
        // as pause and resume. Consumers can therefore compare the played share across all three.
        LSFBTracker.getInstance(context)
            .logEventWithStreamIdBroadcasterIboIdGroupIdGroupNameTotalDurationAndDurationPlayed(
                getCategoryForStreamType(streamType), "liveRecordedStreamEnded",
                "RecordedStream-Ended", streamID, broadcasterIBOID,
                totalDuration, durationPlayed, groupID, groupName
            )
    }
}
