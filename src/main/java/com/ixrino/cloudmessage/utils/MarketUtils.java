/*
 * Tracks the selected market in two preference stores under the same MARKET_CODE key.
 * AppPreference holds the code in current use, and HistoryPreference keeps the last selection so
 * it can be preselected in a list. updateOnMarketSelection writes both stores and points
 * BuildConfigrations at the market's server URLs. The class also builds analytics labels that
 * include the market.
 */
package com.ixrino.cloudmessage.utils;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.base.HistoryPreference;
import com.ixrino.cloudmessage.dto.Market;
import com.ixrino.cloudmessage.model.BaseModel;

import java.util.List;

public final class MarketUtils {

    private static MarketUtils instance = null;

    private MarketUtils() {

    }

    public static synchronized MarketUtils getInstance() {
        if (instance == null) {
            instance = new MarketUtils();
        }
        return instance;
    }


    /**
     * Writes to HistoryPreference, the store getDefaultMarketSelection reads, not the one
     * getMarketCode reads.
     */
    public void preserverSelectedMarket(String mCode) {

        HistoryPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.MARKET_CODE, mCode);
    }

    public String getPreviousSelectedMarket() {

        return HistoryPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.MARKET_CODE);
    }

    /**
     * Updates the code, the history and both server URLs together. With ENABLE_OAUTH set, a
     * messaging URL M becomes M plus "/api/v1/"; otherwise M is used unchanged.
     */
    public void updateOnMarketSelection(Market selectedMarket) {

        MarketUtils.getInstance().setMarketCode(selectedMarket.getCode());
        MarketUtils.getInstance().preserverSelectedMarket(selectedMarket.getCode());
        BuildConfigrations.getInstance().setCmlmServerUrl(selectedMarket.getCmlmServerUrl());
        String divider = "";
        boolean oAuthFlag = FunctionalityReader.getInstance()
                .getConstantBooleanValue(FunctionalityFlags.ENABLE_OAUTH);
        if(oAuthFlag){
            divider = "/api/v1/";
        }
        BuildConfigrations.getInstance().setMessagingServerUrl(selectedMarket.getMessagingServerUrl()+divider);
    }

    public void setMarketCode(String code) {

        AppPreference.getInstance().putString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.MARKET_CODE, code);
    }

    public String getMarketCode() {

        // Returns "" when no market has been set.
        return AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.MARKET_CODE,"");
    }

    /**
     * With short name "AB", separator "_" and market "IN", the result is "AB_IN". When
     * multi-market is on but no code is stored, the result is "AB" alone.
     */
    public String getMarketLabelForAnalytics(String separator) {

        String appName = FunctionalityReader.getInstance().getConstantStringValue(FunctionalityFlags.SHORT_APP_NAME);

        FunctionalityReader reader = FunctionalityReader.getInstance();

        if (reader.getConstantBooleanValue(FunctionalityFlags.MULTIPLE_MARKET_SUPPORT)) {

            String marketCode = getInstance().getMarketCode();
            if (marketCode != null && marketCode.length() > 0) {

                appName += separator + marketCode;
            }
        } else {

            appName += separator+UserDataConstants.DEFAULT_MARKET;
        }
        return appName;
    }

    /**
     * Returns the position of the first market whose code matches the saved code, ignoring case.
     * For codes [US, in, UK] and a saved "IN", the result is 1. It returns -1 when nothing is
     * saved or nothing matches.
     */
    public int getDefaultMarketSelection(List<BaseModel> marketCodeList) {

        String defaultMarket = getPreviousSelectedMarket();

        int index = 0;

        if (defaultMarket != null && defaultMarket.length() > 0) {
            for (BaseModel baseModel : marketCodeList) {
                // Every element must be a Market; any other BaseModel makes this cast throw
                // ClassCastException.
                Market market = (Market) baseModel;
                if (market.getCode().equalsIgnoreCase(defaultMarket)) {
                    return index;
                }
                ++index;
            }
        }
        return -1;
    }
}
