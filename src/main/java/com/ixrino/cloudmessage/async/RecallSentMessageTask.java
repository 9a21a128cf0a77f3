/*
 * Recalls one sent message through NetworkOperations, then reports the outcome with a toast,
 * removes the message from message views on success, and runs an optional callback. doInBackground
 * stores network availability and the recall result in fields, so onPostExecute can tell "no
 * network" apart from "recall failed". The message id comes from params[0]; a null param becomes
 * an empty string.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

public class RecallSentMessageTask extends BaseAsyncTask {

    /**
     * Both flags start true and belong to each task instance. onPostExecute reads
     * these flags, not result.
     */
    private Boolean networkAvailable, recallSuccess = networkAvailable = true;
    private Context context;
    private NetworkOperations networkOperations;
    private SimpleCallback callback;
    private String messageId = "";

    public RecallSentMessageTask(Context context, SimpleCallback callback) {
        this.context = context;
        this.networkOperations = new NetworkOperations(context);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        initializeAndShowDialog(context, context.getString(R.string.wait_title),
                context.getString(R.string.msg_recalling_msg), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // When offline, the request is skipped and recallSuccess keeps its initial true. For this
        // reason onPostExecute tests networkAvailable before it tests recallSuccess.
        networkAvailable = Utility.getInstance().isNetworkAvailable(context);
        if (networkAvailable) {
            messageId = params[0] != null ? (String) params[0] : "";
            recallSuccess = networkOperations.recallMessage(messageId);
            return recallSuccess;
        } else {
            return networkAvailable;
        }

    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        dismissDialog();

        if (!networkAvailable) {
            Utility.getInstance().showToast(context, context.getString(R.string.error_network_unavailable));
        } else if (recallSuccess) {
            Utility.getInstance().showToast(context, context.getString(R.string.msg_recalling_successfull));

            List<BaseModel> deletedMessages = new ArrayList<>();
            // Observers receive the recalled message as a SavedMessage built from its numeric id,
            // so messageId must parse as an int on this path.
            deletedMessages.add(new SavedMessage(Integer.parseInt(messageId)));

            MessageViewObservable.getInstance().onUpdate(deletedMessages, 1, 7);
        } else {
            Utility.getInstance().showToast(context, context.getString(R.string.msg_recalling_failiure));
        }

        // The callback runs after every outcome, including the offline case.
        if (callback != null) {
            callback.onDone();
        }
    }
}
