package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.activity.DrawerBaseActivity;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

/**
 * Async task that counts the messages waiting in the outbox table and stores the count, which the
 * outbox row of the drawer shows.
 */
public class GetOutboxCountTask extends BaseAsyncTask {
    private Context context;

    public GetOutboxCountTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... params) {
        int count = Utility.getInstance().getOutboxMessagesCount(context);
        AppPreference.getInstance().putLong(MessageApplication.getMessageApplicationContext(),
                Constants.getOutboxMessagesCount(), count);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (context instanceof DrawerBaseActivity) {
            ((DrawerBaseActivity) context).refreshDrawerItems();
        }
    }
}
