// Stand-in for Splunk Mint crash reporting (not served here): writes to the Android log only.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Nothing is sent anywhere: sessions, events, the user id and handled exceptions are logged under
 * the tag "Mint".
 */
public class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i(TAG, "session started for " + application.getPackageName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "handled exception", exception);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "user: " + userIdentifier);
    }
}
