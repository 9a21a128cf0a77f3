/*
 * Deletes one saved message from the local DB first, then either asks the server to delete it or,
 * when offline, records an offline delete operation and reports success. onPreExecute shows the
 * wait dialog, doInBackground does the DB and network work, and onPostExecute dismisses the
 * dialog, notifies MessageViewObservable according to the origin screen code and shows a toast.
 * The local delete runs before the network call, so a false server result still leaves the message
 * gone locally while the error toast is shown.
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
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;

/**
 * AsyncTask to delete a <code>com.ixrino.cloudmessage.model.SavedMessage</code>
 * 
 * 
 */
public class DeleteMessageTask extends BaseAsyncTask {

    /**
     * Message that is deleted
     */
    private SavedMessage     message;

    /**
     * Origin screen from where this message was deleted
     */
    private int              origin;

    /**
     * Boolean that checks if the message will be deleted on server or not
     */
    private boolean          deleteOnServer;

    /**
     * Context for all function calls and to access resources
     */
    private Context          context;
    
    /**
     * The message must be non-null, because doInBackground reads its ID for both the local and the
     * remote delete.
     */
    public DeleteMessageTask(Context context, int screenOrigin, Boolean deleteMessageOnServer, SavedMessage message) {
        this.context = context;
        this.origin = screenOrigin;
        this.deleteOnServer = deleteMessageOnServer;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        // The dialog shown here stays up through the background work and is dismissed at the start
        // of onPostExecute.
        initializeAndShowDialog(context, context.getString(R.string.wait_title), context.getString(R.string.msg_message_delete), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        DBAdapter db = DBAdapter.getInstance(context.getApplicationContext());
        
        // Delete from local DB
        db.deleteMessage(String.valueOf(message.getMessageID()));
        
        // Online, the server's Boolean becomes the task result. Offline, the delete is stored in
        // the DB and true is returned, so the UI treats the message as deleted.
        if (Utility.getInstance().isNetworkAvailable(context)) {
            return new NetworkOperations(context).deleteMessage(String.valueOf(message.getMessageID()), deleteOnServer);
        } else {
            // The offline row holds the member ID, the message ID, the delete-action code from the
            // enum and an empty extra value.
            db.createOfflineActivityObject(Utility.getInstance().getMemberId(), String.valueOf(message.getMessageID()),
                    Constants.OfflineOperations.DELETE_MESSAGE.getOfflineOperationAction(), "");
            return true;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();

        if ((Boolean) result) {
            // The observable takes a list of BaseModel, so the single message is wrapped in one.
            ArrayList<BaseModel> messageArray = new ArrayList<BaseModel>();
            messageArray.add(message);
            
            // Origin 2 passes (7, 7) when deleting on the server and (7, 1) otherwise. Origin 1
            // passes (7, 1), origin 7 passes (1, 7), and any other origin sends no update but
            // still gets the success toast.
            switch (origin) {
            case 2:
                // The instanceof check lets origin 2 also come from a context that is not a
                // MessageDetail without a ClassCastException.
                if (context instanceof MessageDetail) {
                    ((MessageDetail)context).deleteMessageListener();
                }
                MessageViewObservable.getInstance().onUpdate(messageArray, 7, deleteOnServer ? 7 : 1);
                break;
                
            case 1:
                MessageViewObservable.getInstance().onUpdate(messageArray, 7, 1);
                break;
                
            case 7:
                MessageViewObservable.getInstance().onUpdate(messageArray, 1, 7);
                break;
                
            default:
                break;
            }
            Utility.getInstance().showToast(context, context.getString(R.string.msg_message_deleted));
        } else {
            // Only the online path can reach here, when NetworkOperations returns false.
            Utility.getInstance().showToast(context, context.getString(R.string.error_request));
        }
    }
}
