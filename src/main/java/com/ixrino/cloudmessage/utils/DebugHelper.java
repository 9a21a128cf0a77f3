/*
 * Central logging and crash-reporting helper. Every exception overload funnels into print, which
 * logs at error level and, when a bugsense key is configured, reports to both Mint and Firebase
 * Crashlytics. The level-specific log methods prefix each message with DATA and are silenced when
 * debugEnabled is false.
 */
package com.ixrino.cloudmessage.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.splunk.mint.Mint;

/**
 * Util class to handle exceptions and logs.
 */

public class DebugHelper {
    //To check debug log enable or not.
    private static boolean debugEnabled = true;
    //To check the enable of crashlytics tracking exception.
    private static boolean bugsenseEnabled = true;
    /**
     * Default tag for the overloads that take no class name.
     */
    private final static String className = DebugHelper.class.getName();

    public static final String DATA = "GroupResponseData = ";
    private static String environmentKey = "Environment";


    private DebugHelper() {
        throw new IllegalStateException("QCUtility class");
    }

    /**
     * Tracking and logging exception.
     */
    public static void trackException(Exception exception) {
        print(className, exception);
    }

    public static void trackException(String className, Exception exception) {
        print(className, exception);
    }

    /**
     * Logging and reporting are gated independently. Reporting also needs a non-null, non-empty
     * bugsense key, so without one the exception is only logged.
     */
    public static void print(String className, Exception exception) {
        if (debugEnabled) {
            printErrorLog(className, "Exception = " + exception.toString());
        }
        if (bugsenseEnabled) {
            if (BuildConfigrations.getInstance().getBugsenseKey() != null && BuildConfigrations.getInstance().getBugsenseKey().length() > 0) {
                Mint.logException(exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }

    public static void printException(Exception exception) {
        print(className, exception);
    }

    public static void printException(String className, Exception exception) {
        print(className, exception);
    }

    /**
     * Logs at error level under this class's name, not at debug level.
     */
    public static void printData(String message) {
        printErrorLog(className, message);
    }

    public static void printDataLog(String className, String message) {
        if (debugEnabled) {
            // Appending "" turns a null tag into the string "null".
            Log.d(className + "", DATA + message);
        }
    }

    public static void printInfoLog(String className, String message) {
        if (debugEnabled) {
            Log.i(className + "", DATA + message);
        }
    }

    public static void printErrorLog(String className, String message) {
        if (debugEnabled) {
            Log.e(className + "", DATA + message);
        }
    }

    public static void printVerboseLog(String className, String message) {
        if (debugEnabled) {
            Log.v(className + "", DATA + message);
        }
    }

    /**
     * Later Crashlytics reports are tagged with this user ID.
     */
    public static void setCrashlyticsUserID(String userID){
        FirebaseCrashlytics.getInstance().setUserId(userID);
    }

    public static void setCustomKeysForCrashlytics(){
        // Records the current build environment as a custom key on Crashlytics reports.
        FirebaseCrashlytics.getInstance().setCustomKey(environmentKey,BuildConfigrations.getInstance().getEnvironment());
    }

}
