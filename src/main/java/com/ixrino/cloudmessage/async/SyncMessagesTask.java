/*
 * Synchronizes with the server and, on success, reloads the current folder's messages for display.
 * onPreExecute shows a wait dialog and gets the database adapter that doInBackground uses later.
 * doInBackground syncs only when the network is available and records the synced flag. It then
 * reads the current folder's messages with the Sorter's parameters into actionModel. onPostExecute
 * stores the final status, dismisses the dialog, and chooses between view updates and toasts based
 * on the status, the screen visibility and whether messages were loaded.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.sort.Sorter;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.List;

public class SyncMessagesTask extends BaseAsyncTask {

    private Context context;
    private MessageActionModel actionModel;
    private Constants.ScreenVisibility screenVisibility;
    private DBAdapter db;

    public SyncMessagesTask(Context ctxt, Constants.ScreenVisibility screenVisibility) {
        context = ctxt;
        this.screenVisibility = screenVisibility;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(context, context.getString(R.string.wait_title), context.getString(R.string.msg_fetch_messages), false);
        db = DBAdapter.getInstance(this.context.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        // The status stays false when offline, so no sync is tried and onPostExecute shows the
        // sync error toast.
        Boolean status = false;
        FolderInfo info = Utility.getInstance().getCurrentFolder();
        if (Utility.getInstance().isNetworkAvailable(context)) {
            status = new NetworkOperations(context).syncServer();
        }
        // With no current folder, a successful sync still returns true but actionModel stays null,
        // so onPostExecute only shows the synced-with-server toast.
        if (status && info != null) {
            Utility.getInstance().setDeviceSynced(status);
            List<BaseModel> messages = db.getFolderMessages(
                    0, info, Sorter
                            .getSortingParams());
            // An empty or null folder list also leaves actionModel null.
            if (messages != null && messages.size() > 0) {
                actionModel = new MessageActionModel(messages, "");
            }
        }
        // This turns a null status into false, so the Boolean cast in onPostExecute always gets a
        // value.
        return status != null ? status : false;
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean status = (Boolean) result;
        // This runs on both outcomes, so a failed sync sets the flag to false, while
        // doInBackground sets it only on success.
        Utility.getInstance().setDeviceSynced(status);
        dismissDialog();
        if (status) {
            if (screenVisibility == Constants.ScreenVisibility.SHOW && actionModel != null) {
                if (actionModel.getMessages().size() > 0) {
                    MessageViewObservable.getInstance().onUpdate(actionModel.getMessages(), 0, 1);
                } else {
                    Utility.getInstance().showToast(
                            context,
                            context.getString(R.string.error_unable_to_fetch_messages));
                }
                // A second update with a different code follows the first one in every case, and
                // the sort options are shown after it.
                MessageViewObservable.getInstance().onUpdate(actionModel.getMessages(), 9, 1);

                Sorter.showOptions(context);

            } else {
                // Reached when the screen visibility is not SHOW or when no messages were loaded.
                Utility.getInstance().showToast(
                        context,
                        context.getString(R.string.message_sync_with_server));
            }
        } else {
            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.error_unable_sync));
        }
    }

}
