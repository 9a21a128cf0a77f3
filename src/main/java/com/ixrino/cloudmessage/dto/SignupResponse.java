package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for SignupData.
 */
public class SignupResponse extends BaseModel {


    /**
     * Defaults to 0 when the key is absent.
     */
    @Expose
    @SerializedName("latest_action_id")
    private int latestActionId;

    /**
     * Defaults to 0 when the key is absent.
     */
    @Expose
    @SerializedName("inbox_id")
    private int inboxId;

    @Expose
    @SerializedName("user_signature")
    private String userSignature;

    /**
     * This is the dto SettingsResponse, unlike SettingsData, which uses the model one.
     */
    @Expose
    @SerializedName("settings")
    private SettingsResponse settings;

    /**
     * Gets the latestActionId.
     *
     * @return the latestActionId.
     */
    public int getLatestActionId() {
        return latestActionId;
    }

    /**
     * Gets the inboxId.
     *
     * @return the inboxId.
     */
    public int getInboxId() {
        return inboxId;
    }

    /**
     * Gets the userSignature.
     *
     * @return the userSignature.
     */
    public String getUserSignature() {
        return userSignature;
    }

    /**
     * Gets the SettingsResponse.
     *
     * @return the SettingsResponse.
     */
    public SettingsResponse getSettings() {
        return settings;
    }
}
