package com.ixrino.cloudmessage.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for token response.
 */
public class Data {

    /**
     * The JSON key is "user", but its content is parsed as the token pair.
     */
    @Expose
    @SerializedName("user")
    private Authorization authorization;

    /**
     * Gets the authorization response.
     *
     * @return the authorization response.
     */
    public Authorization getAuthorization() {
        return authorization;
    }

}
