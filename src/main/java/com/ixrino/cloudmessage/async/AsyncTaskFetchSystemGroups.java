/*
 * Fetches the current member's system groups from the server and delivers them as listing objects,
 * or reports an error. doInBackground posts the member id and hands the reply to
 * parseSystemGroups. On success that method stamps each object with the member id and a drill-down
 * flag. When the server status is false, it posts the server's message through the handler,
 * records whether one existed and returns null. onPostExecute sends the list, or sends a generic
 * error only if no server message was posted.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.os.Handler;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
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
 * This task is used to fetch system groups from CMLM
 * system.
 */
public class AsyncTaskFetchSystemGroups extends BaseAsyncTask {
    /**
     * Identifies this task in listener callbacks.
     */
    public static final String TAG = AsyncTaskFetchSystemGroups.class.getName();
    
    private Context context;
    private ServerOperation serverOperation;
    /**
     * new Handler() binds to the Looper of the thread that runs the constructor, so the error
     * runnable runs on that thread.
     */
    private Handler handler;
    /**
     * Written in the background by parseSystemGroups and read in onPostExecute to avoid reporting
     * the error twice.
     */
    private boolean serverErrorPosted;
    
    public AsyncTaskFetchSystemGroups(Context context, IResponse gcmResponse) {
        this.context = context;
        serverOperation = new CmlmServerOperation();
        
        setResponse(gcmResponse);
        handler = new Handler();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }
    
    @Override
    protected List<StrongGroupListingObject> doInBackground(Object... params) {
        
        String urlParameters = "member_id=" + Utility.getInstance().getMemberId();
        // The request sits outside the try block, so only JSON parse failures are caught here.
        String response = serverOperation.getResponse(urlParameters, "custom-groups/get-system-groups", "POST");
        
        List<StrongGroupListingObject> result;
        try {
            result = parseSystemGroups(response);
        } catch (JSONException e) {
            // A parse failure leaves serverErrorPosted false, so onPostExecute reports the generic
            // error.
            result = null;
            DebugHelper.trackException(e);
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        
        // When the server status is false, the server message has already been posted, so no
        // generic error is added.
        if (result == null && !serverErrorPosted) {
            // Covers JSON failures and replies with a false status but no message.
            getResponse().onError(TAG, context.getString(R.string.error_request));
        } else if (result != null) {
            // Any non-null list, including an empty one, is reported as success.
            getResponse().onFinished(true, (List<StrongGroupListingObject>) result, TAG);
        }
    }
    
    private List<StrongGroupListingObject> parseSystemGroups(String response) throws JSONException {
        
        List<StrongGroupListingObject> result = new ArrayList<StrongGroupListingObject>();
        JSONObject jsonObjectResponse = new JSONObject(response);
        // A final copy is kept so the error runnable can read the message later.
        final JSONObject jsResponse = jsonObjectResponse = jsonObjectResponse.getJSONObject("response");
        boolean status = jsonObjectResponse.getBoolean("status");
        String memberId = Utility.getInstance().getMemberId();
        
        JSONArray jResponseArray;
        if (status) {
            StrongGroupListingObject groupListingObject;
            JSONObject jsObject;
            
            jResponseArray = jsonObjectResponse.getJSONArray("data");
            for (int i = 0; i < jResponseArray.length(); i++) {
                jsObject = jResponseArray.getJSONObject(i);
                
                groupListingObject = new StrongGroupListingObject(jsObject);
                // Every object gets the current member's id as its group id, not a value from the
                // reply.
                groupListingObject.setGroupId(memberId);
                // Whether a group allows drill-down depends only on its name, as judged by
                // Utility.isDrillableGroup.
                groupListingObject.setAllowDrillDown(Utility.isDrillableGroup(groupListingObject.getGroupName()));
                
                result.add(groupListingObject);
            }
            
        } else {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // If message is missing, getString throws and no error is sent here;
                        // serverErrorPosted is then false, so onPostExecute sends the generic
                        // error.
                        getResponse().onError(TAG, jsResponse.getString("message"));
                    } catch (JSONException e) {
                        DebugHelper.trackException(e);
                    }
                }
            });
            // Set to match the runnable: true only when a message exists to be shown.
            serverErrorPosted = jsResponse.has("message");
            
            // null tells onPostExecute that no list was delivered.
            result = null;
        }
        
        return result;
    }
}
