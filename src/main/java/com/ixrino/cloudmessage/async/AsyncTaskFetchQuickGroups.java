/*
 * Fills the group list with the default connection groups returned by the system groups endpoint.
 * It reuses the parent's onPreExecute, which creates the group list, and its onPostExecute, which
 * reports groups, selected groups and counts. It overrides doInBackground with a single request, a
 * heading entry and the parsed groups. It also overrides parseGroups to read a flat data array and
 * skip empty groups. Unlike the parent, it does not prune the selected groups.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to fetch the default connection
 * groups from server.
 */
public class AsyncTaskFetchQuickGroups extends AsyncTaskFetchQuickGroupsExtended {
    
    /**
     * eventGroups may be null, in which case the parent constructor replaces it with an empty map.
     */
    public AsyncTaskFetchQuickGroups(Context context, IResponse response, Map<String, Integer> eventGroups,
            List<Group> selectedGroups) {
        
        super(context, response, eventGroups, selectedGroups);
    }
    
    @Override
    protected Boolean doInBackground(Object... params) {
        
        try {
            // Fetch Default Connection Groups
            String urlParameters = new StringBuilder(FunctionalityReader.getInstance()
                    .getConstantStringValue("USER_ID")).append("=")
                    .append(Utility.getInstance().getMemberId()).toString();
            // The parameter name comes from the USER_ID constant in FunctionalityReader, not from
            // a fixed key.
            String response = getCmlmOperation().getResponse(urlParameters, "messaging-service/get-all-system-groups",
                    "POST");
            
            // The tag is null because this override reads the data array directly and ignores the
            // tag.
            List<Group> cgList = parseGroups(response, null, false);
            
            // Add default connections in the home screen
            Group group = new Group(getContext().getString(R.string.label_default_connection_groups));
            // A heading Group goes in before the parsed groups; getGroups() is only non-null once
            // onPreExecute has run.
            getGroups().add(group);
            
            for (Group tGroup : cgList) {
                // Groups already in the list, judged by equals, are skipped so a group is not
                // shown twice.
                if (!getGroups().contains(tGroup)) {
                    getGroups().add(tGroup);
                }
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
            // false reaches onPostExecute and is passed with all three listener callbacks.
            return false;
        }
        return true;
    }
    
    @Override
    protected List<Group> parseGroups(String response, String tag, boolean isCustom) throws JSONException {
        // Unlike the parent version, this ignores the status flag and reads response.data as a
        // plain array of groups.
        List<Group> result = new ArrayList<Group>();
        JSONObject jsonObjectResponse = new JSONObject(response);
        
        JSONObject jObject = jsonObjectResponse.getJSONObject("response");
        Group group;
        JSONObject jsonObject;
        
        JSONArray jsonArray = jObject.getJSONArray("data");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            jsonObject = jsonArray.getJSONObject(i);
            
            // A missing or zero member_count drops the group; for example member_count 5 is kept
            // and 0 is skipped.
            int groupSize = jsonObject.optInt("member_count", 0);
            if (groupSize > 0) {
                group = new Group(jsonObject.getString("group_name"), groupSize, isCustom);
                // Each new group name is added to the shared count map with 0; existing counts are
                // left untouched.
                if (!getGroupsSelectedCounts().containsKey(jsonObject.getString("group_name"))) {
                    getGroupsSelectedCounts().put(jsonObject.getString("group_name"), 0);
                }
                
                result.add(group);
            }
        }
        
        return result;
    }
    
}
