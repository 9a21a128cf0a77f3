/*
 * Sets up the app's modules at process start and hands lazily built network and storage helpers to
 * the rest of the app. onCreate works in a set order: it stores the instance in a static field,
 * starts crash reporting, reads the version name, clears the badge for logged-out users and builds
 * the cloud mobile client. It then starts emoji and cloud-config sync, and runs chat and
 * live-stream setup only when their feature flags are on. Static fields hold the context, client
 * and version so that static helpers can use them once onCreate has run. Retrofit and AmazonUtils
 * instances are created on first request and kept, and only the Retrofit ones are dropped by
 * resetInMemoryObjects. checkForUpdates and shouldRefreshEmojis read stored preferences to decide
 * whether to show an update flow or resync emoji icons.
 */
package com.ixrino.cloudmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.KeyEvent;

import cloud.fenvomex.client.CloudMobileClient;
import cloud.fenvomex.client.CloudMobileClientApp;

import com.ixrino.cloudmessage.activity.VersionUpdate;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.operations.RetrofitClient;
import com.ixrino.cloudmessage.services.SyncCloudConfig;
import com.ixrino.cloudmessage.utils.AmazonUtils;
import com.ixrino.cloudmessage.utils.BadgeUtility;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.MarketUtils;
import com.ixrino.cloudmessage.utils.UserDataConstants;
import com.ixrino.cloudmessage.utils.Utility;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridalio.config.LiveStreamFBConfigs;
import com.bridalio.database.LSDatabaseHelper;
import com.bridalio.utilities.LSDateUtility;
import com.bridalio.utilities.LSNotificationUtility;
import com.renleTro.cloudMobileClient.MobileClientWrapper;
import com.mobile.emojis.config.Keys;
import com.mobile.emojis.model.Data;
import com.mobile.emojis.model.Emoji;
import com.mobile.emojis.pref.ClientPreference;
import com.mobile.emojis.service.SyncEmojis;
import com.tallenia.config.Config;
import com.tallenia.utils.QuickChatConfigurations;
import com.splunk.mint.Mint;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Application class used for initialize the required modules in the application when it starts.
 */
public class MessageApplication extends CloudMobileClientApp {
    /**
     * Uses the market URL with false as its second argument; built on the first
     * getRetrofitBasicClient call.
     */
    private RetrofitClient basicRetrofitClient;
    /**
     * Uses the messaging server URL with false as its second argument.
     */
    private RetrofitClient messagingRetrofitClient;
    /**
     * Uses the CMLM server URL; its flag is the ENABLE_OAUTH value read when the client is built.
     */
    private RetrofitClient authCmlmRetrofitClient;
    /**
     * Uses the messaging server URL with the ENABLE_OAUTH value read when the client is built.
     */
    private RetrofitClient authMessagingRetrofitClient;
    /**
     * Set to this instance in onCreate; static so that static methods such as initBugsense and
     * initCloudMobileClientApi can reach it.
     */
    private static Context applicationContext;
    /**
     * Drafts and outbox each keep their own AmazonUtils, so the two media flows never share one
     * instance.
     */
    private AmazonUtils draftsAmazonUtils;
    private AmazonUtils outboxAmazonUtils;
    /**
     * Holds the result of the most recent initCloudMobileClientApi call.
     */
    private static CloudMobileClient cloudMobileClient;
    /**
     * versionName from the package manager; stays null if the lookup in onCreate throws.
     */
    private static String appVersion;

    /*
    * Public static method for get Applicaiton Context.
    * */
    public static Context getMessageApplicationContext() {
        // Before onCreate has set the field, a new MessageApplication is created and cached here;
        // after onCreate, the running instance is returned.
        if (applicationContext == null)
            applicationContext = new MessageApplication();

        return applicationContext;
    }

    /*
    * Get the current version of the app.
    */
    public static String getAppVersion() {
        // Returns null if called before onCreate has read the package info.
        return appVersion;
    }

    /*
    * Get current environment of the app.
    * */
    public static String getEnvironment() {
        String environment;
        // The comparison ignores case. A non-production environment such as "staging" gives " -
        // staging". Production with IS_IN_BETA gives " - Beta", and plain production gives a
        // single space.
        if (!BuildConfigrations.getInstance().getEnvironment().equalsIgnoreCase(UserDataConstants.PRODUCTION_ENVIRONMENT)) {
            environment = " - " + BuildConfigrations.getInstance().getEnvironment();
        } else if (FunctionalityReader.getInstance().getConstantBooleanValue("IS_IN_BETA")) {
            environment = " - Beta";
        } else {
            environment = " ";
        }
        return environment;
    }

    /*
    * Override the onCreate method for initalizing required mdoules.
    * */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initBugsense and initCloudMobileClientApi, which read the context from
        // this static field.
        applicationContext = this;
        initBugsense();
        DebugHelper.setCustomKeysForCrashlytics();
        applyStrictMode();
        LSDateUtility.INSTANCE.initRxTrueTime(this);
        // A failed package lookup is only reported, so startup goes on with appVersion left null.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            DebugHelper.trackException(e);
        }
        // Uses the stored login state; it runs before the mobile client is built with the same
        // state.
        resetBadgeIfLoggedOut();
        initCloudMobileClientApi();
        // false syncs emojis only when no emoji map is stored yet. By contrast,
        // initCloudConfig(true) starts a config sync on every launch while DYNAMIC_CLOUD_CONFIG is
        // on.
        initEmojis(false);
        initCloudConfig(true);
        // Chat setup, including the scheduled job, is skipped entirely when ENABLE_QUICKCHAT is
        // off.
        if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICKCHAT")) {
            initQuickChat();
        }
        if (FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_LIVE_STREAM")) {
            // Live-stream config values are set first, then its database and the notification
            // channel for thumbnail upload are initialised.
            initLiveStreamConfigs();
            LSDatabaseHelper.INSTANCE.initializeDatabase(this);
            LSNotificationUtility.INSTANCE.initializeNotificationChannelForThumbnailUpload(this);
        }
        AmazonUtils.getCacheThresholdTime();
    }

    /*
    * Logs the event into Firebase when the app gets opened.
    * */
    public void trackAppLaunchedEvent() {
        FirebaseTracker.getInstance().logApplicationLaunchedEvent("Application", "Open", "applicationLaunched");
    }

    /*
    * Override the method for initalizing the application context.
    * */
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
    }

    /*
    * Inits the quickchat with the respective parameters according to the Market.
    * */
    public void initQuickChat() {
        // With MULTIPLE_MARKET_SUPPORT on, the Firebase and bucket values are picked by the
        // current market code; otherwise they come from the single build configuration.
        if (FunctionalityReader.getInstance().getConstantBooleanValue("MULTIPLE_MARKET_SUPPORT")) {
            String marketCode = MarketUtils.getInstance().getMarketCode();
            initQuickChatWithMarket(marketCode);
        } else {
            initQuickChatWithoutMarket();
        }
        if (Utility.getInstance().isUserLoggedIn()) {
            // Config gets the member id and user name only for a logged-in user, while scheduleJob
            // runs either way.
            Config.init(this, Utility.getInstance().getMemberId(), Utility.getInstance().getUserName());
        }
        Utility.scheduleJob(this);
    }

    /*
    * Inits the quickchat without market.
    * */
    public void initQuickChatWithoutMarket() {
        // Every value comes from BuildConfigrations, MarketUtils or FunctionalityReader, and
        // initialize() runs last, after all setters. The member page size and group member limits
        // pass 150 alongside the key.
        new QuickChatConfigurations(this)
                .setCmlmServerUrl(BuildConfigrations.getInstance().getCmlmServerUrl())
                .setMessagingServerUrl(BuildConfigrations.getInstance().getMessagingServerUrl())
                .setV2ServerUrl(BuildConfigrations.getInstance().getV2ServerUrl())
                .setFirebaseAppName(BuildConfigrations.getInstance().getFbAppName())
                .setFirebaseAppId(BuildConfigrations.getInstance().getFbAppId())
                .setFirebaseApiKey(BuildConfigrations.getInstance().getFbApiKey())
                .setFirebaseDatabaseUrl(BuildConfigrations.getInstance().getFbDatabaseUrl())
                .setQuickBucketUrl(BuildConfigrations.getInstance().getQuickBucketUrl())
                .setXApiKey(BuildConfigrations.getInstance().getxApiKey())
                .setAWSAccessKey(BuildConfigrations.getInstance().getAWSAccessKey())
                .setAWSSecretKey(BuildConfigrations.getInstance().getAWSSecretKey())
                .setAnalyticsKey(BuildConfigrations.getInstance().getAnalyticsKey())
                .setTenantLabel(MarketUtils.getInstance().getMarketLabelForAnalytics("-"))
                .setBugsenseKey(BuildConfigrations.getInstance().getBugsenseKey())
                .setLoginViaV2(FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_V2"))
                .setS3Bucket(BuildConfigrations.getInstance().getS3BucketUrl())
                .setCustomEmojiEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_CUSTOM_EMOJI"))
                .setMultiLingualEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("MULTILINGUAL_ENABLED"))
                .setQCVideoCompressionEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_VIDEO_COMPRESSION"))
                .setQCDefaultVideoResolution(FunctionalityReader.getInstance().getConstantIntValueFromLocal("DEFAULT_VIDEO_COMPRESSION"))
                .setMemberPageSizeLimit(FunctionalityReader.getInstance().getConstantIntValue("MEMBERS_PAGE_SIZE_LIMIT",150))
                .setGroupMembersMaxLimit(FunctionalityReader.getInstance().getConstantIntValue("GROUP_MEMBERS_MAX_LIMIT",150))
                .setImageLongEdge(FunctionalityReader.getInstance().getConstantIntValueFromLocal("IMAGE_LONG_EDGE"))
                .initialize();
    }

    /*
    * Inits the quickchat with market.
    * */
    public void initQuickChatWithMarket(String marketCode) {
        // Builds the same chain as initQuickChatWithoutMarket, except that the Firebase app name,
        // id, API key and database URL and the quick bucket URL are looked up per market through
        // getMarketSpecificValue.
        new QuickChatConfigurations(this)
                .setCmlmServerUrl(BuildConfigrations.getInstance().getCmlmServerUrl())
                .setMessagingServerUrl(BuildConfigrations.getInstance().getMessagingServerUrl())
                .setV2ServerUrl(BuildConfigrations.getInstance().getV2ServerUrl())
                .setFirebaseAppName(BuildConfigrations.getInstance().getMarketSpecificValue("fbAppName", marketCode))
                .setFirebaseAppId(BuildConfigrations.getInstance().getMarketSpecificValue("fbAppId", marketCode))
                .setFirebaseApiKey(BuildConfigrations.getInstance().getMarketSpecificValue("fbApiKey", marketCode))
                .setFirebaseDatabaseUrl(BuildConfigrations.getInstance().getMarketSpecificValue("fbDatabaseUrl", marketCode))
                .setQuickBucketUrl(BuildConfigrations.getInstance().getMarketSpecificValue("quickBucketUrl", marketCode))
                .setXApiKey(BuildConfigrations.getInstance().getxApiKey())
                .setAWSAccessKey(BuildConfigrations.getInstance().getAWSAccessKey())
                .setAWSSecretKey(BuildConfigrations.getInstance().getAWSSecretKey())
                .setAnalyticsKey(BuildConfigrations.getInstance().getAnalyticsKey())
                .setTenantLabel(MarketUtils.getInstance().getMarketLabelForAnalytics("-"))
                .setBugsenseKey(BuildConfigrations.getInstance().getBugsenseKey())
                .setLoginViaV2(FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_V2"))
                .setS3Bucket(BuildConfigrations.getInstance().getS3BucketUrl())
                .setCustomEmojiEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_CUSTOM_EMOJI"))
                .setMultiLingualEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("MULTILINGUAL_ENABLED"))
                .setMemberPageSizeLimit(FunctionalityReader.getInstance().getConstantIntValue("MEMBERS_PAGE_SIZE_LIMIT"))
                .setGroupMembersMaxLimit(FunctionalityReader.getInstance().getConstantIntValue("GROUP_MEMBERS_MAX_LIMIT"))
                .setQCVideoCompressionEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_VIDEO_COMPRESSION"))
                .setQCDefaultVideoResolution(FunctionalityReader.getInstance().getConstantIntValueFromLocal("DEFAULT_VIDEO_COMPRESSION"))
                .setBugsenseKey(BuildConfigrations.getInstance().getBugsenseKey())
                .setMemberPageSizeLimit(FunctionalityReader.getInstance().getConstantIntValue("MEMBERS_PAGE_SIZE_LIMIT",150))
                .setGroupMembersMaxLimit(FunctionalityReader.getInstance().getConstantIntValue("GROUP_MEMBERS_MAX_LIMIT",150))
                .setImageLongEdge(FunctionalityReader.getInstance().getConstantIntValueFromLocal("IMAGE_LONG_EDGE"))
                .initialize();
    }

    /*
    * Apply the Strict Mode
    * */
    private void applyStrictMode() {

        // A builder with nothing enabled gives a VM policy with no checks and no penalties, so any
        // VM policy set earlier is replaced by one that flags nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }

    /*
    * Inits the cloud config only on first time or when we need to do the update for availability of the new keys.
    * */
    public void initCloudConfig(boolean isMissingIconData) {
        // The stored DYNAMIC_CLOUD_CONFIG preference marks whether a config was loaded before. It
        // is read before the feature flag of the same name is checked.
        boolean isCloudConfigLoaded = AppPreference.getInstance().getBoolean(getMessageApplicationContext(), "DYNAMIC_CLOUD_CONFIG");

        // With the feature flag off, nothing is synced, whatever the preference or the argument
        // says.
        if (!FunctionalityReader.getInstance().getConstantBooleanValue("DYNAMIC_CLOUD_CONFIG")) {
            return;
        }
        // A sync starts when no config has been loaded yet or when the caller forces it with true.
        if (!isCloudConfigLoaded || isMissingIconData) {
            Intent cloudConfigIntent = new Intent(this, SyncCloudConfig.class);
            // From API 26 (Android O), background apps are limited in starting plain services, so
            // the sync is started as a foreground service there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(cloudConfigIntent);
            } else {
                applicationContext.startService(cloudConfigIntent);
            }
        }
    }

    /*
    * Emoji sync services.
    * */
    public void initEmojis(boolean isMissingIconData) {
        // Emoji sync is skipped entirely unless ENABLE_CUSTOM_EMOJI is on.
        if (!FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_CUSTOM_EMOJI")) {
            return;
        }
        // A sync is wanted when forced or when no emoji map has been stored yet.
        if (isMissingIconData || ClientPreference.getInstance().getString(this, Keys.EMOJI_MAP.getKey()) == null) {
            Intent emojiIntent = new Intent(this, SyncEmojis.class);
            String emojiurl = BuildConfigrations.getInstance().getEmojiUrl();
            // A null or empty emoji URL starts no service, even when a sync was wanted. Otherwise
            // SyncEmojis gets the URL as the "url" extra.
            if (emojiurl != null && emojiurl.length() > 0) {
                emojiIntent.putExtra("url", emojiurl);
                startService(emojiIntent);
            }

        }
    }

    /*
    * Reset Badge Count If shown when user logged out of the app.
    * */
    private void resetBadgeIfLoggedOut() {
        // Only logged-out users get the badge cleared, so a logged-in user's count is kept across
        // launches.
        if (!Utility.getInstance().isUserLoggedIn()) {
            BadgeUtility.getInstance().resetBadgeCount(this);
        }
    }

    /*
    * Inits the Bugsense into the application.
    * */
    public static void initBugsense() {
        // A null or empty key returns early, so Mint is started only with a non-empty key.
        if (BuildConfigrations.getInstance().getBugsenseKey() == null || BuildConfigrations.getInstance().getBugsenseKey().length() <= 0) {
            return;
        }
        // onCreate sets applicationContext to this before calling here, so on that path the cast
        // to Application holds.
        Mint.initAndStartSession((Application) applicationContext, BuildConfigrations.getInstance().getBugsenseKey());
    }

    public static void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // Asks Google Play services to install or update the security provider, and runs
            // synchronously on the calling thread. Both failure types are only reported through
            // DebugHelper, so the caller goes on with the existing provider.
            ProviderInstaller.installIfNeeded(callingActivity);
        } catch (GooglePlayServicesRepairableException e) {
            DebugHelper.trackException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            DebugHelper.trackException(e);
        }
    }

    /*
    * Inits the cloud mobileclient API.
    * */
    public static void initCloudMobileClientApi() {
        // MobileClientWrapper.getInstance runs before the static init call. The client is then
        // built from the login state and the application ARN, AWS, GCM and FCM values of the build
        // configuration.
        MobileClientWrapper.getInstance();
        cloudMobileClient = MobileClientWrapper.initCloudMobileClientApi(getMessageApplicationContext(),
                Utility.getInstance().isUserLoggedIn(),
                BuildConfigrations.getInstance().getApplicationArn(),
                BuildConfigrations.getInstance().getAWSAccessKey(),
                BuildConfigrations.getInstance().getAWSSecretKey(),
                BuildConfigrations.getInstance().getGcmSenderId(),
                BuildConfigrations.getInstance().getFcmAppId(),
                BuildConfigrations.getInstance().getFcmProjectId(),
                BuildConfigrations.getInstance().getFcmAppName(),
                BuildConfigrations.getInstance().getFcmApiKey());
    }

    /*
    * Check for updates and check the type of the updates.
    * If type is 1 the updates are force and 2 is optional.
    * */
    public boolean checkForUpdates(Context context, boolean isCheckedFromMenu) {
        // Missing preferences fall back to -1 for the type, so no branch runs and false is
        // returned; to "" for the URL; and to 0 for the interval.
        int updateType = AppPreference.getInstance().getInt(this, "AppUpdateType", -1);
        String updateUrl = AppPreference.getInstance().getString(this, "AppUpdateUrl", "");
        long updateCancelInterval = AppPreference.getInstance().getLong(this, "updateCancelInterval", 0);
        if (updateType == 1) {
            //The update is compulsory
            trackUpdateEvent();
            Intent intent = new Intent(this, VersionUpdate.class);
            // Starting an activity from the Application, which is not an Activity, needs
            // FLAG_ACTIVITY_NEW_TASK. This type-1 path is the only one that returns true.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } else if (updateType == 2 && (isCheckedFromMenu || updateCancelInterval <= 1 * 24 * 60 * 60 * 1000)) {

            //The update is optional
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            // Type 2 shows the optional dialog when opened from the menu, or when the stored
            // interval is at most 86,400,000 (1 × 24 × 60 × 60 × 1000). For example, a stored 0
            // shows it, while 90,000,000 shows it only from the menu. The dialog is built from the
            // passed context, not from the Application.
            alertDialog.setMessage(context.getString(R.string.label_app_update_dialog_info));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(
                    context.getString(R.string.label_app_update_dialog_update),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tracks the update, dismisses the dialog and calls
                            // cancelAppUpdatesInterval, then opens the stored update URL with
                            // ACTION_VIEW as a new task.
                            trackUpdateEvent();
                            dialog.dismiss();
                            Utility.getInstance().cancelAppUpdatesInterval();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setData(Uri.parse(updateUrl));
                            startActivity(i);
                        }
                    });
            alertDialog.setNegativeButton(context.getString(R.string.label_app_update_dialog_ignore),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ignore also calls cancelAppUpdatesInterval, but opens nothing and
                            // tracks no event.
                            dialog.dismiss();
                            Utility.getInstance().cancelAppUpdatesInterval();
                        }
                    });
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Back also calls cancelAppUpdatesInterval. Returning false leaves the key
                    // unconsumed, so the cancelable dialog still closes as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Utility.getInstance().cancelAppUpdatesInterval();
                    }
                    return false;
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.setTitle(context.getString(R.string.label_app_update_dialog_title));
            alert.show();
        }
        // Type 2 and every other value return false, whether or not the dialog was shown.
        return false;
    }

    private void trackUpdateEvent() {
        FirebaseTracker.getInstance().logGenericEvent("Application", "Update", "update");
    }

    /*
    * Gets the Retrofit basic client.
    * */
    public RetrofitClient getRetrofitBasicClient() {
        // Built once, then the cached client is returned until resetInMemoryObjects clears it. A
        // URL change in the build configuration is picked up only on the next rebuild.
        if (basicRetrofitClient == null)
            basicRetrofitClient = new RetrofitClient(BuildConfigrations.getInstance().getMarketUrl(), false);
        return basicRetrofitClient;
    }

    /*
    * Gets the Retrofit messaging client.
    * */
    public RetrofitClient getRetrofitMessagingClient() {
        if (messagingRetrofitClient == null)
            messagingRetrofitClient = new RetrofitClient(BuildConfigrations.getInstance().getMessagingServerUrl(), false);
        return messagingRetrofitClient;
    }

    /*
    * Gets the Retrofit authenticated cmlm client.
    * */
    public RetrofitClient getRetrofitAuthenticatedCmlmClient() {
        if (authCmlmRetrofitClient == null)
            authCmlmRetrofitClient = new RetrofitClient(BuildConfigrations.getInstance().getCmlmServerUrl(), FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_OAUTH"));
        return authCmlmRetrofitClient;
    }

    /*
    * Gets the Retrofit authenticated messaging client.
    * */
    public RetrofitClient getRetrofitAuthenticatedMessagingClient() {
        if (authMessagingRetrofitClient == null)
            authMessagingRetrofitClient = new RetrofitClient(BuildConfigrations.getInstance().getMessagingServerUrl(), FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_OAUTH"));
        return authMessagingRetrofitClient;
    }

    /*
    * Gets the amazon instance to handle the mediaflows for Drafts module.
    * */
    public AmazonUtils getAmazonUtilsForDrafts() {
        // Created on first use and never cleared here, so every caller asking for drafts shares
        // this one instance.
        if (draftsAmazonUtils == null)
            draftsAmazonUtils = new AmazonUtils();
        return draftsAmazonUtils;
    }

    /*
    * Gets the amazon instance to handle the mediaflows for Outbox module.
    * */
    public AmazonUtils getAmazonUtilsForOutbox() {
        if (outboxAmazonUtils == null)
            outboxAmazonUtils = new AmazonUtils();
        return outboxAmazonUtils;
    }

    public void resetInMemoryObjects() {
        // Clears only the four Retrofit clients, so each getter rebuilds its client on the next
        // call. The two AmazonUtils instances are kept.
        basicRetrofitClient = null;
        authCmlmRetrofitClient = null;
        messagingRetrofitClient = null;
        authMessagingRetrofitClient = null;
    }

    /*
    * Checks if we are missing any files downloaded for Icons.
    * Returns true if not and syncs the data again.
    * */
    public boolean shouldRefreshEmojis() {
        // Returns false when no emoji map is stored, because no downloaded icons exist yet to
        // check.
        boolean isForceSync = false;
        // If Data has not been installed / initialized, returns false
        if (ClientPreference.getInstance().getString(this, Keys.EMOJI_MAP.getKey()) == null) {
            return isForceSync;
        }
        // Gson parses the stored JSON with a TypeToken so that the list elements become Data
        // objects; a plain List class would lose the element type.
        String json = ClientPreference.getInstance().getString(this, Keys.EMOJI_MAP.getKey());
        Gson gson = new Gson();
        Type dataType = new TypeToken<List<Data>>() {
        }.getType(); // specify the type here

        List<Data> dataList = gson.fromJson(json, dataType);
        // Stops at the first group with a missing icon, since one missing file is enough to force
        // a resync.
        for (Data data : dataList) {
            if (hasMissingIcons(data)) {
                isForceSync = true;
                break;
            }
        }
        return isForceSync;
    }

    private boolean hasMissingIcons(Data data) {
        // True as soon as any icon in the group has lost its cached file.
        for (Emoji icon : data.getIcons()) {
            if (isIconFileMissing(icon)) {
                return true;
            }
        }
        return false;
    }

    private boolean isIconFileMissing(Emoji icon) {
        String iconPath = icon.getLocalCahcedPath();
        // A null or empty path counts as not missing, so only an icon whose recorded cache path no
        // longer exists on disk triggers a resync. For example, "" gives false, an existing file
        // gives false, and a deleted file gives true.
        return iconPath != null && iconPath.length() > 0 && !new File(iconPath).exists();
    }

    private void initLiveStreamConfigs() {
        // Copies the live-stream Firebase values and the SDK licence from the build configuration
        // into the LiveStreamFBConfigs singleton through its chained setters.
        LiveStreamFBConfigs.INSTANCE.setLiveStreamFbAppName(BuildConfigrations.getInstance().getLiveStreamFbAppName())
                .setLiveStreamFbApiKey(BuildConfigrations.getInstance().getLiveStreamFbApiKey())
                .setLiveStreamFbAppId(BuildConfigrations.getInstance().getLiveStreamFbAppId())
                .setLiveStreamFbDatabaseUrl(BuildConfigrations.getInstance().getLiveStreamFbDatabaseUrl())
                .setLiveStreamFbProjectId(BuildConfigrations.getInstance().getLiveStreamFbProjectId())
                .setGoCoderSdkLicense(BuildConfigrations.getInstance().getGoCoderSdkLicense());
    }

}
