/*
 * Fetches one page of a delivery report for a group name and filter. Each JSON entry becomes a
 * Delivery with a name, a user ID, and read and deleted flags. A wait dialog covers the background
 * work, and the listener receives the success flag and the list tagged with LOG_TAG.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.Delivery;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches delivery group status
 * 
 * 
 */
public class FetchDeliveriesGroupTask extends BaseAsyncTask {
    private final static String LOG_TAG = FetchDeliveriesGroupTask.class.getName();

    private boolean             fetchRecipients;

    /**
     * Listener that gets notified once this operation is complete
     */
    private IResponse           listener;

    /**
     * List of deliveries fetched from server
     */
    private List<Delivery>      deliveries;

    private Context             context;

    private String              groupName;
    private String              filter;
    private int                 pageNumber;

    /**
     * fetchAll is stored as fetchRecipients and passed as the first argument of
     * fetchDeliveryReport.
     */
    public FetchDeliveriesGroupTask(IResponse l, String group, boolean fetchAll, String f, Context c, int page) {
        listener = l;
        groupName = group;
        fetchRecipients = fetchAll;
        this.filter = f;
        this.context = c;
        this.pageNumber = page;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(context, context.getString(R.string.wait_title), context.getString(R.string.msg_fetch_deliveries),
                false);
        
        deliveries = new ArrayList<Delivery>();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean success = false;
        try {
            // Here the group name and filter are passed with the fourth argument set to true.
            JSONArray result = new NetworkOperations(context).fetchDeliveryReport(fetchRecipients, groupName, filter, true, pageNumber);
            if (result != null) {
                // Success is set before parsing, so a JSONException partway through still reports
                // true with the deliveries parsed so far.
                success = true;
                JSONObject temp;
                for (int i = 0, j = result.length(); i < j; i++) {
                    temp = result.getJSONObject(i);
                    // The user ID field name is looked up through FunctionalityReader's "USER_ID"
                    // constant. getBoolean throws if "read" or "deleted" is missing, which ends
                    // the loop.
                    Delivery delivery = new Delivery(temp.getString("name"), temp.getString(FunctionalityReader.getInstance()
                            .getConstantStringValue("USER_ID")), temp.getBoolean("read"),  temp.getBoolean("deleted"));
                    deliveries.add(delivery);
                }
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        // The list is passed even on failure, when it is empty because it was created in
        // onPreExecute.
        listener.onFinished((Boolean) result, deliveries, LOG_TAG);
    }
}
