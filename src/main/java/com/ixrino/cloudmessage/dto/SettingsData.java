package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for Settings  Response.
 */
public class SettingsData extends BaseModel {

    /**
     * Uses the model package's SettingsResponse, not the dto class of the same name in this
     * package.
     */
    @Expose
    @SerializedName("settings")
    private com.ixrino.cloudmessage.model.SettingsResponse settings;


    /**
     * Gets the getter for SettingsResponse.
     *
     * @return settingsResponse.
     */
    public com.ixrino.cloudmessage.model.SettingsResponse getSettings() {
        return this.settings;
    }


}
