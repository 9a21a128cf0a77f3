package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for Signup Api Response.
 */
public class Signup extends BaseModel {
    /**
     * Mapped from "data". It is null when the key is absent.
     */
    @Expose
    @SerializedName("data")
    private SignupResponse response;


    /**
     * Gets the SignupResponse.
     *
     * @return the SignupResponse.
     */
    public SignupResponse getResponse() {
        return this.response;
    }

}
