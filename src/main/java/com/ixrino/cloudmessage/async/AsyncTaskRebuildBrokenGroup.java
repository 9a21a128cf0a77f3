/*
 * Posts the given member ids and the current group's id to the server's rebuild-group endpoint on
 * a worker thread, then reports the outcome through the IResponse listener. onPreExecute signals
 * the start, doInBackground sends the request and parses the reply, and onPostExecute hands the
 * Boolean result to onFinished. When the server refuses, parseRebuildResponse also posts onError
 * with the server's message through a Handler, so the listener gets that call on the Handler's
 * thread rather than on the worker.
 */
package com.ixrino.cloudmessage.async;

import android.os.Handler;

import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the steps for rebuilding broken groups.
 */
public class AsyncTaskRebuildBrokenGroup extends BaseAsyncTask {
    public static final String TAG = AsyncTaskRebuildBrokenGroup.class
            .getName();
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds the task.
     * The task must therefore be constructed on a thread that has a Looper, normally the main
     * thread.
     */
    private Handler handler;
    private String memberIds;

    public AsyncTaskRebuildBrokenGroup(String memberIds, IResponse resposne) {
        this.memberIds = memberIds;
        setResponse(resposne);
        handler = new Handler();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        ServerOperation serverOperation = new CmlmServerOperation();
        try {
            // Example body: memberIds "3,7" and group id 12 give "member_ids=3,7&group_id=12"; the
            // ids are inserted exactly as given.
            return parseRebuildResponse(serverOperation.getResponse("member_ids=" + memberIds
                    + "&group_id=" + StrongGroup.getInstance().getGroupId(), "custom-groups/rebuild-group", "POST"));
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        // Reached only when the reply cannot be parsed as the expected JSON, so a malformed
        // response reads as a failed rebuild.
        return false;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The first argument is always true; success or failure travels only in the Boolean
        // result.
        getResponse().onFinished(true, (Boolean) result,
                TAG);
    }

    /**
     * This method handles the rebuild response obtained from server.
     */
    private boolean parseRebuildResponse(String jsonString) throws JSONException {
        // Expects a reply shaped like {"response": {"status": bool, "message": ...}}. A missing
        // key throws JSONException, which doInBackground turns into false.
        JSONObject responseObj = new JSONObject(jsonString).getJSONObject("response");
        final JSONObject objData = responseObj;
        boolean status = false;
        status = objData.getBoolean("status");
        if (status) {
            return status;

        } else {
            // Posted instead of called directly because this method runs on the worker thread.
            // onFinished still follows with false, so on a refusal the listener receives both
            // calls.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getResponse().onError(TAG, objData.getString("message"));
                    } catch (JSONException e) {
                        DebugHelper.trackException(e);
                    }
                }
            });
        }

        return false;
    }
}
