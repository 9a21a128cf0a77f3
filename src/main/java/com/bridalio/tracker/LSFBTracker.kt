package com.bridalio.tracker

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.bridalio.misc.LSAppPreference
import com.bridalio.misc.LiveStreamConfigurations
import com.bridalio.misc.SingletonHolder
import java.util.TimeZone

/**
 * Built only through the companion holder. A null context is accepted, and then analytics stays
 * null and every log call below does nothing.
 */
class LSFBTracker private constructor(private val context: Context?) {

    private var analytics: FirebaseAnalytics? = null

    init {
        // Without a context there is no way to reach Firebase or the preferences, so setup is
        // skipped rather than failing.
        if (context != null) {
            analytics = FirebaseAnalytics.getInstance(context)
            val iboId = LSAppPreference.getString(context, "member_id")
            // The user property is read once, at construction. Each event still carries its own
            // "iboId", read fresh in putIboId, so a member_id stored later shows up in the events
            // but not in this property.
            analytics?.setUserProperty("iboId", iboId)
        }
    }

    /**
     * Event without Any Additional Params
     *
     * @param category
     * @param eventName
     * @param action
     */
    fun logGenericEvent(category: String, eventName: String, action: String) {
        // Even this event carries the common parameters from buildBundle: market, member id,
        // category, action, time and zone.
        val bundle = buildBundle(category, action)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Event with "followedIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param followedIboId
     */
    fun logEventWithFollowedIBOID(category: String, eventName: String, action: String, followedIboId: String) {
        val bundle = buildBundle(category, action)
        bundle.putString("followedIboId", followedIboId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Event with "broadcasterIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param broadcasterIboId
     */
    fun logEventWithBroadcasterIBOID(category: String, eventName: String, action: String, broadcasterIboId: String) {
        val bundle = buildBundle(category, action)
        bundle.putString("broadcasterIboId", broadcasterIboId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Event with "unfollowedIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param unFollowedIboId
     */
    fun logEventWithUnFollowedIBOID(category: String, eventName: String, action: String, unFollowedIboId: String) {
        val bundle = buildBundle(category, action)
        // The key is "unfollowedIboId" with a lowercase f, unlike the parameter name. Reports
        // match on the exact key text.
        bundle.putString("unfollowedIboId", unFollowedIboId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "mutedIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param mutedIboId
     */
    fun logEventWithMutedIBOID(category: String, eventName: String, action: String, mutedIboId: String) {
        val bundle = buildBundle(category, action)
        bundle.putString("mutedIboId", mutedIboId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "unmutedIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param unMutedIboId
     */
    fun logEventWithUnMutedIBOID(category: String, eventName: String, action: String, unMutedIboId: String) {
        val bundle = buildBundle(category, action)
        // The key is "unmutedIboId" with a lowercase m, unlike the parameter name.
        bundle.putString("unmutedIboId", unMutedIboId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     */
    fun logEventWithStreamId(category: String, eventName: String, action: String, streamId: String) {
        val bundle = buildBundle(category, action)
        bundle.putString("streamId", streamId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId" and "groupName" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     * @param groupID
     * @param groupName
     */
    fun logEventWithStreamIdGroupIdAndGroupName(
        category: String,
        eventName: String,
        action: String,
        streamId: String,
        groupID: Long,
        groupName: String
    ) {
        val bundle = buildBundle(category, action)
        bundle.putString("streamId", streamId)
        // A group id of 0 means "no group" and the key is left out. Any other value is sent as its
        // decimal text, for example 42L gives "42".
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }

        // An empty group name is left out, not sent as "". The id and the name are checked
        // separately, so either one can appear without the other.
        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Event with "streamId", "groupId" and "groupName", "messageSenderIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     * @param messageSenderIboId
     * @param groupID
     * @param groupName
     */
    fun logEventWithStreamIdGroupIdGroupNameAndMessageSenderIboId(
        category: String,
        eventName: String,
        action: String,
        streamId: String,
        messageSenderIboId: String,
        groupID: Long,
        groupName: String
    ) {
        val bundle = buildBundle(category, action)
        bundle.putString("streamId", streamId)
        bundle.putString("messageSenderIboId", messageSenderIboId)
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }

        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId", "groupName" and "commentText" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     * @param groupID
     * @param groupName
     * @param commentText
     */
    fun logEventWithStreamIdGroupIdGroupNameAndCommentText(
        category: String,
        eventName: String,
        action: String,
        streamId: String,
        groupID: Long,
        groupName: String,
        commentText: String
    ) {
        val bundle = buildBundle(category, action)
        bundle.putString("streamId", streamId)
        bundle.putString("commentText", commentText)
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }

        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId", "groupName", "broadcasterIboId" and "commentText" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param broadcasterIBOID
     * @param streamId
     * @param groupID
     * @param groupName
     * @param commentText
     */
    fun logEventWithStreamIdGroupIdGroupNameCommentTextAndBroadcasterIBOID(
        category: String,
        eventName: String,
        action: String,
        broadcasterIBOID: String,
        streamId: String,
        groupID: Long,
        groupName: String,
        commentText: String
    ) {
        val bundle = buildBundle(category, action)
        // Key order inside the bundle does not matter. Only the key names and values reach the
        // event.
        bundle.putString("broadcasterIboId", broadcasterIBOID)
        bundle.putString("streamId", streamId)
        bundle.putString("commentText", commentText)
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }
        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId" and "broadcasterIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param broadcasterIBOID
     * @param streamId
     */
    fun logEventWithStreamIdAndBroadcasterIBOID(category: String, eventName: String, action: String, broadcasterIBOID: String, streamId: String) {
        val bundle = buildBundle(category, action)
        bundle.putString("broadcasterIboId", broadcasterIBOID)
        bundle.putString("streamId", streamId)
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId", "groupName" and "broadcasterIboId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param broadcasterIBOID
     * @param streamId
     * @param groupID
     * @param groupName
     */
    fun logEventWithStreamIdGroupIdGroupNameAndBroadcasterIBOID(
        category: String,
        eventName: String,
        action: String,
        broadcasterIBOID: String,
        streamId: String,
        groupID: Long,
        groupName: String
    ) {
        val bundle = buildBundle(category, action)
        bundle.putString("broadcasterIboId", broadcasterIBOID)
        bundle.putString("streamId", streamId)
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }

        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId", "groupName", "totalDuration", "liveCommentsCount", "liveReactionsCount", "liveViewersCount", "conferenceAlias" and "conferenceId" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     * @param totalDuration
     * @param groupID
     * @param groupName
     */
    fun logEventWithStreamIdTotalDurationLiveViewerReactionCommentsCountConferenceAliasConferenceIdGroupIdAndGroupName(
        category: String,
        eventName: String,
        action: String,
        totalDuration: String,
        streamId: String,
        liveReactionCount: String,
        liveCommentsCount: String,
        liveViewersCount: String,
        groupID: Long,
        groupName: String,
        conferenceId: String,
        conferenceAlias: String
    ) {
        val bundle = buildBundle(category, action)
        // Duration and all counts arrive as strings and are logged as text, so no numeric
        // formatting or validation happens here.
        bundle.putString("totalDuration", totalDuration)
        bundle.putString("streamId", streamId)
        bundle.putString("liveCommentsCount", liveCommentsCount)
        bundle.putString("liveReactionsCount", liveReactionCount)
        bundle.putString("liveViewersCount", liveViewersCount)
        // Conference alias and id are always put, even when empty. Only the group fields are
        // optional.
        bundle.putString("conferenceAlias", conferenceAlias)
        bundle.putString("conferenceId", conferenceId)
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }

        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId", "groupName", "totalDuration", "streamId" and "streamTitle" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     * @param totalDuration
     * @param groupID
     * @param groupName
     * @param streamTitle
     */
    fun logEventWithStreamIdStreamTitleGroupIdGroupNameAndTotalDuration(
        category: String,
        eventName: String,
        action: String,
        totalDuration: String,
        streamId: String,
        streamTitle: String,
        groupID: Long,
        groupName: String
    ) {
        val bundle = buildBundle(category, action)
        bundle.putString("totalDuration", totalDuration)
        bundle.putString("streamId", streamId)
        bundle.putString("streamTitle", streamTitle)
        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }

        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Events with "streamId", "groupId", "groupName", "totalDuration", "streamId", "broadcasterIboId" and "durationPlayed" param
     *
     * @param category
     * @param eventName
     * @param action
     * @param streamId
     * @param totalDuration
     * @param groupID
     * @param groupName
     * @param durationPlayed
     * @param broadcasterIboId
     */
    fun logEventWithStreamIdBroadcasterIboIdGroupIdGroupNameTotalDurationAndDurationPlayed(
        category: String,
        eventName: String,
        action: String,
        streamId: String,
        broadcasterIboId: String,
        totalDuration: String,
        durationPlayed: String,
        groupID: Long,
        groupName: String
    ) {
        val bundle = buildBundle(category, action)
        // durationPlayed and totalDuration are passed through as given. Nothing here checks that
        // one does not exceed the other.
        bundle.putString("totalDuration", totalDuration)
        bundle.putString("streamId", streamId)
        bundle.putString("durationPlayed", durationPlayed)
        bundle.putString("broadcasterIboId", broadcasterIboId)

        if (groupID != 0L) {
            bundle.putString("groupId", groupID.toString() + "")
        }
        if (groupName.isNotEmpty()) {
            bundle.putString("groupName", groupName)
        }
        logFirebaseEvent(eventName, bundle)
    }

    /**
     * Log event to Firebase
     * @param eventName
     * @param bundle
     */
    private fun logFirebaseEvent(eventName: String, bundle: Bundle) {
        // The safe call drops the event without any error when there was no context at
        // construction.
        analytics?.logEvent(eventName, bundle)
    }

    /**
     * Builds a Bundle instance with common parameters
     * @param category
     * @param action
     * @return bundle
     */
    private fun buildBundle(category: String, action: String): Bundle {
        // Common parameters go in first, and callers add their specific keys afterwards. putString
        // replaces an existing key, so a caller key named like a common one ("iboId", "category",
        // "ts"…) would overwrite it.
        val bundle = Bundle()
        putMarketAlias(bundle)
        putIboId(bundle)
        bundle.putString("category", category)
        bundle.putString("action", action)
        // Epoch milliseconds sent as a string of digits, not as a number parameter. For example,
        // 1500 ms becomes "1500".
        bundle.putString("ts", getTimestamp())
        bundle.putString("tz", getTimeZoneName())
        return bundle
    }

    private fun putIboId(bundle: Bundle?) {
        if (context != null) {
            // Only called from buildBundle with a new Bundle, so the !! always holds there. The
            // key is skipped entirely when the context is null.
            bundle!!.putString("iboId", LSAppPreference.getString(context, "member_id"))
        }
    }
    /**
     * Stores the market code
     *
     * @param bundle
     */
    private fun putMarketAlias(bundle: Bundle?) {
        if (context != null) {
            val configurations = LiveStreamConfigurations.getInstance(context)
            // If getInstance returns nothing, the safe call still puts the "marketAlias" key, with
            // a null value.
            bundle!!.putString("marketAlias", configurations?.tenantMarket)
        }

    }

    /**
     * Extracts the time zone name from the device
     * @return timeZone
     */
    private fun getTimeZoneName(): String {
        // displayName is the long, standard-time name in the default locale, not the zone ID. It
        // keeps the standard name during daylight saving, and its text changes with the device
        // language.
        val timeZone = TimeZone.getDefault()
        return timeZone.displayName
    }

    /**
     * Returns the time in milliseconds since the EPOCH
     * @return timestamp
     */
    private fun getTimestamp(): String {
        return System.currentTimeMillis().toString()
    }

    /**
     * The companion supplies the shared instance. The private constructor keeps callers from
     * creating their own trackers.
     */
    companion object : SingletonHolder<LSFBTracker, Context?>(::LSFBTracker)
}
