/*
 * Fetches one page of the logged-in member's connections from the server and turns each entry into
 * a StrongGroupMember. The list is sorted by last name and then first name, ignoring case.
 * onFinished is always called with true and a list. The list is empty when there is no member id,
 * when the server returns status false, or when the JSON cannot be parsed. Only the status-false
 * case also posts onError through a Handler bound to the constructing thread.
 */
package com.ixrino.cloudmessage.async;

import android.os.Handler;

import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async Task for Fetch all connection for particular user.
 */
public class AsyncTaskFetchConnections extends BaseAsyncTask {

    public static final String TAG = AsyncTaskFetchConnections.class.getName();
    /**
     * Each request asks for up to 1000 connections. A caller needing more must run the task again
     * with a later page number.
     */
    public static final int PAGE_SIZE = 1000;
    private ServerOperation serverOperation = new CmlmServerOperation();
    /**
     * The page number is sent to the server unchanged; the task does not move it forward itself.
     */
    private int pageNo;
    private Handler handler = new Handler();

    /**
     * Constructor
     * @param pageNo   page number to fetch from
     * @param response  the response callback handler
     */
    public AsyncTaskFetchConnections(int pageNo, IResponse response) {
        this.pageNo = pageNo;
        setResponse(response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected List<StrongGroupMember> doInBackground(Object... params) {
        try {
            // Without a member id no request is made and an empty list is returned.
            if (Utility.getInstance().getMemberId().length() > 0) {
                String urlParameters = "member_id="
                        + Utility.getInstance().getMemberId() + "&page_size="
                        + PAGE_SIZE + "&page_no=" + pageNo;
                return parseConnections(serverOperation.getResponse(
                        urlParameters, "connections/get-member-connections",
                        "POST"));
            } else {
                return new ArrayList<StrongGroupMember>();
            }
        } catch (JSONException e) {
            // A parse error is only tracked here. Unlike the status-false case, the caller gets no
            // onError, just an empty list.
            DebugHelper.trackException(e);
            return new ArrayList<StrongGroupMember>();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The success flag is true on every path. Callers can tell a failure only from an empty
        // list or a separate onError.
        getResponse().onFinished(true, result, TAG);
    }

    private List<StrongGroupMember> parseConnections(String response)
            throws JSONException {
        List<StrongGroupMember> connections = new ArrayList<StrongGroupMember>();
        JSONObject responseObject = new JSONObject(response)
                .getJSONObject("response");
        if (responseObject.getBoolean("status")) {
            JSONArray contacts = responseObject.getJSONArray("data");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contactObj = contacts.getJSONObject(i);
                connections.add(new StrongGroupMember(contactObj));
            }
            // Last names are compared first, ignoring case. For example, "Smith, Bob" and "smith,
            // Anna" share a last name, so their first names decide the order and Anna sorts first.
            Collections.sort(connections, new Comparator<StrongGroupMember>() {
                @Override
                public int compare(StrongGroupMember lhs,
                        StrongGroupMember rhs) {
                    if (lhs.getLastName().equalsIgnoreCase(rhs.getLastName())) {
                        return lhs.getFirstName().compareToIgnoreCase(
                                rhs.getFirstName());
                    } else {
                        return lhs.getLastName().compareToIgnoreCase(
                                rhs.getLastName());
                    }
                }
            });
        } else {
            // A final copy is made so the anonymous Runnable can read the message after this
            // method has returned.
            final JSONObject responseObj = responseObject;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getResponse().onError(TAG,
                                responseObj.getString("message"));
                    } catch (JSONException e) {
                        DebugHelper.trackException(e);
                    }
                }
            });
        }
        // On status false the list is still empty here, so onFinished later receives an empty list
        // alongside the posted error.
        return connections;
    }
}
