package com.ixrino.cloudmessage.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for authorization response.
 */
public class Authorization {

    /**
     * Mapped from "access_token". It stays null when the key is absent.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    /**
     * Mapped from "refresh_token". It stays null when the key is absent.
     */
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Gets the access token.
     *
     * @return the access token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the refresh token.
     *
     * @return the refresh token.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

}
