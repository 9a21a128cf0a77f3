package com.ixrino.cloudmessage.utils;

/**
 * Values written into the user data attached to the push endpoint, and the environment names they
 * are compared with.
 */
public final class UserDataConstants {

    /**
     * Environment names as configured in config.properties ("environment"). Anything else counts
     * as a staging environment.
     */
    public static final String PRODUCTION_ENVIRONMENT = "production";
    public static final String BETA_ENVIRONMENT = "beta";

    /**
     * Suffix of the application name on staging environments, the same text appendShortEnvironment
     * gives for them.
     */
    public static final String STAGING_ENVIRONMENT_LABEL = "-stg";

    /**
     * Market code used when the app does not support several markets.
     */
    public static final String DEFAULT_MARKET = "US";

    /**
     * Device type of this client.
     */
    public static final String ANDROID = "android";

    /**
     * Push platform the endpoint is registered on.
     */
    public static final String PLATFORM = "FCM";

    private UserDataConstants() {
        // This blocks instantiation, including through reflection.
        throw new IllegalStateException("QCUtility class");
    }
}
