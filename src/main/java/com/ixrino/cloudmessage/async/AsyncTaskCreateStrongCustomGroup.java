/*
 * Creates or updates a custom group on the server from the values held in the StrongGroup
 * singleton, and writes the returned group id back into it. Callers fill StrongGroup before
 * executing the task. onStarted fires first. onFinished carries a localized "created" or "updated"
 * message when a positive id comes back. Status-false replies and JSON errors are posted to
 * onError through a Handler bound to the constructing thread. An id of -1 marks every failure
 * path.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async Task for Create a new Strong group. This will include only custom
 * groups.
 */
public class AsyncTaskCreateStrongCustomGroup extends BaseAsyncTask {
    public static final String TAG = AsyncTaskCreateStrongCustomGroup.class
            .getName();
    private Context context;
    private Handler handler;
    /**
     * Chooses between the create and update endpoints. It also chooses which success message is
     * shown.
     */
    private boolean update;

    /**
     * Constructor
     * 
     * @param context
     *            the caller's context
     * @param response
     *            the response callback handler
     * @param update
     *            whether to updated the existing group
     */
    public AsyncTaskCreateStrongCustomGroup(Context context,
            IResponse response, boolean update) {
        this.context = context;
        setResponse(response);
        handler = new Handler();
        this.update = update;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected Integer doInBackground(Object... arg0) {
        int groupId;
        try {
            ServerOperation serverOperation = new CmlmServerOperation();
            String methodName = "custom-groups/create-new-custom-group";
            // Only the group name is URI-encoded. The include and exclude lists are sent exactly
            // as StrongGroup formats them.
            String urlParameters = "member_id="
                    + Utility.getInstance().getMemberId() + "&group_name="
                    + Uri.encode(StrongGroup.getInstance().getGroupName())
                    + "&include_los="
                    + StrongGroup.getInstance().getIncludeLosString()
                    + "&include_user="
                    + StrongGroup.getInstance().getIncludeUserString()
                    + "&exclude_los="
                    + StrongGroup.getInstance().getExcludeLosString()
                    + "&groups_included="
                    + StrongGroup.getInstance().getGroupsIncludedString();
            // An update also sends the group_id already held by StrongGroup, so the singleton must
            // contain the id of the group being edited.
            if (update) {
                methodName = "custom-groups/update-new-custom-group";
                urlParameters += "&group_id="
                        + StrongGroup.getInstance().getGroupId();
            }
            groupId = parseGroupId(serverOperation.getResponse(urlParameters,
                    methodName, "POST"));
            // Only a created or updated group's id is stored. A status-false response keeps the
            // current one.
            if (groupId > 0) {
                StrongGroup.getInstance().setGroupId("" + groupId);
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
            // The message is copied into a final local so the Runnable, which runs later on the
            // handler's thread, can use it.
            final String message = e.getMessage();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getResponse().onError(TAG, message);
                }
            });
            // -1 makes onPostExecute skip onFinished, so the caller learns about the failure only
            // through onError.
            groupId = -1;
        }
        return groupId;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // result is the Integer returned by doInBackground, unboxed through the int cast.
        int groupId = (int) result;
        // Only a positive id triggers onFinished. Server failures and parse errors reach the
        // caller through onError.
        if (groupId > 0) {
            String msg = context.getString(R.string.label_group_created);
            if (update) {
                msg = context.getString(R.string.label_group_updated);
            }
            getResponse().onFinished(groupId > 0, msg, TAG);
        }
    }

    /**
     * Extracts data.group_id from a status-true reply. For example,
     * {"response":{"status":true,"data":{"group_id":42}}} returns 42. A status-false reply posts
     * its message to onError and returns -1.
     */
    private int parseGroupId(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response)
                .getJSONObject("response");
        if (responseObject.getBoolean("status")) {
            return responseObject.getJSONObject("data").getInt("group_id");
        } else {
            // A final copy is made so the anonymous Runnable can capture the parsed object.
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
        return -1;
    }
}
