package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for token response.
 */
public class TokenResponse extends BaseModel {

    /**
     * Mapped from the "response" key. It is null when that key is absent.
     */
    @Expose
    @SerializedName("response")
    private TokenResponseData response;

    /**
     * Gets the token response.
     *
     * @return the token response.
     */
    public TokenResponseData getTokenResponseData() {
        return response;
    }

}
