/*
 * Fetches one sent message from the server by GET, replaces its local copy and publishes it to the
 * message view. On the worker thread it builds the request URL with the user id parameter and the
 * platform, then unwraps the nested message object. The message is wrapped with the folder name
 * and id into a one-element array; the old local row is deleted, the new one inserted, and the
 * array converted into models. onPostExecute sends the models to MessageViewObservable with update
 * code 14 for the given view, with an empty list when anything failed.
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
 * This class handles the functionality of syncing sent messages from server to
 * the local database.
 */
public class AsyncTaskSyncSentMessages extends BaseAsyncTask {

    private Context context;
    private NetworkOperations networkOperations;
    private String url;
    /**
     * Id of the local message row that is deleted before the server's copy is inserted.
     */
    private String messageId;
    private int viewId;
    private List<BaseModel> messages;
    private String folderName;
    private int folderId;

    public AsyncTaskSyncSentMessages(Context context, int viewId, String url,
                                     String messageId, String folderName, int folderId) {
        this.context = context;
        this.networkOperations = new NetworkOperations(this.context);
        // Starts empty, so the update in onPostExecute carries an empty list when the task is
        // offline, cancelled, rejected or gets an unparsable reply.
        messages = new ArrayList<BaseModel>();
        this.viewId = viewId;
        this.url = url;
        this.folderName = folderName;
        this.messageId = messageId;
        this.folderId = folderId;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (Utility.getInstance().isNetworkAvailable(context)) {
            if (!isCancelled()) {
                // Example: url "messages/view", a USER_ID parameter name N and member id 42 give
                // "messages/view?N=42&platform=android". The "?" is appended unconditionally.
                String urlToSend = this.url + "?" + FunctionalityReader.getInstance().getConstantStringValue("USER_ID") + "="
                        + Utility.getInstance().getMemberId() + "&platform=android";
                String response = networkOperations.serverGetResponse(urlToSend);
                try {
                    JSONObject requestResponse = new JSONObject(response);
                    if (requestResponse.getBoolean("success")) {
                        JSONObject dataObject = requestResponse.getJSONObject("data");
                        // The reply nests the message twice, as data.message.message; only the
                        // inner object is kept.
                        JSONObject messageObject = dataObject.getJSONObject("message").getJSONObject("message");
                        // Reshapes the message into the entry form {"message", "folder_name",
                        // "folder_id"} that is passed to insertIntoFoldersTable and
                        // covertJSONToArrayList here.
                        JSONObject nextArrayObject = new JSONObject();
                        nextArrayObject.put("message", messageObject);
                        nextArrayObject.put("folder_name", folderName);
                        nextArrayObject.put("folder_id", folderId);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(nextArrayObject);
                        // The old row is removed before the new copy is inserted, so the server's
                        // version takes its place.
                        DBAdapter.getInstance(context).deleteMessage(messageId);
                        DBAdapter.getInstance(context).insertIntoFoldersTable(jsonArray);
                        this.messages = Utility.getInstance().covertJSONToArrayList(jsonArray);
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
        // Runs on every outcome, so observers of this view always get code 14, possibly with an
        // empty list.
        MessageViewObservable.getInstance().onUpdate(messages, 14, viewId);
    }
}
