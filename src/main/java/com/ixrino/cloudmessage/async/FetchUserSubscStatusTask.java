/*
 * Requests member statuses from the server and returns them as a map. The server operation is
 * created and the loading dialog is shown in onPreExecute. doInBackground posts the ids, and
 * parseStatuses turns the reply into the map. onPostExecute closes the dialog and passes the map
 * to the listener, or shows a toast when the result is null.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.interfaces.ISubscriptionStatus;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that requests the subscription status of the given members from the server and hands the
 * statuses, keyed by member id, to the listener. Values are Constants.UserSubscriptionStatus
 * codes: 0 trial, 1 subscribed, 2 not subscribed. Members the server does not report are left
 * out of the map.
 */
public class FetchUserSubscStatusTask extends BaseAsyncTask {

    private Context context;
    private String memberIds;
    private ISubscriptionStatus listener;
    private ServerOperation operation;

    public FetchUserSubscStatusTask(Context context, String memberIds, ISubscriptionStatus listener) {
        this.context = context;
        this.memberIds = memberIds;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Created here rather than in the constructor; doInBackground relies on onPreExecute
        // having run first.
        operation = new CmlmServerOperation();
        initializeAndShowDialog(context, context.getString(R.string.wait_title),
                context.getString(R.string.msg_loading), false);
    }

    @Override
    protected Map<String, Integer> doInBackground(Object... params) {
        // Offline, nothing is sent, and onPostExecute shows the network toast.
        if (!Utility.getInstance().isNetworkAvailable(context)) {
            return null;
        }
        try {
            // The whole memberIds string is encoded as one form value, so any separators inside it
            // are escaped and not treated as extra parameters.
            String response = operation.getResponse("member_ids=" + URLEncoder.encode(memberIds, "UTF-8"),
                    "messaging-service/get-members-substatus", "POST");
            return parseStatuses(response);
        } catch (JSONException | UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
            return null;
        }
    }

    /**
     * Reads response.data, an array of {member_id, sub_status}. A false status gives null.
     */
    private Map<String, Integer> parseStatuses(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response).getJSONObject("response");
        if (!responseObject.getBoolean("status")) {
            return null;
        }
        Map<String, Integer> statusMap = new HashMap<String, Integer>();
        JSONArray statuses = responseObject.getJSONArray("data");
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject status = statuses.getJSONObject(i);
            // If member_id repeats, the later entry overwrites the earlier one.
            statusMap.put(status.getString("member_id"), status.getInt("sub_status"));
        }
        return statusMap;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Dismissed before branching, so the dialog closes in every outcome.
        dismissDialog();
        // An empty data array gives an empty map, not null, so the listener is still called. Null
        // results are told apart only by checking the network again here.
        if (result != null) {
            listener.updateUserStatus((Map<String, Integer>) result);
        } else if (!Utility.getInstance().isNetworkAvailable(context)) {
            Utility.getInstance().showToast(context, context.getString(R.string.error_network_unavailable));
        } else {
            Utility.getInstance().showToast(context, context.getString(R.string.error_request));
        }
    }
}
