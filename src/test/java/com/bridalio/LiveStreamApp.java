package com.bridalio;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.base.AppPreference;
import com.peltaza.community.Functionality;

/**
 * The app with live streaming switched on its own way: the stored preference ENABLE_LIVE_STREAM (read by
 * FunctionalityReader before the Functionality field) is written before MessageApplication.onCreate runs.
 * Tests name it in @Config(application = LiveStreamApp.class).
 */
public class LiveStreamApp extends MessageApplication {
    @Override
    public void onCreate() {
        // a new test is a new process: the preferences singleton must not keep the previous test's file
        AppPreference.getInstance().setUserPreference(null);
        getSharedPreferences(Functionality.APP_KEY + "Session", MODE_PRIVATE).edit()
                .putBoolean("ENABLE_LIVE_STREAM", true).commit();
        super.onCreate();
    }
}
