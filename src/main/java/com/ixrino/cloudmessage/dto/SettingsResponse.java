/*
 * Carries the settings block of a server response: three numeric media limits, three policy texts,
 * and storage, crash-reporting and analytics keys. Each field is bound to an upper-case JSON key
 * and read through a getter. Nothing is computed except two null checks on the AWS keys.
 */
package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for application settings.
 */
public class SettingsResponse extends BaseModel {


    /**
     * A missing JSON key leaves the int fields below at 0 and the String fields at null, so 0 here
     * can mean the key was absent.
     */
    @Expose
    @SerializedName("IMAGE_LONG_EDGE")
    private int imageLongEdge;

    @Expose
    @SerializedName("VIDEO_LONG_EDGE")
    private int videoLongEdge;

    @Expose
    @SerializedName("VIDEO_BITRATE")
    private int videoBitrate;

    @Expose
    @SerializedName("TAC")
    private String tac;

    @Expose
    @SerializedName("PRIVACY_POLICY")
    private String privacyPolicy;

    @Expose
    @SerializedName("EULA")
    private String eula;

    @Expose
    @SerializedName("S3_BUCKET")
    private String s3Bucket;

    @Expose
    @SerializedName("S3_ACCESS_KEY")
    private String s3AccessKey;

    @Expose
    @SerializedName("AWS_ACCESS_KEY")
    private String awsAccessKey;

    @Expose
    @SerializedName("AWS_SECRET_KEY")
    private String awsSecretKey;

    @Expose
    @SerializedName("S3_SECRET_KEY")
    private String s3SecretKey;

    @Expose
    @SerializedName("ANDROID_BUGSENSE_KEY")
    private String androidBugsenseKey;

    @Expose
    @SerializedName("ANALYTICS_KEY")
    private String analyticsKey;

    /**
     * Gets the IMAGE LongEdge.
     *
     * @return the ImageLongEdge.
     */
    public int getImageLongEdge() {
        return imageLongEdge;
    }

    /**
     * Gets the VIDEO LongEdge.
     *
     * @return the VideoLongEdge.
     */
    public int getVideoLongEdge() {
        return videoLongEdge;
    }

    /**
     * Gets the VIDEO BITRATE.
     *
     * @return the VideoBitRate.
     */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    /**
     * Gets the TAC.
     *
     * @return the response of Terms and condition text.
     */
    public String getTac() {
        return tac;
    }

    /**
     * Gets the Privacy policy.
     *
     * @return the response of privacyPolicy.
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getEula() {
        return eula;
    }

    public String getS3Bucket() {
        return s3Bucket;
    }

    /**
     * The S3 and AWS getters return separate fields bound to separate JSON keys, and neither pair
     * falls back to the other.
     */
    public String getS3AccessKey() {
        return s3AccessKey;
    }

    public String getS3SecretKey() {
        return s3SecretKey;
    }


    public String getAwsAccessKey() {
        return awsAccessKey;
    }

    public String getAwsSecretKey() {
        return awsSecretKey;
    }

    /**
     * Only null counts as absent, so an empty string sent for the key still returns true;
     * hasAwsSecretKey works the same way.
     */
    public boolean hasAwsAccessKey() {
        return awsAccessKey != null;
    }

    public boolean hasAwsSecretKey() {
        return awsSecretKey != null;
    }

    /**
     * Returns the value read from the ANDROID_BUGSENSE_KEY JSON key.
     */
    public String getAndroidSplunkMintKey() {
        return androidBugsenseKey;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }
}
