/*
 * Permanently deletes one message from the trash, working only while the network is available. The
 * server delete runs first, and only on server success is the local row removed, so offline or a
 * failed call changes nothing and yields false. On success, origin 2 notifies the MessageDetail
 * screen, MessageViewObservable gets onUpdate(list, 1, 8) and a toast reports the outcome.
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

/**
 * Task that deletes a message from the trash
 */
public class DeleteTrashMessageTask extends BaseAsyncTask {
	
	private List<BaseModel>	messageList;
	private Context				context;
	private NetworkOperations	networkOps;
	private DBAdapter			dbAdapter;
	private int origin;
	private SavedMessage message;
	
	public DeleteTrashMessageTask (Context context, int screenOrigin, SavedMessage message) {
		this.context	= context;
		// The dialog is set up at construction, shown in onPreExecute and dismissed in
		// onPostExecute.
		initializeAndShowDialog(this.context, this.context.getString(R.string.wait_title), this.context.getString(R.string.label_delete_trash_message), false);
		this.networkOps	= new NetworkOperations(this.context);
		this.dbAdapter	= DBAdapter.getInstance(context.getApplicationContext());
		this.origin = screenOrigin;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The list is created here, holds the single message added in doInBackground, and is
		// handed to the observable on success.
		messageList = new ArrayList<BaseModel>();
		showDialog();
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		messageList.add(message);
		Boolean success = false;
		if(Utility.getInstance().isNetworkAvailable(this.context)) {
			success = networkOps.deleteTrashMessage(String.valueOf(((SavedMessage) messageList.get(0)).getMessageID()));
			if (success) {
				// Deleting locally only after the server confirms keeps the local copy when the
				// server call fails.
				dbAdapter.deleteMessage(String.valueOf(((SavedMessage) messageList.get(0)).getMessageID()));
			}
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		dismissDialog();
		if((Boolean) result) {
			// Origin 2 casts the context without a check, so the task must be built with a
			// MessageDetail context for that origin.
			if (origin == 2) {
				((MessageDetail)this.context).deleteMessageListener();
			}
			MessageViewObservable.getInstance().onUpdate(messageList, 1, 8);
			Utility.getInstance().showToast(context, context.getString(R.string.label_trash_message_delete_success));
		} else {
			Utility.getInstance().showToast(context, context.getString(R.string.label_trash_message_delete_failiure));
		}
	}
}
