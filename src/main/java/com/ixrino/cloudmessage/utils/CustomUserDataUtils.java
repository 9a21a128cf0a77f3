/*
 * Builds the JSON user-data record for the logged-in user. Device, app, market and locale values
 * come from configuration and the platform, are gathered into a CustomUserData and serialised with
 * Gson. No state is kept between calls.
 */
package com.ixrino.cloudmessage.utils;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.model.CustomUserData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Locale;

/**
 * Util class for Creating or updating User data.
 */

public class CustomUserDataUtils {

    /**
     * HTML escaping is off, so characters such as <, >, & and = stay literal in the JSON instead
     * of becoming unicode escapes.
     */
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Throwing here keeps the utility from being instantiated, even through reflection.
     */
    private CustomUserDataUtils() {
        throw new IllegalStateException("QCUtility class");
    }

    /**
     * Creates a JSON object, of cutomer UserData.
     *
     * @param userId  Logged in user's ibo id.
     * @param primary primary flag of the user data.
     * @return json of customer object
     */
    public static String getUserData(String userId, char primary) {
        CustomUserData customUserData = new CustomUserData();
        // Zone ID joined to the current epoch milliseconds, e.g. "Europe/Paris_1234567890".
        String timeZone = Calendar.getInstance().getTimeZone().getID() + "_" + System.currentTimeMillis();
        customUserData.setTimeZone(timeZone);
        customUserData.setDeviceType(UserDataConstants.ANDROID);
        customUserData.setPrimary(primary);
        customUserData.setAppType(FunctionalityReader.getInstance().getConstantStringValue("APP_TYPE"));
        customUserData.setPkgVersion(MessageApplication.getAppVersion());
        customUserData.setPkgName(MessageApplication.getMessageApplicationContext().getPackageName());
        // Builds outside production and beta get the staging label appended to the app name.
        final String appName = FunctionalityReader.getInstance().getConstantStringValue("CLIENT_APP_NAME") + getEnvironmentSuffix();
        customUserData.setAppName(appName);
        customUserData.setMemberId(userId);
        // The market code comes from MarketUtils only when multiple markets are supported;
        // otherwise the default market is used.
        final String market = FunctionalityReader.getInstance().getConstantBooleanValue("MULTIPLE_MARKET_SUPPORT") ? MarketUtils.getInstance().getMarketCode() : UserDataConstants.DEFAULT_MARKET;
        customUserData.setMarketCode(market);
        customUserData.setLocale(Locale.getDefault().getLanguage());
        customUserData.setPlatform(UserDataConstants.PLATFORM);
        customUserData.setTenantId(FunctionalityReader.getInstance().getConstantStringValue("SHORT_APP_NAME"));
        return gson.toJson(customUserData);
    }

    private static String getEnvironmentSuffix() {
        String environmentLabel = BuildConfigrations.getInstance().getEnvironment();
        // Production and beta both count as production and are compared case-insensitively; any
        // other label, including null, gets the staging suffix.
        final boolean isProductionEnvironment = UserDataConstants.PRODUCTION_ENVIRONMENT.equalsIgnoreCase(environmentLabel)
                || UserDataConstants.BETA_ENVIRONMENT.equalsIgnoreCase(environmentLabel);
        return isProductionEnvironment ? "" : UserDataConstants.STAGING_ENVIRONMENT_LABEL;
    }


}
