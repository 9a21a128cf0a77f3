/*
 * Fetches the frontline members of one group from the server in the background and hands them to
 * the listener, sorted by last name and then first name. onPreExecute signals the start,
 * doInBackground picks one of two endpoints based on secondaryOnly and passes the raw reply to
 * parseMembers, and onPostExecute delivers the list. A failed parse, a failed encoding or a reply
 * whose status is false all yield an empty list rather than an error.
 */
package com.ixrino.cloudmessage.async;

import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task is used to fetch group member details.
 */
public class AsyncTaskFetchGroupMember extends BaseAsyncTask {
    /**
     * Passed with every listener callback so the listener can tell which task reported.
     */
    public static final String TAG = AsyncTaskFetchGroupMember.class.getName();
    
    private String memberId;
    private String groupName;
    /**
     * Chooses both the endpoint in doInBackground and whether parseMembers turns off the LOS flag
     * on non-secondary members.
     */
    private boolean secondaryOnly;
    
    private ServerOperation serverOperation;
    
    public AsyncTaskFetchGroupMember(boolean secondaryOnly, String groupName, String memberId, IResponse response) {
        this.secondaryOnly = secondaryOnly;
        this.groupName = groupName;
        this.memberId = memberId;
        
        setResponse(response);
        serverOperation = new CmlmServerOperation();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }
    
    @Override
    protected List<StrongGroupMember> doInBackground(Object... params) {
        try {
            
            // The secondary endpoint receives only member_id, so groupName is never sent or
            // encoded in this branch.
            if (secondaryOnly) {
                String urlParameters = "member_id=" + memberId;
                return parseMembers(serverOperation.getResponse(urlParameters,
                        "custom-groups/get-secondary-frontline-with-los-stats", "POST"));
            } else {
                // Only the group name is URL-encoded, in UTF-8; for example "My Team" is sent as
                // "My+Team", while memberId is appended as it is.
                String urlParameters = "member_id=" + memberId + "&group_name=" + URLEncoder.encode(groupName, "UTF-8");
                return parseMembers(serverOperation.getResponse(urlParameters, "custom-groups/get-frontline-with-los-stats",
                        "POST"));
            }
        } catch (JSONException e) {
            DebugHelper.trackException(e);
            // Failures come back as an empty list, so onPostExecute still reports success with no
            // members.
            return new ArrayList<StrongGroupMember>();
        } catch (UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
            return new ArrayList<StrongGroupMember>();
        }
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The success flag is always true, so the listener cannot tell a failed request from a
        // group with no members.
        getResponse().onFinished(true, (List<StrongGroupMember>) result, TAG);
    }
    
    /**
     * this method is used to parse member details response received
     * from server
     * @param response
     * @return parsed members, sorted by last name and then first name
     * @throws JSONException
     */
    private List<StrongGroupMember> parseMembers(String response) throws JSONException {
        List<StrongGroupMember> result = new ArrayList<StrongGroupMember>();
        // Expects a reply shaped as {"response":{"status":...,"data":[...]}}; a missing key throws
        // JSONException, which doInBackground turns into an empty list.
        JSONObject jsonObjectResponse = new JSONObject(response);
        jsonObjectResponse = jsonObjectResponse.getJSONObject("response");
        
        JSONArray jsonResponseArray;
        if (jsonObjectResponse.getBoolean("status")) {
            StrongGroupMember groupMember;
            JSONObject memberObject;
            
            jsonResponseArray = jsonObjectResponse.getJSONArray("data");
            int length = jsonResponseArray.length();
            for (int i = 0; i < length; i++) {
                memberObject = jsonResponseArray.getJSONObject(i);
                groupMember = new StrongGroupMember(memberObject);
                
                // In secondary mode, members not flagged as secondary are kept in the list but
                // have LOS inclusion switched off.
                if (secondaryOnly && !groupMember.isSecondary()) {
                    groupMember.setHasLosIncluded(false);
                }
                result.add(groupMember);
            }
            
            //sort the received result by last name, then first name
            Collections.sort(result, new Comparator<StrongGroupMember>() {
                
                @Override
                public int compare(StrongGroupMember lhs, StrongGroupMember rhs) {
                    return compareMembers(lhs, rhs);
                }
                
                private int compareMembers(StrongGroupMember lhs, StrongGroupMember rhs) {
                    // Last names are compared ignoring case before first names are used; for
                    // example "smith, Ann" sorts before "Smith, bob" because the last names match
                    // and "Ann" precedes "bob".
                    if (lhs.getLastName().equalsIgnoreCase(rhs.getLastName())) {
                        return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
                    } else {
                        return lhs.getLastName().compareToIgnoreCase(rhs.getLastName());
                    }
                }
                
            });
        } else {
            // A false status from the server produces an empty list, not an exception.
            result = new ArrayList<StrongGroupMember>();
        }
        return result;
    }
}
