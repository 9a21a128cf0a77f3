/*
 * Holds remote configuration parsed by Gson, with each field filled from the JSON key named in its
 * SerializedName annotation. Keys missing from the JSON leave booleans false, ints 0, and the
 * string and nested objects null, so callers see those defaults. Language-specific settings sit in
 * nested objects under the ENGLISH and SPANISH keys. The class has only getters, with no setters
 * or logic.
 */
package com.ixrino.cloudmessage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CloudConfig {

    /**
     * Expose matters only when the Gson instance is built to skip fields that lack it; even then,
     * every field here is still read and written.
     */
    @SerializedName("ENABLE_MEDIA_LINKS")
    @Expose
    private boolean enableMediaLinks;

    @SerializedName("ENABLE_CHANGEABLE_TEXT")
    @Expose
    private boolean enableChangeableText;

    @SerializedName("ENABLE_CUSTOM_EMOJI")
    @Expose
    private boolean enableCustomEmoji;

    @SerializedName("GROUP_MEMBERS_MAX_LIMIT")
    @Expose
    private int groupMembersMaxLimit;

    @SerializedName("PUSH_LAMBDA_SYNC_INTERVAL")
    @Expose
    private int pushLambdaSyncInterval;

    @SerializedName("LIVESTREAM_ENABLED")
    @Expose
    private boolean livestreamEnabled;

    @SerializedName("LIVESTREAM_VIEWER_WEBRTC_LIMIT")
    @Expose
    private int webRTCViewerLimit;


    @SerializedName("LIVESTREAM_CONFERENCE_QUALITY")
    @Expose
    private String liveStreamConferenceQuality;

    @SerializedName("MEMBERS_PAGE_SIZE_LIMIT")
    @Expose
    private int membersPageSizeLimit;

    @SerializedName("IMAGE_LONG_EDGE")
    @Expose
    private int imageLongEdge;

    @SerializedName("ENGLISH")
    @Expose
    private EnglishCloudConfigurations englishCloudConfigurations;

    @SerializedName("SPANISH")
    @Expose
    private SpanishCloudConfigurations spanishCloudConfigurations;


    public boolean isEnableMediaLinks() {
        return enableMediaLinks;
    }

    public boolean isEnableChangeableText() {
        return enableChangeableText;
    }

    public boolean isEnableCustomEmoji() {
        return enableCustomEmoji;
    }

    public int getGroupMembersMaxLimit() {
        return groupMembersMaxLimit;
    }

    public int getMembersPageSizeLimit() {
        return membersPageSizeLimit;
    }

    public int getImageLongEdge() {
        return imageLongEdge;
    }

    /**
     * Returns the value of LIVESTREAM_CONFERENCE_QUALITY; the getter name drops the live-stream
     * prefix.
     */
    public String getConferenceQuality() {
        return liveStreamConferenceQuality;
    }

    public boolean isLiveStreamEnabled() {
        return livestreamEnabled;
    }

    public int getWebRTCViewerLimit() {
        return webRTCViewerLimit;
    }

    public int getPushLambdaSyncInterval() {
        return pushLambdaSyncInterval;
    }

    public EnglishCloudConfigurations getEnglishCloudConfigurations() {
        return englishCloudConfigurations;
    }

    public SpanishCloudConfigurations getSpanishCloudConfigurations() {
        return spanishCloudConfigurations;
    }
}
