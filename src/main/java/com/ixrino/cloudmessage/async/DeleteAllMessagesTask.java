/*
 * Deletes every message in a folder, first on the server and then locally, behind a non-cancelable
 * wait dialog. The local delete runs only when the server call succeeds, so a server failure
 * leaves the local folder untouched. On success a toast is shown and MessageViewObservable gets
 * update code 3 with a null list for the folder; otherwise a failure toast is shown.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

/**
 * This class is responsible for handling the functionality of deleting all
 * messages.
 */
public class DeleteAllMessagesTask extends BaseAsyncTask {

    private Context context;

    private NetworkOperations networkOperations;
    private DBAdapter dbAdapter;
    private int folderId;

    public DeleteAllMessagesTask(Context context, int folderId) {
        this.context = context;
        this.networkOperations = new NetworkOperations(this.context);
        this.dbAdapter = DBAdapter.getInstance(this.context
                .getApplicationContext());
        this.folderId = folderId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        initializeAndShowDialog(this.context,
                this.context.getString(R.string.wait_title),
                this.context.getString(R.string.msg_deleting_all_message),
                false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean result = networkOperations.deleteAllMessages(context, folderId);
        boolean deleteSuccess = false;
        // Server first: the local rows are cleared only after the server reports success.
        if (result) {
            deleteSuccess = dbAdapter.deleteAllMessages(folderId);
        }

        // True only when both the server delete and the local delete report success.
        return deleteSuccess;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        dismissDialog();
        if ((Boolean) result) {
            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.msg_delete_all_messages_succesfull));
            // Passes no message list; observers get only update code 3 and the folder id.
            MessageViewObservable.getInstance().onUpdate(null,
                    3, folderId);
        } else {
            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.msg_delete_all_messages_failiure));
        }
    }
}
