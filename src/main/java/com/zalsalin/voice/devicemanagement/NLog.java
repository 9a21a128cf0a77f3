package com.zalsalin.voice.devicemanagement;

import android.util.Log;

/**
 * Logger handed to the device management classes. Lines go to logcat under the tag each caller
 * gives.
 */
public class NLog {

    /**
     * Log an informational message.
     * @param tag The tag identifying the caller.
     * @param msg The message.
     */
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Log a debug message.
     * @param tag The tag identifying the caller.
     * @param msg The message.
     */
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Log an error message.
     * @param tag The tag identifying the caller.
     * @param msg The message.
     */
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
