/*
 * Searches group members stored in the local database by name, by member id or by selected pin
 * levels, depending on the search type. The resulting cursor is turned into StrongGroupMember
 * objects tagged with the group name. The query and the conversion run on the worker thread.
 * onPostExecute then reports the list through onFinished or, when it is empty, a localized
 * no-results message through onError, after the listener was given onStarted.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.database.Cursor;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.PinLevel;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * This class searches group members in the local database.
 */
public class AsyncTaskSearchLOS extends BaseAsyncTask {
    /**
     * Search type values handled by doInBackground. Any other value runs no query and ends in the
     * no-results error.
     */
    public static final int SEARCH_BY_NAME = 0;
    public static final int SEARCH_BY_MEMBERID = 1;
    public static final int SEARCH_BY_PIN = 2;

    public static final String TAG = AsyncTaskSearchLOS.class.getName();
    private Context context;
    private DBAdapter dbAdapter;
    private String searchValue;
    private int searchType;
    private String groupName;
    /**
     * Read only for SEARCH_BY_PIN; the name and member id searches ignore it.
     */
    private List<PinLevel> pinLevels;

    public AsyncTaskSearchLOS(Context context, IResponse response,
                              List<PinLevel> selectedPins, int searchType,
                              String searchValue, String groupName) {
        this.context = context;
        setResponse(response);

        this.searchType = searchType;
        this.searchValue = searchValue;
        this.groupName = groupName;

        dbAdapter = DBAdapter.getInstance(this.context);

        pinLevels = selectedPins;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected List<StrongGroupMember> doInBackground(Object... params) {
        Cursor cursorResults = null;
        // An unknown searchType leaves cursorResults null, which cursorToMembers turns into an
        // empty list.
        switch (searchType) {
            case SEARCH_BY_NAME:
                cursorResults = dbAdapter.searchDataByName(searchValue,
                        groupName);
                break;

            case SEARCH_BY_MEMBERID:
                cursorResults = dbAdapter.searchDataByMemberID(searchValue,
                        groupName);
                break;

            case SEARCH_BY_PIN:
                cursorResults = dbAdapter.searchDataByPIN(groupName, pinLevels);
                break;
        }
        return cursorToMembers(cursorResults);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // An empty list is reported as an error instead of a result, so listeners never get
        // onFinished with zero members.
        if (((List<StrongGroupMember>) result).isEmpty()) {
            getResponse().onError(TAG,
                    context.getString(R.string.error_no_results_found));
        } else {
            getResponse().onFinished(true, (List<StrongGroupMember>) result,
                    TAG);
        }
    }

    /**
     * This method converts the cursor to list objects.
     */
    private List<StrongGroupMember> cursorToMembers(Cursor cursor) {
        // Loops getCount() times, building one member from the cursor's current position and then
        // moving to the next, so the list size equals the row count. The cursor is closed here,
        // which makes this method its owner. A null cursor yields an empty list.
        List<StrongGroupMember> strongGroupMembers = new ArrayList<StrongGroupMember>();

        if (cursor != null) {
            for (int index = 0; index < cursor.getCount(); index++) {
                StrongGroupMember member = new StrongGroupMember(cursor);
                // Tags every member with the group name the search was run against.
                member.setGroupName(groupName);
                strongGroupMembers.add(member);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return strongGroupMembers;
    }
}
