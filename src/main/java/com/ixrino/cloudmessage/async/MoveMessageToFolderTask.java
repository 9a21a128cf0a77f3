/*
 * Moves the messages in a comma-separated id string into a folder. The server call runs in the
 * background, and only when it succeeds is the local database updated and observers notified with
 * one SavedMessage per id. The context must be a Folders activity, because onPostExecute ends by
 * calling its dismissActivity whether the move succeeded or not.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MoveMessageToFolderTask extends BaseAsyncTask {

	private NetworkOperations networkOperations;
	private String messageIds;
	private int folderId;
	private Context context;
	private DBAdapter dbAdapter;

	public MoveMessageToFolderTask(Context context, String messageIds,
			int folderId) {
		super();

		this.networkOperations = new NetworkOperations(context);
		this.messageIds = messageIds;
		this.folderId = folderId;
		this.context = context;
		// The adapter comes from the application context, not from the activity context passed in.
		this.dbAdapter = DBAdapter.getInstance(context.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		initializeAndShowDialog(context,
				context.getString(R.string.wait_title),
				context.getString(R.string.msg_move_message), false);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return networkOperations.moveMessageToFolder(messageIds, folderId);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		dismissDialog();

		if ((Boolean) result) {
			List<BaseModel> messages = new ArrayList<BaseModel>();
			String[] messagIdList = messageIds.split(",");
			for (String message : messagIdList) {
				messages.add(new SavedMessage(Integer.parseInt(message)));
			}

			// The local move happens only after the server accepted it, so a failed request leaves
			// the database unchanged.
			dbAdapter.moveMessage(messageIds, folderId);

			MessageViewObservable.getInstance().onUpdate(messages, 1, 1);
		} else {
			// Every false result is reported with the network-unavailable message, whatever the
			// cause.
			Utility.getInstance().showToast(context,
					context.getString(R.string.error_network_unavailable));
		}
		((Folders) context).dismissActivity();
	}
}
