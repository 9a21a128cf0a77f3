/*
 * When the device is online, posts the given member IDs to the
 * "messaging-service/get-members-substatus" endpoint through a CmlmServerOperation. The task
 * counts it as success only when a non-empty response comes back, and shows an error toast
 * otherwise.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

/**
 * Task that requests the sub-status of the given members from server
 * 
 * 
 */
public class FetchContactStatusTask extends BaseAsyncTask {

    private String        memberIds;

    private ServerOperation operation;

    private Context           context;

    public FetchContactStatusTask(Context c, String mMemberIds) {
        context = c;
        memberIds = mMemberIds;
    }

    @Override
    protected void onPreExecute() {
        // The operation is created here, and AsyncTask runs onPreExecute before doInBackground, so
        // it exists when used.
        operation = new CmlmServerOperation();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean responseReceived = false;
        String response = "";

        boolean isOnline = Utility.getInstance().isNetworkAvailable(context);
        if (isOnline) {
            // The member ID string is appended to "member_ids=" as given, with no encoding.
            response = operation.getResponse("member_ids=" + memberIds,
                    "messaging-service/get-members-substatus", "POST");
        }
        // Offline leaves the response as "", so offline, a null reply or an empty reply all yield
        // false.
        if (response != null && response.length() > 0) {
            responseReceived = true;
        }

        return responseReceived;
    }

    @Override
    protected void onPostExecute(Object result) {

        Boolean success = (Boolean) result;
        // Only failure gives feedback, and success is silent.
        if (!success) {
            Utility.getInstance().showToast(context, context.getString(R.string.error_request));
        }

    }
}
