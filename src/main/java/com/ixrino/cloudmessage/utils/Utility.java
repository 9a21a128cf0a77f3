/*
 * Holds app-wide helpers behind a lazily created singleton. Most methods are typed getters and
 * setters over AppPreference keys for the session, folders, downloads, sync and update timing, and
 * static helpers cover environment prefixes, background services and live streaming. State is read
 * from and written to preferences through MessageApplication's context, so a value one method sets
 * is seen by every other caller; the only instance field holding data is the cached S3 client.
 * Server JSON comes in through saveUserSession, saveApiSettings, covertJSONToArrayList and
 * syncOperation, which write preferences, build SavedMessage models, or apply actions to DBAdapter
 * and notify MessageViewObservable. logoutUser and clearUserData remove preferences, database rows
 * and files together.
 */
package com.ixrino.cloudmessage.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import biz.source_code.base64Coder.Base64Coder;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.WebViewActivity;
import com.ixrino.cloudmessage.async.AsyncTaskSyncSentMessages;
import com.ixrino.cloudmessage.async.AsyncTaskSyncUpdatedMessages;
import com.ixrino.cloudmessage.async.FetchLOSTask;
import com.ixrino.cloudmessage.async.ValidateUserTask;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.base.HistoryPreference;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.dto.SignatureResponse;
import com.ixrino.cloudmessage.dto.UserStatusResponse;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.model.SavedMessages;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.operations.RetrofitCallback;
import com.ixrino.cloudmessage.operations.ServerConnectionListener;
import com.ixrino.cloudmessage.operations.ServerResponse;
import com.ixrino.cloudmessage.services.DraftService;
import com.ixrino.cloudmessage.services.InboxService;
import com.ixrino.cloudmessage.services.JobSchedulerService;
import com.ixrino.cloudmessage.services.OfflineOperations;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.services.VersionUpdateService;
import com.bridalio.misc.LSAppPreference;
import com.bridalio.misc.LiveStreamConfigurations;
import com.bridalio.utilities.LSFirebaseFunctionUtility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.utilities.FileExplorerUtils;
import com.tallenia.utils.AsyncExecutor;
import com.tallenia.utils.SignatureUtils;
import com.splunk.mint.Mint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All utility methods and common constants used throughout application are
 * defined here.
 */
public final class Utility {
    /**
     * Key string exposed for other classes; no method in this class reads it.
     */
    public static final String NAME = "name";
    /**
     * Prefix that appendEnvironment returns for any environment other than production or beta;
     * appendShortEnvironment swaps it for "-stg".
     */
    public static final String STAGING = "staging-";
    /**
     * The one shared instance, created on the first getInstance call and never reset.
     */
    private static Utility sharedInstance = null;
    /**
     * S3 client built lazily by getAWSInstance from the access and secret keys current at that
     * moment; it is not rebuilt when those keys change later.
     */
    private AmazonS3Client s3Client;

    /**
     * Private, so instances come only from getInstance.
     */
    private Utility() {
    }

    /**
     * Used to get instance of Utility class
     *
     * @return Utility Class instance
     */
    public synchronized static Utility getInstance() {
        // Because getInstance is synchronized on the class, the null check and the creation happen
        // together, and concurrent first calls still share one instance.
        if (sharedInstance == null) {
            sharedInstance = new Utility();
        }
        return sharedInstance;
    }

    public static boolean isLiveStreamAvailable() {
        // Flag stored under LIVESTREAM_ENABLED; false until something writes it.
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "LIVESTREAM_ENABLED", false);
    }

    public static int getSnsLambdaSyncInterval() {
        // Interval in hours, 24 by default, that initLiveStreamForMember uses to decide when to
        // repeat the push-topic subscription call.
        return AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "PUSH_LAMBDA_SYNC_INTERVAL", 24);
    }

    public static boolean isDrillableGroup(String groupName) {
        // The non-drillable list is stored under a key read from string resources. A group is
        // drillable unless its exact name is in that list, and when no list has been saved every
        // group counts as drillable.
        List<String> nonDrillableGroups = AppPreference.getInstance().getList(MessageApplication.getMessageApplicationContext(),
                MessageApplication.getMessageApplicationContext().getResources().getString(R.string.NON_DRILLABLE_GROUPS_LIST_KEY), null);
        if (nonDrillableGroups != null) {
            return !nonDrillableGroups.contains(groupName);
        } else {
            return true;
        }
    }

    /**
     * Get CurrentFolder for Folder ID
     *
     * @return FolderInfo object
     */
    public FolderInfo getCurrentFolder() {
        // Defaults apply when no folder was saved: id -1 and an empty name. A new FolderInfo is
        // built on every call, with 0 as its third argument, so edits to the returned object are
        // not persisted.
        int folderId = AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "FolderId", -1);
        String folderName = AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "FolderName", "");
        FolderInfo folderInfo = new FolderInfo(folderId, folderName, 0);
        return folderInfo;
    }

    /**
     * Saved user selected folder info to local storage
     *
     * @param folder
     */
    public void setCurrentFolder(FolderInfo folder) {
        // Null folders and ids of zero or below are ignored, so the saved folder only ever changes
        // to a positive id, with its name written right after it.
        if (folder != null && folder.getFolderId() > 0) {
            AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "FolderId", folder.getFolderId());
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "FolderName", folder.getFolderName());
        }
    }

    /**
     * Used return user profile picture URL
     *
     * @return String Profile image URL
     */
    public static String getProfileUrl() {
        // Builds s3Url/bucket/profile_photos/<memberId>_m.jpg?<millis>. The millisecond query
        // suffix makes every call return a different URL for the same photo.
        return new StringBuilder(BuildConfigrations.getInstance().getStringProperty("s3Url")).append("/").append(BuildConfigrations.getInstance().getS3BucketUrl())
                .append("/profile_photos/").append(Utility.getInstance().getMemberId())
                .append("_m.jpg?").append(System.currentTimeMillis()).toString();
    }

    /**
     * Used to get user memberId
     *
     * @return String Member Id
     */
    public String getMemberId() {
        // isUserLoggedIn tests the length of this value, so an unsaved member id means no user is
        // logged in.
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.MEMBER_ID, "");
    }

    public String getPrimaryMemberId() {
        // Primary member id saved at login by saveUserSession; isPrimaryUser compares it with
        // getMemberId.
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.PRIMARY_MEMBER_ID, "");
    }

    public String getPassword() {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "password", "");
    }

    public String getActionId() {
        // Id of the last applied sync action, kept as a string. syncOperation stores the id of the
        // final action it processed; before any sync the result is "0".
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "ActionId", "0");
    }

    public void setActionId(int id) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "ActionId", "" + id);
    }

    public void setLogin(boolean isLogin) {
        // Writes the ALLOW_LOGIN key, which is separate from the loginStatus key used by
        // setLoginStatus and getLoginStatus.
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), IntentLabels.ALLOW_LOGIN.getKey(), isLogin);
    }

    public void setLoginStatus(boolean bStatus) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), "loginStatus", bStatus);
    }

    public boolean getLoginStatus() {
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "loginStatus", false);
    }

    public void setv2Credentials(String creds) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "V2Credential", creds);
    }

    public String getV2Credentials() {
        // The credential is saved as given by setv2Credentials and Base64-encoded with Base64Coder
        // on every read, so callers always receive the encoded form and never the stored text.
        String credential = AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "V2Credential", "");
        credential = Base64Coder.encodeString(credential);
        return credential;
    }

    public boolean isDeviceSynced() {
        // False until setDeviceSynced stores true.
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "syncStatus", false);
    }

    public void setDeviceSynced(Boolean isSynced) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), "syncStatus", isSynced);
    }

    public String getUserName() {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "userName", "");
    }

    /**
     * Used to get session key for login user and saves it to preferences
     *
     * @param context
     * @return String array
     */
    public String[] getSessionKey(Context context) {
        // Stays empty when the user is revalidated below, so the first element of the returned
        // array is then empty.
        String userSession = "";
        String savedSession = AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "sessionKey", "");
        String name = AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "userName", "");
        // sessionExpiry holds epoch seconds. Both saveUserSession and the refresh below write it
        // as the current time plus 1080 seconds, that is 18 minutes.
        Long sessionTimeout = Long.parseLong(AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "sessionExpiry", ""));
        Long currentTime = System.currentTimeMillis() / 1000;

        // While the key is still valid, a one-element array with the saved key is returned and the
        // network is skipped. Callers must cope with a length of one here and a length of two
        // after a refresh.
        if (sessionTimeout > currentTime) {
            return new String[]{savedSession};
        }

        // The refresh is a synchronous NetworkOperations call with the primary member id, password
        // and userID from preferences. The response is read by position: 0 is the new key, 1 and 2
        // are joined into the display name, 3 is passed back to the caller, and 4 is parsed as an
        // integer flag.
        String[] response = new NetworkOperations(context).getSessionKey(AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.PRIMARY_MEMBER_ID, ""),
                AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "password", ""), AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "userID", ""));
        String newSession = response[0];
        String newName = response[1] + " " + response[2];
        Long defaultTimeout = 1080L;
        // The new key and an expiry 1080 seconds ahead are stored before the flag is checked, so
        // calls within that window return this key from the cache.
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "sessionKey", newSession);
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "sessionExpiry", Long.toString((System.currentTimeMillis() / 1000) + defaultTimeout));
        // A flag of 0 while online starts ValidateUserTask with the stored password and primary
        // member id instead of using the new key. Otherwise the stored display name is replaced
        // when it differs, and the new key is returned.
        if (Integer.parseInt(response[4]) == 0 && isNetworkAvailable(context)) {
            // Validate user using authentication url and save members data
            new ValidateUserTask(context, AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "password", ""), AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.PRIMARY_MEMBER_ID, "")).execute();
        } else {
            if (!"".equals(newName) && !newName.equals(name)) {
                AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "userName", newName);
            }
            userSession = newSession;
        }

        // The refresh path always returns two elements: the key (empty on the validation path) and
        // response[3].
        return new String[]{userSession, response[3]};
    }

    public boolean isUserLoggedIn() {
        return getMemberId().length() > 0;
    }

    public boolean getDownloadLock() {
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "downloadLock", false);
    }

    public void setDownloadLock(boolean isLock) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), "downloadLock", isLock);
    }

    public String getDownloadAttchId() {
        // "0" when no attachment id has been stored.
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "downloadAttchId", "0");
    }

    public void setDownloadAttachId(String id) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "downloadAttchId", id);
    }

    public int getReplyAllThreshold() {
        // 20 until setReplyAllThreshold stores another value.
        return AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "replyAllThreshold", 20);
    }

    public void setReplyAllThreshold(int replyAllThreshold) {
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "replyAllThreshold", replyAllThreshold);
    }

    public boolean getAttUseWifi() {
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "attachmentsWifi", false);
    }

    public void setAttUseWifi(boolean inUseWifi) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), "attachmentsWifi", inUseWifi);
    }

    public boolean isWaitForWifi() {
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "waitForWifi", false);
    }

    public void setWaitForWifi(boolean inWaitForWifi) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), "waitForWifi", inWaitForWifi);
    }

    public long getAttSizeLimit(boolean asBytes) {
        // The limit is stored in megabytes, 10 by default. asBytes multiplies it by 1024 * 1024 in
        // long arithmetic, so the default becomes 10,485,760 bytes.
        long limit = AppPreference.getInstance().getLong(MessageApplication.getMessageApplicationContext(), "attachmentsSizeLimit", 10);
        if (asBytes) {
            limit *= (1024 * 1024);
        }
        return limit;
    }

    public void saveDraftMessage(String msg) {
        // Only one draft text is kept, and each save overwrites the previous one.
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "draftMessage", msg);
    }

    public String getDraftMessage() {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "draftMessage", "");
    }

    /**
     * Saves API settings to the build configuration
     *
     * @param settings
     */
    public void saveApiSettings(JSONObject settings) {
        // Each setting is copied into BuildConfigrations only when its key is present, so absent
        // keys keep their current values. If a read throws JSONException, processing stops:
        // earlier keys stay applied and later ones are not. A null settings object does nothing.
        if (settings != null) {
            try {
                if (settings.has("TAC")) {
                    BuildConfigrations.getInstance().setTermsAndCondition(settings.getString("TAC"));
                }
                if (settings.has("PRIVACY_POLICY")) {
                    BuildConfigrations.getInstance().setPrivacyPolicy(settings.getString("PRIVACY_POLICY"));
                }
                if (settings.has("EULA")) {
                    BuildConfigrations.getInstance().setEula(settings.getString("EULA"));
                }
                if (settings.has("S3_BUCKET")) {
                    BuildConfigrations.getInstance().setS3BucketUrl(settings.getString("S3_BUCKET"));
                }
                if (settings.has("AWS_ACCESS_KEY")) {
                    BuildConfigrations.getInstance().setAWSAccessKey(settings.getString("AWS_ACCESS_KEY"));
                }
                if (settings.has("AWS_SECRET_KEY")) {
                    BuildConfigrations.getInstance().setAWSSecretKey(settings.getString("AWS_SECRET_KEY"));
                }
                if (settings.has("ANDROID_BUGSENSE_KEY")) {
                    BuildConfigrations.getInstance().setBugsenseKey(settings.getString("ANDROID_BUGSENSE_KEY"));
                }
                if (settings.has("ANALYTICS_KEY")) {
                    BuildConfigrations.getInstance().setAnalyticsKey(settings.getString("ANALYTICS_KEY"));
                }
                if (settings.has("MEDIA_S3_BUCKET")) {
                    BuildConfigrations.getInstance().setMediaBucketUrl(settings.getString("MEDIA_S3_BUCKET"));
                }
                if (settings.has("GCM_SENDER_ID")) {
                    BuildConfigrations.getInstance().setGcmSenderId(settings.getString("GCM_SENDER_ID"));
                }
                if (settings.has("APPLICATION_ARN_ANDROID")) {
                    BuildConfigrations.getInstance().setApplicationArn(settings.getString("APPLICATION_ARN_ANDROID"));
                }
                // When the environment is beta (compared case-insensitively), the cloud config URL
                // comes from the _BETA key; every other environment uses the plain key. The key
                // that does not apply is ignored.
                if ("beta".equalsIgnoreCase(BuildConfigrations.getInstance().getEnvironment())) {
                    if (settings.has("FEATURES_CONFIGURATION_BASE_URL_BETA")) {
                        BuildConfigrations.getInstance().setCloudConfigUrl(settings.getString("FEATURES_CONFIGURATION_BASE_URL_BETA"));
                    }
                } else {
                    if (settings.has("FEATURES_CONFIGURATION_BASE_URL")) {
                        BuildConfigrations.getInstance().setCloudConfigUrl(settings.getString("FEATURES_CONFIGURATION_BASE_URL"));
                    }
                }
                if (settings.has("EMOJI_MAP_BASE_URL")) {
                    BuildConfigrations.getInstance().setEmojiUrl(settings.getString("EMOJI_MAP_BASE_URL"));
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
    }

    /**
     * Saved User Session after login.
     *
     * @param primaryMemberId
     * @param password
     * @param data
     */
    public void saveUserSession(String primaryMemberId, String password, JSONObject data) {
        // Field names in data are looked up through FunctionalityReader constants rather than
        // fixed strings. A missing field throws JSONException, which is caught: writes before it
        // stay stored, and the rest, including history and tokens, are skipped.
        try {
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.PRIMARY_MEMBER_ID, primaryMemberId);
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.MEMBER_ID, data.getString(FunctionalityReader.getInstance().getConstantStringValue("USER_ID_SECONDARY")));
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "userID", data.getString(FunctionalityReader.getInstance().getConstantStringValue("SIMPLE_USER_ID")));
            // userName is the first and last name joined by one space; getSessionKey later
            // overwrites it when a refreshed name differs.
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "userName", data.getString(FunctionalityReader.getInstance().getConstantStringValue("FIRST_NAME")) + " " + data.getString(FunctionalityReader.getInstance().getConstantStringValue("LAST_NAME")));
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "firstName", data.getString(FunctionalityReader.getInstance().getConstantStringValue("FIRST_NAME")));
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "lastName", data.getString(FunctionalityReader.getInstance().getConstantStringValue("LAST_NAME")));
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "password", password);
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "sessionKey", data.getString(FunctionalityReader.getInstance().getConstantStringValue("SESSION_KEY")));
            // Uses the same expiry rule as getSessionKey: current epoch seconds plus 1080, so the
            // key is reused for 18 minutes before a refresh is needed.
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "sessionExpiry", Long.toString((System.currentTimeMillis() / 1000) + 1080L));
            // The history entry is keyed by primary member id, with the full name as its value.
            saveUserHistory(primaryMemberId, data.getString(FunctionalityReader.getInstance().getConstantStringValue("FIRST_NAME")) + " " + data.getString(FunctionalityReader.getInstance().getConstantStringValue("LAST_NAME")));
            saveUserTokenInfo(data);
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
    }

    public void saveUserTokenInfo(JSONObject data) {
        // optString returns an empty string for a missing field, so a response without tokens
        // overwrites any saved tokens with empty values.
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "access_token", data.optString("access_token"));
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "refresh_token", data.optString("refresh_token"));
    }

    public void saveUserTokenInfo(String accessToken, String refreshToken) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "access_token", accessToken);
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "refresh_token", refreshToken);
    }

    public void cancelAppUpdatesInterval() {
        // Clears the pending update type and URL and stores an interval of 86,400,000 ms, which is
        // 24 hours. resetAppUpdates clears the same two keys but writes no interval.
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "AppUpdateType", -1);
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "AppUpdateUrl", "");
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), "updateCancelInterval", 86400000L);
    }

    /**
     * Used to reset version updates call time
     */
    public void resetVersionUpdateCallTime() {
        // Stamps the current time. checkVersionUpdateCallTime compares against this stamp but does
        // not write it itself.
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), "updateCallTime", System.currentTimeMillis());
    }

    /**
     * Used to get last version updates call time
     *
     * @return long
     */
    public long getLastversionUpdatesCallTime() {
        // 0 when never stamped, which makes the elapsed time huge and lets the 24-hour check pass
        // at once.
        return AppPreference.getInstance().getLong(MessageApplication.getMessageApplicationContext(), "updateCallTime", 0);
    }

    public long getLastSearchDataUpdatesCallTime() {
        return AppPreference.getInstance().getLong(MessageApplication.getMessageApplicationContext(), "searchDataUpdateCallTime", 0);
    }

    public void checkSearchUpdateCallTime(Context context) {
        // Runs only when the CUSTOM_GROUPS or the ENABLE_QUICK_SEARCH functionality flag is on.
        if (FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS") || FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICK_SEARCH")) {
            long lastCallTimeUpdate = getLastSearchDataUpdatesCallTime();
            long timeDiff = System.currentTimeMillis() - lastCallTimeUpdate;
            // A refetch happens when the status is not 0 and either 24 hours (86,400,000 ms) have
            // passed or the status is 2 or 3. With the default status 1 and no stamped time, the
            // elapsed time is the whole epoch, so the first call refetches. Status 0 blocks the
            // refetch whatever the time.
            if ((timeDiff >= 86400000L || getInstance().getFetchLOSDataStatus() == 2 || getInstance().getFetchLOSDataStatus() == 3) && getInstance().getFetchLOSDataStatus() != 0) {

                // Existing search rows are deleted before the new FetchLOSTask starts.
                DBAdapter.getInstance(context).deleteSearchData();
                new FetchLOSTask(context).execute();
            }
        }
    }

    public void setSearchUpdateCallTime() {
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), "searchDataUpdateCallTime", System.currentTimeMillis());
    }

    /**
     * Writing 0 makes the next checkSearchUpdateCallTime pass its 24-hour test, provided the
     * status is not 0.
     */
    public void resetSearchUpdateCallTime() {
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), "searchDataUpdateCallTime", 0);
    }

    public void setFetchLOSDataStatus(int status) {
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "fetchLOSDataStatus", status);
    }

    public int getFetchLOSDataStatus() {
        // Defaults to 1, which allows a fetch in checkSearchUpdateCallTime.
        return AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "fetchLOSDataStatus", 1);
    }

    public void setGroupName(String groupName) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "searchDataGroupName", groupName);
    }

    public String getGroupName() {
        // Defaults to "My LOS" when no group name has been saved.
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "searchDataGroupName", "My LOS");
    }

    public void setPageNo(int pageNo) {
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "searchDataPageNo", pageNo);
    }

    public int getPageNo() {
        // Pages are numbered from 1, the default.
        return AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "searchDataPageNo", 1);
    }

    /**
     * Used to check versions updates call time. This method with only call
     * version update service if last call time is greater than 24 hours.
     *
     * @param context
     */
    public void checkVersionUpdateCallTime(Context context) {

        // After 24 hours since the stamp, cloud config and emojis are reinitialised with true and
        // VersionUpdateService is started. The stamp is left for resetVersionUpdateCallTime, so
        // until it is updated every call repeats this work.
        long lastCallTimeUpdate = getLastversionUpdatesCallTime();
        long timeDiff = System.currentTimeMillis() - lastCallTimeUpdate;
        if (timeDiff >= 86400000L) {
            ((MessageApplication) MessageApplication.getMessageApplicationContext()).initCloudConfig(true);
            ((MessageApplication) MessageApplication.getMessageApplicationContext()).initEmojis(true);
            context.startService(new Intent(context, VersionUpdateService.class));
        }
    }

    /**
     * Used to reset key values of application updates
     */
    public void resetAppUpdates() {
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "AppUpdateType", -1);
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "AppUpdateUrl", "");
    }

    /**
     * Used to save User History in history preferences
     *
     * @param key
     * @param value
     */
    public void saveUserHistory(String key, String value) {
        // Reads the entry stored under key in the separate HistoryPreference store, or an empty
        // string when there is none.
        String history = HistoryPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), key, "");
        if (!history.equals(key)) {
            HistoryPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), key, value);
        }
    }

    /**
     * Clears user history in history preferences
     */
    public void clearUserHistory() {
        // Clears only the history store; neither logoutUser nor clearUserData calls this directly.
        HistoryPreference.getInstance().clear();
    }

    /**
     * Returns user history from history preferences
     *
     * @return Map object
     */
    public Map<String, ?> getUserHistory() {
        return HistoryPreference.getInstance().getAll(MessageApplication.getMessageApplicationContext());
    }

    /**
     * Used to format server timestamp to user
     *
     * @param strDate : Server time
     * @param context : Application context
     * @return : Formated Date time string in device locale
     */
    public String formatTimestamp(String strDate, Context context) {
		// Stays null when parsing fails, so callers must handle a null result.
		String dateTime = null;
		// The server string is parsed as GMT wall time, and both outputs below are rendered in the
		// device's default zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try{
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			dateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
			timeFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
  		// T and Z are replaced by spaces so that the yyyy-MM-dd HH:mm:ss pattern matches. The
  		// trailing space left by Z is ignored because parse(String) does not need to consume the
  		// whole text. The string is parsed twice, once for the long date and once for the time,
  		// and the two are joined by a space.
  		dateTime = dateFormat.format(formatter.parse(strDate.replace("T", " ").replace("Z", " ")))+" "+timeFormat.format(formatter.parse(strDate.replace("T", " ").replace("Z", " ")));
		}catch(ParseException pe){	
			DebugHelper.trackException(pe);
		}
		return dateTime;
    }

    public String[] formatTimestampMessageDetail(String strDate, Context context, boolean isLocalTimeEnabled) {
    	String dateStr;
		String timeStr;
		// The result is a two-element array [date, time]; both elements stay null when parsing
		// fails.
		String[] parts = new String[2];
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // With local time enabled, the server string is read as device-local wall time, otherwise as
    // GMT. Output is always formatted in the device zone, so with local time on no shift is
    // applied.
    if (isLocalTimeEnabled) {
			formatter.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		} else {
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		try{
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			// Fixed pattern with the day of month unpadded, using the default locale's day and
			// month names, unlike the long date format in formatTimestamp.
			DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
			dateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
			timeFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
			
			dateStr = dateFormat.format(formatter.parse(strDate.replace("T", " ").replace("Z", " ")));
			timeStr = timeFormat.format(formatter.parse(strDate.replace("T", " ").replace("Z", " ")));
			
			parts[0] = dateStr;
			parts[1] = timeStr;
		}catch(ParseException pe){	
			DebugHelper.trackException(pe);
		}
		
		return parts;
    	
    }

    /**
     * Used to format server timestamp to user
     *
     * @param strDate : Server time
     * @param context : Application context
     * @return : Formated Date time string in device locale
     */
    public String formatTimestampForwardMessage(String strDate, Context context) {
		// Returns an empty string, not null, when parsing fails, unlike formatTimestamp.
		String dateTime = "";
		// The string is normalised once up front, so both parses below use the cleaned text.
		strDate = strDate.replace("T", " ").replace("Z", " ");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try{
			Calendar cal = Calendar.getInstance();
			// The zone comes from a Calendar in the default zone. Its display name is appended
			// after the date and time, giving date, time and zone name separated by commas.
			TimeZone tz = cal.getTimeZone();
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
			DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, yyyy");
			dateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
			timeFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		    dateTime = dateFormat.format(formatter.parse(strDate))+", "+timeFormat.format(formatter.parse(strDate))+", "+tz.getDisplayName();
		}catch(ParseException pe){	
			DebugHelper.trackException(pe);
		}
		return dateTime;
    }


    /**
     * Returns instance of AWS Object
     *
     * @return AmazonS3Client object
     */
    public AmazonS3Client getAWSInstance() {
        // Built once, with the keys current at the first call, region US_EAST_1 and the s3Url
        // property as endpoint. Later calls return the same client.
        if (s3Client == null) {
            s3Client = new AmazonS3Client(new BasicAWSCredentials(BuildConfigrations.getInstance().getAWSAccessKey(),
                    BuildConfigrations.getInstance().getAWSSecretKey()));
            s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
            s3Client.setEndpoint(BuildConfigrations.getInstance().getStringProperty("s3Url"));
        }
        return s3Client;
    }

    /**
     * Used to create unique file name for attachments
     *
     * @return String unique file name
     */
    public String createS3FileName() {
        // The name is memberId-epochSeconds, so two calls within the same second produce the same
        // name.
        Long tsLong = System.currentTimeMillis() / 1000;
        String tsString = getMemberId() + "-" + tsLong.toString();
        return tsString;
    }

    /**
     * Delete all downloaded attachments from File Memory.
     *
     * @param context
     */
    public void deleteDownloadedFiles(Context context) {
        // Removes every file in the app's internal files directory, then the whole external files
        // directory tree. It then calls updateDownloadStatus(false, false) on the database and
        // clears the thumbnail caches.
        String[] files = context.fileList();
        for (int i = 0; i < files.length; i++)
            context.deleteFile(files[i]);

        removeDirectory(new File(getExternalFileDir()));
        DBAdapter.getInstance(context).updateDownloadStatus(false, false);
        clearThumbnailsCache();
    }

    public void deleteMediaFiles() {
        // Removes only the media subdirectory under the external files directory.
        removeDirectory(new File(getExternalFileDir() + Constants.getExternalMediaPath()));
    }

    /**
     * Returns instance of AQuery
     *
     * @return AQuery
     */
    public AQuery getAquery() {
        // A new AQuery is created on every call; clearThumbnailsCache calls clear on one of these
        // fresh instances.
        return new AQuery(MessageApplication.getMessageApplicationContext());
    }

    /**
     * Clear cache attachments from memory
     */
    public void clearThumbnailsCache() {
        // Clears three layers in turn: the thumbnail directory on disk, the shared bitmap cache in
        // BitmapAjaxCallback, and AQuery's file cache, which is cleaned asynchronously with 0 and
        // 0 as its size arguments.
        removeDirectory(new File(FileExplorerUtils.INSTANCE.getThumbnailMainDirectory(MessageApplication.getMessageApplicationContext())));
        BitmapAjaxCallback.clearCache();
        AQUtility.cleanCacheAsync(MessageApplication.getMessageApplicationContext(), 0, 0);
        this.getAquery().clear();
    }

    /**
     * Delete the directory recursively
     *
     * @param file
     */
    public boolean removeDirectory(File file) {
        // If file is null, then return false - to indicate not processed yet
        if (file == null) {
            return false;

        } else if (!file.exists()) {
            // If file is not exist, then return true - to indicate that there is no
            // directory
            return true;

        } else if (!file.isDirectory()) {
            // If file is not a directory, then return false
            return false;

        } else {
            // Entries are deleted depth-first. The first entry that cannot be deleted stops the
            // walk and returns false, leaving the remaining entries and the directory itself in
            // place. A null listing, which File.list returns on an I/O error, is treated as empty.
            String[] entryList = file.list();
            if (entryList != null)
                for (int i = 0; i < entryList.length; i++) {
                    File entry = new File(file, entryList[i]);
                    if (deleteEntry(entry))
                        return false;
                }

            // The directory can only be removed once it is empty, which is why its entries are
            // deleted first.
            if (!file.delete()) {
                // If the directory cannot be deleted, then return false
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Delete the file or direactory
     *
     * @param entry
     * @return true if the entry could not be deleted
     */
    private boolean deleteEntry(File entry) {
        // Recursion through removeDirectory continues until plain files are reached. A
        // subdirectory that no longer exists counts as removed, because removeDirectory returns
        // true for it.
        if (entry.isDirectory()) {
            if (!removeDirectory(entry)) {
                return true;
            }
        } else {
            if (!entry.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used to remove a file from memory
     *
     * @param filename
     */
    public void removeFile(String filename) {
        String filePath;
        // The path is the external files directory, the photo media directory and the file name,
        // concatenated without added separators, so the directory strings must carry their own
        // slashes.
        filePath = getExternalFileDir() + Attachment.getMediaDirectories().get(Attachment.MediaTypesEnum.PHOTO) + filename;

        File fdelete = new File(filePath);
        if (fdelete.exists()) {
            fdelete.delete();
        }
        // The thumbnail sits beside the file with _m replaced by _t; for example, abc_m.jpg
        // becomes abc_t.jpg.
        String thumnailPath = filePath.replace("_m", "_t");
        File thumbnailFileDelete = new File(thumnailPath);
        if (thumbnailFileDelete.exists()) {
            thumbnailFileDelete.delete();
        }
    }

    /**
     * Used to remove a file from memory by specified directory.
     *
     * @param filename
     */
    public void removeFile(String filename, String ExternalMediaPath) {
        String filePath;
        filePath = getExternalFileDir() + ExternalMediaPath + filename;

        File fdelete = new File(filePath);
        if (fdelete.exists()) {
            fdelete.delete();
        }
        // Thumbnails are looked up only in the photo directory; for other media types only the one
        // file is removed.
        if (ExternalMediaPath.equals(Attachment.getMediaDirectories().get(Attachment.MediaTypesEnum.PHOTO))) {
            String thumnailPath = filePath.replace("_m", "_t");
            File thumbnailFileDelete = new File(thumnailPath);
            if (thumbnailFileDelete.exists()) {
                thumbnailFileDelete.delete();
            }
        }

    }

    /**
     * Showing toast to user on Screen
     *
     * @param context
     * @param message
     */
    public void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Short toast, centred on the screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Showing toast to user on Screen
     *
     * @param context
     * @param resId
     */
    public void showToast(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Determines device network availability
     *
     * @param context
     * @return true/false
     */
    public Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise it reports whether the active
        // network is connected.
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isConnected();
        }
        return false;
    }

    public Boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the Wi-Fi network specifically, whether or not it is the active network.
        NetworkInfo activeWiFiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeWiFiInfo.isConnected();
    }

    public String getNetworkType(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The result is the network type name, then " - ", then the telephony subtype number. The
        // subtype stays 0 unless READ_PHONE_STATE is granted, for example "WIFI - 0".
        String type = network.getTypeName();
        int subType = 0;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            subType = teleMan.getNetworkType();
        }
        return type + " - " + subType;
    }

    /**
     * Delete all perferences, media files and db records.
     */
    public void logoutUser(Context context) {
        //Clear all preferences stored in shared Perference file
        AppPreference.getInstance().clear();
        //Livestream on logout, remove the endpoint arn
        LSAppPreference.INSTANCE.remove(context, "end_point_arn");
        //Clear all file present in the Internal App storage and
        //also clear all database records.
        clearUserData(context);
        //Delete all media files.
        getInstance().deleteMediaFiles();
    }

    /**
     * Delete all records and downloaded files.
     */
    public Boolean clearUserData(Context context) {
        // Truncates tables through the application context, then removes the downloaded files; it
        // always returns true.
        DBAdapter.getInstance(context.getApplicationContext()).truncateTables();
        deleteDownloadedFiles(context);
        return true;
    }


    /**
     * Used to convert Integer ArrayList to comma separated string
     *
     * @param intArray  List of string to convert
     * @param separator String separator
     * @return comma separated string
     */
    public String arrayListToIntegerString(java.util.List<String> intArray, String separator) {
        // Items are joined with the separator between them but not after the last: ["4","7","9"]
        // with "," gives "4,7,9". count is the number of items left, including the current one, so
        // the separator is skipped when count is 1. An empty list gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        int listLength = intArray.size();
        for (int i = 0; i < listLength; i++) {
            stringBuilder.append(("" + intArray.get(i)));
            int count = listLength - i;
            if (count > 1) {
                stringBuilder.append(separator);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Return encrypted string value for API calls
     *
     * @param key : key to encrypt
     * @return : String encrypted string
     */
    public String getEncryptedValue(String key) {
        // Delegates to SignatureUtils with the application context; initLiveStreamingConfiguration
        // uses the result as its auth signature.
        return SignatureUtils.getEncryptedValue(key, MessageApplication.getMessageApplicationContext());
    }


    /**
     * Used to get pagination count for each result
     *
     * @param total
     * @return int
     */
    public int getPageCount(int total) {
        // Pages hold 100 items and the total is rounded up, so 250 gives 3 pages and 200 gives 2.
        // A total of 0 is treated as 1, so at least one page is reported.
        if (total == 0) {
            total = 1;
        }
        int remainder = total % 100;
        int newTotal = total / 100;
        if (remainder != 0) {
            newTotal += 1;
        }
        return newTotal;
    }

    /**
     * Round the specified value to two decimal places
     *
     * @param value
     * @return formatted string
     */
    public String formatDouble(double value) {
        // Always two decimals and at least one integer digit, using the default locale's symbols:
        // 3.14159 gives "3.14" and 0.5 gives "0.50".
        final DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(value);
    }

    /**
     * Used to format file size in megabytes or kilobytes
     *
     * @param length
     * @return formatted value with MB or KB label
     */
    public String formatAttSize(long length) {
        double value = 0;
        String formatted;
        // Sizes of 1,048,576 bytes or more are shown in megabytes, smaller ones in kilobytes:
        // 1,572,864 gives "1.50 MB" and 512 gives "0.50 KB".
        if (length >= (1024 * 1024)) {
            value = length / (1024.0 * 1024.0);
            formatted = formatDouble(value).concat(" MB");
        } else {
            value = length / 1024.0;
            formatted = formatDouble(value).concat(" KB");
        }
        return formatted;
    }

    /**
     * Used to format file size in megabytes or kilobytes
     *
     * @param length
     * @param fileSize
     * @return formatted value with MB or KB label
     */
    public String formatAttUploadedSize(long length, long fileSize) {
        double value = 0;
        String formatted;
        // Progress is capped at the file size, and the unit follows the total rather than the
        // progress. For example, 524,288 of 2,097,152 bytes gives "0.50 MB".
        if (length > fileSize) {
            length = fileSize;
        }
        if (fileSize >= (1024 * 1024)) {
            value = length / (1024.0 * 1024.0);
            formatted = formatDouble(value).concat(" MB");
        } else {
            value = length / 1024.0;
            formatted = formatDouble(value).concat(" KB");
        }
        return formatted;
    }

    /**
     * For upload task, Used to format remaining time into seconds, minutes or hours
     *
     * @param remainingTime
     * @return formatted value with DataLabelHelper labels
     */
    public String formatUploadTimeRemaining(long remainingTime) {
        String formatted;
        // Below 60 seconds only seconds are shown, below an hour minutes and seconds, and beyond
        // that hours and minutes. So 45 gives 45 plus the seconds label, 125 gives 2 minutes 5
        // seconds, and 3725 gives 1 hour 2 minutes with the seconds dropped.
        if (remainingTime < 60) {
            formatted = remainingTime + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_seconds);
        } else if (remainingTime < (60 * 60)) {
            long min = remainingTime / 60;
            long sec = remainingTime % 60;
            formatted = min
                    + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_minutes)
                    + sec + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_seconds);
        } else {
            long hours = remainingTime / 60 / 60;
            long min = (remainingTime / 60) % 60;
            formatted = hours
                    + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_hours)
                    + min + MessageApplication.getMessageApplicationContext().getResources().getString(R.string.label_time_minutes);
        }
        return formatted;
    }

    /**
     * Joins array[startIndex..endIndex) with the separator. A null array gives null, a null
     * separator counts as empty, and an empty or reversed range gives "". Null elements add
     * nothing but still get separators: ["a", null, "c"] from 0 to 3 with "-" gives "a--c".
     * Indexes are not checked, so the range must lie inside the array.
     */
    public static String join(Object[] array, String separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        if (separator == null) {
            separator = "";
        }

        // endIndex - startIndex > 0:   Len = NofStrings *(len(firstString) + len(separator))
        //           (Assuming that all Strings are roughly equally long)
        int bufSize = (endIndex - startIndex);
        if (bufSize <= 0) {
            return "";
        }

        // Capacity estimate: the range length times the first element's length (16 if it is null)
        // plus the separator length. For ["ab","cd"] with "," that is 2 * (2 + 1) = 6; it only
        // presizes the builder.
        bufSize *= ((array[startIndex] == null ? 16 : array[startIndex].toString().length())
                + separator.length());

        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }

    public boolean isHTML(String text) {
        Spanned parsedHtml;
        parsedHtml = Html.fromHtml(text);
        String txt = parsedHtml.toString();

        if (txt.length() == text.length()) {
            return true;
        } else {
            return false;
        }
    }

    public void setCurrentApplicationFolderInfo(FolderInfo info) {
        // Same as setCurrentFolder, including its skipping of null folders and non-positive ids.
        setCurrentFolder(info);
    }

    public List<BaseModel> covertJSONToArrayList(JSONArray objects) {
        // Returns a SavedMessages list with one SavedMessage per array element, in array order.
        List<BaseModel> messages = new SavedMessages();
        int size = objects.length();

        for (int ctr = 0; ctr < size; ctr++) {
            SavedMessage savedMessage = new SavedMessage();
            try {
                // Each element holds a message object and a folder_name. A JSONException on any
                // required field is logged, and the partly filled message is still added below.
                JSONObject message = objects.getJSONObject(ctr).getJSONObject("message");
                String folderName = objects.getJSONObject(ctr).getString("folder_name").toString();
                savedMessage.setSubject(message.getString("subject"));
                savedMessage.setBody(message.getString("body"));
                int messageId = -1;
                // Where the id and timestamp come from depends on the folder name, compared
                // case-insensitively. Sent and Draft use the message's own id and created_at,
                // which updated_at replaces when present.
                if ("Sent".equalsIgnoreCase(folderName)
                        || ("Draft".equalsIgnoreCase(folderName))) {
                    messageId = message.getInt("id");
                    savedMessage.setMessageID(messageId);
                    savedMessage.setTimestamp(message.getString("created_at"));

                    if (message.has("updated_at")) {
                        savedMessage.setTimestamp(message.getString("updated_at"));
                    }
                } else if ("Trash".equalsIgnoreCase(folderName)) {
                    // Trash takes the id, read flag and time from the nested received object.
                    JSONObject received = message.getJSONObject("received");
                    messageId = received.getInt("id");
                    savedMessage.setMessageID(messageId);
                    savedMessage.setIsRead((received.getBoolean("read")) ? 1 : 0);
                    savedMessage.setTimestamp(received.getString("at"));
                } else {
                    // Every other folder also records the parent folder from folder_id and the
                    // ready_to_fetch_id, then reads received as Trash does.
                    int folderID = objects.getJSONObject(ctr).getInt("folder_id");
                    savedMessage.setParentFolder(new FolderInfo(folderID, folderName, 0));
                    savedMessage.setReadyToFetchID(message.getInt("ready_to_fetch_id"));
                    JSONObject received = message.getJSONObject("received");
                    messageId = received.getInt("id");
                    savedMessage.setMessageID(messageId);
                    savedMessage.setIsRead((received.getBoolean("read")) ? 1 : 0);
                    savedMessage.setTimestamp(received.getString("at"));
                }
                // font_size is optional and becomes 0 when absent.
                savedMessage.setFontSize(message.optInt("font_size"));
                savedMessage.setCreatedBy(message.getString("sender_name"));
                // The sender id key is "sender_" followed by the USER_ID constant from
                // FunctionalityReader.
                savedMessage.setCreatedByID(message.getString("sender_" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID")));
                savedMessage.setIsPrivate((message.getBoolean("private")) ? 1 : 0);
                savedMessage.setAttachmentType(message.getString("icon_type"));
                savedMessage.setRecpCount(message.getInt("recipient_count"));
                // can_reply_all and is_brodcasted are optional, default to false, and are stored
                // as 1 or 0.
                savedMessage.setReplyAll((message.optBoolean("can_reply_all", false)) ? 1 : 0);
                savedMessage.setBroadcasted((message.optBoolean("is_brodcasted", false)) ? 1 : 0);
                savedMessage.setMessageAttachments(parseAttachments(messageId, message.getJSONArray("attachments")));
                // The parent message id prefers forwarded_from_id over reply_to_id, and null
                // values are skipped. A parent_id in draft_message_detail, read later, overrides
                // both.
                if (message.has("forwarded_from_id") && !message.isNull("forwarded_from_id")) {
                    savedMessage.setParentMsgId(message.optInt("forwarded_from_id"));
                } else if (message.has("reply_to_id") && !message.isNull("reply_to_id")) {
                    savedMessage.setParentMsgId(message.optInt("reply_to_id"));
                }
                if (message.has("draft_message_detail")) {
                    JSONObject draftDetail = message.getJSONObject("draft_message_detail");
                    // Draft recipients arrive as one JSON string, which getMembers and getGroups
                    // each parse separately for users and groups.
                    savedMessage.setMessageRecp(getMembers(draftDetail.getString("recipients")));
                    savedMessage.setMessageGroups(getGroups(draftDetail.getString("recipients")));
                    if (draftDetail.has("message_type")) {
                        savedMessage.setType(PendingMessage.MessageType.toEnum(draftDetail.getString("message_type")));
                    }
                    if (draftDetail.has("parent_id") && !draftDetail.isNull("parent_id")) {
                        savedMessage.setParentMsgId(draftDetail.optInt("parent_id"));
                    }
                }
                // Every parsed message is marked SENT and as an uploaded draft, whatever folder it
                // came from.
                savedMessage.setStatus(PendingMessage.PendingMessageStatus.SENT.ordinal());
                savedMessage.setDraftUploaded(true);
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
            messages.add(savedMessage);
        }
        return messages;

    }

    private List<NewAttachment> parseAttachments(int messageId, JSONArray jsonArray) {
        // Attachments that fail to parse are skipped; the rest are returned in the reverse order
        // of the JSON array.
        List<NewAttachment> attachments = new ArrayList<NewAttachment>();
        int size = jsonArray.length();
        for (int ctr = 0; ctr < size; ctr++) {
            try {
                JSONObject attachment = jsonArray.getJSONObject(ctr);
                String mimeType = attachment.getString("attachment_type");
                int id = attachment.getInt("id");
                Attachment.MediaTypesEnum type = Attachment.MediaTypesEnum.toEnum(mimeType);

                // A null file_size becomes 0.
                int fileSize = attachment.isNull("file_size") ? 0 : attachment.getInt("file_size");
                String name = "";
                String sku = null;
                String mediaType = null;
                String thumbNailUrl = "";
                if ("audio".equals(mimeType) || "video".equals(mimeType)) {
                    String s3Key = attachment.getString("s3key");
                    // For audio and video, the part of s3key before its last dot is kept and the
                    // encoded extension mapped for that media type is appended.
                    sku = s3Key.substring(0, s3Key.lastIndexOf('.')) + Attachment.getEncodedExtensions().get(Attachment.MediaTypesEnum.toEnum(attachment.getString("attachment_type")));
                    name = attachment.isNull("name") ? sku : attachment.getString("name");
                } else {
                    // Other types default to s3key; the weblink and sku types use their own field
                    // instead when it is not null.
                    sku = attachment.getString("s3key");
                    if ("weblink".equals(mimeType)) {
                        if (!attachment.isNull("weblink")) {
                            sku = attachment.getString("weblink");
                        }
                    } else if ("sku".equals(mimeType)) {
                        if (!attachment.isNull("sku")) {
                            sku = attachment.getString("sku");
                        }
                    } else if ("media_link".equals(mimeType)) {
                        // media_link requires sku, media_type and thumbnail_url; if any is
                        // missing, getString throws and the attachment is skipped.
                        sku = attachment.getString("sku");
                        mediaType = attachment.getString("media_type");
                        thumbNailUrl = attachment.getString("thumbnail_url");
                    }
                    // The display name falls back to the chosen sku when name is null.
                    name = attachment.isNull("name") ? sku : attachment.getString("name");
                }
                String duration = null;
                // Duration is optional and stays null when absent.
                if (attachment.has("duration")) {
                    duration = attachment.getString("duration");
                }

                // For every type except media_link, the media type passed here is null and the
                // thumbnail URL is empty.
                NewAttachment messageAttachment = new NewAttachment(id, messageId, sku, name, type, (long) fileSize, thumbNailUrl, true, mediaType);
                messageAttachment.setMediaDuration(duration);

                attachments.add(messageAttachment);
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        Collections.reverse(attachments);
        return attachments;
    }

    public void syncOperation(String actionResponse, Context context) {
        DBAdapter dBAdapter = DBAdapter.getInstance(context.getApplicationContext());
        try {
            JSONObject responseObject;
            // A null or empty response, or a missing or empty actions_list, does nothing and
            // leaves ActionId unchanged.
            if (actionResponse != null && actionResponse.length() > 0) {
                responseObject = new JSONObject(actionResponse);
                JSONArray actionArray = responseObject.optJSONArray("actions_list");
                if (actionArray != null && actionArray.length() > 0) {
                    // Actions are applied in the order received. applySyncAction catches failures
                    // inside its switch, so one bad action does not stop the rest.
                    for (int i = 0; i < actionArray.length(); i++) {
                        applySyncAction((JSONObject) actionArray.get(i), dBAdapter, context);
                    }
                    // The id of the last action is stored as ActionId even if some actions failed.
                    // A JSONException while reading the array skips this and leaves ActionId
                    // unchanged.
                    Utility.getInstance().setActionId(((JSONObject) actionArray.get(actionArray.length() - 1)).getInt("id"));
                }
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
    }

    private void applySyncAction(JSONObject action, DBAdapter dBAdapter, Context context) throws JSONException {
        // Missing fields take defaults: an empty name, which falls to the default case; ids "0";
        // an empty candidate folder; and folder id -1.
        String actionName = action.optString("name", "");
        String ids = action.optString("candidate_ids", "0");
        String cFolder = action.optString("candidate_folder", "");
        int folderId = action.optInt("folder_id", -1);

        // A trailing comma is dropped, so "12,13," becomes "12,13".
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        try {
            switch (actionName) {
                case "delete_single_message":
                case "delte_selected_messages": {
                    ArrayList<BaseModel> messages = new ArrayList<BaseModel>();
                    if (ids != null) {
                        // Comma lists are split, and the loop stops at the first empty id, so
                        // "5,,6" collects only 5. Observers are notified first, with arguments 1
                        // and 1, and then attachment files and message rows are removed using the
                        // full id string.
                        if (ids.contains(",")) {
                            String[] array = ids.split(",");
                            // Stops at the first empty id
                            for (int i = 0; i < array.length && array[i].length() > 0; i++) {
                                messages.add(new SavedMessage(Integer.parseInt(array[i])));
                            }
                        } else {
                            messages.add(new SavedMessage(Integer.parseInt(ids)));
                        }
                        // Delete Messages from local storage
                        MessageViewObservable.getInstance().onUpdate(messages, 1, 1);
                        removeMessageAttachments(ids, dBAdapter);
                        dBAdapter.deleteMessage(ids);
                    }
                    break;
                }
                case "delete_all":
                    // Observers are notified only when the saved current folder name equals the
                    // folder being cleared. Attachments are removed by the candidate ids, and the
                    // folder's rows by name.
                    if (Utility.getInstance().getCurrentFolder().getFolderName().equals(cFolder)) {
                        MessageViewObservable.getInstance().onUpdate(null, 2, 1);
                    }
                    removeMessageAttachments(ids, dBAdapter);
                    dBAdapter.clearFolderMessage(cFolder);
                    break;
                case "change_folder":
                case "change_folder_bulk": {
                    ArrayList<BaseModel> messages = new ArrayList<BaseModel>();
                    // Unlike the delete case, this loop does not stop at empty ids. An empty id
                    // makes parseInt throw; the catch at the end absorbs it, and the move below is
                    // skipped for the whole action.
                    if (ids.contains(",")) {
                        for (String messageId : ids.split(",")) {
                            messages.add(new SavedMessage(Integer.parseInt(messageId)));
                        }
                    } else if (ids.length() > 0) {
                        messages.add(new SavedMessage(Integer.parseInt(ids)));
                    }
                    // Observers hear of the moved messages only when the current folder name
                    // differs from the candidate folder; the rows are then moved to folder_id.
                    if (!Utility.getInstance().getCurrentFolder().getFolderName().equals(cFolder)) {
                        MessageViewObservable.getInstance().onUpdate(messages, 1, 1);
                    }
                    dBAdapter.moveMessage(ids, folderId);
                    break;
                }
                case "read_single_message":
                case "read_selected_messages": {
                    ArrayList<BaseModel> messages = new ArrayList<BaseModel>();
                    if (ids.contains(",")) {
                        String[] array = ids.split(",");
                        // Stops at the first empty id
                        for (int i = 0; i < array.length && array[i].length() > 0; i++) {
                            messages.add(new SavedMessage(Integer.parseInt(array[i])));
                        }
                    } else if (ids.length() > 0) {
                        messages.add(new SavedMessage(Integer.parseInt(ids)));
                    }
                    // The read state is written to the database before observers are notified with
                    // code 5.
                    dBAdapter.updateMessageStatus(ids, true);
                    MessageViewObservable.getInstance().onUpdate(messages, 5, 1);
                    break;
                }
                case "unread_single_message":
                case "unread_selected_messages": {
                    ArrayList<BaseModel> messages = new ArrayList<BaseModel>();
                    if (ids.contains(",")) {
                        for (String messageId : ids.split(",")) {
                            messages.add(new SavedMessage(Integer.parseInt(messageId)));
                        }
                    } else if (ids.length() > 0) {
                        messages.add(new SavedMessage(Integer.parseInt(ids)));
                    }
                    // Mirrors the read case with false and code 10, but its split loop does not
                    // stop at empty ids.
                    dBAdapter.updateMessageStatus(ids, false);
                    MessageViewObservable.getInstance().onUpdate(messages, 10, 1);
                    break;
                }
                case "user_signature_updated": {
                    MessageApplication appContext = (MessageApplication) context.getApplicationContext();
                    // Fetches the signature asynchronously, passing the member id as both
                    // arguments. The result is stored only when it is neither null nor the literal
                    // text "null", and failures are ignored; 1009 is the task code passed to
                    // RetrofitCallback.
                    appContext.getRetrofitAuthenticatedMessagingClient().getMessagingService()
                            .getUserSignature(Utility.getInstance().getMemberId(), Utility.getInstance().getMemberId())
                            .enqueue(new RetrofitCallback(new ServerConnectionListener() {
                                @Override
                                public void onSuccess(ServerResponse response) {
                                    if (response != null) {
                                        @SuppressWarnings("unchecked")
                                        String signature = ((SignatureResponse) response.getResponseObject().body()).getSignature();
                                        if (signature != null && !"null".equals(signature)) {
                                            Utility.getInstance().updateUserSignature(signature);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int taskCode) {

                                }

                                @Override
                                public void onPreExecute() {
                                }
                            }, 1009)
                            );
                    break;
                }
                case "draft_message_update":
                    // Draft updates are fetched by a background task given the candidate ids, task
                    // code 11 and the draft endpoints.
                    AsyncExecutor.executeAsyncTask(new AsyncTaskSyncUpdatedMessages(MessageApplication.getMessageApplicationContext(), 11
                            , "draft_messages", "draft_messages/fetch_draft_messages", ids));
                    break;
                case "message_sending_complete":
                    // A completed send starts a task for the path messages/<ids>, passing along
                    // the candidate folder and folder id, with task code 7.
                    AsyncExecutor.executeAsyncTask(new AsyncTaskSyncSentMessages(MessageApplication.getMessageApplicationContext(), 7
                            , "messages/" + ids
                            , ids, cFolder, folderId));
                    break;
                // Unknown action names are ignored.
                default:
                    break;
            }

        } catch (Exception e) {
            DebugHelper.trackException(e);
        }
    }

    private void removeMessageAttachments(String messageIds, DBAdapter dBAdapter) {
        // Each attachment row supplies its media directory in column 1 and its file name in column
        // 2. These are passed to removeFile, so photo thumbnails are removed too; the cursor is
        // closed only when it had rows.
        Cursor cursor = dBAdapter.getMultipleMessagesAttachments(messageIds);
        if (cursor != null && cursor.getCount() > 0) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                removeFile(cursor.getString(2), cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void saveUnreadCount(int count) {
        // Stored as a long under a key from Constants and read back by getUnreadCount.
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), Constants.getMyMessageUnreadCount(), count);
    }

    private long getUnreadCount() {
        return AppPreference.getInstance().getLong(MessageApplication.getMessageApplicationContext(), Constants.getMyMessageUnreadCount(), 0);
    }

    public String getInboxMessagesCount(Context context) {
        // The text is the saved unread count followed by the localised home_unread_inbox string.
        // It reads the preference, not the database.
        StringBuilder unreadCountStringBuilder = new StringBuilder();
        long unreadCount = getUnreadCount();
        unreadCountStringBuilder.append(unreadCount);
        unreadCountStringBuilder.append(context.getString(R.string.home_unread_inbox));
        return unreadCountStringBuilder.toString();
    }

    public int getOutboxMessagesCount(Context context) {
        int count;
        DBAdapter dBAdapter = DBAdapter.getInstance(context.getApplicationContext());
        // Counts rows in the database, whereas getOutboxMessagesString reads a count stored in
        // preferences; the two come from separate sources.
        count = dBAdapter.countOutboxMessages();
        DebugHelper.printDataLog("OUTBOX", "Get count is executed: " + count);
        return count;
    }

    public String getOutboxMessagesString(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        long outboxCount = AppPreference.getInstance().getLong(MessageApplication.getMessageApplicationContext(), Constants.getOutboxMessagesCount(), 0);
        stringBuilder.append(outboxCount);
        stringBuilder.append(context.getString(R.string.outbox_messages_bottom_text));
        return stringBuilder.toString();
    }

    public boolean verifyCustomGroupName(Context ctx, List<Group> groups, String customGroupName) {
        boolean isValid = true;
        boolean matchFound = false;

        // Allowed names are letters and digits, each optionally followed by one space, slash or
        // hyphen, and ending in a letter, digit or underscore. "Team A" and "ab_" pass; "Team  A",
        // "a_b" and "A-" fail.
        String pattern = "^([a-zA-Z0-9](\\s|\\/|-){0,1})*[a-zA-Z_0-9]$";
        // Create a Pattern object
        Pattern r = Pattern.compile(pattern);
        // Now create matcher object.
        Matcher m = r.matcher(customGroupName);
        // The pattern is anchored at both ends, so find succeeds at most once, and matchFound
        // records whether the whole name matched.
        while (m.find()) {
            matchFound = true;
        }
        // Name Length must not be more than 20
        if (customGroupName != null && customGroupName.length() > 20) {
            getInstance().showToast(ctx, ctx.getString(R.string.cgroup_length_max));
            isValid = false;
        }
        // Name must not be empty
        else if (customGroupName.length() <= 0) {
            getInstance().showToast(ctx, ctx.getString(R.string.cgroup_length_min));
            isValid = false;
        }
        // Name must match with defined pattern
        else if (!matchFound) {
            getInstance().showToast(ctx, ctx.getString(R.string.cgroup_name));
            isValid = false;
        }
        // Name must not match with existing group no
        else if (groups != null && groups.contains(new Group(customGroupName, 0, false))) {
            getInstance().showToast(ctx, ctx.getString(R.string.cgroup_exist));
            isValid = false;
        }

        return isValid;
    }


    public boolean verifyCustomGroupName(Context ctx, String customGroupName) {
        // Validates the name without any duplicate check.
        return verifyCustomGroupName(ctx, null, customGroupName);
    }

    public void updateUserSignature(String signature) {
        // Null is ignored, so this method never clears a saved signature.
        if (signature != null) {
            AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "userSignature", signature);
        }
    }

    public String getUserSignature() {
        // Null when no signature has been saved.
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "userSignature", null);
    }

    public void setSessionKey(String value) {
        // Sets only the key, not sessionExpiry, so getSessionKey keeps its current expiry
        // decision.
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "sessionKey", value);
    }


    public void fetchMessage(Context context) {
        Intent service = new Intent();
        service.setClass(context, InboxService.class);
        // From API 26 the service is started as a foreground service, which must then call
        // startForeground promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }


    public void updateUnreadCount(Context mContext, NetworkOperations instance) {
        if (Utility.getInstance().isNetworkAvailable(mContext)) {
            int unreadCount = -1;
            if (instance != null && Utility.getInstance().isNetworkAvailable(mContext)) {
                unreadCount = instance.fetchUnReadCount();
            }

            // No fetch or a failed one (-1) leaves the saved count and the badge unchanged.
            if (unreadCount >= 0) {
                Utility.getInstance().updateUnreadCountAndBadge(unreadCount);
            }
        }
    }

    public String getAccessToken() {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "access_token", "");
    }

    public String getRefreshToken() {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "refresh_token", "");
    }

    /**
     * Generic setters and getters over any AppPreference key, used for values with no dedicated
     * method; hasFetchedSettings reads application_settings this way.
     */
    public void saveKeyValuePair(String key, String value) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), key, value);
    }

    public void saveKeyValuePair(String key, Boolean value) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), key, value);
    }

    public String getKeyValue(String key, String defaultValue) {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), key, defaultValue);
    }

    public Boolean getKeyValue(String key, Boolean defaultValue) {
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), key, defaultValue);
    }

    public String appendSlashIfNot(String url) {
        // Null and empty URLs are returned unchanged; others get a trailing slash only when they
        // lack one, so "a/b" becomes "a/b/" and "a/b/" stays as it is.
        if (url != null && url.length() > 0) {
            if (!url.endsWith("/")) {
                url += "/";
            }
        }
        return url;
    }

    public void openLink(Context ctx, String link) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        // WebViewActivity receives the link under the "url" extra.
        intent.putExtra("url", link);
        ctx.startActivity(intent);
    }

    public void setBuildEnvironment(String environment) {
        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), "BUILD_ENV", environment);
    }

    public String getBuildEnvironment() {
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "BUILD_ENV", "");
    }

    public void updateBuildEnvironment() {
        // Copies the current environment into preferences, so isBuildEnvironmentChanged reports
        // false until the environment differs again.
        String savedEnvironment = BuildConfigrations.getInstance().getEnvironment();
        Utility.getInstance().setBuildEnvironment(savedEnvironment);

    }

    public boolean isBuildEnvironmentChanged() {
        // The comparison ignores case. Until updateBuildEnvironment has stored a value, this is
        // true for any non-empty environment.
        return !getBuildEnvironment().equalsIgnoreCase(BuildConfigrations.getInstance().getEnvironment());
    }

    /**
     * @param status if true, media attachments functionalities are enabled
     */
    public void setMediaAttachmentState(boolean status) {
        AppPreference.getInstance().putBoolean(MessageApplication.getMessageApplicationContext(), "MEDIA_STATE", status);
    }

    public boolean getMediaAttachmentState() {
        // Defaults to true, so media attachment features are on until they are disabled.
        return AppPreference.getInstance().getBoolean(MessageApplication.getMessageApplicationContext(), "MEDIA_STATE", true);
    }

    public void updateUnreadCountAndBadge(int unreadCount) {

        // Negative counts are clamped to 0, then the badge is set and the count stored, in that
        // order.
        if (unreadCount < 0) {
            unreadCount = 0;
        }
        BadgeUtility.getInstance().setNotificationBadgeCount(
                MessageApplication.getMessageApplicationContext(), unreadCount);
        saveUnreadCount(unreadCount);
    }

    public String getCurrentAppVersion() {
        String versionName="";
        try {
            // Stays an empty string if the package lookup fails.
            versionName = MessageApplication.getMessageApplicationContext().getPackageManager()
                    .getPackageInfo(MessageApplication.getMessageApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugHelper.trackException(e);
        }
        return versionName;
    }

    public int getCurrentAppVersionCode() {
        int versionCode = 0;
        try {
            // Stays 0 if the package lookup fails; setVersionCode and getVersionCode keep a
            // separately stored value.
            versionCode = MessageApplication.getMessageApplicationContext().getPackageManager()
                    .getPackageInfo(MessageApplication.getMessageApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugHelper.trackException(e);
        }
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "VersionCode", versionCode);
    }

    public int getVersionCode() {
        return AppPreference.getInstance().getInt(MessageApplication.getMessageApplicationContext(), "VersionCode", 0);
    }

    public void setThumbnailCacheTime(long time) {
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(), "thumbnailCacheTime", time);
    }

    public long getThumbnailCacheTime() {
        // 0 until setThumbnailCacheTime stores a time.
        return AppPreference.getInstance().getLong(MessageApplication.getMessageApplicationContext(), "thumbnailCacheTime", 0);
    }


    /**
     * Converts user details from json to group obj
     *
     * @param str user details in json format
     * @return groups list
     */
    public List<Group> getMembers(String str) {
        List<Group> list = new ArrayList<>();
        if (str != null && str.length() > 0) {
            try {
                // Expects {"users": [...]}. Each user becomes a Group named by first name, a space
                // and last name, with the secondary user id as its id and true as third argument.
                // A parse error keeps the users read so far; null or empty input gives an empty
                // list.
                JSONObject reader = new JSONObject(str);
                JSONArray details = reader.getJSONArray("users");
                int count = details.length();
                for (int i = 0; i < count; i++) {
                    JSONObject data = details.getJSONObject(i);
                    Group obj = new Group(data.getString(FunctionalityReader.getInstance().getConstantStringValue("FIRST_NAME")) + " " + data.getString(FunctionalityReader.getInstance().getConstantStringValue("LAST_NAME")), data.getString(FunctionalityReader.getInstance().getConstantStringValue("USER_ID_SECONDARY")), true);

                    list.add(obj);
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return list;
    }

    /**
     * Parses server formatted JSON response for groups
     *
     * @param str json response
     * @return list of groups
     */
    public List<Group> getGroups(String str) {
        List<Group> list = new ArrayList<Group>();
        if (str != null && str.length() > 0) {
            try {
                JSONObject reader = new JSONObject(str);
                // Expects {"groups": [...]}. A type of "Custom" or "Dynamic" sets the matching
                // flag, and any other type leaves both false, which getGroupType writes back as
                // "System". A missing GROUP_ID becomes empty through optString; the other fields
                // are required, and a failure keeps the groups read so far.
                JSONArray details = reader.getJSONArray("groups");
                int count = details.length();
                for (int i = 0; i < count; i++) {
                    JSONObject data = details.getJSONObject(i);
                    Group obj = new Group(data.getString(FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_NAME")), data.optString(FunctionalityReader.getInstance().getConstantStringValue("GROUP_ID")));
                    obj.setIsCustomGroup("Custom".equals(data.getString(FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_TYPE"))));
                    obj.setSize(data.getInt(FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_SIZE")));
                    obj.setIsDynamicGroup("Dynamic".equals(data.getString(FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_TYPE"))));
                    list.add(obj);
                }
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        return list;
    }

    /**
     * Used to generate JSON object message recipients and members
     *
     * @param message
     * @return
     */
    public String getRecipientCustomJson(SavedMessage message) {
        // Builds the JSON as text in the same users and groups shape that getMembers and getGroups
        // read, putting a comma after each entry and removing the final one afterwards.
        String details = "{\n    \"users\": [\n";
        for (Group obj : message.getMessageRecp()) {
            // The name is split on single spaces: the first word becomes the first name and the
            // second word the last name. So "Ann Marie Lee" gives Ann and Marie, and a one-word
            // name gives an empty last name.
            String[] values = obj.getName().split(" ");
            details += "        {\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("USER_ID_SECONDARY") + "\": \"" + obj.getGroupID() + "\",\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("FIRST_NAME") + "\": \"" + (values.length > 0 ? values[0] : "") + "\",\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("LAST_NAME") + "\": \"" + (values.length > 1 ? values[1] : "") + "\"\n" +
                    "        }, \n";
        }

        if (!message.getMessageRecp().isEmpty()) {
            // Deleting the last comma in the text removes the one after the final user entry.
            int position = details.lastIndexOf(',');
            if (position >= 0) {
                details = details.substring(0, position) + details.substring(position + 1);
            }
        }

        details += "    ],\n    \"groups\": [\n";
        for (Group obj : message.getMessageGroups()) {
            // Group size is written as a bare number, while id, type and name are quoted strings;
            // values are inserted as they are.
            details += "        {\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("GROUP_ID") + "\": \"" + obj.getGroupID() + "\",\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_TYPE") + "\" : \"" + getGroupType(obj) + "\",\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_SIZE") + "\": " + obj.getSize() + ",\n" +
                    "            \"" +
                    FunctionalityReader.getInstance().getConstantStringValue("DRAFT_GROUP_NAME") + "\": \"" + obj.getName() + "\"\n" +
                    "        }, \n";
        }


        // Skipped when there are no groups, because the last comma would then be the one after the
        // users array.
        if (!message.getMessageGroups().isEmpty()) {
            int position = details.lastIndexOf(',');
            if (position >= 0) {
                details = details.substring(0, position) + details.substring(position + 1);
            }
        }
        details += "    ]\n}";
        return details;
    }


    /**
     * Returns type of a group
     *
     * @param group
     * @return String
     */
    private String getGroupType(Group group) {
        // Custom takes precedence; otherwise the type is Dynamic or System.
        return group.isCustomGroup() ? "Custom" : getNonCustomGroupType(group);
    }

    /**
     * Used to add group type from non custom groups
     *
     * @param obj
     * @return
     */
    private String getNonCustomGroupType(Group obj) {
        return obj.isDynamicGroup() ? "Dynamic" : "System";
    }

    /**
     * Check if any not uploaded messages are present or not.
     *
     * @return
     */
    public boolean isUnsavedDraftMessagesPresent() {
        List<BaseModel> draftList = DBAdapter.getInstance(MessageApplication.getMessageApplicationContext()).getLocalDraftMessages();

        // True when the database holds at least one local draft; a null list counts as none.
        return draftList != null && !draftList.isEmpty();
    }

    /**
     * Method to tell us whether the user is Primary or secondary
     *
     * @return char denoting Primary(Y) or secondary(N)
     */
    public char isPrimaryUser() {
        char isPrimary = 'N';
        String primaryMemId = getInstance().getPrimaryMemberId();
        String memberId = getInstance().getMemberId();
        // 'Y' only when both ids are non-null and equal; otherwise the result stays 'N'.
        if (primaryMemId != null && memberId != null && primaryMemId.equals(memberId)) {
            isPrimary = 'Y';
        }
        return isPrimary;
    }

    public static String appendEnvironment() {

        StringBuilder build = new StringBuilder("");
        String environment = BuildConfigrations.getInstance().getEnvironment();

        // production maps to no prefix, beta to "beta-", and anything else, including null, to
        // "staging-"; comparisons ignore case.
        if ("production".equalsIgnoreCase(environment)) {
            build.append("");
        } else if ("beta".equalsIgnoreCase(environment)) {
            build.append("beta-");
        } else {
            build.append(STAGING);
        }

        return build.toString();
    }

    public static String appendShortEnvironment() {
        // Only the staging prefix changes: "staging-" becomes "-stg", while "beta-" and the empty
        // production prefix pass through unchanged.
        return Utility.appendEnvironment().replace(Utility.STAGING, "-stg");
    }

    public static void scheduleJob(Context context) {

        // Only schedule on API 24 and above
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            // VERSION_CODES.M is API 23, so this runs from API 24. The job has id 1 and accepts
            // any network type; scheduling again with the same id replaces the pending job.
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            ComponentName componentName = new ComponentName(context, JobSchedulerService.class);
            JobInfo.Builder builder = new JobInfo.Builder(1, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobInfo info = builder.build();
            jobScheduler.schedule(info);
        }
    }

    public static void actionOnNetworkStateChange(Context context) {
        // These flags come from one pass over the running services and decide which of the three
        // services to start.
        boolean serviceRunningOutbox = false;
        boolean serviceRunningDraft = false;
        boolean serviceRunningLocalPush = false;
        //Check Services Running.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OutboxService.class.getName().equals(service.service.getClassName())) {
                serviceRunningOutbox = true;
            }
            if (DraftService.class.getName().equals(service.service.getClassName())) {
                serviceRunningDraft = true;
            }
            if (OfflineOperations.class.getName().equals(service.service.getClassName())) {
                serviceRunningLocalPush = true;
            }
        }
        // One Intent is reused, with its target class switched before each start or stop.
        Intent service = new Intent();
        //Start Services if Networks Available.
        service.setClass(context, OutboxService.class);
        // When online, the outbox service is started unless it is already running, as a foreground
        // service from API 26; when offline it is stopped. The draft service below follows the
        // same rule.
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!serviceRunningOutbox) {
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        } else {
            //Stop Services if no Network Connection.
            context.stopService(service);
        }
        //Check for Draft Service.
        service.setClass(context, DraftService.class);
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!serviceRunningDraft) {
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        } else {
            context.stopService(service);
        }
        //Start Local Push Service.
        service.setClass(context, OfflineOperations.class);
        // The offline-operations service is started when online, but unlike the other two it is
        // not stopped when offline.
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!serviceRunningLocalPush) {
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        }

        // validating user when network is available and user is logged in
        if (Utility.getInstance().isNetworkAvailable(context) && Utility.getInstance().isUserLoggedIn()) {
            new ValidateUserTask(context).execute();
        }
    }

    public static void logUserIdentifierOnSplunkMint() {
        // Tags crash reports with the current member id.
        Mint.setUserIdentifier(Utility.getInstance().getMemberId());
    }

    public static String getJsonString(String result, FileInputStream fis, BufferedReader reader, Context context) {
        StringBuilder sb;
        try {
            //Open the json file
            fis = context.openFileInput("CMLMGroupsJSON");
            sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            DebugHelper.trackException(e);
        } finally {
            // Close the steams in any case
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    DebugHelper.trackException(e);
                }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DebugHelper.trackException(e);
                }
            }
        }
        return result;
    }

    public static boolean hasTimeIntervalPassed(Context context, int timeInHour, String timePrefKey) {
        boolean doPeriodicStuff = true;
        // -1 marks a time that was never saved, which counts as passed.
        Long lastTime = AppPreference.getInstance().getLong(context, timePrefKey, -1);

        if (lastTime == -1) {
            return true;
        }

        // Hours are converted to milliseconds in int arithmetic, which stays exact up to 596
        // hours; 24 gives 86,400,000. Elapsed time equal to the interval counts as passed.
        if ((System.currentTimeMillis() - lastTime) < (timeInHour * 60 * 60 * 1000)) {
            doPeriodicStuff = false;
        }
        return doPeriodicStuff;
    }

    public static boolean isFirstTimeLaunchingOrAppUpdated(Context context) {
        // -1 means the user status check time has never been saved
        return AppPreference.getInstance().getLong(context, "last_user_status_check", -1) == -1;
    }

    public static void setHasAppUpdatedFlag(Context context, boolean value) {
        // initLiveStreamForMember clears this flag after its login/app-update call succeeds.
        AppPreference.getInstance().putBoolean(context, "has_app_updated", value);
    }

    public static boolean hasAppUpdated(Context context) {
        return AppPreference.getInstance().getBoolean(context, "has_app_updated", false);
    }

    public static boolean hasFetchedSettings() {
        // True once true has been stored under application_settings.
        return Utility.getInstance().getKeyValue("application_settings", false);
    }

    public static boolean areLocalConfigurationsAvailable() {
        return FunctionalityReader.getInstance().getConstantBooleanValue("IS_USING_LOCAL_CONFIGURATIONS");
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        // Looks for a running service whose class name equals the given class, the same check that
        // actionOnNetworkStateChange makes inline for its three services.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String convertListToCommaSeparatedString(List<String> stringList) {
        // Joins with bare commas, then caps the length through trimTheListIfNecessary.
        String commaSeparatedString = TextUtils.join(",", stringList);
        return trimTheListIfNecessary(commaSeparatedString);
    }

    public static String trimTheListIfNecessary(String list) {
        String string;

        // Strings of up to 100 characters pass through unchanged; longer ones are cut to their
        // first 99, so a 150-character string returns 99 characters.
        if (list.length() > 100) {
            string = list.substring(0, 99);
        } else
            string =  list;
        return string;
    }

    /**
     * Sets live streaming up for the logged-in member. After login or an app update (the check
     * times are then absent), and each PUSH_LAMBDA_SYNC_INTERVAL hours, the login/app-update action
     * subscribes the member's push endpoint to the live-stream topics. The go-live rights known
     * from the last check initialise the configuration at once; a check due (after login or an
     * update, then daily) fetches who may go live, stores the member's rights and initialises it
     * again.
     */
    public static void initLiveStreamForMember(final Context ctx) {
        // Read once and captured, so both callbacks below check the id that was current when this
        // method ran.
        final String memberId = getInstance().getMemberId();
        // The subscription call runs when the app-updated flag is set or when the sync interval
        // has passed since the last successful call.
        if (hasAppUpdated(ctx) || hasTimeIntervalPassed(ctx, getSnsLambdaSyncInterval(), Constants.LAST_PUSH_SUBSCRIPTION_CHECK)) {
            LSFirebaseFunctionUtility.INSTANCE.callLoginOrAppUpdateActionFunction(ctx, memberId, result -> {
                // Only a successful call clears the flag and stamps the time. On failure the
                // exception is tracked, and the next call tries again.
                setHasAppUpdatedFlag(ctx, false);
                AppPreference.getInstance().putLong(ctx, Constants.LAST_PUSH_SUBSCRIPTION_CHECK, System.currentTimeMillis());
            }, DebugHelper::trackException);
        }
        // When isFirstTimeLaunchingOrAppUpdated is true, the configuration is not initialised here
        // from stored rights.
        if (!isFirstTimeLaunchingOrAppUpdated(ctx)) {
            initLiveStreamingConfiguration(ctx);
        }
        // The status is requested at most once every 24 hours after the last stamped successful
        // response.
        if (!hasTimeIntervalPassed(ctx, 24, Constants.LAST_USER_STATUS_CHECK)) {
            return;
        }
        ((MessageApplication) ctx.getApplicationContext()).getRetrofitMessagingClient().getMessagingService()
                .canUserGoLive(BuildConfigrations.getInstance().getLiveStreamLambdaBaseUrl() + "user-status")
                .enqueue(new Callback<UserStatusResponse>() {
                    @Override
                    public void onResponse(Call<UserStatusResponse> call, Response<UserStatusResponse> response) {
                        UserStatusResponse status = response.body();
                        // A null body leaves the stored rights and stamp unchanged, so the next
                        // call requests again. The member has a right only when its id appears in
                        // the matching list.
                        if (status != null) {
                            AppPreference.getInstance().putBoolean(ctx, Constants.IS_COMISSIONED_USER,
                                    status.getFollowingUsers() != null && status.getFollowingUsers().contains(memberId));
                            AppPreference.getInstance().putBoolean(ctx, Constants.CAN_GO_LIVE_WITH_CUSTOM,
                                    status.getCustomUsers() != null && status.getCustomUsers().contains(memberId));
                            AppPreference.getInstance().putLong(ctx, Constants.LAST_USER_STATUS_CHECK, System.currentTimeMillis());
                        }
                        // Initialisation runs after every response, whether or not it has a body.
                        initLiveStreamingConfiguration(ctx);
                    }

                    @Override
                    public void onFailure(Call<UserStatusResponse> call, Throwable t) {
                        // A failed request still initialises the configuration, using whatever
                        // rights are stored.
                        initLiveStreamingConfiguration(ctx);
                    }
                });
    }

    public static void initLiveStreamingConfiguration(Context ctx) {
        // Reads the stored rights and passes them to the overload below.
        initLiveStreamingConfiguration(AppPreference.getInstance().getBoolean(ctx, "is_commission_user"),
                AppPreference.getInstance().getBoolean(ctx, "canGoLiveWithCustom"));
    }

    public static void initLiveStreamingConfiguration(boolean isCommissionUser, boolean canGoLiveWithCustom) {
        // The signature encrypts the member id followed by the current milliseconds, so each
        // initialisation carries a new signature.
        String encryptedValue = getInstance().getEncryptedValue(getInstance().getMemberId()
                + String.valueOf(System.currentTimeMillis()));
        try {
            // Every value is pushed into the LiveStreamConfigurations instance for the application
            // context, and initialize is called last. An InvalidInitializationException is printed
            // under the "Live Stream" tag.
            LiveStreamConfigurations.Companion.getInstance(MessageApplication.getMessageApplicationContext())
                    .setAuthType(LiveStreamConfigurations.AuthType.SIGNATURE_AUTH)
                    .setAuthSignature(encryptedValue)
                    .setMessagingServerUrl(BuildConfigrations.getInstance().getMessagingServerUrl())
                    .setCmlmServerUrl(BuildConfigrations.getInstance().getCmlmServerUrl())
                    .setNewCmlmServerUrl(BuildConfigrations.getInstance().getNewCmlmServerUrl())
                    .setNewCmlmServerXApiKey(BuildConfigrations.getInstance().getNewCmlmServerXApiKey())
                    .setLambdaBaseUrl(BuildConfigrations.getInstance().getLiveStreamLambdaBaseUrl())
                    .setLambdaXApiKey(BuildConfigrations.getInstance().getLiveStreamLambdaXApiKey())
                    .setLiveStreamThumbnailBucket(BuildConfigrations.getInstance().getLiveStreamThumbnailBucket())
                    .setCalvofenApiKey(BuildConfigrations.getInstance().getCalvofenApiKey())
                    .setCalvofenSecretKey(BuildConfigrations.getInstance().getCalvofenSecretKey())
                    .setAwsAccountId(BuildConfigrations.getInstance().getAwsAccountId())
                    .setSnsTopicNamePrefix(BuildConfigrations.getInstance().getSnsTopicNamePrefix())
                    .setIsCommissionedUser(isCommissionUser)
                    .setCanGoLiveWithCustom(canGoLiveWithCustom)
                    .setMemberId(Utility.getInstance().getMemberId())
                    .setUserName(Utility.getInstance().getUserName())
                    .setAwsAccessKey(BuildConfigrations.getInstance().getAWSAccessKey())
                    .setAwsSecretKey(BuildConfigrations.getInstance().getAWSSecretKey())
                    .setS3BucketName(BuildConfigrations.getInstance().getS3BucketUrl())
                    .setProfileImageFolderName("profile_photos")
                    .setGoogleAnalyticsKey(BuildConfigrations.getInstance().getAnalyticsKey())
                    .setTenatMarket(MarketUtils.getInstance().getMarketLabelForAnalytics("-"))
                    .setSavedLiveStreamsBucket(BuildConfigrations.getInstance().getSavedLiveStreamsBucket())
                    .setFbCloudFunctionUrl(BuildConfigrations.getInstance().getFbCloudFunctionUrl())
                    .initialize();
        } catch (LiveStreamConfigurations.InvalidInitializationException e) {
            DebugHelper.print("Live Stream", e);
        }
    }

    public static String getExternalFileDir(){
        // Absolute path of the app's external files directory, the base that removeFile and the
        // deletion methods build their paths on.
        return MessageApplication.getMessageApplicationContext().getExternalFilesDir(null).getAbsolutePath();
    }
}
