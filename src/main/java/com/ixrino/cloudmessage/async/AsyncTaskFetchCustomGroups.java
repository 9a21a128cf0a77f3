/*
 * Fetches the member's connections and custom groups, keeps the locally stored quick groups in
 * step with them, and returns a flat list for display. doInBackground sends the request only when
 * the network is up. On a successful status it first runs syncGroups against the database adapter
 * obtained in onPreExecute, then parses the same text again with parseGroups. The resulting list
 * mixes header rows with group rows, and the listener receives it through onFinished.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This async task retrieves the connections and custom groups from the server
 * and syncs the locally saved groups with them
 */
public class AsyncTaskFetchCustomGroups extends BaseAsyncTask {

	private Context context;
	private ServerOperation serverOperation;
	private DBAdapter dbAdapter;

	private String groupsEndpoint = "custom-groups/get-all-groups";
	/**
	 * Appended directly after member_id, hence the leading ampersand.
	 */
	private String groupsQuerySuffix = "&include_system=false&include_user_group=true";

	private List<StrongGroupListingObject> groups;

	public static final String TAG = AsyncTaskFetchCustomGroups.class.getName();

	public AsyncTaskFetchCustomGroups(Context context, IResponse response) {
		super();
		this.context = context;
		setResponse(response);
		this.serverOperation = new CmlmServerOperation();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		groups = new ArrayList<StrongGroupListingObject>();

		getResponse().onStarted(TAG);

		// Obtained here because syncLocalGroups uses it from doInBackground, which runs after
		// onPreExecute.
		dbAdapter = DBAdapter.getInstance(context);

	}

	@Override
	protected Boolean doInBackground(Object... arg0) {

		// Stays false when offline, when the response is empty, or when parsing throws; groups is
		// filled only after parseGroups returns, so a parse failure leaves it empty.
		boolean status = false;
		try {
			String groupsResponse = null;
			if (Utility.getInstance().isNetworkAvailable(context)) {

				String params = "member_id="
						+ Utility.getInstance().getMemberId()
						+ groupsQuerySuffix;
				groupsResponse = serverOperation.getResponse(params,
						groupsEndpoint, "POST");

				JSONObject rootJsonobject = new JSONObject(groupsResponse);
				JSONObject responseObj = rootJsonobject
						.getJSONObject("response");

				// On a false server status the text is replaced with what Utility.getJsonString
				// returns and no database sync happens; that text still goes through parseGroups
				// below.
				if (!responseObj.getBoolean("status")) {
					groupsResponse = Utility.getJsonString(groupsResponse,
							null, null, context);
				} else {

					syncLocalGroups(groupsResponse);

				}
			}

			if (groupsResponse != null && groupsResponse.length() > 0) {
				groups.addAll(parseGroups(groupsResponse));
				status = true;
			}
		} catch (JSONException e) {
			DebugHelper.trackException(e);
		}

		return status;

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		getResponse().onFinished((Boolean) result, groups, TAG);
	}

	/**
	 * parse groups data fetched from server
	 */
	protected List<StrongGroupListingObject> parseGroups(String groupJson)
			throws JSONException {
		// Output order is a connections header, a My Connections entry with order 5 flagged as a
		// connection, each connection, a custom-groups header, then each user group; 2 connections
		// and 1 user group give 6 rows.
		List<StrongGroupListingObject> groupData = new ArrayList<StrongGroupListingObject>();
		JSONObject rootJsonobject = new JSONObject(groupJson);
		JSONObject responseObj = rootJsonobject.getJSONObject("response");
		JSONObject dataObj = responseObj.getJSONObject("data");

		JSONArray leadershipGroupObjects = dataObj.getJSONArray("connections");

		int lgSize = leadershipGroupObjects.length();
		StrongGroupListingObject connectionsheader = new StrongGroupListingObject();
		connectionsheader.setHeader(context
				.getString(R.string.label_my_connections));
		StrongGroupListingObject myConnections = new StrongGroupListingObject();
		myConnections.setGroupName(MessageApplication
				.getMessageApplicationContext().getResources()
				.getString(R.string.label_my_connections));
		myConnections.setGroupOrder(5);
		myConnections.setConnection(true);
		groupData.add(connectionsheader);
		groupData.add(myConnections);
		for (int counter = 0; counter < lgSize; counter++) {
			JSONObject object = leadershipGroupObjects.getJSONObject(counter);
			StrongGroupListingObject lgObj = new StrongGroupListingObject(
					object);
			groupData.add(lgObj);
		}

		JSONArray exclusionGroupObjects = dataObj.getJSONArray("user_groups");
		int egSize = exclusionGroupObjects.length();
		StrongGroupListingObject custHeader = new StrongGroupListingObject();
		custHeader
				.setHeader(context.getString(R.string.label_custom_groups));
		groupData.add(custHeader);
		for (int counter = 0; counter < egSize; counter++) {
			JSONObject object = exclusionGroupObjects.getJSONObject(counter);
			StrongGroupListingObject egObj = new StrongGroupListingObject(
					object);
			groupData.add(egObj);
		}

		return groupData;
	}

	private void syncLocalGroups(String groupJson) {
		try {
			List<Group> groupdata = dbAdapter.getSelectedRecipientData();
			if (groupJson != null && groupJson.length() > 0) {
				syncGroups(groupJson, groupdata);
			}
		} catch (JSONException e) {
			DebugHelper.trackException(e);
		}
	}

	/**
	 * database synchronization in case of any update from cmlm
	 */
	private void syncGroups(String groupJson, List<Group> groupdata)
			throws JSONException {
		List<StrongGroupListingObject> cmlmGroups = parseGroups(groupJson);
		for (Group group : groupdata) {
			// A local group is deleted when the server no longer lists it or it is marked broken,
			// except groups with an empty id or id -1, which isDeletable keeps.
			if (!isGroupPresent(group, cmlmGroups) || group.isBroken()) {
				if (isDeletable(group)) {
					dbAdapter.deleteQuickGroup(group.getGroupID());
				}

			}
		}
		// Every server row with a non-empty id updates the stored name of the matching quick
		// group; rows with a null or empty id are skipped.
		for (StrongGroupListingObject listingObject : cmlmGroups) {
			if (listingObject.getGroupId() != null
					&& listingObject.getGroupId().length() > 0) {
				dbAdapter.updateQuickGroup("" + listingObject.getGroupId(),
						listingObject.getGroupName());

			}

		}

	}

	/**
	 * check if group is deletable
	 */
	private boolean isDeletable(Group group) {
		return isNotEmpty(group.getGroupID())
				&& !"-1".equals(group.getGroupID());
	}

	/**
	 * check if group is present
	 */
	private boolean isGroupPresent(Group group,
			List<StrongGroupListingObject> cmlmGroups) {

		// Id -1 always counts as present; even when broken, isDeletable refuses to delete it.
		if (group.getGroupID() != null && "-1".equals(group.getGroupID())) {
			return true;
		}

		// Linear scan by exact string match; a local group with a null or empty id never matches
		// and so counts as absent.
		for (int counter = 0; counter < cmlmGroups.size(); counter++) {

			if (isNotEmpty(group.getGroupID())
					&& isNotEmpty(cmlmGroups.get(counter).getGroupId())) {

				if (group.getGroupID().equals(cmlmGroups.get(counter).getGroupId())) {
					return true;
				}

			}
		}

		return false;

	}

	private boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

}
