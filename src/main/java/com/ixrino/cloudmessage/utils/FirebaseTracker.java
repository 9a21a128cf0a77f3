package com.ixrino.cloudmessage.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.utils.FirebaseAnalyticsConstants.FirebaseBundleKeys;
import com.ixrino.cloudmessage.utils.FirebaseAnalyticsConstants.ParamValues;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.TimeZone;

/**
 * Firebase Tracker class wrapper.
 */

public class FirebaseTracker {
    private Context context;
    private FirebaseAnalytics analytics;
    private static FirebaseTracker instance;

    /**
     * Private constructor for Singleton class.
     */
    private FirebaseTracker() {
        context = MessageApplication.getContext();
        analytics = FirebaseAnalytics.getInstance(context);

        // The constructor runs once per process, so the user property is set only if a member ID
        // exists when the tracker is first built. Each event adds IBO_ID separately through
        // putMemberId.
        if (Utility.getInstance().getMemberId() != null && !Utility.getInstance().getMemberId().equals("")) {
            analytics.setUserProperty(FirebaseBundleKeys.IBO_ID, Utility.getInstance().getMemberId());
        }
    }

    /**
     * Singleton object of FirebaseTracker class.
     *
     * @return FirebaseTracker singleton object
     */
    public synchronized static FirebaseTracker getInstance() {
        // Creation happens under the class lock, so concurrent first calls still build a single
        // instance.
        if (instance == null) {
            instance = new FirebaseTracker();
        }
        return instance;
    }

    /**
     * Single function to handle multiple firebase events.
     * @param category Firebase event category.
     * @param action Firebase event action
     * @param eventName Firebase name.
     */
    public void logGenericEvent(String category, String action, String eventName) {
        // The bundle carries only the common parameters.
        sendEvent(eventName, createEventBundle(category, action));
    }

    /**
     * Logs application launch event.
     * @param category Firebase event category.
     * @param action Firebase event action.
     * @param eventName Firebase event name.
     */
    public void logApplicationLaunchedEvent(String category, String action, String eventName) {
        Bundle bundle = createEventBundle(category, action);
        // The manufacturer and model are joined by one space.
        bundle.putString(FirebaseBundleKeys.DEVICE_NAME, Build.MANUFACTURER + " " + Build.MODEL);
        bundle.putString(FirebaseBundleKeys.PLATFORM, ParamValues.PLATFORM);
        bundle.putString(FirebaseBundleKeys.OS_VERSION, Build.VERSION.RELEASE);
        bundle.putString(FirebaseBundleKeys.APP_VERSION, MessageApplication.getAppVersion());

        sendEvent(eventName, bundle);
    }

    /**
     * Logs a message read event.
     *
     * @param eventName         Firebase event name.
     * @param messageSubject    Message subject.
     * @param category          Firebase event category.
     * @param action            Firebase event action.
     * @param messageId         Message Id.
     * @param messageSenderIboId Ibo id of the user who sent the message.
     */
    public void logMessageReadEvent(String eventName, String category, String action, String messageId, String messageSubject, String messageSenderIboId) {
        Bundle bundle = createEventBundle(category, action);
        bundle.putString(FirebaseBundleKeys.MESSAGE_ID, messageId);
        bundle.putString(FirebaseBundleKeys.MESSAGE_SUBJECT, messageSubject);
        bundle.putString(FirebaseBundleKeys.MESSAGE_SENDER_IBO_ID, messageSenderIboId);
        sendEvent(eventName, bundle);
    }

    /**
     * Logs a message event with recipient count.
     *
     * @param eventName Firebase event name.
     * @param category Firebase event category.
     * @param action Firebase event action.
     * @param messageSubject Subject of the message
     * @param recipientCount Recipient count of message.
     * @param systemGroupList A list of system group names.
     * @param customGroupIdList A list of custom group IDs.
     * @param userList A list of user IBO IDs.
     */
    public void logMessageEventWithRecepientCount(String eventName, String category, String action, String messageSubject, String recipientCount, String systemGroupList
            , String customGroupIdList, String userList) {
        Bundle bundle = createEventBundle(category, action);
        // The count and the three lists arrive already formatted as strings.
        bundle.putString(FirebaseBundleKeys.RECIPIENT_COUNT, recipientCount);
        bundle.putString(FirebaseBundleKeys.MESSAGE_SUBJECT, messageSubject);
        bundle.putString(FirebaseBundleKeys.SYSTEM_GROUP_NAME_LIST, systemGroupList);
        bundle.putString(FirebaseBundleKeys.CUSTOM_GROUP_IDS_LIST, customGroupIdList);
        bundle.putString(FirebaseBundleKeys.USER_IBO_IDS_LIST, userList);
        sendEvent(eventName, bundle);
    }

    /**
     * Logs a product purchase and redeem event.
     *
     * @param eventName Firebase event name.
     * @param category Firebase event category.
     * @param action Firebase event action.
     * @param skuId  SKU
     * @param cartId Cart Id.
     */
    public void logProductEventWithSkuIdAndCartId(String category, String eventName, String action
            , String skuId, String cartId) {
        // The argument order is category, eventName, action. logMessageReadEvent instead takes
        // eventName first.
        Bundle bundle = createEventBundle(category, action);
        bundle.putString(FirebaseBundleKeys.SKU_ID, skuId);
        bundle.putString(FirebaseBundleKeys.CART_ID, cartId);
        sendEvent(eventName, bundle);
    }

    /**
     * Logs a product purchase and redeem event.
     *
     * @param eventName Firebase event name.
     * @param category Firebase event category.
     * @param action Firebase event action.
     * @param quantity Quantity of product.
     * @param skuId SKU
     * @param cartId  Cart Id.
     */
    public void logProductEventWithQuantitySkuIdAndCartId(String category, String eventName, String action, String quantity
            , String skuId, String cartId) {
        // This uses the same category-first order as above, and the quantity is sent as a string.
        Bundle bundle = createEventBundle(category, action);
        bundle.putString(FirebaseBundleKeys.SKU_ID, skuId);
        bundle.putString(FirebaseBundleKeys.CART_ID, cartId);
        bundle.putString(FirebaseBundleKeys.QUANTITY, quantity);
        sendEvent(eventName, bundle);
    }

    /**
     * Sends a firebase event.
     *
     * @param eventName Firebase event name.
     * @param eventBundle Firebase event parameter bundle.
     */
    private void sendEvent(String eventName, Bundle eventBundle) {
        analytics.logEvent(eventName, eventBundle);
    }

    /**
     * create a bundle of event parameters.
     *
     * @param action   Event action
     * @param category Event category
     * @return Bundle of event parameters.
     */
    private Bundle createEventBundle(String category, String action) {

        // Common parameters go in first, and callers add event-specific keys afterwards. putString
        // replaces any value already stored under the same key.
        Bundle bundle = new Bundle();
        putMarketAlias(bundle);
        putMemberId(bundle);
        bundle.putString(FirebaseBundleKeys.CATEGORY, category);
        bundle.putString(FirebaseBundleKeys.ACTION, action);
        bundle.putString(FirebaseBundleKeys.TIME_STAMP, getTimestamp());
        bundle.putString(FirebaseBundleKeys.TIME_ZONE, getTimeZoneName());
        return bundle;
    }

    /**
     * Adds market alias to bundle.
     * @param bundle Bundle of event parameters.
     */
    private void putMarketAlias(final Bundle bundle) {
        // "-" is passed to MarketUtils, and the alias is left out when the result is null or
        // empty.
        String marketAlias = MarketUtils.getInstance().getMarketLabelForAnalytics("-");
        if (marketAlias != null && !marketAlias.equals("")) {
            bundle.putString(FirebaseBundleKeys.MARKET_ALIAS, marketAlias);
        }
    }

    /**
     * Adds member Id to bundle.
     * @param bundle Bundle of event parameters.
     */
    private void putMemberId(final Bundle bundle) {
        // A null or empty member ID leaves IBO_ID out rather than sending an empty value.
        if (Utility.getInstance().getMemberId() != null && !Utility.getInstance().getMemberId().equals("")) {
            bundle.putString(FirebaseBundleKeys.IBO_ID, Utility.getInstance().getMemberId());
        }
    }

    /**
     * @return Time zone name.
     */
    private static String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // getDisplayName() gives the long standard name in the default locale, e.g. "Pacific
        // Standard Time", even while daylight time is in effect.
        return tz.getDisplayName();
    }

    /**
     * @return Current timestamp.
     */
    private String getTimestamp() {
        // This is epoch milliseconds written as a decimal string.
        Long tsLong = System.currentTimeMillis();
        return tsLong.toString();
    }
}
