/*
 * Marks a comma-separated list of message ids as read or unread on the server, refreshes the
 * unread count, and then tells MessageViewObservable which messages changed. doInBackground sends
 * the request and also splits the ids into messageIds, which onPostExecute later turns into
 * SavedMessage objects, so onPostExecute depends on doInBackground having run first. A failed
 * update shows an error toast instead of notifying observers.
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

import java.util.ArrayList;
import java.util.List;

public class MarkReadFromDBTask extends BaseAsyncTask {

	private Context context;
	private boolean markAsRead;
	private String[] messageIds;

	public MarkReadFromDBTask(Context context, boolean markAsRead) {
		this.context = context;
		this.markAsRead = markAsRead;
	}

	@Override
	protected void onPreExecute() {
		String markingLabel = context.getResources().getString(
				R.string.label_mark_read);
		if (!markAsRead)
			markingLabel = context.getResources().getString(
					R.string.label_mark_unread);

		initializeAndShowDialog(context,
				context.getString(R.string.wait_title), context.getString(R.string.marking_messages)
						+ markingLabel, false);
	}

	@Override
	protected Boolean doInBackground(Object... params) {

		Boolean updateComplete = false;

		NetworkOperations operations = new NetworkOperations(context);
		updateComplete = operations.updateMessageStatus((String) params[0],
				markAsRead);

		// The ids are kept as an array for onPostExecute; for example, "4,9" gives two entries,
		// and each entry must parse as an int there.
		messageIds = ((String) params[0]).split(",");

		// The unread count is refreshed whether or not the status update succeeded.
		Utility.getInstance().updateUnreadCount(context, operations);

		return updateComplete;
	}

	@Override
	protected void onPostExecute(Object result) {

		dismissDialog();

		if ((Boolean) result) {
			// 5 = marked read, 10 = marked unread
			int action = 5;
			if (!markAsRead)
				action = 10;

			List<BaseModel> markedMessages = new ArrayList<>();
			for (String message : messageIds) {
				markedMessages.add(new SavedMessage(Integer.parseInt(message)));
			}

			MessageViewObservable.getInstance().onUpdate(markedMessages,
					action, 1);
		} else {
			Utility.getInstance().showToast(context,
					context.getString(R.string.error_request));
		}
	}
}
