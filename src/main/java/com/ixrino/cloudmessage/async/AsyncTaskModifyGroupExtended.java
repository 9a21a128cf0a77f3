/*
 * Runs a single group change, either rename or delete, against the server in the background and
 * reports the result to the listener. doInBackground checks the network and calls
 * setOperationAction to build the POST parameters and endpoint for the current operation code. It
 * sends the request and treats the reply's status as success or failure. setOperationAction is the
 * hook subclasses override to add operations or endpoints. Failures reach the listener only
 * through onError posted via the handler, while success produces onFinished.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.net.Uri;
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
 * This class handles all the JSON request handling
 * of group actions to perform operation like deletion and
 * renaming of group.
 */
public class AsyncTaskModifyGroupExtended extends BaseAsyncTask {
    
    public static final String TAG = AsyncTaskModifyGroupExtended.class.getName();
    
    /**
     * Operation codes; codes not handled by setOperationAction leave params empty and action at
     * its initial value.
     */
    public static final int RENAME = 0;
    public static final int DELETE = 1;
    public static final int REORDER = 2;
    
    private Context context;
    private ServerOperation cmlmOperation;
    /**
     * Created in the constructor, so error runnables run on the constructing thread's Looper
     * unless setHandler replaces it first.
     */
    private Handler handler;
    
    private int operation;
    private String action;
    private String newName;
    private String groupId;
    /**
     * Rebuilt by each setOperationAction call; it stays null until that method runs.
     */
    private StringBuilder params;
    
    /**
     * 
     * @param context 
     * @param operation - Operation to be performed (Delete, Rename, Reorder)
     * @param newName - Name needed to be changed in case of renaming task.
     * @param groupId
     * @param gcmResponse
     */
    public AsyncTaskModifyGroupExtended(Context context, int operation, String newName, String groupId,
            IResponse gcmResponse) {
        // An empty action is kept unless setOperationAction assigns one.
        this.action = "";
        setResponse(gcmResponse);
        
        this.context = context;
        this.newName = newName;
        cmlmOperation = new CmlmServerOperation();
        handler = new Handler();
        
        this.operation = operation;
        this.groupId = groupId;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }
    
    /**
     * This method is used to fetch the appropriate operation required
     * to be performed.
     */
    protected void setOperationAction() {
        // A fresh builder on each call keeps parameters from piling up if the method runs again.
        params = new StringBuilder();
        
        switch (operation) {
            case RENAME:
                params.append("group_id=");
                params.append(groupId);
                params.append("&custom_group_name=");
                // Uri.encode percent-encodes the new name, so "My Team" becomes "My%20Team";
                // groupId is appended unencoded.
                params.append(Uri.encode(newName));
                action = "custom-groups/rename-existing-group";
                break;
            case DELETE:
                params.append("group_id=");
                params.append(groupId);
                action = "custom-groups/delete-new-custom-group";
                break;
        }
    }
    
    @Override
    protected Boolean doInBackground(Object... params) {
        /*
         * Server operations to rename or delete
         * group
         */
        try {
            // The network is checked before any parameters are built or any request is sent.
            if (Utility.getInstance().isNetworkAvailable(context)) {
                // Runs on the background thread right before the request; overrides must set both
                // params and action.
                setOperationAction();
                // this.params refers to the builder field, not the varargs argument of
                // doInBackground.
                final String response = cmlmOperation.getResponse(this.params.toString(), action, "POST");
                
                DebugHelper.printDataLog("response", "" + response);
                
                final JSONObject json = new JSONObject(response);
                
                // Only a true status counts as success; other paths fall through to return false.
                if (json.getJSONObject("response").getBoolean("status")) {
                    return true;
                } else {
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            try {
                                // The server's message is delivered on the handler's thread; if it
                                // is missing, only the JSONException is logged.
                                getResponse().onError(TAG, json.getJSONObject("response").getString("message"));
                            } catch (JSONException e) {
                                DebugHelper.trackException(e);
                            }
                        }
                    });
                }
            } else {
                // No network posts an onError to the listener and returns false.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        getResponse().onError(TAG, "No network connection");
                    }
                });
                // false means onPostExecute sends nothing, so the posted onError is the listener's
                // only signal.
                return false;
            }
        } catch (final JSONException e) {
            DebugHelper.trackException(e);
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    // The exception's own message is passed to the listener as the error text.
                    getResponse().onError(TAG, e.getMessage());
                }
            });
        }
        return false;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        
        // Failed runs produce no onFinished; their errors were already posted through onError.
        if ((Boolean) result) {
            // The second argument tells the listener whether the completed operation was a rename.
            getResponse().onFinished((Boolean) result, (operation == RENAME), TAG);
        }
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    public ServerOperation getCmlmOperation() {
        return cmlmOperation;
    }
    
    public void setCmlmOperation(ServerOperation cmlmOperation) {
        this.cmlmOperation = cmlmOperation;
    }
    
    public Handler getHandler() {
        return handler;
    }
    
    public void setHandler(Handler handler) {
        // Replacing the handler changes which thread receives the error callbacks.
        this.handler = handler;
    }
    
    public String getGroupId() {
        return groupId;
    }
    
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    public String getNewName() {
        return newName;
    }
    
    public void setNewName(String newName) {
        this.newName = newName;
    }
    
    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        // Lets an override of setOperationAction choose the endpoint sent in doInBackground.
        this.action = action;
    }
    
    public int getOperation() {
        return operation;
    }
    
    public void setOperation(int operation) {
        this.operation = operation;
    }
    
    public StringBuilder getParams() {
        // Returns null until setOperationAction has created the builder.
        return params;
    }
    
    public void setParams(StringBuilder params) {
        this.params = params;
    }
}
