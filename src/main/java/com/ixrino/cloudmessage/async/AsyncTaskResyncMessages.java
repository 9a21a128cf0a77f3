/*
 * Fetches a page of received messages for the currently selected folder. On success it applies the
 * server's action list and publishes the messages to MessageViewObservable. The IResponse listener
 * is told when the task starts and, whatever the outcome, when it finishes, always with a null
 * payload; the fetched data reaches views only through the observable.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

/**
 * This class syncs messages with network server.
 */
public class AsyncTaskResyncMessages extends BaseAsyncTask {
    public static final String TAG = AsyncTaskResyncMessages.class
            .getName();
    private Context context;
    private NetworkOperations networkOperations;

    private MessageActionModel actionModel;

    /**
     * Used only to tag the observable update; the request itself uses the folder returned by
     * Utility.getCurrentFolder.
     */
    private int folderId;

    /**
     * Constructor for the class.
     */
    public AsyncTaskResyncMessages(Context context, int folderId,
                                   IResponse response) {
        this.context = context;
        this.folderId = folderId;
        this.networkOperations = new NetworkOperations(this.context);
        actionModel = new MessageActionModel();
        setResponse(response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!isCancelled()) {
                FolderInfo folderInfo = Utility.getInstance().getCurrentFolder();
                // With no current folder the request goes out with folder id -1.
                actionModel = networkOperations.getMessagesPaginated(2, folderInfo != null ? folderInfo.getFolderId() : -1, "received_messages", "");
                return true;
            }
        }
        // False when offline or cancelled, which makes onPostExecute skip both the sync and the
        // update.
        return false;
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean) result) {
            // The action list is synced before the messages are published.
            Utility.getInstance().syncOperation(actionModel.getActionList(), context);
            MessageViewObservable.getInstance().onUpdate(actionModel.getMessages(), 0, folderId);
        }
        getResponse().onFinished(true, null, TAG);
    }
}
