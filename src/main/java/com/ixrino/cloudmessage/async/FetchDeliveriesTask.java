/*
 * Fetches one page of a delivery report for a group ID, using a dialog message that depends on
 * whether recipients are requested. Each JSON entry becomes either a group Delivery with its
 * group_size or a user Delivery with an ID and read and deleted flags. The listener receives the
 * success flag and the list tagged with LOG_TAG.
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
 * Fetches delivery status
 * 
 * 
 */
public class FetchDeliveriesTask extends BaseAsyncTask {
    private final static String LOG_TAG = FetchDeliveriesTask.class.getName();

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
    
    private String groupId;
    private int page;

    public FetchDeliveriesTask(Context c, boolean fetchAll, IResponse l, 
    		String mgroupId, int mpage) {
        context = c;
        fetchRecipients = fetchAll;
        listener = l;
        groupId = mgroupId;
        page = mpage;
    }

    @Override
    protected void onPreExecute() {
        String message = context.getString(R.string.msg_fetch_deliveries);
        // With fetchRecipients true, the recipients message replaces the deliveries message in the
        // dialog.
        if (fetchRecipients) {
            message = context.getString(R.string.msg_fetch_recipients);
        }
        initializeAndShowDialog(context, context.getString(R.string.wait_title), message, false);
        deliveries = new ArrayList<Delivery>();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean success = false;
        try {
            // Here the filter is null and the fourth argument is false.
            JSONArray result = new NetworkOperations(context).fetchDeliveryReport(fetchRecipients, groupId,
            		null, false, page);
            if (result != null) {
                // true is set before parsing, so a parse error midway still reports success with a
                // partial list.
                success = true;
                JSONObject temp;
                for (int i = 0, j = result.length(); i < j; i++) {
                    temp = result.getJSONObject(i);
                    // Any recipient_type other than "user", in any case, is treated as a group. A
                    // missing recipient_type throws JSONException.
                    boolean isGroup = !"user".equalsIgnoreCase(temp
                            .getString("recipient_type"));
                    // Group entries get an empty ID and their group_size. User entries use
                    // optBoolean for "deleted", defaulting to false, so a missing "deleted" is
                    // tolerated while a missing "read" aborts parsing.
                    Delivery delivery = (isGroup) ? new Delivery(temp.getString("name"), "", isGroup, temp.getInt("group_size"))
                            : new Delivery(temp.getString("name"), temp.getString(FunctionalityReader.getInstance()
                                    .getConstantStringValue("USER_ID")), temp.getBoolean("read"), temp.optBoolean("deleted", false), isGroup);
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
        // deliveries is never null here, because onPreExecute creates it before any result is
        // delivered.
        listener.onFinished((Boolean) result, deliveries, LOG_TAG);
    }
}
