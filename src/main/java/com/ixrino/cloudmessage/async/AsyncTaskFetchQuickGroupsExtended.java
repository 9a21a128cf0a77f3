/*
 * Builds the list of groups shown for selection in the background, grouped into sections that each
 * start with a heading Group. It also keeps the caller's selected groups and per-name selection
 * counts in step with that list. doInBackground makes one combined request and then adds sections
 * in a fixed order: custom groups, system groups (V2 with optional dynamic groups, or legacy),
 * then connection groups, each depending on feature flags. The parse methods add unseen names to
 * groupsSelectedCounts, and addGroups and pruneSelectedGroups remove entries from selectedGroups.
 * onPostExecute reports groups, selectedGroups and the counts as three callbacks.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to fetch quick groups
 * and custom groups from server.
 */
public class AsyncTaskFetchQuickGroupsExtended extends BaseAsyncTask {
    
    private static final String TAG = AsyncTaskFetchQuickGroupsExtended.class.getName();
    
    /**
     * Tags passed with the three onFinished calls so the listener can tell which payload it
     * receives.
     */
    public static final String TAG_GROUP_SELECTED_COUNT = "groupsSelectedCounts";
    
    public static final String GROUP_NAME = "groupName";
    
    public static final String TAG_GROUPS = "groups";
    public static final String TAG_SELECTED_GROUPS = "selectedGroups";
    
    private Context context;
    private ServerOperation cmlmOperation;
    private NetworkOperations networkOperation;
    
    /**
     * Holds heading entries and groups mixed in display order; it is created fresh in
     * onPreExecute.
     */
    private List<BaseModel> groups;
    /**
     * This is the caller's own list object, changed in place when groups are broken or absent.
     */
    private List<Group> selectedGroups;
    /**
     * Maps a group name to its selection count; parsers add 0 for any name not yet present.
     */
    private Map<String, Integer> groupsSelectedCounts;
    
    public AsyncTaskFetchQuickGroupsExtended(Context context, IResponse response,
            Map<String, Integer> eventGroups, List<Group> selectedGroups) {
        
        this.context = context;
        setResponse(response);
        cmlmOperation = new CmlmServerOperation();
        networkOperation = new NetworkOperations(this.context);
        
        this.groupsSelectedCounts = eventGroups;
        this.selectedGroups = selectedGroups;
        
        // A null map is replaced with an empty one so the parsers can add names to it without a
        // null check.
        if (this.groupsSelectedCounts == null) {
            groupsSelectedCounts = new HashMap<String, Integer>();
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Recreated on each run so groups from an earlier run do not carry over.
        groups = new ArrayList<BaseModel>();
        getResponse().onStarted(TAG);
        
    }
    
    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            String response;
            
            /* Fetch Connection Groups and Custom Groups */
            String urlParameters = "member_id=" + Utility.getInstance().getMemberId() + "&include_system=true"
                    + "&include_user_group=" + FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS")
                    + "&include_connections="
                    + FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS");
            
            // One request serves the custom, legacy system and connection sections; both include
            // flags follow CUSTOM_GROUPS, so with the flag off the URL ends
            // "&include_user_group=false&include_connections=false".
            response = cmlmOperation.getResponse(urlParameters, "custom-groups/ltd/get-all-groups", "POST");
            
            /* Adding Custom Groups */
            if (FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS")) {
                // Custom groups are added first, so their heading and entries come before the
                // system groups.
                addCustomGroups(response);
            }
            
            /* Fetch System Groups */
            if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_V2")) {
                // Under V2, system groups come from a separate NetworkOperations call rather than
                // from the combined reply.
                String systemGroupsResponse = networkOperation.fetchAllGroups(context);
                addV2SystemGroups(systemGroupsResponse);
                
                /* is dynamic groups supported for user */
                if (FunctionalityReader.getInstance().getConstantBooleanValue("SUPPORT_DYNAMIC_GROUPS")) {
                    // Dynamic groups are tried only under V2 with the feature flag on;
                    // addDynamicGroups handles its own parse errors, so a bad dynamic reply does
                    // not fail the task.
                    addDynamicGroups(networkOperation.fetchDynamicGroups());
                }
                
            } else {
                // The legacy path reads system groups from the system_groups array of the combined
                // reply.
                addLegacySystemGroups(response);
            }
            
            /* Adding Connection Groups */
            if (FunctionalityReader.getInstance().getConstantBooleanValue("CUSTOM_GROUPS")) {
                // Connection groups come last in the display order.
                addConnectionGroups(response);
            }
            
            // Runs after every section is added, so only selections that match a listed group
            // survive.
            pruneSelectedGroups();
                        
        } catch (JSONException | IOException e) {
            // Groups added before the error stay in the list and are still reported, with a false
            // flag.
            DebugHelper.trackException(e);
            return false;
        }
        
        return true;
    }
    
    private void addDynamicGroups(String response)
    {
    	//if dynamic group responses received empty , return
    	 if(response == null || response.isEmpty()){
    	    	// A null or empty reply adds nothing and raises no error.
    	    	return;
    	    }
    	 
    	 try {
    			List<Group> dynamicGroups = parseDynamicGroups(response);
                addGroups(dynamicGroups);
			} catch (JSONException e) {
				// The JSON error is only logged, and no dynamic groups are added.
				DebugHelper.trackException(e);
			}   	
    }
    
    private String addV2SystemGroups(String response) throws JSONException, IOException {
        
        // This heading is added even when no V2 system groups follow.
        Group group = new Group(context.getString(R.string.label_system_groups));
        groups.add(group);
        // Only entries whose groupType equals "System" are returned, though every sized entry is
        // added to the count map.
        addGroups(parseV2Groups(response, "System"));
        return response;
    }
    
    private void addLegacySystemGroups(String response) throws JSONException {
        
        // As in the V2 path, the system heading is added whether or not any groups follow.
        Group group = new Group(context.getString(R.string.label_system_groups));
        groups.add(group);
        addGroups(parseGroups(response, "system_groups", false));
    }
    
    private void addConnectionGroups(String response) throws JSONException {
        
        // The local list hides the field, so the heading is added through this.groups.
        List<Group> groups = parseGroups(response, "connections", false);
        // The heading appears only when the section has at least one group, unlike the system
        // heading.
        if (!groups.isEmpty()) {
            Group group = new Group(context.getString(R.string.label_my_connections), "", "", "", "", "", "", 0, false,
                    false);
            this.groups.add(group);
        }
        addGroups(groups);
    }
    
    private void addCustomGroups(String response) throws JSONException {
        
        List<Group> groups = parseGroups(response, "user_groups", true);
        if (!groups.isEmpty()) {
            // The custom heading is created with the custom flag set to true, unlike the
            // connections heading.
            Group group = new Group(context.getString(R.string.label_custom_groups), "", "", "", "", "", "", 0, true,
                    false);
            this.groups.add(group);
        }
        addGroups(groups);
    }
    
    private void addGroups(List<Group> groupItems) {
        for (Group group : groupItems) {
            // Duplicates, judged by equals, are skipped; a duplicate broken group is therefore not
            // removed from the selection here.
            if (!groups.contains(group)) {
                groups.add(group);
                
                //Remove Group if group is broken and previously selected
                if (group.isBroken()) {
                    // Broken groups stay visible but are removed from the caller's selected list.
                    selectedGroups.remove(group);
                }
            }
        }
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // All three callbacks carry the same result flag and arrive in the fixed order of groups,
        // selected groups, then counts.
        getResponse().onFinished((Boolean) result, groups, TAG_GROUPS);
        getResponse().onFinished((Boolean) result, selectedGroups, TAG_SELECTED_GROUPS);
        getResponse().onFinished((Boolean) result, groupsSelectedCounts, TAG_GROUP_SELECTED_COUNT);
    }
    
    private void pruneSelectedGroups() {
        //remove subGroups from selected groups that are not included in any groupType
        if (groups != null && selectedGroups != null) {
            Iterator<Group> iterator = selectedGroups.iterator();
            while (iterator.hasNext()) {
                // Matching uses equals between the selected Group and entries of the mixed list.
                if (!groups.contains(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }
    
    protected List<Group> parseV2Groups(String response, String groupType) throws JSONException {
        List<Group> result = new ArrayList<Group>();
        // Expects {"d":{"returnValue":[...]}} with groupSize given as a numeric string.
        JSONObject jsonObjectResponse = new JSONObject(response).getJSONObject("d");
        
        Group group;
        JSONObject jsonObject;
        
        JSONArray jsonArray = jsonObjectResponse.getJSONArray("returnValue");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            jsonObject = jsonArray.getJSONObject(i);
            
            int groupSize = Integer.parseInt(jsonObject.getString("groupSize"));
            if (groupSize > 0) {
                group = new Group(jsonObject.getString("groupName"), groupSize, false);
                // The count entry is added before the type filter, so groups of other types still
                // get a 0 count; for example an entry with type "Custom" and size 3 gets a count
                // but is not returned.
                if (!groupsSelectedCounts.containsKey(jsonObject.getString("groupName"))) {
                    groupsSelectedCounts.put(jsonObject.getString("groupName"), 0);
                }
                if (jsonObject.getString("groupType").equals(groupType)) {
                    result.add(group);
                }
            }
        }
        
        return result;
    }
    
    protected List<Group> parseDynamicGroups(String response) throws JSONException{    	
    	
    	List<Group> result = new ArrayList<Group>();
    	// The reply is a top-level array of objects with name and id; no size filter applies,
    	// unlike the other parsers.
    	JSONArray array = new JSONArray(response);
    	
    	int length = array.length();
    	for(int i = 0; i < length; i++){
    		
    		JSONObject group = array.getJSONObject(i);
    		String name = group.getString("name");
    		String groupId = group.getString("id");
    		
    		Group model = new Group(name, groupId);    		
    		if(!groupsSelectedCounts.containsKey(name)){
    			groupsSelectedCounts.put(name, 0);
    		}
    		result.add(model);    		
    	}
    	return result;
    }
    
    protected List<Group> parseGroups(String response, String tag, boolean isCustom) throws JSONException {
        List<Group> result = new ArrayList<Group>();
        JSONObject jsonObjectResponse = new JSONObject(response);
        
        JSONArray jsonArray;
        JSONObject jsonResponse;
        
        jsonResponse = jsonObjectResponse.getJSONObject("response");
        boolean status = jsonResponse.getBoolean("status");
        // A false status returns an empty list, so the section adds nothing.
        if (status) {
            Group group;
            JSONObject jsonObject;
            JSONObject jObject = jsonResponse.getJSONObject("data");
            // tag names the array inside data, such as system_groups, user_groups or connections.
            jsonArray = jObject.getJSONArray(tag);
            
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                //Groups without an id get "-1"
                String groupId = jsonObject.optString("group_id", "-1");
                String groupName = jsonObject.getString("groupName");
                String groupOrder = jsonObject.getString("group_order");
                int groupSize = jsonObject.getInt("groupSize");
                boolean isBroken = jsonObject.optBoolean("is_broken", false);
                group = new Group(null, groupId, groupName, "", "", "", groupOrder, groupSize, isCustom, isBroken);
                // Names get a count entry before the hide check, so hidden groups still appear in
                // the count map.
                if (!groupsSelectedCounts.containsKey(jsonObject.getString("groupName"))) {
                    groupsSelectedCounts.put(jsonObject.getString("groupName"), 0);
                }
                
                boolean addGroup = true;
                // With HIDE_LOS on, non-custom groups are dropped when their name occurs anywhere
                // in the HIDE_GROUPS string; this is a substring test, so "Frontline,Downline"
                // also hides a group named "line".
                if (!isCustom && FunctionalityReader.getInstance().getConstantBooleanValue("HIDE_LOS")
                        && FunctionalityReader.getInstance().getConstantStringValue("HIDE_GROUPS")
                        .contains(group.getName())) {
                    addGroup = false;
                }
                
                if (addGroup) {
                    result.add(group);
                }
            }
        }
        
        return result;
    }
    
    public Context getContext() {
        return context;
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
    
    public NetworkOperations getNetworkOperation() {
        return networkOperation;
    }
    
    public void setNetworkOperation(NetworkOperations networkOperation) {
        this.networkOperation = networkOperation;
    }
    
    /**
     * Returns null until onPreExecute has created the list.
     */
    public List<BaseModel> getGroups() {
        return groups;
    }
    
    public void setGroups(List<BaseModel> groups) {
        this.groups = groups;
    }
    
    public List<Group> getSelectedGroups() {
        return selectedGroups;
    }
    
    public void setSelectedGroups(List<Group> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }
    
    /**
     * Returns the live map that the parsers update, not a copy.
     */
    public Map<String, Integer> getGroupsSelectedCounts() {
        return groupsSelectedCounts;
    }
    
    public void setGroupsSelectedCounts(Map<String, Integer> groupsSelectedCounts) {
        this.groupsSelectedCounts = groupsSelectedCounts;
    }
}
