/*
 * Keeps one lazily created wrapper instance and one shared CloudMobileClient, both in static
 * fields. initCloudMobileClientApi builds, configures and initializes the client and stores it,
 * and getCloudMobileClient later hands that stored client out. Until a call to
 * initCloudMobileClientApi succeeds, getCloudMobileClient returns null.
 */
package com.renleTro.cloudMobileClient;

import android.content.Context;

import cloud.fenvomex.client.CloudMobileClient;

public class MobileClientWrapper {

    private static MobileClientWrapper instance = null;
    private static CloudMobileClient cloudClient = null;

    private MobileClientWrapper() {
        super();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static MobileClientWrapper getInstance() {
        if (instance == null) {
            synchronized (MobileClientWrapper.class) {
                if (instance == null) {
                    instance = new MobileClientWrapper();
                }
            }
        }
        return instance;
    }

    public static CloudMobileClient initCloudMobileClientApi(Context applicationContext, Boolean installedFromFirebase, String pushApplicationId, String accessToken, String secretKey, String senderIds, String fcmApplicationId, String fcmProjectId, String googleApiApplication, String fcmApiKey) {
        // Builds a client only when pushApplicationId is non-empty, the flag is true and no client
        // is stored yet. In every other case it returns null, so a second call returns null even
        // though a client exists; callers then need getCloudMobileClient. A null flag is unboxed
        // here and throws NullPointerException, but only once pushApplicationId has passed its
        // check.
        if (pushApplicationId != null && pushApplicationId.length() > 0 && installedFromFirebase && MobileClientWrapper.cloudClient == null) {
            MobileClientWrapper.cloudClient = new CloudMobileClient(applicationContext,
                    false)
                    .setAccessKey(accessToken)
                    .setSecretKey(secretKey)
                    .setApplicationArn(pushApplicationId)
                    .setSenderId(senderIds)
                    .setFcmApplicationId(fcmApplicationId)
                    .setFcmProjectId(fcmProjectId)
                    .setFirebaseAppName(googleApiApplication)
                    .setFcmApiKey(fcmApiKey);
            // initialize runs only after the chained setters have applied every configuration
            // value, and only then is the client returned.
            MobileClientWrapper.cloudClient.initialize();
            return MobileClientWrapper.cloudClient;
        }
        return null;
    }

    /**
     * Returns the client stored by a successful initCloudMobileClientApi call, or null when none
     * is stored.
     */
    public static CloudMobileClient getCloudMobileClient() {
        if (MobileClientWrapper.cloudClient != null) {
            return MobileClientWrapper.cloudClient;
        } else {
            return null;
        }
    }

}
