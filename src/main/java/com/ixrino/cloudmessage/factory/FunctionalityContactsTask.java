/*
 * Stores the arguments for a contacts fetch and builds a new task from them on each call to
 * getRequiredTask. It picks the extended variant when the CONTACTS_EXTENDED flag is set and the
 * plain one otherwise. The callback is handed to whichever task is built.
 */
package com.ixrino.cloudmessage.factory;

import android.content.Context;

import com.ixrino.cloudmessage.async.AsyncTaskFetchContacts;
import com.ixrino.cloudmessage.async.AsyncTaskFetchContactsExtended;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

public class FunctionalityContactsTask {

    private String userId;
    private String userKey;
    private boolean fetchAll;
    private boolean fetchExtra;
    private Context context;
    private int page;
    private IResponse callback;

    public FunctionalityContactsTask(String userId, String userKey, boolean fetchAll, boolean fetchExtra, Context context, int page, IResponse callback) {
        this.userId = userId;
        this.userKey = userKey;
        this.fetchAll = fetchAll;
        this.fetchExtra = fetchExtra;
        this.context = context;
        this.page = page;
        this.callback = callback;
    }

    public BaseAsyncTask getRequiredTask() {

        if (FunctionalityReader.getInstance().getConstantBooleanValue("CONTACTS_EXTENDED")) {
            return new AsyncTaskFetchContactsExtended(userId, userKey, fetchAll, fetchExtra, context, page, callback);
        } else {
            // The plain task takes no fetchExtra argument, so that flag has an effect only on the
            // extended path.
            return new AsyncTaskFetchContacts(userId, userKey, fetchAll, context, page, callback);
        }
    }
}
