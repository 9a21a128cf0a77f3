/*
 * Refreshes one folder from the server in the background. It fetches the messages deleted for the
 * folder and a page of messages matching the query filter and value. Then, on the main thread, it
 * pushes both lists to MessageViewObservable and hands the server's action list to
 * Utility.syncOperation. No listener is involved, and the updates fire even when the fetch was
 * skipped.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for syncing messages with network server.
 */
public class AsyncTaskResyncAllMessages extends BaseAsyncTask {
    private Context context;

    private NetworkOperations networkOperations;

    private MessageActionModel actionModel;
    /**
     * Starts as an empty list, so the deletion update in onPostExecute still has a list when the
     * network is down or the task was cancelled.
     */
    private List<BaseModel> deleteMessages;
    private int folderId;
    private String queryFilter;
    private String queryValue;

    public AsyncTaskResyncAllMessages(Context context, int folderId,
                                      String queryFilter, String queryValue) {
        this.context = context;
        this.networkOperations = new NetworkOperations(this.context);
        actionModel = new MessageActionModel();
        deleteMessages = new ArrayList<BaseModel>();
        this.folderId = folderId;
        this.queryFilter = queryFilter;
        this.queryValue = queryValue;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!isCancelled()) {
                deleteMessages = networkOperations.getDeleteMessagesFromNetWork(folderId);
                actionModel = networkOperations.getMessagesPaginated(2, 0, queryFilter, queryValue);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Deletions are published with update code 1 before the fetched messages go out with code
        // 0. Both updates use the folder id given at construction.
        MessageViewObservable.getInstance().onUpdate(deleteMessages, 1, folderId);
        MessageViewObservable.getInstance().onUpdate(actionModel.getMessages(), 0, folderId);
        // Runs even when nothing was fetched; in that case it receives the action list of the
        // MessageActionModel created in the constructor.
        Utility.getInstance().syncOperation(actionModel.getActionList(), context);
    }
}
