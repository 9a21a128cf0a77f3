/*
 * Asks the server for the connections matching a member id and returns the matches as
 * StrongGroupMember objects through the IResponse listener. The request is sent only when the
 * signed-in user has a member id; otherwise, and on any parse failure, the task finishes with an
 * empty list. When the server answers with a false status, parseMembers posts onError with the
 * server's message through a Handler, and onPostExecute still follows with onFinished and an empty
 * list.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the functionality of searching a member by id.
 */
public class AsyncTaskSearchMemberById extends BaseAsyncTask {
    public static final String TAG = AsyncTaskSearchMemberById.class.getName();

    private ServerOperation serverOperation;
    /**
     * Bound to the Looper of the constructing thread, so the task must be created on a thread that
     * has one.
     */
    private Handler handler;
    private String memberId;

    public AsyncTaskSearchMemberById(String memberId, IResponse response) {
        serverOperation = new CmlmServerOperation();
        handler = new Handler();
        this.memberId = memberId;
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

            // Checks the current user's own member id, not the id being searched for; when it is
            // empty the request is skipped.
            if (Utility.getInstance().getMemberId().length() > 0) {
                String query =
                        "member_id=" + memberId;

                return parseMembers(serverOperation.getResponse(query
                        , "connections/search-by-member", "POST"));
            }
            return new ArrayList<StrongGroupMember>();

        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }
        return new ArrayList<StrongGroupMember>();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // doInBackground always returns a list, so this check always passes and onFinished runs
        // even for empty results.
        if (result != null) {
            getResponse().onFinished(true, (List<StrongGroupMember>) result,
                    TAG);
        }
    }

    /**
     * This method parses the search response obtained from server.
     */
    private List<StrongGroupMember> parseMembers(String jsonString)
            throws JSONException {
        List<StrongGroupMember> members = new ArrayList<>();
        // Expects {"response": {"status": bool, "data": [...], "message": ...}}; each element of
        // data builds one member.
        JSONObject responseObj = new JSONObject(jsonString)
                .getJSONObject("response");
        final JSONObject objData = responseObj;
        boolean status = false;
        status = objData.getBoolean("status");
        if (status) {
            final JSONArray arrData = objData.getJSONArray("data");
            for (int index = 0; index < arrData.length(); index++) {
                JSONObject objUser = arrData.getJSONObject(index);
                members.add(new StrongGroupMember(objUser));
            }
            return members;
        } else {
            // Posted instead of called directly because parseMembers runs on the worker thread.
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

        return new ArrayList<StrongGroupMember>();
    }

}
