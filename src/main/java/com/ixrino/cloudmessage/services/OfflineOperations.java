/*
 * IntentService that replays operations queued while offline for the current member. It reads
 * queued rows from the database, sorts message ids into mark-as-read and delete lists by action
 * code, and sends each non-empty list to the server as one bulk call. On success it clears that
 * action's queue for the member.
 */
package com.ixrino.cloudmessage.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.NotificationUtils;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class OfflineOperations extends IntentService {

    private NetworkOperations networkOperations;

    public OfflineOperations() {
        super("OfflineOperations");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike the other services, this one goes to the foreground on every API level, using the
        // shared notification id 111.
        startForeground(111, NotificationUtils.getNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fresh NetworkOperations is built for each intent and stored through setNo, so getNo
        // returns the instance for the intent being handled.
        NetworkOperations no = new NetworkOperations(getBaseContext());
        setNo(no);

        List<String> deleteIds = new ArrayList<>();
        List<String> readIds = new ArrayList<>();
        if (Utility.getInstance().isNetworkAvailable(getBaseContext())) {
            DBAdapter dbAdapter = DBAdapter.getInstance(this);
            Cursor cursor = dbAdapter.getOfflineOperations(Utility.getInstance().getMemberId());
            String readIds_string, deleteIds_string;
            // With no network, or a null cursor, nothing is sent or cleared, and the queue stays
            // for the next run.
            if (cursor != null) {
                collectOperationIds(deleteIds, readIds, cursor);

                cursor.close();

                String[] readIdsArray = new String[readIds.size()];
                readIds.toArray(readIdsArray);
                // Example: queued read rows with ids "5" and "9" give "5,9"; with no read rows the
                // string is empty and no server call is made.
                readIds_string = Utility.join(readIdsArray, ",", 0, readIdsArray.length);
                // The server is called only when there are ids to send, as a comma-separated list.
                // Each operation type is cleared only when its own call returned true. Otherwise it
                // is kept for the next run.
                if (readIds_string.length() > 0 && getNo().updateMessageStatus(readIds_string, true)) {
                    dbAdapter.truncateOfflineOperationsForCurrentUsers(Utility.getInstance().getMemberId(),
                            Constants.OfflineOperations.MARK_MESSAGE_READ.getOfflineOperationAction());
                }

                String[] deleteIdsArray = new String[deleteIds.size()];
                deleteIds.toArray(deleteIdsArray);
                deleteIds_string = Utility.join(deleteIdsArray, ",", 0, deleteIdsArray.length);
                if (deleteIds_string.length() > 0 && getNo().deleteBulkMessages(deleteIds_string, false)) {
                    dbAdapter.truncateOfflineOperationsForCurrentUsers(Utility.getInstance().getMemberId(),
                            Constants.OfflineOperations.DELETE_MESSAGE.getOfflineOperationAction());
                }
            }
        }
    }

    private void collectOperationIds(List<String> deleteIds, List<String> readIds, Cursor cursor) {
        // The loop runs getCount times, reading the id from column 0 and the action code from
        // column 1, then moving forward one row; rows whose code is neither action are skipped.
        for (int i = 0; i < cursor.getCount(); i++) {
            // check the offline operation type and collect the messages ids for each type...
            if (cursor.getInt(1) == Constants.OfflineOperations.MARK_MESSAGE_READ.getOfflineOperationAction()) {
                DebugHelper.printDataLog("Offline Opperation size is-----> ", "In mark as read");
                readIds.add(cursor.getString(0));
            } else if (cursor.getInt(1) == Constants.OfflineOperations.DELETE_MESSAGE.getOfflineOperationAction()) {
                deleteIds.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
    }

    public NetworkOperations getNo() {
        return this.networkOperations;
    }

    public void setNo(NetworkOperations no) {
        this.networkOperations = no;
    }

}
