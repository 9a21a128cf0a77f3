/*
 * Searches locally stored messages for a query and hands the matches to MessageViewObservable.
 * onPreExecute first sends an update with no messages. doInBackground then reads every searchable
 * message from DBAdapter into SavedMessage objects and filters them with SearchPredicate, and
 * onPostExecute publishes a copy of the filtered list. No network call is made. The results are
 * kept in a field because the filter runs on the background thread and is read afterwards on the
 * main thread.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.database.Cursor;

import ch.lambdaj.Lambda;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.predicates.SearchPredicate;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SearchMessagesTask extends BaseAsyncTask {

	private DBAdapter dbAdapter;
	private String query;
	private List<BaseModel> results;

	public SearchMessagesTask(Context context, String query) {

		this.query = query;
		dbAdapter = DBAdapter.getInstance(context.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		MessageViewObservable
				.getInstance()
				.onUpdate(null, 2, 1);
	}

	@Override
	protected Void doInBackground(Object... args) {

		MessageActionModel actionModel = createMessageModel(dbAdapter
				.readAllMessagesForSearch());

		// Only messages accepted by the predicate are kept; if nothing matches, the list is empty.
		results = Lambda.filter(new SearchPredicate(query), actionModel.getMessages());
        
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Observers receive a new ArrayList rather than the list built by the filter.
		MessageViewObservable.getInstance().onUpdate(
				new ArrayList<>(results), 6, 1);
	}

	/**
	 * Builds one SavedMessage per cursor row from fixed column positions. The loop reads a row
	 * before calling moveToNext, so the cursor must already be positioned on its first row.
	 */
	private MessageActionModel createMessageModel(Cursor unreadCursor) {
		ArrayList<BaseModel> leftMessages = new ArrayList<>();
		int messageCount = unreadCursor.getCount();
		if (messageCount > 0) {
			for (int count = 0; count < messageCount; count++) {

				// Column 0 fills both id arguments, and columns 12 and 11 build the FolderInfo,
				// whose third value is always 0 here.
				SavedMessage smObj = new SavedMessage(
						unreadCursor.getInt(0), unreadCursor.getInt(0),
						unreadCursor.getString(1), unreadCursor.getShort(2),
						unreadCursor.getString(3), unreadCursor.getString(4),
						unreadCursor.getString(5), unreadCursor.getString(6),
						unreadCursor.getString(7), unreadCursor.getInt(8),
						unreadCursor.getInt(13), unreadCursor.getInt(9),
						unreadCursor.getInt(10), new FolderInfo(
								unreadCursor.getInt(12),
								unreadCursor.getString(11), 0),
						unreadCursor.getInt(14), unreadCursor.getInt(15),
						PendingMessage.MessageType.DEFAULT, false);

				smObj.setFontSize(unreadCursor.getInt(16));
				leftMessages.add(smObj);
				// Advancing at the end of each pass means pass n reads row n, so a cursor with 3
				// rows yields 3 messages.
				unreadCursor.moveToNext();
			}
			unreadCursor.close();
		}

		// The model pairs the message list with the fixed string "[]".
		MessageActionModel actionModel = new MessageActionModel(leftMessages,
				"[]");

		return actionModel;
	}
}
