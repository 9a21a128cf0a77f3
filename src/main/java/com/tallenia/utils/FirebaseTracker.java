/*
 * A singleton wrapper over Firebase Analytics that sends named events carrying a shared set of
 * parameters. Each public log method gets a base bundle from buildEventBundle, adds its own string
 * fields and passes the bundle to logEvent. The base bundle holds the market alias, the member id,
 * category, action, a millisecond timestamp and the time zone name. The member id is also set as a
 * user property once, when the singleton is created.
 */
package com.tallenia.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tallenia.enums.IntentKeys;

import java.util.TimeZone;

public class FirebaseTracker {
    private FirebaseAnalytics analytics;
    /**
     * Holds the context from the first getInstance call for the life of the singleton. It is used
     * for the preference and configuration lookups on every event.
     */
    private Context context;

    private static FirebaseTracker instance;

    /**
     * The user property is set only here, so an id stored after the first getInstance call reaches
     * events only through addIboId.
     */
    private FirebaseTracker(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(this.context);

        String iboId = QCAppPreference.getInstance().getString(this.context, IntentKeys.MEMBER_ID.value);
        if (iboId != null && !iboId.equals("")) {
            analytics.setUserProperty("iboId", iboId);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized FirebaseTracker getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseTracker(context);
        }

        return instance;
    }

    /**
     * Here the event name is the third argument, while every other public method takes it first.
     */
    public void logGenericEvent(String category, String action, String eventName) {
        Bundle properties = buildEventBundle(category, action);
        logEvent(eventName, properties);
    }

    public void logEventWithThreadId(String eventName, String category, String action, String threadId) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("threadId", threadId);
        logEvent(eventName, properties);
    }

    public void logEventWithMessageIdAndThreadId(String eventName, String category, String action, String messageId, String threadId) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("messageId",messageId);
        properties.putString("threadId", threadId);
        logEvent(eventName, properties);
    }

    /**
     * The recipient count and receiver list are sent as strings, exactly as the caller formats
     * them.
     */
    public void logEventWithThreadIdRecipientCountAndMessageRecieverList(String eventName, String category, String action, String threadId, String recipientCount, String messageReceiverList) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("threadId", threadId);
        properties.putString("recipientCount", recipientCount);
        properties.putString("messageReceiverList", messageReceiverList);
        logEvent(eventName, properties);
    }

    public void logEventWithMessageIdThreadIdRecipientCountAndMessageRecieverList(String eventName, String category, String action, String messageId, String threadId, String recipientCount, String messageReceiverList) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("messageId", messageId);
        properties.putString("threadId", threadId);
        properties.putString("recipientCount", recipientCount);
        properties.putString("messageReceiverList", messageReceiverList);
        logEvent(eventName, properties);
    }

    public void logEventforChatMemberUpdated(String eventName, String category, String action, String addMemberList, String removeMemberList, String threadId) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("addMemberList", addMemberList);
        properties.putString("removeMemberList", removeMemberList);
        properties.putString("threadId", threadId);
        logEvent(eventName, properties);
    }

    public void logEventWithMessageIdThreadIdAndMessageSenderIboId(String eventName, String category, String action, String messageId, String threadId, String messageSenderIboId) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("messageId", messageId);
        properties.putString("threadId", threadId);
        properties.putString("messageSenderIboId", messageSenderIboId);
        logEvent(eventName, properties);
    }

    public void logEventforChatGroupRenamed(String eventName, String category, String action, String newGroupName, String oldGroupName, String threadId) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("newGroupName", newGroupName);
        properties.putString("oldGroupName", oldGroupName);
        properties.putString("threadId", threadId);
        logEvent(eventName, properties);
    }

    public void logEventforChatGroupPictureChanged(String eventName, String category, String action, String pictureName, String threadId) {
        Bundle properties = buildEventBundle(category, action);
        properties.putString("pictureName", pictureName);
        properties.putString("threadId", threadId);
        logEvent(eventName, properties);
    }

    private void logEvent(String eventName, Bundle properties) {
        analytics.logEvent(eventName, properties);
    }

    /**
     * Alias and member id are left out when they are null or empty, so events may differ in their
     * key set. Category and action are put even when null.
     */
    private Bundle buildEventBundle(String category, String action) {
        Bundle bundle = new Bundle();
        addMarketAlias(bundle);
        addIboId(bundle);
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("ts", getTimestamp());
        bundle.putString("tz", getTimeZoneName());
        return bundle;
    }

    private void addMarketAlias(Bundle properties) {
        String marketAlias = QuickChatConfigurations.getTenantLabel(context);

        if (marketAlias != null && !marketAlias.equals("")) {
            properties.putString("marketAlias", marketAlias);
        }
    }

    private void addIboId(Bundle properties) {
        String iboId = QCAppPreference.getInstance().getString(context, IntentKeys.MEMBER_ID.value);
        if (iboId != null && !iboId.equals("")) {
            properties.putString("iboId", iboId);
        }
    }

    private String getTimeZoneName() {
        // Returns the long standard-time name in the default locale; getDisplayName() without
        // arguments does not reflect daylight saving.
        return TimeZone.getDefault().getDisplayName();
    }

    /**
     * Milliseconds since the epoch as a decimal string, taken when the bundle is built.
     */
    private String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
