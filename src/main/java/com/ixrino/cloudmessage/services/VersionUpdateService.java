package com.ixrino.cloudmessage.services;

import android.app.IntentService;
import android.content.Intent;

import com.ixrino.cloudmessage.utils.VersionUpdateUtil;

/**
 * Runs the daily check for a newer app version off the main thread. VersionUpdateUtil stores the
 * update type and URL that the screens act on when they resume.
 */
public class VersionUpdateService extends IntentService {

    public VersionUpdateService() {
        super("VersionUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new VersionUpdateUtil().checkForUpdate(getApplicationContext());
    }
}
