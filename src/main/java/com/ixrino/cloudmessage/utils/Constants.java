/*
 * Holds the app's shared constants: server path templates and query fragments, message-view and
 * activity codes, timeouts, colors, file-path pieces, and small enums that pair each constant with
 * a stored int. Most members are compile-time literals. Several strings are built in the static
 * initializer from FunctionalityReader's USER_ID and APP_NAME values and from the application's
 * package name, so those sources must be ready when Constants is first initialized. A few
 * templates are private and mutable, read and replaced through static getters and setters, and two
 * booleans track screen and foreground state. The path fields are built from one another in
 * declaration order.
 */
package com.ixrino.cloudmessage.utils;

import android.os.Build;

import com.ixrino.cloudmessage.MessageApplication;

/**
 * Class contain the messaging Constants
 *
 */

public class Constants {

    public static final double PROFILE_IMAGE_SCALE_FACTOR = 0.2;
    public static final String ACTION_V2_CREDIT_STATS = "GetAvailableAudioCredits";
    public static final String ACTION_V2_REDEEM_CREDIT_STATS = "RedeemAudioCredit";
    public static final String ACTION_V2_PRODUCT_DETAILS = "GetProductDetails";
    public static final int BULK_MESSAGES_PER_PAGE = 100;
    public static final int CONTACTS_PAGE_SIZE = 100;
    final static public String AUDIO_TIMER_STOP = "audio_timer_stop";
    final static public String AUDIO_TIMER_START = "audio_timer_start";
    final static public String DESTROY_COLLECTION = "destroy_collection";
    final static public String START_AUDIO_RECORDING = "start_audio_recording";
    final static public String RESULT_AUDIO_RECORDING = "complete_audio_recording";
    final static public String DONE_AUDIO_RECORDING = "DONE_audio_recording";
    /**
     * Fifteen is one past UPDATE_MESSAGES, the last view update code, so it does not collide with
     * that sequence.
     */
    public static final int CLEAR_REFRESH_FOR_NEW_DRAFT = 15;
    public static final int MESSAGES_FETCH_FIRST_PAGE = 0;
    public static final int MESSAGES_FETCH_OLDER_MESSAGES = 1;

    public static final int MESSAGES_FETCH_NEWER_MESSAGES = 2;

    /**
     * The first-page templates hard-code per_page=15 in their literals, so changing this value
     * leaves those strings unchanged.
     */
    public static final int MESSAGES_PAGE_SIZE = 15;

    public static final String CAN_GO_LIVE_WITH_CUSTOM = "canGoLiveWithCustom";
    /**********  Message view update codes *************/
    public static final int VIEW_ADD_MESSAGES = 0;
    public static final int VIEW_REMOVE_MESSAGES = 1;
    public static final int VIEW_MESSAGES_CLEAR = 2;
    public static final int VIEW_MESSAGES_DESTROY = 3;
    public static final int VIEW_CLEAR_ADD_MESSAGES = 4;
    public static final int VIEW_MARK_MESSAGE_AS_READ = 5;
    public static final int VIEW_ADD_SEARCH_MESSAGES = 6;
    public static final int VIEW_REMOVE_DELETED_MESSAGE = 7;
    public static final int VIEW_DETACH_ATTACHMENT = 8;
    public static final int VIEW_HIDE_FOOTER = 9;
    public static final int VIEW_MARK_MESSAGE_AS_UNREAD = 10;
    public static final int VIEW_ADD_SERVER_SEARCH_MESSAGES = 11;
    public static final int INVALIDATE_DRAFTS = 12;
    public static final int DRAFT_CREATION_SUCCESSFULL = 13;
    public static final int UPDATE_MESSAGES = 14;

    /**
     * 86,400,000 ms is 24 × 60 × 60 × 1000, which is one day. It fits in an int, whose limit is
     * about 2.1 billion.
     */
    public static final int SEARCH_UPDATE_CALL_INTERVAL_MILIS = 86400000;
    public static final int VERSION_UPDATE_CALL_INTERVAL_MILIS = 86400000;
    public static final CharSequence AUDIO_RECORDING_CHANNEL_NAME = "Audio Recorder";
    public static final String AUDIO_RECORDING_NOTIFICATION_TITLE = "Audio Recording";
    public static final String AUDIO_RECORDING_CHANNEL_ID = "audio_recorder_channel_id";
    /**
     * The trailing slash lets the bulk paths below append directly. For example,
     * RECEIVED_MESSAGES_MARK_AS_READ_BULK becomes received_messages/mark_as_read_bulk.
     */
    public static final String RECEIVED_MESSAGES = "received_messages/";
    public static final String RECEIVED_MESSAGES_MARK_AS_READ_BULK = RECEIVED_MESSAGES + "mark_as_read_bulk";
    public static final String RECEIVED_MESSAGES_MARK_AS_UNREAD_BULK = RECEIVED_MESSAGES + "mark_as_unread_bulk";
    /**
     * The trailing question mark leaves room for a query string to be appended.
     */
    public static final String RECEIVED_MESSAGES_OLDER_IRRESPECTIVE_FOLDER = RECEIVED_MESSAGES + "older_irrespective_folder?";
    public static final String EQUALS_SIGN = "=";
    public static final String MESSAGE_ACTION_NAME = "messages/@message_id@/@action@";
    public static final String RESTORE_MESSAGE = "archived_received_messages/@message_id@/restore";
    public static final String UTF_8 = "UTF-8";
    public static final String MESSAGES_STRING = "messages/";
    public static final String STATUSES = "statuses";
    public static final String DATA = "data";
    public static final String MESSAGE_COUNT_STRING = "message_count";
    public static final String RECEIVED_MESSAGE_IDS_STRING = "received_message_ids";
    public static final String EXCEPTIONS = "exceptions";
    public static final String EXCEPTION = "exception";
    public static final String APPLICATION_SETTINGS = "application_settings";
    public static final String MESSAGE_COUNT = "received_messages?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@memberid@&page=1&per_page=1";
    public static final String DELETE = "DELETE";
    /**
     * Each fragment starts with an ampersand, so it can only follow a base that already holds a
     * question mark and at least one parameter.
     */
    public static final String PAGE = "&page=";
    public static final String RECEIVED_MESSAGE_IDS = "&received_message_ids=";
    public static final String PER_PAGE = "&per_page=";
    public static final String PARENT_ID = "&parent_id=";
    public static final String DRAFT_MESSAGE_DETAIL_MESSAGE_TYPE = "&draft_message_detail[message_type]=";
    public static final String FORWARD_MESSAGE = "\n\n---[Forwarded Message]---\n\nOn @date@, @username@ wrote:\n\n";
    public static final String REPLY_MESSAGE = "\n\n---[Replied To Message]---\n\nOn @date@, @username@ wrote:\n\n";
    public static final String RECIPIENTS_GROUP_DETAIL = "/recipients_group_detail?";
    public static final String RECIPIENTS_GROUP_DETAIL_PER_PAGE = "/recipients_group_detail?per_page=";
    public static final String DRAFT_MESSAGES = "draft_messages/";
    public static final String DRAFT_MESSAGE_DETAIL_RECIPIENTS = "&draft_message_detail[recipients]=";
    public static final String GROUP_NAME = "&group_name=";
    public static final String MESSAGE_SUBJECT = "&message[subject]=";
    public static final String MESSAGE_BODY = "&message[body]=";
    public static final String MESSAGE_PRIVATE = "&message[private]=";
    public static final String MESSAGE_CAN_REPLY_ALL = "&message[can_reply_all]=";
    public static final String MESSAGE_FONT_SIZE = "&message[font_size]=";
    public static final String MESSAGE_ID = "&message[id]=";
    public static final String RECIPIENT_STATUS = "/recipient_status?";
    /**
     * This pins the first trash page to page 1 with 15 per page, which matches MESSAGES_PAGE_SIZE
     * only by repeating the literal.
     */
    public static final String GET_FIRST_PAGE_TRASH_MESSAGES = "archived_received_messages?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@memberid@&page=1&per_page=15";
    public static final String GET_TRASH_MESSAGES = "archived_received_messages/@message_id@/@direction@?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@memberid@&latest_action_id=@latest_action_id@";
    public static final String DELETE_TRASH_MESSAGE_PERM = "archived_received_messages/@message_id@?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@memberid@";
    public static final String EMPTY_STRING = "";
    public static final String ACTIVITY_SCREEN = "&activity[screen]=";
    public static final String ACTIVITY_SCREEN_ACTION = "&activity[screen_action]=";
    public static final String N_A = "N/A";
    public static final String IS_FIRST_TIME = "isFirstTime";
    public static final String HAS_APP_UPDATED = "has_app_updated";
    public static final String ACTIVITIES = "activities";
    public static final String ACTIVITY = "activity";
    public static final String LAST_USER_STATUS_CHECK = "last_user_status_check";
    public static final String LAST_PUSH_SUBSCRIPTION_CHECK = "last_push_subscription_check";
    public static final String UPDATE_NOTIFICATION = "update_notification";
    public static final String WAKE_LOCK_TAG = "MessagingWakeLock";
    public static final String IS_COMISSIONED_USER = "is_commission_user";
    public static final String IS_FIREBASE_INITIALIZED = "IS_FIREBASE_INITIALIZED";
    private static String messageFirstPage = "@TYPE@/mobile_index?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@MemberID@&page=1&per_page=15&folder_id=@FOLDER_ID@";
    private static String messageSync = "@TYPE@/@MESSAGE_ID@/@DIRECTION@?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@MemberID@&ready_to_fetch_id=@READY_TO_FETCH_ID@&folder_id=@FOLDER_ID@";

    private static String fetchFolderList = "folders";

    private static String reorderFolderList = "folders/reorder";
    private static String replyAllThreshold = "reply_all_limit?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@MemberID@";
    /**
     * The APP_NAME value is read once at class initialization and appended after
     * application_name=.
     */
    private static String v2Credentials = "v2_login?application_name=" + FunctionalityReader.getInstance().getConstantStringValue("APP_NAME");
    /**************************  Draft Messages *****************************/
    public static final String DRAFT_MESSAGE_IDS = "draft_message_ids";
    /************* device and operating system info ******************/
    public static final String DEVICE_ID = "[device_id]=";
    public static final String HARDWARE = "[hardware]=";
    public static final String OS = "[os]=";
    public static final String APPLICATION_VERSION = "[application_version]=";
    public static final String INTERNET_CONNECTION = "[internet_connection]=";
    public static final String HYPHEN = "-";
    public static final String SUCCESS = "success";
    public static final String TRASH_MESSAGES_DELETE_ALL_ACTION = "archived_received_messages/destroy_all?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + EQUALS_SIGN + "@memberid@";
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String VIA_SENT = "&via_sent=";
    /**
     * hh counts hours from 01 to 12, so the a marker is needed to tell AM from PM.
     */
    public static final String BUILD_TIME_STAMP_FORMAT = "dd-MMM-yyyy hh:mm:ss a";
    /**************** Activity Ids  **************************/
    public static final int ACTIVITY_CONTACTS = 0;
    public static final int ACTIVITY_ATTACHMENTS = 1;
    public static final int ACTIVITY_MANAGE_ATTACHMENTS = 2;
    public static final int ACTIVITY_USER_SESSION = 3;
    public static final int ACTIVITY_PROFILE_PICTURE = 4;
    public static final int ACTIVITY_USER_PROFILE = 5;
    public static final int ACTIVITY_COMPOSE_MESSAGE = 10;
    public static final int ACTIVITY_DRAFT_MESSAGES = 11;
    public static final int ACTIVITY_DRAWER = 12;



    /**
     * The equals sign is written in the literal rather than taken from EQUALS_SIGN, but the built
     * string has the same shape as the other templates.
     */
    public static final String MESSAGES_DELETE_ALL_ACTION = "received_messages/destroy_all?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=@memberid@&folder_id=@FOLDER_ID@";
    /************** End Activity Ids *******************************/
    /**************** Attachments Constants ************************/
    public static final int ATT_PROCESSING_TIME_SECONDS = 60 * 60;
    private static String MOTOROLA_PHONES[] = {"DROIDX", "DROID BIONIC", "Droid", "DROID2 GLOBAL", "MB860", "DROID Pro", "DROID3", "DROID X2", "DROID RAZR"};
    private static String CUSTOMISE_AUDIO_PHONES[] = {"SCH-I510", "SPH-D700"};
    //Private Constructor
    private Constants() {
        throw new IllegalStateException("QCUtility class");
    }

    /**
     * A getter may sit above its field because the field is read only when the method is called,
     * which is normally after the static initializer has run. If a static initializer placed above
     * the field called the getter, it would return null.
     */
    public static String getCompressedPath() {
        return compressedPath;
    }

    public static String getCompressedMediaPath() {
        return compressedMediaPath;
    }

    public static boolean isInboxScreenOn() {
        return inboxScreenOn;
    }

    public static void setIsInboxScreenOn(boolean isInboxScreenOn) {
        Constants.inboxScreenOn = isInboxScreenOn;
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }

    public static void setIsAppInForeground(boolean isAppInForeground) {
        Constants.appInForeground = isAppInForeground;
    }

    public static String getMessageFirstPage() {
        return messageFirstPage;
    }

    /**
     * The new value replaces the shared template for all later readers, and nothing restores the
     * value built at initialization.
     */
    public static void setMessageFirstPage(String messageFirstPage) {
        Constants.messageFirstPage = messageFirstPage;
    }

    public static String getMessageSync() {
        return messageSync;
    }

    public static void setMessageSync(String messageSync) {
        Constants.messageSync = messageSync;
    }

    public static String getFetchFolderList() {
        return fetchFolderList;
    }

    public static void setFetchFolderList(String fetchFolderList) {
        Constants.fetchFolderList = fetchFolderList;
    }

    public static String getReorderFolderList() {
        return reorderFolderList;
    }

    public static void setReorderFolderList(String reorderFolderList) {
        Constants.reorderFolderList = reorderFolderList;
    }

    public static String getReplyAllThreshold() {
        return replyAllThreshold;
    }

    public static void setReplyAllThreshold(String replyAllThreshold) {
        Constants.replyAllThreshold = replyAllThreshold;
    }

    public static String getV2Credentials() {
        return v2Credentials;
    }

    public static void setV2Credentials(String v2Credentials) {
        Constants.v2Credentials = v2Credentials;
    }

    public static String[] getMotorollaPhones() {
        return MOTOROLA_PHONES;
    }

    public static String[] getCustomizeAudioPhones() {
        return CUSTOMISE_AUDIO_PHONES;
    }

    public static String getMyMessageUnreadCount() {
        return myMessageUnreadCount;
    }

    public static String getOutboxMessagesCount() {
        return outboxMessagesCount;
    }

    public static String getMoveMessageToFolderAction() {
        return moveMessageToFolderAction;
    }

    public static String getMoveMessageToFolderParams() {
        return moveMessageToFolderParams;
    }

    public static String getAppInternalFolderPath() {
        return appInternalFolderPath;
    }

    public static String getCacheDirectoryPath() {
        return cacheDirectoryPath;
    }

    public static String getListImagePath() {
        return listImagePath;
    }

    public static String getExternalMediaPath() {
        return externalMediaPath;
    }

    public static String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Both flags are false until their setters first run.
     */
    private static boolean inboxScreenOn;
    private static boolean appInForeground;
    public static final String DATE_TIME_CIVILLIAN_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final int PUSH_RANDOM_RANGE = 10;
    private static String myMessageUnreadCount = "messageUnreadCount";
    private static String outboxMessagesCount = "outboxMessagesCount";
    private static String moveMessageToFolderAction = "received_messages/set_bulk_folder?";
    private static String moveMessageToFolderParams = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=@MemberID@&folder_id=@FOLDER_ID@&received_message_ids=@MESSAGE_ID@";

    private static String compressedPath = ".compressed";
    private static String mediaFilesSuffix = ".mediaFiles";
    private static String thumbSuffix = ".thumb";
    private static String cacheDirectorySuffix = ".cache_Directory";
    private static String separator = "/";
    /**
     * This calls MessageApplication.getMessageApplicationContext() during class initialization, so
     * that context must exist before any non-constant member of Constants is first read. With
     * package p the value is /Android/data/p.
     */
    private static String appInternalFolderPath = "/Android/data/" + MessageApplication.getMessageApplicationContext().getPackageName();

    private static String listImagePath = "drawable/list_";

    /**
     * separator must be declared above these lines, because a forward reference by simple name in
     * a static initializer does not compile. The result here is /.mediaFiles/, and the next line
     * gives /.compressed/.
     */
    private static String externalMediaPath = separator + mediaFilesSuffix + separator;
    private static String compressedMediaPath = separator + compressedPath + separator;

    /**
     * These give /.thumb/ and /.cache_Directory/ in the same way.
     */
    private static String thumbnailPath = separator + thumbSuffix + separator;

    private static String cacheDirectoryPath = separator + cacheDirectorySuffix + separator;

    // Built after appInternalFolderPath so the getter returns the initialised path
    public static final String oldExternalMediaPath = getAppInternalFolderPath() + separator + mediaFilesSuffix + separator;
    /**
     * With package p this is /Android/data/p/.compressed/. The line above gives
     * /Android/data/p/.mediaFiles/ and the next line gives /Android/data/p/.files/.
     */
    public static final String oldCompressedMediaPath = getAppInternalFolderPath() + separator + compressedPath + separator;
    public static final String oldExternalFilePath = getAppInternalFolderPath() + "/.files/";

    /**
     * Return enumeration for Message Sorting Params
     */
    public enum MessageSortingParams {
        /**
         * Each stored value equals the constant's ordinal, from 0 to 2, and is read through
         * getMessageSortingParams.
         */
        SORT_MESSAGES_DATE_WISE(0),
        SORT_READ_MESSAGES_FIRST(1),
        SORT_UNREAD_MESSAGES_FIRST(2);

        private int value;

        MessageSortingParams(int value) {
            this.value = value;
        }

        public int getMessageSortingParams() {
            return value;
        }
    }

    public static final String EXCEPTION_MESSAGE = "&exception[message]=";
    public static final String EXCEPTION_APPLICATION_NAME = "&exception[application_name]=";
    public static final String AMPERSAND = "&";
    public static final String UTILITY_CLASS = "QCUtility class";

    public enum LogType {ACTIVITY, EXCEPTION;}


    public static class SystemInfo {
        /**
         * Build.VERSION.RELEASE and Build.MODEL are not compile-time constants. They are read once
         * when SystemInfo itself is first initialized, which is separate from Constants.
         */
        public static final String OS = Build.VERSION.RELEASE;
        public static final String HARDWARE = Build.MODEL;

        private SystemInfo() {
            throw new IllegalStateException("QCUtility class");
        }
    }

    public static class LogScreens {
        public static final String APPLICATION = "Application";
        public static final String MESSAGE = "Message";
        public static final String PRODUCT = "Product";

        private LogScreens() {
            throw new IllegalStateException("QCUtility class");
        }
    }
    public static class SyncOperations {
        public static final String MESSAGE_SENDING_COMPLETE = "message_sending_complete";
        public static final String MARK_MESSAGE_READ = "read_single_message";
        public static final String MARK_MESSAGE_UNREAD = "unread_single_message";
        public static final String MARK_MESSAGE_READ_BULK = "read_selected_messages";
        public static final String MARK_MESSAGE_UNREAD_BULK = "unread_selected_messages";
        public static final String DELETE_SELCTED_ACTION = "delte_selected_messages";
        public static final String DELETE_ALL_ACTION = "delete_all";
        public static final String DELETE_ACTION = "delete_single_message";
        public static final String DRAFT_MESSAGE_UPDATE = "draft_message_update";
        public static final String CHANGE_FOLDER_ACTION = "change_folder";
        public static final String CHANGE_FOLDER_BULK_ACTION = "change_folder_bulk";
        public static final String USER_SIGNATURE_UPDATED = "user_signature_updated";
        private SyncOperations() {
            throw new IllegalStateException("QCUtility class");
        }
    }
    public static class GAEvents {
        public static final String MESSAGE_ATT_FAIL = "AttachmentFail";
        private GAEvents() {
            throw new IllegalStateException("QCUtility class");
        }
    }
    public static class S3 {
        public static final int PRESIGNED_URL_TIMEOUT = 120;
        private S3() {
            throw new IllegalStateException("QCUtility class");
        }
    }

    public static class DownloadErrors {
        public static final String GENERAL_EXCEPTION = "GENERAL_EXCEPTION";

        public static final String INSUFFICIENT_SPACE = "INSUFFICIENT_SPACE";

        public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";

        private DownloadErrors() {
            throw new IllegalStateException("QCUtility class");
        }
    }

    /**
     * These are ARGB ints, and the 0xFF top byte means full opacity. Hex literals above 0x7FFFFFFF
     * are legal in Java and hold negative int values.
     */
    public static final int COLOR_GREEN = 0xFF00EE76;

    public static final int COLOR_RED = 0xFFD43D1A;


    public static final String RESYNC_PHONE_WITH_SERVER_ACTION = "@resync_action@/cross_platform_sync?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "=@MemberID@&folder_id=@FOLDER_ID@";

    /**
     * 60 × 1000 = 60,000 ms, which is one minute. The next constant uses the same product.
     */
    public static final int SOCKET_TIMEOUT = 60 * 1000;

    public static final int CONNECTION_TIMEOUT = 60 * 1000;

    public static final int DEF_ATT_WIFI_LIMIT = 10;
    public static final int RECIPIENT_UPPER_LIMIT = 100;

    /**
     * Alpha 0x50 is 80 out of 255, about 31 percent opacity, over a white tint here and a light
     * grey tint below.
     */
    public static final int COLOR_ODD = 0x50FFFFFF;

    public static final int COLOR_EVEN = 0x50F2F2F2;
    public static final int ACTIVITY_MESSAGE_DETAIL = 2;
    public static final int ACTIVITY_MY_MESSAGES = 1;
    public static final int ACTIVITY_SENT_MESSAGES = 7;
    public static final int ACTIVITY_TRASH_MESSAGES = 8;

    public enum OfflineOperations {
        /**
         * The stored values start at 1, one above ordinal(). Code that needs these numbers must
         * call getOfflineOperationAction rather than use the ordinal.
         */
        MARK_MESSAGE_READ(1),
        MOVE_MESSAGE_TO_FOLDER(2),
        DELETE_MESSAGE(3);
        private int value;


        OfflineOperations(int value) {
            this.value = value;
        }

        public int getOfflineOperationAction() {
            return value;
        }
    }

    public enum ObjectOperations {
        /**
         * The values match the ordinals from 0 to 7. The getter shares its name with the
         * OfflineOperations getter but returns this enum's own value.
         */
        NONE(0),
        REORDER_OBJECT(1),
        RENAME_OBJECT(2),
        DELETE_OBJECT(3),
        MOVE_OBJECT(4),
        ADD_OBJECT(5),
        FINALIZE_OPERATION(6),
        DISCARD_OPERATION(7);

        private int value;

        ObjectOperations(int value) {
            this.value = value;
        }

        public int getOfflineOperationAction() {
            return value;
        }
    }

    public enum ScreenVisibility {
        /**
         * SHOW and HIDE store 1 and 2, one above their ordinals, so getScreenVisibility and
         * ordinal() differ.
         */
        SHOW(1),
        HIDE(2);

        private int value;


        ScreenVisibility(int value) {
            this.value = value;
        }

        public int getScreenVisibility() {
            return value;
        }
    }


    public enum UserSubscriptionStatus {

        /**
         * The values equal the ordinals from 0 to 2 and are read through getGroupsAddMode.
         */
        TRIAL(0),
        SUBSCRIBED(1),
        NONE_SUBSCRIBED(2);

        private int value;

        UserSubscriptionStatus(int value) {
            this.value = value;
        }

        public int getGroupsAddMode() {
            return value;
        }
    }

    /**
     * The value is 0 for success and 1 for error.
     */
    public static final int V2_SUCCESS = 0;
    public static final int V2_ERROR = 1;

}
