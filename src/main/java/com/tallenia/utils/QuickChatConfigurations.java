/*
 * Collects the chat client's settings through chained setters on an instance, writes every one of
 * them into the QCAppPreference store when initialize() is called, and exposes static getters that
 * read them back under the same ConfigKeys keys. The instance fields and the static getters share
 * nothing directly; they meet only through the preference store, so a getter reflects the last
 * initialize() call and not later setter calls. Setters only hold values in memory until
 * initialize() runs. Strings, booleans and ints are written with putString, putBoolean and putInt,
 * and each getter reads its key back with the matching get call.
 */
package com.tallenia.utils;

import android.content.Context;

import com.tallenia.R;
import com.tallenia.enums.ConfigKeys;

public class QuickChatConfigurations {
    /**
     * Used only by initialize() to reach the preference store; the static getters take their own
     * Context instead.
     */
    private Context context;
    private String V2ServerUrl;
    private String messagingServerUrl;
    private String cmlmServerUrl;
    private String quickBucketUrl;
    private String firebaseAppName;
    private String firebaseApiKey;
    private String firebaseAppId;
    private String firebaseDatabaseUrl;
    private String xApiKey;
    private String awsAccessKey;
    private String awsSecretKey;
    private String analyticsKey;
    private String tenantLabel;
    private String bugsenseKey;
    private boolean loginViaV2;
    private String s3Bucket;
    private boolean customEmojiEnabled;
    private boolean multiLingualEnabled;
    private boolean qcVideoCompressionEnabled;
    private int qcDefaultVideoResolution;
    /**
     * The 150 default matches the fallback passed to getMemberPageSizeLimitKey, so a stored
     * default and a missing key both read back as 150.
     */
    private int memberPageSizeLimit = 150;
    /**
     * Same default as the fallback in getGroupMembersMaxLimitKey.
     */
    private int groupMembersMaxLimit = 150;
    /**
     * No default here, so initialize() stores 0 unless setImageLongEdge was called, and
     * getImageLongEdge passes no fallback.
     */
    private int imageLongEdge;

    public QuickChatConfigurations(Context context) {
        this.context = context;
    }

    /**
     * Every setter stores its argument unchecked and returns this, so calls can be chained before
     * a final initialize().
     */
    public QuickChatConfigurations setTenantLabel(String tenantLabel) {
        this.tenantLabel = tenantLabel;
        return this;
    }

    public QuickChatConfigurations setAnalyticsKey(String analyticsKey) {
        this.analyticsKey = analyticsKey;
        return this;
    }

    public QuickChatConfigurations setV2ServerUrl(String V2ServerUrl) {
        this.V2ServerUrl = V2ServerUrl;
        return this;
    }

    public QuickChatConfigurations setMessagingServerUrl(String messagingServerUrl) {
        this.messagingServerUrl = messagingServerUrl;
        return this;
    }

    public QuickChatConfigurations setCmlmServerUrl(String cmlmServerUrl) {
        this.cmlmServerUrl = cmlmServerUrl;
        return this;
    }

    public QuickChatConfigurations setQuickBucketUrl(String quickBucketUrl) {
        this.quickBucketUrl = quickBucketUrl;
        return this;
    }

    public QuickChatConfigurations setFirebaseAppName(String firebaseAppName) {
        this.firebaseAppName = firebaseAppName;
        return this;
    }

    public QuickChatConfigurations setFirebaseApiKey(String firebaseApiKey) {
        this.firebaseApiKey = firebaseApiKey;
        return this;
    }

    public QuickChatConfigurations setFirebaseAppId(String firebaseAppId) {
        this.firebaseAppId = firebaseAppId;
        return this;
    }

    public QuickChatConfigurations setFirebaseDatabaseUrl(String firebaseDatabaseUrl) {
        this.firebaseDatabaseUrl = firebaseDatabaseUrl;
        return this;
    }

    public QuickChatConfigurations setXApiKey(String xApiKey) {
        this.xApiKey = xApiKey;
        return this;
    }

    public QuickChatConfigurations setAWSAccessKey(String awsAccessKey) {
        this.awsAccessKey = awsAccessKey;
        return this;
    }

    public QuickChatConfigurations setAWSSecretKey(String awsSecretKey) {
        this.awsSecretKey = awsSecretKey;
        return this;
    }

    public QuickChatConfigurations setLoginViaV2(boolean loginViaV2) {
        this.loginViaV2 = loginViaV2;
        return this;
    }

    public QuickChatConfigurations setS3Bucket(String s3Bucket) {
        this.s3Bucket = s3Bucket;
        return this;
    }

    public QuickChatConfigurations setCustomEmojiEnabled(boolean customEmojiEnabled) {
        this.customEmojiEnabled = customEmojiEnabled;
        return this;
    }

    public QuickChatConfigurations setQCVideoCompressionEnabled(boolean qcVideoCompressionEnabled) {
        this.qcVideoCompressionEnabled = qcVideoCompressionEnabled;
        return this;
    }

    public QuickChatConfigurations setQCDefaultVideoResolution(int qcDefaultVideoResolution) {
        this.qcDefaultVideoResolution = qcDefaultVideoResolution;
        return this;
    }

    public QuickChatConfigurations setMultiLingualEnabled(boolean multiLingualEnabled) {
        this.multiLingualEnabled = multiLingualEnabled;
        return this;
    }

    public QuickChatConfigurations setBugsenseKey(String bugsenseKey) {
        this.bugsenseKey = bugsenseKey;
        return this;
    }

    /**
     * Zero or negative values are kept as given and stored by initialize() without any range
     * check.
     */
    public QuickChatConfigurations setMemberPageSizeLimit(int memberPageSizeLimit) {
        this.memberPageSizeLimit = memberPageSizeLimit;
        return this;
    }

    public QuickChatConfigurations setGroupMembersMaxLimit(int groupMembersMaxLimit) {
        this.groupMembersMaxLimit = groupMembersMaxLimit;
        return this;
    }

    public QuickChatConfigurations setImageLongEdge(int imageLongEdge) {
        this.imageLongEdge = imageLongEdge;
        return this;
    }

    /**
     * Stores all configured values in the app preferences.
     */
    public QuickChatConfigurations initialize() {
        // Every field except context is written, set or not, so running initialize() on a fresh
        // instance replaces earlier stored values with null strings, false, 0, or 150 for the two
        // member limits.
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.CMLM_SERVER_URL.value, cmlmServerUrl);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.MESSAGING_SERVER_URL.value, messagingServerUrl);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.V2_SERVER_URL.value, V2ServerUrl);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.FB_APP_NAME.value, firebaseAppName);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.FB_APP_ID.value, firebaseAppId);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.FB_API_KEY.value, firebaseApiKey);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.FB_DATABASE_URL.value, firebaseDatabaseUrl);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.QUICK_BUCKET_URL.value, quickBucketUrl);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.X_API_KEY.value, xApiKey);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.AWS_ACCESS_KEY.value, awsAccessKey);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.AWS_SECRET_KEY.value, awsSecretKey);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.ANALYTICS_KEY.value, analyticsKey);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.TENANT_LABEL.value, tenantLabel);
        // Written as a boolean, so it must be read back with getBoolean, as isLoginViaV2 does.
        QCAppPreference.getInstance().putBoolean(context,
                ConfigKeys.LOGIN_VIA_V2.value, loginViaV2);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.S3_BUCKET.value, s3Bucket);
        QCAppPreference.getInstance().putBoolean(context,
                ConfigKeys.CUSTOM_EMOJI_ENABLED.value, customEmojiEnabled);
        QCAppPreference.getInstance().putBoolean(context,
                ConfigKeys.MULTILINGUAL_ENABLED.value, multiLingualEnabled);
        QCAppPreference.getInstance().putBoolean(context,
                ConfigKeys.QC_VIDEO_COMPRESSION.value, qcVideoCompressionEnabled);
        // Written as an int and read back by getDefaultVideoResolution with getInt and no explicit
        // fallback.
        QCAppPreference.getInstance().putInt(context,
                ConfigKeys.QC_DEFAULT_VIDEO_RESOLUTION.value, qcDefaultVideoResolution);
        QCAppPreference.getInstance().putString(context,
                ConfigKeys.BUGSENSE_KEY.value, bugsenseKey);
        QCAppPreference.getInstance().putInt(context,
                ConfigKeys.MEMBERS_PAGE_SIZE_LIMIT.value, memberPageSizeLimit);
        QCAppPreference.getInstance().putInt(context,
                ConfigKeys.GROUP_MEMBERS_MAX_LIMIT.value, groupMembersMaxLimit);
        QCAppPreference.getInstance().putInt(context,
                ConfigKeys.IMAGE_LONG_EDGE.value, imageLongEdge);
        // Returning this lets initialize() end a setter chain and still hand back the instance.
        return this;
    }

    /**
     * Static getters read straight from the preference store, so they work without any instance
     * but return only what initialize() last wrote.
     */
    public static String getV2ServerUrl(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.V2_SERVER_URL.value);
    }

    public static String getMessagingServerUrl(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.MESSAGING_SERVER_URL.value);
    }

    /**
     * Appends "<locale>/" from the R.string.locale resource when the multilingual flag is stored
     * true; for example a stored "base/" with locale "fr" gives "base/fr/", and with the flag
     * false gives "base/". The stored URL must already end with its own separator. If getString
     * returns null, StringBuilder appends the text "null".
     */
    public static String getCmlmServerUrl(Context context) {
        return new StringBuilder()
                .append(QCAppPreference.getInstance().getString(context,
                ConfigKeys.CMLM_SERVER_URL.value))
                .append(isMultiLingualEnabled(context) ? context.getResources()
                        .getString(R.string.locale) + "/" : "")
                .toString();
    }

    public static String getQuickBucketUrl(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.QUICK_BUCKET_URL.value);
    }

    public static String getFbAppName(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.FB_APP_NAME.value);
    }

    public static String getFbApiKey(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.FB_API_KEY.value);
    }

    public static String getFbAppId(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.FB_APP_ID.value);
    }

    public static String getFbDatabaseUrl(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.FB_DATABASE_URL.value);
    }

    public static String getxApiKey(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.X_API_KEY.value);
    }

    /**
     * No setter and no initialize() step writes ConfigKeys.V2_AUTH; this method only reads it.
     */
    public static String getV2Auth(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.V2_AUTH.value);
    }

    public static String getAWSSecretKey(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.AWS_SECRET_KEY.value);
    }

    public static String getAWSAccessKey(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.AWS_ACCESS_KEY.value);
    }

    public static String getAnalyticsKey(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.ANALYTICS_KEY.value);
    }

    public static String getTenantLabel(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.TENANT_LABEL.value);
    }

    public static boolean isLoginViaV2(Context context) {
        return QCAppPreference.getInstance().getBoolean(context,
                ConfigKeys.LOGIN_VIA_V2.value);
    }

    public static String getS3Bucket(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.S3_BUCKET.value);
    }

    public static boolean isCustomEmojiEnabled(Context context) {
        return QCAppPreference.getInstance().getBoolean(context,
                ConfigKeys.CUSTOM_EMOJI_ENABLED.value);
    }

    public static boolean isQCVideoCompressionEnabled(Context context) {
        return QCAppPreference.getInstance().getBoolean(context,
                ConfigKeys.QC_VIDEO_COMPRESSION.value);
    }

    /**
     * Unlike the member limits, this getInt call passes no fallback value.
     */
    public static int getDefaultVideoResolution(Context context) {
        return QCAppPreference.getInstance().getInt(context,
                ConfigKeys.QC_DEFAULT_VIDEO_RESOLUTION.value);
    }

    /**
     * Private and read only by getCmlmServerUrl to decide whether the locale segment is added.
     */
    private static boolean isMultiLingualEnabled(Context context) {
        return QCAppPreference.getInstance().getBoolean(context,
                ConfigKeys.MULTILINGUAL_ENABLED.value);
    }

    public static String getBugsenseKey(Context context) {
        return QCAppPreference.getInstance().getString(context,
                ConfigKeys.BUGSENSE_KEY.value);
    }

    /**
     * Passes 150 as the fallback, the same number as the field default, so the limit reads 150
     * whether or not initialize() stored it.
     */
    public static int getMemberPageSizeLimitKey(Context context) {
        return QCAppPreference.getInstance().getInt(context,
                ConfigKeys.MEMBERS_PAGE_SIZE_LIMIT.value, 150);
    }

    /**
     * Same 150 fallback as the member page size limit.
     */
    public static int getGroupMembersMaxLimitKey(Context context) {
        return QCAppPreference.getInstance().getInt(context,
                ConfigKeys.GROUP_MEMBERS_MAX_LIMIT.value, 150);
    }

    /**
     * Reads back the int stored by initialize(), which is 0 when setImageLongEdge was never
     * called.
     */
    public static int getImageLongEdge(Context context) {
        return QCAppPreference.getInstance().getInt(context,
                ConfigKeys.IMAGE_LONG_EDGE.value);
    }
}
