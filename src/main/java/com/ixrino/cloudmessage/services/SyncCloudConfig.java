package com.ixrino.cloudmessage.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bridalio.misc.LSAppPreference;
import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.CloudConfig;
import com.ixrino.cloudmessage.operations.RetrofitClient;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityFlags;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.NotificationUtils;
import com.ixrino.cloudmessage.utils.Utility;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Fetches the dynamic feature configuration (featureSet.json under the cloud config URL) and stores
 * each value as the preference that FunctionalityReader reads before the built-in Functionality
 * value. When stored, the DYNAMIC_CLOUD_CONFIG preference marks the configuration as loaded.
 * <p>
 * Started with startForegroundService on Android O and later, so it goes to the foreground as soon
 * as it is created.
 */
public class SyncCloudConfig extends IntentService {

    public SyncCloudConfig() {
        super("SyncCloudConfig");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationUtils.SERVICE_NOTIFICATION_ID, NotificationUtils.getNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = MessageApplication.getMessageApplicationContext();
        String cloudConfigUrl = BuildConfigrations.getInstance().getCloudConfigUrl();
        if (cloudConfigUrl == null || cloudConfigUrl.length() == 0
                || !Utility.getInstance().isNetworkAvailable(context)) {
            return;
        }
        try {
            RetrofitClient client = new RetrofitClient(Utility.getInstance().appendSlashIfNot(cloudConfigUrl), false);
            Response<CloudConfig> response = client.getMessagingService().fetchCloudConfig().execute();
            if (response.isSuccessful() && response.body() != null) {
                saveCloudConfig(context, response.body());
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers a malformed URL or body, which must not crash the service.
            DebugHelper.trackException(e);
        }
    }

    private void saveCloudConfig(Context context, CloudConfig cloudConfig) {
        FunctionalityReader reader = FunctionalityReader.getInstance();
        reader.setDynamicCloudConfig(FunctionalityFlags.ENABLE_MEDIA_LINKS, cloudConfig.isEnableMediaLinks());
        reader.setDynamicCloudConfig(FunctionalityFlags.ENABLE_CHANGEABLE_TEXT, cloudConfig.isEnableChangeableText());
        reader.setDynamicCloudConfig(FunctionalityFlags.ENABLE_CUSTOM_EMOJI, cloudConfig.isEnableCustomEmoji());
        reader.setDynamicCloudConfig(FunctionalityFlags.LIVESTREAM_ENABLED, cloudConfig.isLiveStreamEnabled());

        // Numbers absent from the file read as 0; those keep the value already in force, since a
        // stored 0 would replace the built-in default (IMAGE_LONG_EDGE is read with the
        // Functionality value only as a fallback).
        saveIfSet(FunctionalityFlags.GROUP_MEMBERS_MAX_LIMIT, cloudConfig.getGroupMembersMaxLimit());
        saveIfSet(FunctionalityFlags.MEMBERS_PAGE_SIZE_LIMIT, cloudConfig.getMembersPageSizeLimit());
        saveIfSet(FunctionalityFlags.PUSH_LAMBDA_SYNC_INTERVAL, cloudConfig.getPushLambdaSyncInterval());
        saveIfSet(FunctionalityFlags.IMAGE_LONG_EDGE, cloudConfig.getImageLongEdge());

        // The live-stream screens read their settings from the live-stream preferences.
        if (cloudConfig.getWebRTCViewerLimit() > 0) {
            LSAppPreference.INSTANCE.putInt(context, FunctionalityFlags.LIVESTREAM_VIEWER_WEBRTC_LIMIT,
                    cloudConfig.getWebRTCViewerLimit());
        }
        if (cloudConfig.getConferenceQuality() != null) {
            LSAppPreference.INSTANCE.putString(context, FunctionalityFlags.LIVESTREAM_CONFERENCE_QUALITY,
                    cloudConfig.getConferenceQuality());
        }

        List<String> nonDrillableGroups = getNonDrillableGroups(context, cloudConfig);
        if (nonDrillableGroups != null) {
            reader.setDynamicCloudConfig(context.getString(R.string.NON_DRILLABLE_GROUPS_LIST_KEY), nonDrillableGroups);
        }

        reader.setDynamicCloudConfig(FunctionalityFlags.DYNAMIC_CLOUD_CONFIG, true);
    }

    private void saveIfSet(String key, int value) {
        if (value > 0) {
            FunctionalityReader.getInstance().setDynamicCloudConfig(key, value);
        }
    }

    /**
     * Group names are in the app's language, so the list of the current locale is used.
     */
    private List<String> getNonDrillableGroups(Context context, CloudConfig cloudConfig) {
        String locale = context.getString(R.string.locale);
        if (locale.toLowerCase().startsWith("es")) {
            return cloudConfig.getSpanishCloudConfigurations() != null
                    ? cloudConfig.getSpanishCloudConfigurations().getNonDrillableGroupsList() : null;
        }
        return cloudConfig.getEnglishCloudConfigurations() != null
                ? cloudConfig.getEnglishCloudConfigurations().getNonDrillableGroupsList() : null;
    }
}
