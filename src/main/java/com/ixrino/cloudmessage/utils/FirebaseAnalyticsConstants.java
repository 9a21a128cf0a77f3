/*
 * String constants for Firebase Analytics events, grouped by role: event names, category values,
 * action values, parameter keys for event bundles, and fixed parameter values. FirebaseTracker
 * combines them. Its createEventBundle puts a category, an action, a timestamp, a time zone, a
 * market alias and a member id into each bundle. The specific log methods then add message,
 * product or device keys and send the bundle under an event name.
 */
package com.ixrino.cloudmessage.utils;

/**
 * Constants related to Firebase analytics functionality.
 */

public class FirebaseAnalyticsConstants {

    /**
     * Names passed to FirebaseAnalytics.logEvent through FirebaseTracker.sendEvent.
     */
    public static class FirebaseEventNames {
        /**
         * Firebase events names constants
         */
        public static final String APP_LAUNCHED = "applicationLaunched";
        public static final String APP_LOGIN = "login";
        public static final String APP_LOGOUT = "logout";
        public static final String APP_UPDATE = "update";
        public static final String MESSAGE_SEND = "messageSend";
        public static final String MESSAGE_REFRESH = "messageRefresh";
        public static final String MESSAGE_DRAFT = "messageDraft";
        public static final String MESSAGE_READ = "messageRead";
        public static final String PRODUCT_PURCHASES = "productPurchases";
        public static final String PRODUCT_PURCHASE_REQUEST = "productPurchaseRequest";
        public static final String PRODUCT_PURCHASE_FAILED = "productPurchaseFailed";
        public static final String PRODUCT_REDEEM_REQUEST = "productRedeemRequest";
        public static final String PRODUCT_REDEEM_FAILED = "productRedeemFailed";
        public static final String PRODUCT_REDEEM_SUCCEED = "productRedeemSucceed";
    }

    /**
     * Firebase events categories constants
     */
    public static class FirebaseEventCategories {

        /**
         * Values stored under the category key of each event bundle.
         */
        public static final String APPLICATION = "Application";
        public static final String MESSAGE = "Message";
        public static final String PRODUCT = "Product";
    }
    /**
     * Firebase events Actions constants
     */
    public static class FirebaseEventActions {
        /**
         * Values stored under the action key of each event bundle. They differ from the event
         * names; for example, the messageSend event carries the action Create.
         */
        public static final String APP_LAUNCHED = "Open";
        public static final String APP_LOGIN = "Login";
        public static final String APP_LOGOUT = "Logout";
        public static final String APP_UPDATE = "Update";
        public static final String MESSAGE_SEND = "Create";
        public static final String MESSAGE_REFRESH = "Refresh";
        public static final String MESSAGE_DRAFT = "Draft";
        public static final String MESSAGE_READ = "Read";
        public static final String PRODUCT_PURCHASES = "Product_Cart";
        public static final String PRODUCT_CHECKOUT = "Checkout";
        public static final String PRODUCT_CHECKOUT_FAILED = "Checkout_Failed";
        public static final String PRODUCT_REDEEM = "Redeem";
        public static final String PRODUCT_REDEEM_FAILED = "Redeem_Failed";
        public static final String PRODUCT_REDEEM_SUCCEED = "Redeem_Succeed";

    }

    /**
     * Firebase events keys constants
     */
    public static class FirebaseBundleKeys {
        /**
         * MARKET_ALIAS and IBO_ID are added only when their values are non-null and non-empty.
         * CATEGORY, ACTION, TIME_STAMP and TIME_ZONE are always set by createEventBundle.
         */
        public static final String MARKET_ALIAS = "marketAlias";
        public static final String TIME_ZONE = "tz";
        /**
         * The timestamp is epoch milliseconds as a decimal string; the time zone key holds the
         * default zone's display name.
         */
        public static final String TIME_STAMP = "ts";
        /**
         * Also set once as a user property when FirebaseTracker is created with a known member id.
         */
        public static final String IBO_ID = "iboId";
        /**
         * DEVICE_NAME through APP_VERSION are sent only with the application-launched event.
         */
        public static final String DEVICE_NAME = "deviceName";
        public static final String PLATFORM = "platform";
        public static final String OS_VERSION = "osVersion";
        public static final String APP_VERSION = "appVersion";
        /**
         * Id, subject and sender go with message-read events. The recipient count and the three
         * list keys go, along with the subject, into logMessageEventWithRecepientCount.
         */
        public static final String MESSAGE_ID = "messageId";
        public static final String MESSAGE_SUBJECT = "messageSubject";
        public static final String MESSAGE_SENDER_IBO_ID = "messageSenderIboId";
        public static final String RECIPIENT_COUNT = "recipientCount";
        public static final String SYSTEM_GROUP_NAME_LIST = "systemGroupNameList";
        public static final String CUSTOM_GROUP_IDS_LIST = "customGroupIdsList";
        public static final String USER_IBO_IDS_LIST = "userIboIdsList";
        /**
         * SKU and cart id go with both product events; quantity goes only with the quantity
         * variant.
         */
        public static final String SKU_ID = "skuId";
        public static final String QUANTITY = "quantity";

        public static final String CART_ID = "cartId";
        public static final String CATEGORY = "category";

        public static final String ACTION = "action";
    }

    /**
     * Firebase events parameters values constants
     */
    public static class ParamValues {
        /**
         * Sent under the PLATFORM key in the application-launched event.
         */
        public static final String PLATFORM = "Android";
    }
}
