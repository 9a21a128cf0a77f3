/*
 * Deletes several messages given as a comma-separated id string. The local rows are removed first
 * in every case. When online, the server bulk delete runs and its answer becomes the result; when
 * offline, a DELETE_MESSAGE offline activity is queued for the current member and the result stays
 * true. On success onPostExecute turns each id into a SavedMessage with that id, publishes them
 * with update code 7, begins a view update and shows a confirmation toast; otherwise it shows an
 * error toast.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for the asynchronous task used to handle deleting
 * multiple messages.
 */
public class DeleteBulkMessageTask extends BaseAsyncTask {

    private Context context;
    private NetworkOperations networkOperations;
    /**
     * Comma-separated numeric ids with no spaces, such as "12,15". onPostExecute parses each part
     * with Integer.parseInt, which throws NumberFormatException for anything else.
     */
    private String messageIds;
    /**
     * Passed only to the server call; the local delete and the offline queue entry do not use it.
     */
    private boolean permanent;
    private int viewId;

    /**
     * Constructor for the class.
     */
    public DeleteBulkMessageTask(Context context, int viewId,
                                 String messageIds, boolean permanent) {
        this.context = context;
        this.messageIds = messageIds;
        this.permanent = permanent;
        this.viewId = viewId;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(this.context,
                this.context.getString(R.string.wait_title),
                this.context.getString(R.string.msg_message_delete), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Starts true so that the offline path reports success.
        Boolean status = true;
        DBAdapter dbAdapter = DBAdapter.getInstance(context
                .getApplicationContext());
        // Runs before the server call and whatever its result, so a false answer from the server
        // still leaves the local rows deleted.
        dbAdapter.deleteMessage(messageIds);

        if (Utility.getInstance().isNetworkAvailable(context)) {
            networkOperations = new NetworkOperations(context);
            status = networkOperations.deleteBulkMessages(messageIds, permanent);
            networkOperations = null;
            Utility.getInstance().updateUnreadCount(context, networkOperations);
        } else {
            // Queues the delete for the current member under the DELETE_MESSAGE offline action,
            // with an empty final argument.
            dbAdapter.createOfflineActivityObject(
                    Utility.getInstance().getMemberId(),
                    messageIds,
                    Constants.OfflineOperations.DELETE_MESSAGE
                            .getOfflineOperationAction(), "");
        }
        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();

        if ((Boolean) result) {

            List<BaseModel> messageToDelete = new ArrayList<>();
            // Example: "12,15" yields two SavedMessage objects with ids 12 and 15, published
            // together in one code 7 update.
            String[] messageIdArray = messageIds.split(",");

            for (String messageId : messageIdArray) {
                SavedMessage message = new SavedMessage(Integer.parseInt(messageId));
                messageToDelete.add(message);
            }

            MessageViewObservable.getInstance().onUpdate(messageToDelete,
                    7, viewId);

            // Called after the code 7 update, so the view update starts once the deletions have
            // been published.
            MessageViewObservable.getInstance().beginUpdate(viewId);

            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.msg_message_deleted));
        } else {
            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.error_request));
        }
    }
}
