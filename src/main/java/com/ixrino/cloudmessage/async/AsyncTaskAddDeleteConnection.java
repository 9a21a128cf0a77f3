/*
 * Adds or removes a connection between the logged-in member and another member with a POST
 * request, and reports through an IResponse callback. onStarted fires before the work begins.
 * onFinished carries the server message on success. onError is posted through a Handler when the
 * server answers with status false or the reply cannot be parsed. The Handler is created when the
 * task is constructed and binds to that thread's looper, so the task has to be built on a looper
 * thread such as the main thread.
 */
package com.ixrino.cloudmessage.async;

import android.os.Handler;

import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async Task for Add or Delete the connection.
 */
public class AsyncTaskAddDeleteConnection extends BaseAsyncTask {

    public static final String TAG = AsyncTaskAddDeleteConnection.class
            .getName();
    /**
     * CmlmServerOperation performs the actual request. getResponse takes form parameters, an
     * endpoint path and an HTTP method.
     */
    private ServerOperation serverOperation = new CmlmServerOperation();
    private String connectionMemberId;
    private boolean delete;
    private Handler handler = new Handler();
    
    /**
     * Constructor
     * @param connectionMemberId    the member id of the contact
     * @param delete    whether to delete
     * @param response  the response callback handler
     */
    public AsyncTaskAddDeleteConnection(String connectionMemberId,
            boolean delete, IResponse response) {
        this.connectionMemberId = connectionMemberId;
        setResponse(response);
        this.delete = delete;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected String doInBackground(Object... params) {
        String memberId = null;
        try {
            // Without a member id no request is made and null is returned, so the caller receives
            // only onStarted.
            if (Utility.getInstance().getMemberId().length() > 0) {
                // The delete flag is the only thing that picks the endpoint; both endpoints take
                // the same two parameters.
                String methodName = delete ? "connections/remove-member-connection"
                        : "connections/add-new-member-connection";
                String urlParameters = "member_id="
                        + Utility.getInstance().getMemberId()
                        + "&connection_member_id=" + connectionMemberId;
                memberId = parseResponse(serverOperation.getResponse(
                        urlParameters, methodName, "POST"));
            }
            return memberId;
        } catch (final JSONException e) {
            DebugHelper.trackException(e);
            // doInBackground runs off the main thread, so the error callback is posted to the
            // handler instead of being called directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getResponse().onError(TAG, e.getMessage());
                }
            });
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result gets no onFinished. A server failure is reported through onError instead,
        // and a parse error is also reported through onError.
        if (result != null) {
            getResponse().onFinished(true, (String)result, TAG);
        }
    }

    /**
     * Reads response.status. When it is true the message is returned. When it is false the message
     * is delivered through onError and null is returned. For example,
     * {"response":{"status":false,"message":"x"}} posts onError(TAG, "x") and yields null.
     */
    private String parseResponse(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response)
                .getJSONObject("response");
        if (responseObject.getBoolean("status")) {
            return responseObject.getString("message");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getResponse().onError(TAG,
                                responseObject.getString("message"));
                    } catch (JSONException e) {
                        DebugHelper.trackException(e);
                    }
                }
            });
        }
        return null;
    }
}
