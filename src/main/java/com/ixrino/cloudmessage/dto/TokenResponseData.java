package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for token response.
 */
public class TokenResponseData extends BaseModel {

    /**
     * Reads false when the key is absent.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * Mapped from "data". It is null when the key is absent.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * status as true/false.
     *
     * @return the status.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * Gets the data.
     *
     * @return the data.
     */
    public Data getData() {
        return data;
    }

}
