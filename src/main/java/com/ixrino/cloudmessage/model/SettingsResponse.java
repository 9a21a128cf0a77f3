/*
 * Receives media size limits and storage credentials that Gson maps from the named JSON keys. A
 * missing int key leaves its field at 0. A missing string key leaves it null, which the has
 * methods check.
 */
package com.ixrino.cloudmessage.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsResponse extends BaseModel {

    @SerializedName("IMAGE_LONG_EDGE")
    @Expose
    private int imageLongEdge;

    @SerializedName("VIDEO_LONG_EDGE")
    @Expose
    private int videoLongEdge;

    @SerializedName("VIDEO_BITRATE")
    @Expose
    private int videoBitrate;

    @SerializedName("AWS_ACCESS_KEY")
    @Expose
    private String awsAccessKey;

    @SerializedName("AWS_SECRET_KEY")
    @Expose
    private String awsSecretKey;

    //Getters
    public int getImageLongEdge() {
        return imageLongEdge;
    }

    public int getVideoLongEdge() {
        return videoLongEdge;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public String getAwsAccessKey() {
        return awsAccessKey;
    }

    public String getAwsSecretKey() {
        return awsSecretKey;
    }

    //Exists
    public boolean hasAwsAccessKey() {
        // Only tests for null, so an empty key string still counts as present.
        return awsAccessKey != null;
    }

    public boolean hasAwsSecretKey() {
        return awsSecretKey != null;
    }
}
