/*
 * Holds one market entry as parsed from JSON, mapping the server's capitalised keys onto four
 * string fields that are exposed read-only.
 */
package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper Class for Market Api Response.
 */
public class Market extends BaseModel {


    @Expose
    @SerializedName("MarketBaseURLMessage")
    private String baseUrlMessage;

    @Expose
    @SerializedName("MarketName")
    private String marketName;

    @Expose
    @SerializedName("MarketCode")
    private String code;

    @Expose
    @SerializedName("MessagingServerURL")
    private String messagingServerUrl;


    public String getMessagingServerUrl() {
        return messagingServerUrl;
    }

    /**
     * Returns the value read from the MarketBaseURLMessage key, not a separately named field.
     */
    public String getCmlmServerUrl() {
        return baseUrlMessage;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return marketName;
    }
}
