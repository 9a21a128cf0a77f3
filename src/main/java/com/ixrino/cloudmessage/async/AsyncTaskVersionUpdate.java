/*
 * Checks for a newer app version while a non-cancelable wait dialog is shown. Afterwards it either
 * starts the update flow in MessageApplication or tells the user with a toast that the app is up
 * to date or that the network is unavailable. The update flow casts the context's application
 * context to MessageApplication, so the context must belong to that application class.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.Utility;
import com.ixrino.cloudmessage.utils.VersionUpdateUtil;
import com.tallenia.async.BaseAsyncTask;

/**
 * This class contains the steps for the asynchronous task used to handle app version update.
 */
public class AsyncTaskVersionUpdate extends BaseAsyncTask {
    private Context context;

    public AsyncTaskVersionUpdate(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(this.context,
                this.context.getString(R.string.wait_title),
                this.context.getString(R.string.msg_checking_version), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        VersionUpdateUtil versionUpdateUtil = new VersionUpdateUtil();
        return versionUpdateUtil.checkForUpdate(context.getApplicationContext());

    }

    @Override
    protected void onPostExecute(Object result) {
        // The dialog is dismissed before any follow-up, so the update flow or the toast appears
        // without it.
        dismissDialog();
        if ((Boolean) result) {
            ((MessageApplication) context.getApplicationContext()).checkForUpdates(context, true);
        } else {
            // A false result covers both "no newer version" and a failed check; network
            // availability, tested again here, decides which message the user sees.
            if (Utility.getInstance().isNetworkAvailable(context)) {
                Utility.getInstance().showToast(
                        context,
                        context.getString(R.string.msg_version_uptodate));
            } else {
                Utility.getInstance().showToast(
                        context,
                        context.getString(R.string.error_network_unavailable));
            }

        }
    }
}
