/*
 * Runs a server-side search of the member's received messages and publishes one page of results to
 * the message view. onPreExecute shows a wait dialog. doInBackground searches only when the
 * network is available and leaves the outcome in the messages field, not in its return value.
 * onPostExecute dismisses the dialog and then either pushes the messages to MessageViewObservable
 * or toasts that nothing was found. searchMessages builds the request, parses the JSON reply, and
 * shows server-reported or parse errors as toasts on the UI thread.
 */
package com.ixrino.cloudmessage.async;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.SavedMessages;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchServerMessagesTask extends BaseAsyncTask {

    private Context context;
    private String query;
    private int perPage;
    private int page;
    private SavedMessages messages;

    public SearchServerMessagesTask(Context ctxt, String query, int perPage, int page) {
        context = ctxt;
        this.query = query;
        this.perPage = perPage;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(context, context.getString(R.string.wait_title), context.getString(R.string.msg_fetch_messages), false);
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (Utility.getInstance().isNetworkAvailable(context)) {
            messages = searchMessages(query, perPage, page);
        } else {
            // The toast has to run on the main thread, so it is posted to a handler on the main
            // looper. messages stays null, so onPostExecute also shows the no-message toast.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Utility.getInstance().showToast(context, context.getString(R.string.error_network_unavailable));
                }
            });
        }
        // The return value carries nothing; onPostExecute reads the messages field instead.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        if (messages != null && !messages.isEmpty()) {
            MessageViewObservable.getInstance().onUpdate(messages, 11, 1);
        } else if (messages == null || messages.isEmpty()) {
            // This covers every case the first branch misses: null when offline, when the reply is
            // empty, refused or unreadable, and an empty result for a search with no hits.
            Utility.getInstance().showToast(context, context.getString(R.string.no_message_found));
        }
    }

    private SavedMessages searchMessages(String query, int perPage, int page) {
        // If encoding throws, the empty string is kept and the request is still sent with an empty
        // q parameter.
        String serverQuery = "";
        SavedMessages receivedMessages = null;
        String memberId = Utility.getInstance().getMemberId();
        NetworkOperations networkOperation = new NetworkOperations(context);
        try {
            // For example "a b&c" becomes "a+b%26c", so spaces and ampersands cannot break the
            // query string.
            serverQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugHelper.trackException(e);

        }
        // The name of the member id parameter is read from the USER_ID configuration constant;
        // perPage and page are passed through unchanged.
        String messageData = networkOperation.serverGetResponse("received_messages/search?q=" + serverQuery + "&" + FunctionalityReader.getInstance().getConstantStringValue
                ("USER_ID") + "=" + memberId + "&per_page=" + perPage
                + "&page=" + page);
        // An empty reply skips parsing, and null is returned.
        if (messageData.length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(messageData);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // The array under data.received_messages is converted by the utility and cast
                    // to SavedMessages.
                    JSONArray responseData = jsonObject.getJSONObject("data").getJSONArray("received_messages");
                    receivedMessages = (SavedMessages) Utility.getInstance().covertJSONToArrayList(responseData);
                } else {
                    // When success is false, the server's own message is toasted. The cast
                    // requires the context to be an Activity on this path and in the catch below.
                    final String message = jsonObject.getString("message");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.getInstance().showToast(context, message);
                        }
                    });
                }
            } catch (final JSONException e) {
                // A malformed reply or a missing field ends up here. The user sees the search-down
                // message and receivedMessages stays null.
                DebugHelper.trackException(e);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.getInstance().showToast(context, context.getString(R.string.error_search_is_down));
                    }
                });
            }
        }
        return receivedMessages;
    }

}
