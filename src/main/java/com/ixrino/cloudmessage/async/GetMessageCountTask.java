package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.activity.DrawerBaseActivity;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

/**
 * Async task that fetches the unread inbox count from the server and stores it with the app
 * badge. A drawer screen redraws its rows when the count is in.
 */
public class GetMessageCountTask extends BaseAsyncTask {
    private Context context;
    private NetworkOperations networkOperations;

    public GetMessageCountTask(Context context) {
        this.context = context;
        networkOperations = new NetworkOperations(context);
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Offline, or with a count of 0, the stored count is left as it is.
        Utility.getInstance().updateUnreadCount(context, networkOperations);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (context instanceof DrawerBaseActivity) {
            ((DrawerBaseActivity) context).refreshDrawerItems();
        }
    }
}
