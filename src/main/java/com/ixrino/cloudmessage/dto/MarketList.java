package com.ixrino.cloudmessage.dto;

import com.ixrino.cloudmessage.model.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper Class for Market List Api Response.
 */
public class MarketList extends BaseModel {
    /**
     * Stays null, not empty, when the "markets" key is absent.
     */
    @Expose
    @SerializedName("markets")
    private List<Market> markets;


    /**
     * Gets the list of markets.
     *
     * @return the list of markets.
     */
    public List<Market> getMarketList() {
        return this.markets;
    }

}
