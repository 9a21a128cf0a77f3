/*
 * Restores one message from trash on the server, deletes its local copy on success, refreshes the
 * unread count, and then notifies message views. The message is added to the messages list in
 * doInBackground, and that same list is later passed to observers. When source equals 2, the
 * context must be a MessageDetail activity; after a successful restore, its deleteMessageListener
 * is called.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.MessageDetail;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RestoreTrashMessageTask extends BaseAsyncTask {

    private List<BaseModel> messages;
    private int source;
    private Context context;
    private NetworkOperations networkOperations;
    private DBAdapter dbAdapter;
    private SavedMessage message;

    public RestoreTrashMessageTask(Context context, int source, SavedMessage message) {
        super();

        this.context = context;
        // Dialog setup needs the context, so the context is assigned before this call.
        initializeAndShowDialog(this.context, this.context.getString(R.string.wait_title),
                this.context.getString(R.string.label_restoring_message), false);

        this.networkOperations = new NetworkOperations(this.context);
        this.dbAdapter = DBAdapter.getInstance(this.context.getApplicationContext());

        this.source = source;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The list is created on the main thread before doInBackground appends the message to it.
        messages = new ArrayList<>();
        showDialog();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
            
            messages.add(message);

            Boolean updateComplete = false;
            if (Utility.getInstance().isNetworkAvailable(this.context)) {
                // The id is read back from the list's first entry, which is the message added
                // above. For example, message id 31 is sent as "31".
                updateComplete = networkOperations.restoreTrashMessage(String.valueOf(((SavedMessage) this.messages.get(0)).getMessageID()));
                if (updateComplete)
                    dbAdapter.deleteMessage(String.valueOf(((SavedMessage) this.messages.get(0)).getMessageID()));

                // When offline, neither the restore nor the unread-count refresh happens, and the
                // task returns false.
                Utility.getInstance().updateUnreadCount(this.context, networkOperations);
            }

            return updateComplete;
        }

    @Override
    protected void onPostExecute(Object result) {
        // A source equal to this value selects the MessageDetail call below.
        int MESSAGES = 2;
        super.onPostExecute(result);

        this.dismissDialog();

        if ((Boolean) result) {
            Utility.getInstance().showToast(context, context.getString(R.string.label_trash_message_restore_success));

            if (source == MESSAGES)
                ((MessageDetail) this.context).deleteMessageListener();

            MessageViewObservable.getInstance().onUpdate(messages, 1, 8);
        } else {
            Utility.getInstance().showToast(context, context.getString(R.string.label_trash_message_restore_failiure));
        }
    }
}
