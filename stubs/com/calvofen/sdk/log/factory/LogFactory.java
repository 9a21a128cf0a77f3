// Stand-in for the conferencing SDK (not served here): the SDK's remote logging, connected when a
// session opens; it logs to logcat here.
package com.calvofen.sdk.log.factory;

import android.util.Log;

public class LogFactory {
    public static final LogFactory instance = new LogFactory();

    private boolean connected;

    public void connect() {
        if (!connected) Log.d("CalvofenSDK", "logging connected");
        connected = true;
    }
}
