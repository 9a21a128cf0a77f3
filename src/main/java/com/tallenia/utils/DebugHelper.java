/*
 * Static error-reporting helpers: they write errors to the Android log and, when a crash-reporting
 * key is configured, also hand exceptions to the crash-reporting libraries.
 */
package com.tallenia.utils;

import android.content.Context;
import android.util.Log;

import com.renleTro.common.CrashLogHelper;
import com.splunk.mint.Mint;

public class DebugHelper {

    private static final String CLASS_TAG = DebugHelper.class.getName();
    public static final String DATA = "GroupResponseData = ";
    private static boolean loggingEnabled = true;
    private static boolean bugsenseEnabled = true;

    private DebugHelper() {
        throw new IllegalStateException( "QCUtility class" );
    }

    /**
     * Logging and forwarding are independent; forwarding also needs a non-null, non-empty key from
     * the configuration.
     */
    private static void reportException( String tag, Exception ex, Context context ) {
        if( loggingEnabled ) {
            DebugHelper.printErrorLog( tag, "Exception = " + ex.toString() );
        }
        if( bugsenseEnabled ) {
            if( QuickChatConfigurations.getBugsenseKey(context) != null && QuickChatConfigurations.getBugsenseKey(context).length() > 0 ) {
                Mint.logException( ex );
                CrashLogHelper.INSTANCE.trackException( ex );
            }
        }
    }

    /**
     * Every exception is tagged with this class's name rather than the caller's.
     */
    public static void printException( Exception ex, Context context ) {
        reportException( CLASS_TAG, ex, context );
    }

    public static void printErrorLog( String tag, String message ) {
        if( loggingEnabled ) {
            // Adding "" turns a null tag into "null"; every message is prefixed with DATA.
            Log.e( "" + tag, DATA + message );
        }
    }

}
