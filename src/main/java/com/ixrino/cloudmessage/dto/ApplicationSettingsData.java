package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for Application Settings Api Response.
 */
public class ApplicationSettingsData extends BaseModel {
    /**
     * Mapped from the "data" key. It stays null when the key is absent.
     */
    @Expose
    @SerializedName("data")
    private SettingsData data;

    /**
     * Gets the SettingsData.
     *
     * @return the SettingsData.
     */
    public SettingsData getData() {
        return this.data;
    }

}
