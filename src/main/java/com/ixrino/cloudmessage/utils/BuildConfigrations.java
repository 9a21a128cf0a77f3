/*
 * Loads app-wide configuration from the config.properties asset into one lazily created instance
 * and exposes each entry as a cached field. Construction runs three steps in order: read the asset
 * into a Properties object, copy each known key into its field, then fill the two AWS credential
 * fields from either the asset or Utility's key-value store. Most keys go through resolveValue,
 * which asks Utility's store for the key and passes the asset value as the default; the rest read
 * only the asset. Each setter writes to Utility's store under the matching key before updating its
 * field.
 */
package com.ixrino.cloudmessage.utils;

import android.content.res.AssetManager;

import com.ixrino.cloudmessage.MessageApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This Class provides all the configuration-specific data of this App.
 *
 * This class loads the properties from the config.properties file that is placed in assets folder
 *
 * It provides getter methods to retrieve the values of required configurations.
 *
 */
public final class BuildConfigrations {

    /**
     * Each key string names both a property in the asset and an entry in Utility's store, so
     * renaming one string changes both lookups at once.
     */
    public static final String V_2_SERVER_URL = "v2ServerUrl";
    public static final String MESSAGING_SERVER_URL = "messagingServerUrl";
    public static final String CMLM_SERVER_URL = "cmlmServerUrl";
    public static final String NEW_CMLM_SERVER_URL = "newCmlmServerUrl";
    public static final String NEW_CMLM_SERVER_X_API_KEY = "newCmlmServerXApiKey";
    /**
     * The value is the literal "x-api-key", so the asset entry must use that exact name, not the
     * constant's Java name.
     */
    public static final String X_API_KEY = "x-api-key";
    public static final String FORGOT_PW_URL = "forgotPasswordUrl";

    /**
     * Stays null until the first getInstance call, which runs the whole asset load and store
     * update.
     */
    private static BuildConfigrations instance;
    /**
     * Stays null when opening the asset throws, and every reader (applyProperties,
     * setCredentialsFromProperties, getStringProperty, getMarketSpecificValue) checks for null
     * first. If open succeeds but load throws partway, it may hold only the entries read before
     * the failure.
     */
    private Properties properties;

    /**
     * Filled by loadCredentials, not applyProperties; on the store path an empty string is passed
     * to Utility as the default instead of null.
     */
    private String awsAccessKey;
    private String s3BucketUrl;
    private String awsSecretKey;
    private String analyticsKey;
    /**
     * These fields are null until applyProperties runs, and stay null when the asset could not be
     * opened, because applyProperties then sets nothing.
     */
    private String v2ServerUrl;
    private String messagingServerUrl;
    private String cmlmServerUrl;
    private String newCmlmServerUrl;
    private String newCmlmServerXApiKey;
    private String reportServerUrl;
    private String bugsenseKey;
    private String applicationArn;
    private String mediaBucketUrl;
    private String eula;
    private String privacyPolicy;
    private String termsAndCondition;
    private String marketUrl;
    private String gcmSenderId;
    private String emojiUrl;
    private String quickBucketUrl;
    private String environment;
    private String cloudConfigUrl;
    private String signUpUrl;

    //Firebase
    private String fbApiKey;
    private String fbAppId;
    private String fbAppName;
    private String fbDatabaseUrl;
    private String fbCloudFunctionUrl;

    //Live Stream Firebase
    private String liveStreamFbProjectId;
    private String liveStreamFbApiKey;
    private String liveStreamFbAppId;
    private String liveStreamFbAppName;
    private String liveStreamFbDatabaseUrl;
    private String goCoderSdkLicense;
    private String liveStreamLambdaBaseUrl;
    private String liveStreamLambdaXApiKey;
    private String savedLiveStreamsBucket;
    private String liveStreamThumbnailBucket;
    private String snsTopicNamePrefix;

    /**
     * Read only from the asset through getStringProperty, so each construction saves the asset's
     * value, or null when the key is missing, back under AWS_ACCOUNT_ID.
     */
    private String awsAccountId;

    //calvofen
    private String calvofenSecretKey;
    private String calvofenApiKey;

    
    //FCM
    private String fcmProjectId;
    private String fcmApiKey;
    private String fcmAppId;
    private String fcmAppName;
    private String xApiKey;
    private String forgotPasswordUrl;

    /**
     * These constants play the same double role as the keys above: each one names both an asset
     * property and a Utility store entry.
     */
    public static final String S_3_BUCKET_URL = "s3BucketUrl";
    public static final String AWS_SECRET_KEY = "awsSecretKey";
    public static final String AWS_ACCESS_KEY = "awsAccessKey";
    public static final String ANALYTICS_KEY = "analyticsKey";
    public static final String BUGSENSE_KEY = "bugsenseKey";
    public static final String APPLICATION_ARN = "applicationArn";
    public static final String MEDIA_BUCKET_URL = "mediaBucketUrl";
    public static final String EULA = "eula";
    public static final String PRIVACY_POLICY = "privacyPolicy";
    public static final String TERMS_AND_CONDITION = "termsAndCondition";
    public static final String MARKET_URL = "marketUrl";
    public static final String GCM_SENDER_ID = "gcmSenderId";
    public static final String EMOJI_URL = "emojiUrl";
    public static final String CLOUD_CONFIG_URL = "cloudConfigUrl";
    public static final String QUICK_BUCKET_URL = "quickBucketUrl";
    public static final String ENVIRONMENT = "environment";
    public static final String REPORT_SERVER_URL = "reportServerUrl";
    public static final String AWS_ACCOUNT_ID = "awsAccountId";

    /**
     * Unlike most keys here, the value is upper-case, so the asset entry must be named exactly
     * SIGNUP_URL; it is read only from the asset, through getStringProperty.
     */
    public static final String SIGNUP_URL = "SIGNUP_URL";
    public static final String IMAGE_LONG_EDGE = "IMAGE_LONG_EDGE";
    public static final String VIDEO_LONG_EDGE_FROM_SERVER = "VIDEO_LONG_EDGE";
    public static final String VIDEO_BITRATE = "VIDEO_BITRATE";


    //Fireabase strings
    public static final String FB_API_KEY = "fbApiKey";
    public static final String FB_APP_NAME = "fbAppName";
    public static final String FB_APP_ID = "fbAppId";
    public static final String FB_DATABASE_URL = "fbDatabaseUrl";
    public static final String FCM_PROJECT_ID = "fcmProjectId";
    public static final String FCM_API_KEY = "fcmApiKey";
    public static final String FCM_APP_ID = "fcmAppId";
    public static final String FCM_APP_NAME = "fcmAppName";

    //Live Stream Firebase strings
    public static final String LS_FB_API_KEY = "liveStreamFbApiKey";
    public static final String LS_FB_APP_NAME = "liveStreamFbAppName";
    public static final String LS_FB_APP_ID = "liveStreamFbAppId";
    public static final String LS_FB_DATABASE_URL = "liveStreamFbDatabaseUrl";
    public static final String LS_FB_PROJECT_ID = "liveStreamFbProjectId";
    public static final String GO_CODER_SDK_LICENSE = "goCoderSdkLicense";
    public static final String LIVE_STREAM_LAMBDA_BASE_URL = "liveStreamLambdaBaseUrl";
    public static final String LIVE_STREAM_LAMBDA_X_API_KEY = "liveStreamLambdaXApiKey";
    public static final String SAVED_LIVE_STREAM_BUCKET = "savedLiveStreamsBucket";
    public static final String LIVE_STREAM_THUMBNAIL_BUCKET = "liveStreamThumbnailBucket";
    public static final String FB_CLOUD_FUNCTION_URL = "fbCloudFunctionUrl";
    public static final String SNS_TOPIC_NAME_PREFIX = "snsTopicNamePrefix";
    
    //Calvofen strings
    public static final String CALVOFEN_SECRET_KEY = "calvofenSecretKey";
    public static final String CALVOFEN_API_KEY = "calvofenApiKey";
    
    /**
     * Order matters: applyProperties and setCredentialsFromProperties read the Properties object
     * that loadProperties fills, so running them first would leave every field null.
     * loadCredentials runs last and is the only step that sets the AWS key fields.
     */
    private BuildConfigrations() {
        loadProperties();
        applyProperties();
        loadCredentials();
    }

    /**
     * Created on the first call and reused after that, so the asset is read and the store written
     * only once per process; later changes go through the setters. MessageApplication's context
     * must be ready before the first call, because the constructor reads assets through it.
     */
    public static BuildConfigrations getInstance() {
        if (instance == null) {
            instance = new BuildConfigrations();
        }
        return instance;
    }

    /**
     * An IOException from opening, reading or closing is passed to DebugHelper.trackException and
     * not rethrown, so an I/O failure does not abort construction. A null properties field then
     * marks the missing asset. The stream is closed in finally whether or not load succeeded.
     */
    private void loadProperties() {
        AssetManager assetManager = MessageApplication.getMessageApplicationContext().getResources().getAssets();
        InputStream inputStream = null;
        try {
            // The Properties object is created only after open succeeds, so a missing asset leaves
            // the field null, not an empty Properties.
            inputStream = assetManager.open("config.properties");
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            DebugHelper.trackException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                DebugHelper.trackException(e);
            }

        }
    }

    /**
     * Keys routed through resolveValue go to Utility.getKeyValue with the asset value as the
     * default argument. Keys routed through getStringProperty take the asset value whatever the
     * store holds. Either way the setter saves the result back under the same key.
     */
    private void applyProperties() {
        if (properties != null) {
            setV2ServerUrl(resolveValue(V_2_SERVER_URL));
            setMessagingServerUrl(resolveValue(MESSAGING_SERVER_URL));
            setCmlmServerUrl(resolveValue(CMLM_SERVER_URL));
            setNewCmlmServerUrl(resolveValue(NEW_CMLM_SERVER_URL));
            setNewCmlmServerXApiKey(resolveValue(NEW_CMLM_SERVER_X_API_KEY));
            setS3BucketUrl(resolveValue(S_3_BUCKET_URL));
            setAnalyticsKey(resolveValue(ANALYTICS_KEY));
            setBugsenseKey(resolveValue(BUGSENSE_KEY));
            setApplicationArn(resolveValue(APPLICATION_ARN));
            setEula(resolveValue(EULA));
            setPrivacyPolicy(resolveValue(PRIVACY_POLICY));
            setTermsAndCondition(resolveValue(TERMS_AND_CONDITION));
            setMediaBucketUrl(resolveValue(MEDIA_BUCKET_URL));
            setGcmSenderId(resolveValue(GCM_SENDER_ID));
            setEmojiUrl(resolveValue(EMOJI_URL));
            setCloudConfigUrl(resolveValue(CLOUD_CONFIG_URL));
            setQuickBucketUrl(resolveValue(QUICK_BUCKET_URL));
            setFbAppName(resolveValue(FB_APP_NAME));
            setFbAppId(resolveValue(FB_APP_ID));
            setFbApiKey(resolveValue(FB_API_KEY));
            setFbDatabaseUrl(resolveValue(FB_DATABASE_URL));
            setxApiKey(resolveValue(X_API_KEY));
            setForgetPasswordUrl(resolveValue(FORGOT_PW_URL));
            setFCMApiKey(resolveValue(FCM_API_KEY));
            setFCMAppName(resolveValue(FCM_APP_NAME));
            setFCMAppId(resolveValue(FCM_APP_ID));
            setFCMProjectId(resolveValue(FCM_PROJECT_ID));

            //Live Stream Firebase
            setLiveStreamFbAppName(resolveValue(LS_FB_APP_NAME));
            setLiveStreamFbApiKey(resolveValue(LS_FB_API_KEY));
            setLiveStreamFbAppId(resolveValue(LS_FB_APP_ID));
            setLiveStreamFbDatabaseUrl(resolveValue(LS_FB_DATABASE_URL));
            setGoCoderSdkLicense(resolveValue(GO_CODER_SDK_LICENSE));
            // These four, like the later getStringProperty calls, skip the store lookup: the asset
            // value, or null if the key is absent, is what gets saved and cached.
            setLiveStreamLambdaBaseUrl(getStringProperty(LIVE_STREAM_LAMBDA_BASE_URL));
            setLiveStreamLambdaXApiKey(getStringProperty(LIVE_STREAM_LAMBDA_X_API_KEY));
            setSavedLiveStreamBucket(getStringProperty(SAVED_LIVE_STREAM_BUCKET));
            setFbCloudFunctionUrl(getStringProperty(FB_CLOUD_FUNCTION_URL));

            //Server
            setEnvironmentKey(resolveValue(ENVIRONMENT));
            setMarketUrl(resolveValue(MARKET_URL));
            setReportServerUrl(resolveValue(REPORT_SERVER_URL));
            setSignUpUrl(getStringProperty(SIGNUP_URL));

            // Set here, apart from the other live stream Firebase keys, but it still goes through
            // resolveValue like them.
            setLiveStreamFbProjectId(resolveValue(LS_FB_PROJECT_ID));

            setLiveStreamThumbnailBucket(getStringProperty(LIVE_STREAM_THUMBNAIL_BUCKET));
            setSnsTopicNamePrefix(getStringProperty(SNS_TOPIC_NAME_PREFIX));
            setAwsAccountId(getStringProperty(AWS_ACCOUNT_ID));
            
            //calvofen
            setCalvofenApiKey(getStringProperty(CALVOFEN_API_KEY));
            setCalvofenSecretKey(getStringProperty(CALVOFEN_SECRET_KEY));
        }
    }

    /**
     * Utility.areLocalConfigurationsAvailable picks the source. When it returns true, the keys
     * come from the asset through resolveValue and are saved through the setters. When it returns
     * false, the fields are read straight from the store and nothing is written back.
     */
    private void loadCredentials() {
        boolean localConfigurationsAreAvailable = Utility.areLocalConfigurationsAvailable();
        if (localConfigurationsAreAvailable) {
            setCredentialsFromProperties();
        } else {
            loadCredentialsFromStore();
        }
    }

    /**
     * Sets credentials as per the properties loaded.
     */
    private void setCredentialsFromProperties() {
        // With no asset loaded nothing is set, and both key fields keep their initial null; the
        // store path in loadCredentialsFromStore is not tried instead.
        if (properties != null) {
            setAWSSecretKey(resolveValue(AWS_SECRET_KEY));
            setAWSAccessKey(resolveValue(AWS_ACCESS_KEY));
        }
    }

    /**
     * Loads credentials previously saved through Utility's key-value store.
     */
    private void loadCredentialsFromStore() {
        // Assigns the fields directly instead of calling the setters, so the values are not saved
        // again; an empty string is passed as the default for each lookup.
        awsSecretKey = Utility.getInstance().getKeyValue(AWS_SECRET_KEY, "");
        awsAccessKey = Utility.getInstance().getKeyValue(AWS_ACCESS_KEY, "");
    }

    /**
     * The asset lookup always runs first. Example: for "emojiUrl", getStringProperty("emojiUrl")
     * yields the asset value, or null when the asset lacks that key. That value is handed to
     * Utility.getKeyValue as the default, and this method returns whatever getKeyValue returns.
     */
    private String resolveValue(String key) {
        return Utility.getInstance().getKeyValue(key, getStringProperty(key));
    }

    /**
     * This will return the property with given name
     * @param key name of the property
     * @return value of the property as String.
     * Will return null if the key is not found.
     */
    public String getStringProperty(String key) {
        // The cast holds for entries read by Properties.load, which stores every key and value as
        // a String.
        if (properties != null && properties.containsKey(key)) {
            return (String) properties.get(key);
        }
        return null;
    }

    public String getAWSAccessKey() {
        return awsAccessKey;
    }

    /**
     * Every setter in this class follows this pattern: save through saveKeyValuePair first, then
     * update the field. The store entry it writes uses the same key that resolveValue and
     * loadCredentialsFromStore read.
     */
    public void setAWSAccessKey(String awsAccessKey) {
        Utility.getInstance().saveKeyValuePair(AWS_ACCESS_KEY, awsAccessKey);
        this.awsAccessKey = awsAccessKey;
    }

    public String getAWSSecretKey() {
        return awsSecretKey;
    }

    /**
     * Writes the same store entry that loadCredentialsFromStore reads when local configurations
     * are not available.
     */
    public void setAWSSecretKey(String awsSecretKey) {
        Utility.getInstance().saveKeyValuePair(AWS_SECRET_KEY, awsSecretKey);
        this.awsSecretKey = awsSecretKey;
    }

    public String getV2ServerUrl() {
        return v2ServerUrl;
    }

    /**
     * Called by applyProperties during construction. It is also public, so a later call replaces
     * both the cached value and the stored one under V_2_SERVER_URL.
     */
    public void setV2ServerUrl(String v2ServerUrl) {
        Utility.getInstance().saveKeyValuePair(V_2_SERVER_URL, v2ServerUrl);
        this.v2ServerUrl = v2ServerUrl;
    }

    public String getMessagingServerUrl() {
        return messagingServerUrl;
    }
    public void setMessagingServerUrl(String messagingServerUrl) {
        Utility.getInstance().saveKeyValuePair(MESSAGING_SERVER_URL, messagingServerUrl);
        this.messagingServerUrl = messagingServerUrl;
    }

    public String getCmlmServerUrl() {
        return cmlmServerUrl;
    }
    /**
     * One-line getters that return what setNewCmlmServerUrl and setNewCmlmServerXApiKey last
     * cached.
     */
    public String getNewCmlmServerUrl() { return newCmlmServerUrl; }
    public String getNewCmlmServerXApiKey() { return newCmlmServerXApiKey; }

    public void setCmlmServerUrl(String cmlmServerUrl) {
        Utility.getInstance().saveKeyValuePair(CMLM_SERVER_URL, cmlmServerUrl);
        this.cmlmServerUrl = cmlmServerUrl;
    }

    public void setNewCmlmServerUrl(String newCmlmServerUrl){
        Utility.getInstance().saveKeyValuePair(NEW_CMLM_SERVER_URL, newCmlmServerUrl);
        this.newCmlmServerUrl = newCmlmServerUrl;
    }

    public void setNewCmlmServerXApiKey(String newCmlmXApiKey) {
        Utility.getInstance().saveKeyValuePair(NEW_CMLM_SERVER_X_API_KEY, newCmlmXApiKey);
        this.newCmlmServerXApiKey = newCmlmXApiKey;
    }

    /**
     * Filled by setReportServerUrl further down, which saves under REPORT_SERVER_URL.
     */
    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public String getS3BucketUrl() {
        return s3BucketUrl;
    }

    public void setS3BucketUrl(String s3BucketUrl) {
        Utility.getInstance().saveKeyValuePair(S_3_BUCKET_URL, s3BucketUrl);
        this.s3BucketUrl = s3BucketUrl;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public void setAnalyticsKey(String analyticsKey) {
        Utility.getInstance().saveKeyValuePair(ANALYTICS_KEY, analyticsKey);
        this.analyticsKey = analyticsKey;
    }

    public String getBugsenseKey() {
        return bugsenseKey;
    }

    public void setBugsenseKey(String bugsenseKey) {
        Utility.getInstance().saveKeyValuePair(BUGSENSE_KEY, bugsenseKey);
        this.bugsenseKey = bugsenseKey;
    }

    public void setApplicationArn(String applicationArn) {
        Utility.getInstance().saveKeyValuePair(APPLICATION_ARN, applicationArn);
        this.applicationArn = applicationArn;
    }

    public String getApplicationArn() {
        return applicationArn;
    }

    public String getEula() {
        return eula;
    }

    public void setEula(String eula) {
        Utility.getInstance().saveKeyValuePair(EULA, eula);
        this.eula = eula;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        Utility.getInstance().saveKeyValuePair(PRIVACY_POLICY, privacyPolicy);
        this.privacyPolicy = privacyPolicy;
    }

    public String getTermsAndCondition() {
        return termsAndCondition;
    }

    public void setTermsAndCondition(String termsAndCondition) {
        Utility.getInstance().saveKeyValuePair(TERMS_AND_CONDITION, termsAndCondition);
        this.termsAndCondition = termsAndCondition;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    /**
     * Filled by setForgetPasswordUrl, whose name is spelled differently; both use the
     * FORGOT_PW_URL key.
     */
    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }
    
    //FCM related getters
    public String getFcmApiKey() {
        return fcmApiKey;
    }
    
    public String getFcmAppId() {
        return fcmAppId;
    }
    
    public String getFcmProjectId() {
        return fcmProjectId;
    }
    
    public String getFcmAppName() {
        return fcmAppName;
    }
    
    /**
     * Returns the value stored under ENVIRONMENT and cached by setEnvironmentKey.
     */
    public String getEnvironment() {
        return environment;
    }

    public String getMediaBucketUrl() {
        return mediaBucketUrl;
    }

    public void setMediaBucketUrl(String mediaBucketUrl) {
        Utility.getInstance().saveKeyValuePair(MEDIA_BUCKET_URL, mediaBucketUrl);
        this.mediaBucketUrl = mediaBucketUrl;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        Utility.getInstance().saveKeyValuePair(GCM_SENDER_ID, gcmSenderId);
        this.gcmSenderId = gcmSenderId;
    }

    public String getEmojiUrl() {
        return emojiUrl;
    }

    public String getCloudConfigUrl() {
        return cloudConfigUrl;
    }

    public void setCloudConfigUrl(String cloudConfigUrl) {
        Utility.getInstance().saveKeyValuePair(CLOUD_CONFIG_URL, cloudConfigUrl);
        this.cloudConfigUrl = cloudConfigUrl;
    }

    public void setEmojiUrl(String emojiUrl) {
        Utility.getInstance().saveKeyValuePair(EMOJI_URL, emojiUrl);
        this.emojiUrl = emojiUrl;
    }

    public String getFbDatabaseUrl() {
        return fbDatabaseUrl;
    }

    public void setFbDatabaseUrl(String fbDatabaseUrl) {
        Utility.getInstance().saveKeyValuePair(FB_DATABASE_URL, fbDatabaseUrl);
        this.fbDatabaseUrl = fbDatabaseUrl;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public void setFbAppId(String fbAppId) {
        Utility.getInstance().saveKeyValuePair(FB_APP_ID, fbAppId);
        this.fbAppId = fbAppId;
    }

    public String getFbApiKey() {
        return fbApiKey;
    }

    public void setFbApiKey(String fbApiKey) {
        Utility.getInstance().saveKeyValuePair(FB_API_KEY, fbApiKey);
        this.fbApiKey = fbApiKey;
    }

    public String getFbAppName() {
        return fbAppName;
    }

    public void setFbAppName(String fbAppName) {
        Utility.getInstance().saveKeyValuePair(FB_APP_NAME, fbAppName);
        this.fbAppName = fbAppName;
    }

    public String getQuickBucketUrl() {
        return quickBucketUrl;
    }

    public void setQuickBucketUrl(String quickBucketUrl) {
        Utility.getInstance().saveKeyValuePair(QUICK_BUCKET_URL, quickBucketUrl);
        this.quickBucketUrl = quickBucketUrl;
    }

    /**
     * Backs the X_API_KEY entry, which is named "x-api-key" in both the asset and the store.
     */
    public String getxApiKey() {
        return xApiKey;
    }

    public void setxApiKey(String xApiKey) {
        Utility.getInstance().saveKeyValuePair(X_API_KEY, xApiKey);
        this.xApiKey = xApiKey;
    }

    /**
     * Named "Forget", but it writes the forgotPasswordUrl field that getForgotPasswordUrl reads.
     */
    public void setForgetPasswordUrl(String forgotPasswordUrl) {
        Utility.getInstance().saveKeyValuePair(FORGOT_PW_URL, forgotPasswordUrl);
        this.forgotPasswordUrl = forgotPasswordUrl;
    }

    //FCM related setters region
    public void setFCMApiKey(String fcmApiKey){
        // Same save-then-cache pattern as the other setters; applyProperties feeds it through
        // resolveValue.
        Utility.getInstance().saveKeyValuePair(FCM_API_KEY, fcmApiKey);
        this.fcmApiKey = fcmApiKey;
    }

    public void setFCMAppName(String fcmAppName){
        Utility.getInstance().saveKeyValuePair(FCM_APP_NAME, fcmAppName);
        this.fcmAppName = fcmAppName;
    }

    public void setFCMAppId(String fcmAppId) {
        Utility.getInstance().saveKeyValuePair(FCM_APP_ID, fcmAppId);
        this.fcmAppId = fcmAppId;
    }

    public void setFCMProjectId(String fcmProjectId) {
        Utility.getInstance().saveKeyValuePair(FCM_PROJECT_ID, fcmProjectId);
        this.fcmProjectId = fcmProjectId;
    }

    public void setLiveStreamFbAppName(String liveStreamFbAppName) {
        Utility.getInstance().saveKeyValuePair(LS_FB_APP_NAME, liveStreamFbAppName);
        this.liveStreamFbAppName = liveStreamFbAppName;
    }

    public void setLiveStreamFbApiKey(String liveStreamFbApiKey) {
        Utility.getInstance().saveKeyValuePair(LS_FB_API_KEY, liveStreamFbApiKey);
        this.liveStreamFbApiKey = liveStreamFbApiKey;
    }

    public void setLiveStreamFbAppId(String liveStreamFbAppId) {
        Utility.getInstance().saveKeyValuePair(LS_FB_APP_ID, liveStreamFbAppId);
        this.liveStreamFbAppId = liveStreamFbAppId;
    }

    public void setLiveStreamFbDatabaseUrl(String liveStreamFbDatabaseUrl) {
        Utility.getInstance().saveKeyValuePair(LS_FB_DATABASE_URL, liveStreamFbDatabaseUrl);
        this.liveStreamFbDatabaseUrl = liveStreamFbDatabaseUrl;
    }

    public void setGoCoderSdkLicense(String goCoderSdkLicense) {
        Utility.getInstance().saveKeyValuePair(GO_CODER_SDK_LICENSE, goCoderSdkLicense);
        this.goCoderSdkLicense = goCoderSdkLicense;
    }

    public void setLiveStreamLambdaBaseUrl(String liveStreamLambdaBaseUrl) {
        Utility.getInstance().saveKeyValuePair(LIVE_STREAM_LAMBDA_BASE_URL, liveStreamLambdaBaseUrl);
        this.liveStreamLambdaBaseUrl = liveStreamLambdaBaseUrl;
    }

    public void setLiveStreamLambdaXApiKey(String liveStreamLambdaXApiKey) {
        Utility.getInstance().saveKeyValuePair(LIVE_STREAM_LAMBDA_X_API_KEY, liveStreamLambdaXApiKey);
        this.liveStreamLambdaXApiKey = liveStreamLambdaXApiKey;
    }

    /**
     * The setter name is singular, but the field and getter are plural (savedLiveStreamsBucket,
     * getSavedLiveStreamsBucket); all three use SAVED_LIVE_STREAM_BUCKET.
     */
    public void setSavedLiveStreamBucket(String savedLiveStreamBucket) {
        Utility.getInstance().saveKeyValuePair(SAVED_LIVE_STREAM_BUCKET, savedLiveStreamBucket);
        this.savedLiveStreamsBucket = savedLiveStreamBucket;
    }

    public void setFbCloudFunctionUrl(String fbCloudFunctionUrl) {
        Utility.getInstance().saveKeyValuePair(FB_CLOUD_FUNCTION_URL, fbCloudFunctionUrl);
        this.fbCloudFunctionUrl = fbCloudFunctionUrl;
    }

    /**
     * Despite the name, it stores the environment value itself under ENVIRONMENT and fills the
     * field that getEnvironment returns.
     */
    public void setEnvironmentKey(String environmentKey) {
        Utility.getInstance().saveKeyValuePair(ENVIRONMENT, environmentKey);
        this.environment = environmentKey;
    }
    
    public void setMarketUrl(String marketUrl) {
        Utility.getInstance().saveKeyValuePair(MARKET_URL, marketUrl);
        this.marketUrl = marketUrl;
    }

    public void setReportServerUrl(String reportServerUrl){
        Utility.getInstance().saveKeyValuePair(REPORT_SERVER_URL, reportServerUrl);
        this.reportServerUrl = reportServerUrl;
    }
    
    public void setSignUpUrl(String signUpUrl) {
        // Saved under the upper-case SIGNUP_URL key; getSignupURL returns the cached value.
        Utility.getInstance().saveKeyValuePair(SIGNUP_URL, signUpUrl);
        this.signUpUrl = signUpUrl;
    }

    
    public void setLiveStreamFbProjectId(String liveStreamFbProjectId) {
        Utility.getInstance().saveKeyValuePair(LS_FB_PROJECT_ID, liveStreamFbProjectId);
        this.liveStreamFbProjectId = liveStreamFbProjectId;
    }

    public void setLiveStreamThumbnailBucket(String liveStreamThumbnailBucket) {
        Utility.getInstance().saveKeyValuePair(LIVE_STREAM_THUMBNAIL_BUCKET, liveStreamThumbnailBucket);
        this.liveStreamThumbnailBucket = liveStreamThumbnailBucket;
    }

    public void setCalvofenSecretKey(String calvofenSecretKey) {
        // applyProperties passes the raw asset value here, as for the other asset-only keys, so it
        // may be null.
        Utility.getInstance().saveKeyValuePair(CALVOFEN_SECRET_KEY, calvofenSecretKey);
        this.calvofenSecretKey = calvofenSecretKey;
    }

    public void setCalvofenApiKey(String calvofenApiKey) {
        Utility.getInstance().saveKeyValuePair(CALVOFEN_API_KEY, calvofenApiKey);
        this.calvofenApiKey = calvofenApiKey;
    }

    public void setAwsAccountId(String awsAccountId) {
        Utility.getInstance().saveKeyValuePair(AWS_ACCOUNT_ID, awsAccountId);
        this.awsAccountId = awsAccountId;
    }

    public void setSnsTopicNamePrefix(String snsTopicNamePrefix) {
        // Also asset-only: applyProperties calls this with getStringProperty's result.
        Utility.getInstance().saveKeyValuePair(SNS_TOPIC_NAME_PREFIX, snsTopicNamePrefix);
        this.snsTopicNamePrefix = snsTopicNamePrefix;
    }

    /**
     * this method returns the market specific property for given key
     *
     * @param key - property
     * @param market - market id.
     * if marketId is null or empty string returns the default value
     * @return respective market property or the default property
     */
    public String getMarketSpecificValue(String key, String market){
        // Starts as the empty string, so a missing asset returns "" and Utility's store is not
        // consulted at all. Once the asset is loaded, the result is whatever resolveValue returns
        // for the final key.
        String propertyValue = "";
        if (properties != null){
            if(market != null && !market.isEmpty()){
                // Example: key "marketUrl" with market "us" becomes "marketUrl-us"; with a null or
                // empty market the plain key is used. When the suffixed key is missing, there is
                // no retry with the plain key.
                key += "-"+market;
            }
            propertyValue = resolveValue(key);
        }
        return propertyValue;
    }

    /**
     * Returns the value cached by setSignUpUrl; the getter name capitalizes "URL" differently from
     * the setter.
     */
    public String getSignupURL() {
        return signUpUrl;
    }

    public String getLiveStreamFbAppName() {
        return liveStreamFbAppName;
    }

    public String getLiveStreamFbApiKey() {
        return liveStreamFbApiKey;
    }

    public String getLiveStreamFbAppId() {
        return liveStreamFbAppId;
    }

    public String getLiveStreamFbDatabaseUrl() {
        return liveStreamFbDatabaseUrl;
    }

    public String getLiveStreamFbProjectId() {
        return liveStreamFbProjectId;
    }

    public String getGoCoderSdkLicense() {
        return goCoderSdkLicense;
    }
    
    public String getCalvofenSecretKey() {
        return calvofenSecretKey;
    }

    public String getCalvofenApiKey() {
        return calvofenApiKey;
    }

    /**
     * Set in applyProperties from the asset only, so it is null when the asset lacks the key.
     */
    public String getLiveStreamLambdaBaseUrl() {
        return liveStreamLambdaBaseUrl;
    }

    /**
     * Asset-only value cached by setLiveStreamThumbnailBucket; null when the asset lacks the key.
     */
    public String getLiveStreamThumbnailBucket() {
        return liveStreamThumbnailBucket;
    }

    /**
     * Returns the value cached by setAwsAccountId, which applyProperties fills from the asset
     * alone.
     */
    public String getAwsAccountId() {
        return awsAccountId;
    }

    /**
     * Asset-only value cached by setSnsTopicNamePrefix.
     */
    public String getSnsTopicNamePrefix() {
        return snsTopicNamePrefix;
    }

    /**
     * Asset-only value cached by setLiveStreamLambdaXApiKey.
     */
    public String getLiveStreamLambdaXApiKey() {
        return liveStreamLambdaXApiKey;
    }

    /**
     * Filled by setSavedLiveStreamBucket, whose name is singular.
     */
    public String getSavedLiveStreamsBucket() {
        return savedLiveStreamsBucket;
    }

    /**
     * Asset-only value cached by setFbCloudFunctionUrl during applyProperties.
     */
    public String getFbCloudFunctionUrl() {
        return fbCloudFunctionUrl;
    }
}
