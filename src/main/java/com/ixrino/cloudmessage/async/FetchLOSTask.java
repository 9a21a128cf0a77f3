package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the local search table with the user's line of sponsorship, first the "My LOS" group and
 * then "My LOS - Secondary", page by page from the CMLM server. Member search (SearchMember) and
 * the quick recipient search read that table. Callers clear the table before starting the task.
 * <p>
 * Progress is kept in preferences: the fetch status (0 running, 1 done, 2 failed, 3 cancelled),
 * the group and page being fetched, and the time of the last complete fetch. SEARCH events tell
 * listening screens when the fetch starts, fails or has cached the recipients.
 */
public class FetchLOSTask extends BaseAsyncTask {

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCELLED = 3;

    /**
     * Group names, also used as the type of the stored rows that AsyncTaskSearchLOS searches by.
     */
    public static final String PRIMARY_LOS = "My LOS";
    public static final String SECONDARY_LOS = "My LOS - Secondary";

    private Context context;
    private DBAdapter dbAdapter;
    private ServerOperation serverOperation;

    public FetchLOSTask(Context context) {
        this.context = context;
        this.dbAdapter = DBAdapter.getInstance(context.getApplicationContext());
        this.serverOperation = new CmlmServerOperation();
    }

    @Override
    protected void onPreExecute() {
        Utility.getInstance().setFetchLOSDataStatus(STATUS_RUNNING);
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.SEARCH, ChangeEvents.START, null);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (!Utility.getInstance().isNetworkAvailable(context)) {
            return false;
        }
        try {
            return fetchGroup(PRIMARY_LOS) && fetchGroup(SECONDARY_LOS);
        } catch (JSONException | UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
            return false;
        }
    }

    /**
     * Stores every page of one group. A page shorter than the page size is the last one.
     */
    private boolean fetchGroup(String groupName) throws JSONException, UnsupportedEncodingException {
        int pageSize = FunctionalityReader.getInstance().getConstantIntValue("MEMBERS_PAGE_SIZE_LIMIT", 150);
        int pageNumber = 1;
        Utility.getInstance().setGroupName(groupName);
        while (!isCancelled()) {
            Utility.getInstance().setPageNo(pageNumber);
            String urlParameters = "member_id=" + Utility.getInstance().getMemberId()
                    + "&page_number=" + pageNumber + "&page_size=" + pageSize
                    + "&group_name=" + URLEncoder.encode(groupName, "UTF-8");
            String response = serverOperation.getResponse(urlParameters,
                    "custom-groups/get-system-groups-paged-members", "POST");
            List<StrongGroupMember> members = parseMembers(response);
            if (members == null) {
                return false;
            }
            dbAdapter.insertSearchData(members, groupName);
            if (members.size() < pageSize) {
                return true;
            }
            pageNumber++;
        }
        return false;
    }

    /**
     * Reads response.data.members. A false status gives null.
     */
    private List<StrongGroupMember> parseMembers(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response).getJSONObject("response");
        if (!responseObject.getBoolean("status")) {
            return null;
        }
        List<StrongGroupMember> members = new ArrayList<StrongGroupMember>();
        JSONArray memberArray = responseObject.getJSONObject("data").getJSONArray("members");
        for (int i = 0; i < memberArray.length(); i++) {
            members.add(new StrongGroupMember(memberArray.getJSONObject(i)));
        }
        return members;
    }

    @Override
    protected void onPostExecute(Object result) {
        if ((Boolean) result) {
            Utility.getInstance().setFetchLOSDataStatus(STATUS_DONE);
            Utility.getInstance().setSearchUpdateCallTime();
            Utility.getInstance().setGroupName(PRIMARY_LOS);
            Utility.getInstance().setPageNo(1);
            EventsListeners.getInstance().broadCastEvent(ListinerCategory.SEARCH,
                    ChangeEvents.QUICK_RECIPIENT_CACHED, null);
        } else {
            Utility.getInstance().setFetchLOSDataStatus(STATUS_FAILED);
            EventsListeners.getInstance().broadCastEvent(ListinerCategory.SEARCH, ChangeEvents.FAIL, null);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Utility.getInstance().setFetchLOSDataStatus(STATUS_CANCELLED);
    }
}
