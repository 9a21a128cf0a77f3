package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the local status first and reports to the server afterwards. When offline, it queues the
 * change instead.
 */
public class MarkReadTask extends BaseAsyncTask {

    private Context context;
    private DBAdapter dbAdapter;
    private SavedMessage message;
    private boolean markAsRead;
    private boolean wasRead;

    public MarkReadTask(Context context, boolean markAsRead, SavedMessage message) {
        this.context = context;
        this.dbAdapter = DBAdapter.getInstance(this.context.getApplicationContext());
        this.message = message;
        this.markAsRead = markAsRead;
        // The status before the change is captured here so onPostExecute can roll it back on
        // failure.
        this.wasRead = this.message.getIsRead();
    }

	@Override
	protected Boolean doInBackground(Object... params) {
        // The local database is updated before the network call, so the change is visible right
        // away. It is undone in onPostExecute if the call fails.
        dbAdapter.updateMessageStatus(String.valueOf(message.getMessageID()), markAsRead);

        Boolean updateComplete = true;
        if (Utility.getInstance().isNetworkAvailable(context)) {
            updateComplete = updateMessageStatus(String.valueOf(message.getMessageID()), true);
        } else {
            // When offline, a MARK_MESSAGE_READ entry is queued and updateComplete stays true, so
            // the local change is kept.
            dbAdapter.createOfflineActivityObject(Utility.getInstance().getMemberId(),
                    String.valueOf(message.getMessageID()), Constants.OfflineOperations.MARK_MESSAGE_READ.getOfflineOperationAction(), "");
        }

        return updateComplete;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if ((Boolean)result) {

            List<BaseModel> markedMessages = new ArrayList<>();
            markedMessages.add(message);

            MessageViewObservable.getInstance().onUpdate(markedMessages, 5, 1);
        } else {
            Utility.getInstance().showToast(context, context.getString(R.string.error_marking_message));
            // roll back the local status change
            dbAdapter.updateMessageStatus(String.valueOf(message.getMessageID()), wasRead);
            // Observers get an unread update (action 10) only if the message was unread before.
            if (!wasRead) {

                List<BaseModel> markedMessage = new ArrayList<>();
                markedMessage.add(message);

                MessageViewObservable.getInstance().onUpdate(markedMessage, 10, 1);
            }
        }
	}

	/**
	 * POSTs the ids to the bulk endpoint. The ids go in both the body and the query string. An
	 * empty response or unparsable JSON yields false.
	 */
	public Boolean updateMessageStatus(String ids, boolean readFlag) {

		String memberId = Utility.getInstance().getMemberId();
		Boolean updateComplete = false;
		String serviceSuffix = "received_messages/mark_as_read_bulk";
		if (!readFlag) {
			serviceSuffix = "received_messages/mark_as_unread_bulk";
		}

		String reqParams = FunctionalityReader.getInstance()
				.getConstantStringValue("USER_ID")
				+ "="
				+ memberId
				+ "&received_message_ids="
				+ ids;
		serviceSuffix += "?received_message_ids=" + ids;

		NetworkOperations serverOps = new NetworkOperations(context);
		String responseStr = serverOps.serverPostResponse(reqParams,
				serviceSuffix);
		if (responseStr.length() != 0) {
			try {
				JSONObject responseObj = new JSONObject(responseStr);
				if (responseObj.getBoolean("success")) {
					updateComplete = true;
					dbAdapter.updateMessageStatus(ids, readFlag);
					dbAdapter = null;
				}
			} catch (JSONException exc) {
				DebugHelper.trackException(exc);
			}
		}

		return updateComplete;
	}
}
