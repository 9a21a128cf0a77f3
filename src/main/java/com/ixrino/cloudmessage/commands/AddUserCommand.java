/*
 * Starts an AddUserTask for one entry of a JSON array of users, selected by the index passed to
 * executeCommand. The task also gets the shared extra data and the name and email given at
 * construction.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.AddUserTask;
import com.ixrino.cloudmessage.utils.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserCommand implements ISingleCommandOverDataArray {
    private Context context;
    private JSONArray usersArray;
    private String userName;
    private String userEmail;
    private JSONObject extraData;
    public AddUserCommand(Context context, String userName, String userEmail, JSONArray usersArray, JSONObject extraObject) {
        this.context = context;
        this.userName = userName;
        this.userEmail = userEmail;
        this.usersArray = usersArray;
        this.extraData = extraObject;
    }


    @Override
    public void executeCommand(int index) {
        try {
            // Android's getJSONObject throws JSONException when the index is out of range or the
            // entry is not an object. That exception is logged and no task starts.
            JSONObject data = usersArray.getJSONObject(index);
            if(data != null) {
                new AddUserTask(context, userName, userEmail).execute(data, extraData);
            }
        } catch (JSONException exception){
            DebugHelper.trackException(exception);
        }
    }
}
