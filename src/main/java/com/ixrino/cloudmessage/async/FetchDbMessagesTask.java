package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.database.Cursor;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;
import com.tallenia.utils.QCUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Task that fetches all messages present in DB waiting to be sent. Once done
 * listener can be notified based on caller function to do any additional
 * operations
 * 
 * 
 */
public class FetchDbMessagesTask extends BaseAsyncTask {
	private static final String	LOG_TAG				= FetchDbMessagesTask.class.getName();
	/**
	 * Context for accessing resources and doing operations
	 */
	private Context				context;

	private List<PendingMessage>	pendingMessages;

	/**
	 * Listener that gets notified once this operation is complete
	 */
	private IResponse			listener;

	private Timer				timer;

	/**
	 * Constructor that sets context and callback
	 * 
	 * @param c
	 *            Context for all function calls and to access resources
	 * @param response
	 *            Listener that gets notified once this operation is complete
	 * @param timer
	 *            Timer that is cancelled when no pending messages are found
	 */
	public FetchDbMessagesTask(Context c, IResponse response, Timer timer) {
		context = c;
		listener = response;
		this.timer = timer;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pendingMessages = new ArrayList<PendingMessage>();
	}

	@Override
	protected List<PendingMessage> doInBackground(Object... params) {
		DBAdapter db = DBAdapter.getInstance(context.getApplicationContext());
		// Each loop reads a row before its first moveToNext, so both the outbox cursor and each
		// attachment cursor must already be on their first row.
		Cursor messageCursor = db.getAllOutboxMessages();
		int messageCount = messageCursor.getCount();
		if (messageCount > 0) {
			// The DB is opened only when there are outbox rows, but closeReadableDatabase runs in
			// both branches.
			db.open();
			SavedMessage temp;
			PendingMessage tempPendingMessage;
			for (int i = 0; i < messageCount; i++) {
				ArrayList<NewAttachment> attache = new ArrayList<NewAttachment>();
				Cursor attachments = db.getOutboxAttachments(messageCursor.getInt(0));
				int attachmentCount = attachments.getCount();
				for (int j = 0; j < attachmentCount; j++) {
					// Attachment columns 0 and 1 must hold numeric strings, or parseInt throws.
					// Column 7 equal to 1 means true.
					NewAttachment att = new NewAttachment(Integer.parseInt(attachments.getString(0)), Integer.parseInt(attachments
							.getString(1)), attachments.getString(2), attachments.getString(3), Attachment.MediaTypesEnum.toEnum(attachments
							.getString(4)), Long.valueOf(attachments.getLong(6)), attachments.getString(5), attachments.getInt(7) == 1,
							null);
					attache.add(att);
					attachments.moveToNext();
				}
				attachments.close();
				// Outbox column 0 is the id used for the attachment lookup, and column 7 is a
				// timestamp. The sender name and member id come from the current user, not the
				// row, and the folder is always Draft with id 0.
				temp = new SavedMessage(messageCursor.getInt(14), messageCursor.getInt(0), messageCursor.getString(1), 0,
						messageCursor.getString(2), Utility.getInstance().getUserName(), Utility.getInstance().getMemberId(),
						"text", QCUtility.getDate(messageCursor.getLong(7)),
						messageCursor.getInt(3), messageCursor.getInt(12), messageCursor.getInt(13), 0, new FolderInfo(
								"Draft", 0), 0, messageCursor.getInt(8), PendingMessage.MessageType
								.toEnum(messageCursor.getString(9)), messageCursor.getInt(10) == 1);
				temp.setFontSize(messageCursor.getInt(16));
				temp.setMessageAttachments(attache);
				temp.setStatus(messageCursor.getInt(11));
				tempPendingMessage = new PendingMessage(temp);
				tempPendingMessage.setRecp(messageCursor.getString(4));
				tempPendingMessage.setGroups(messageCursor.getString(5));
				
				tempPendingMessage.setcGroups(messageCursor.getString(6));
				tempPendingMessage.setDynamicGroups(messageCursor.getString(15));
				pendingMessages.add(tempPendingMessage);
				messageCursor.moveToNext();
			}
		} else {
			// Cancelling the caller's timer drops its scheduled runs once the outbox is empty.
			timer.cancel();
		}
		db.closeReadableDatabase();
		messageCursor.close();
		return pendingMessages;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The listener always gets true; the list is empty when the outbox had no rows.
		listener.onFinished(true, (List) result, LOG_TAG);
	}

}
