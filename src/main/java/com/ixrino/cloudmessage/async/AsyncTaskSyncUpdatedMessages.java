/*
 * Re-downloads a set of messages by POST, replaces their local rows and publishes the refreshed
 * models. The request body carries the user id parameter and the comma-joined message ids. On a
 * successful reply, the array stored under the caller-supplied dataKey inside data is inserted in
 * place of the deleted rows and converted into models. onPostExecute always notifies
 * MessageViewObservable with update code 14 for the view id, with an empty list when the refresh
 * did not happen.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the functionality of syncing updated messages from server to
 * the local database.
 */
public class AsyncTaskSyncUpdatedMessages extends BaseAsyncTask {

    private Context context;
    private NetworkOperations networkOperations;
    private String url;
    /**
     * Name of the array inside the reply's data object, chosen by the caller so the same task can
     * read replies keyed differently.
     */
    private String dataKey;
    private int viewId;
    private String messageIds;
    /**
     * Starts empty, so an offline, cancelled, rejected or unparsable run still publishes an empty
     * list.
     */
    private List<BaseModel> messages;

    public AsyncTaskSyncUpdatedMessages(Context context, int viewId, String dataKey, String url, String messageIds) {
        this.context = context;
        this.networkOperations = new NetworkOperations(this.context);
        messages = new ArrayList<BaseModel>();
        this.viewId = viewId;
        this.url = url;
        this.messageIds = messageIds;
        this.dataKey = dataKey;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!isCancelled()) {
                // Example: member id 42 and messageIds "5,9" give "<USER_ID
                // name>=42&message_ids=5,9".
                String postData = FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "="
                        + Utility.getInstance().getMemberId() + "&message_ids=" + messageIds;
                String response = networkOperations.serverPostResponse(postData, this.url);
                try {
                    JSONObject requestResponse = new JSONObject(response);
                    if (requestResponse.getBoolean("success")) {
                        JSONObject dataObject = requestResponse.getJSONObject("data");
                        JSONArray dataArray = dataObject.getJSONArray(dataKey); // get data array
                        // Every id in messageIds is deleted before the returned array is inserted,
                        // so a message the server leaves out of the array is not restored locally.
                        DBAdapter.getInstance(context).deleteMessage(messageIds);
                        DBAdapter.getInstance(context).insertIntoFoldersTable(dataArray);
                        this.messages = Utility.getInstance().covertJSONToArrayList(dataArray);
                    }

                } catch (JSONException e) {
                    DebugHelper.trackException(e);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        MessageViewObservable.getInstance().onUpdate(messages, 14, viewId);
    }
}
