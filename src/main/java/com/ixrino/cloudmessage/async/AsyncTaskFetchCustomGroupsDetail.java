/*
 * Loads the detail of one custom group, from the broken-group endpoint when brokenOnly is set and
 * otherwise from the group-detail endpoint, and rebuilds the shared StrongGroup state from it.
 * parseGroupDetail clears that singleton, then registers included groups, included LOS entries and
 * included users. Excluded users come last because the exclusion step checks what is already
 * included. The returned display list holds an include header, the included rows, an exclude
 * header and the excluded rows. A false server status is reported through onError on the handler's
 * thread.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.os.Handler;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;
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
 * 
 * This async task will fetch the details of a custom group from the server
 */

public class AsyncTaskFetchCustomGroupsDetail extends BaseAsyncTask {

	public static final String TAG = AsyncTaskFetchCustomGroupsDetail.class
			.getName();

	private Context context;
	private ServerOperation serverOperation;
	private String groupId;
	private boolean brokenOnly;

	/**
	 * Created in the constructor, so it posts to the Looper of the constructing thread; that
	 * thread must have a Looper, normally the main thread.
	 */
	private Handler handler;

	public AsyncTaskFetchCustomGroupsDetail(Context context, String groupId,
			boolean brokenOnly, IResponse response) {
		super();
		this.context = context;
		this.groupId = groupId;
		this.brokenOnly = brokenOnly;
		setResponse(response);
		this.serverOperation = new CmlmServerOperation();
		handler = new Handler();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		getResponse().onStarted(TAG);
	}

	@Override
	protected List<StrongGroupListingObject> doInBackground(Object... arg0) {

		// Stays null when offline, when the response is empty, or on a JSONException.
		List<StrongGroupListingObject> groups = null;
		try {
			if (Utility.getInstance().isNetworkAvailable(context)) {

				String params = "group_id=" + groupId;
				String groupsResponse;
				String endPoint;

				if (brokenOnly) {
					endPoint = "custom-groups/get-broken-group-detail";
					groupsResponse = serverOperation.getResponse(params,
							endPoint, "POST");
				} else {
					endPoint = "custom-groups/get-group-detail";
					groupsResponse = serverOperation.getResponse(params,
							endPoint, "POST");
				}

				if (groupsResponse != null && groupsResponse.length() > 0) {
					groups = parseGroupDetail(groupsResponse);
				}
			}
		} catch (JSONException e) {
			DebugHelper.trackException(e);
		}

		return groups;

	}

	/**
	 * Always reports true; the result may be null or an empty list, so listeners must inspect it.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		getResponse().onFinished(true, result, TAG);
	}

	/**
	 * parse group detail
	 */
	private List<StrongGroupListingObject> parseGroupDetail(String groupJson)
			throws JSONException {
		// Cleared first so entries from a previously loaded group do not remain in the shared
		// state, including when the status turns out false.
		StrongGroup.getInstance().clearGroup();
		List<StrongGroupListingObject> groupData = new ArrayList<StrongGroupListingObject>();
		JSONObject rootJsonobject = new JSONObject(groupJson);
		final JSONObject responseObj = rootJsonobject.getJSONObject("response");
		boolean respStatus = responseObj.getBoolean("status");
		if (respStatus) {
			JSONObject dataObj = responseObj.getJSONObject("data");
			JSONArray groupsObjects = dataObj.getJSONArray("groups");
			int groupsSize = groupsObjects.length();
			int counter;
			StrongGroupListingObject includeLsHeader = new StrongGroupListingObject();
			includeLsHeader
					.setHeader(MessageApplication
							.getMessageApplicationContext().getResources()
							.getString(R.string.group_member_include));
			groupData.add(includeLsHeader);

			addIncludedMembers(groupData, groupsObjects, groupsSize,
					Utility.getInstance().getMemberId());
			final JSONArray includeLos = dataObj.getJSONArray("include_los");
			int includeSize = includeLos.length();
			for (counter = 0; counter < includeSize; counter++) {
				JSONObject object = includeLos.getJSONObject(counter);
				StrongGroupListingObject msCampgLgObj = toListingObject(object);
				// Each LOS is keyed by parentTop-groupId, or by groupId alone when there is no
				// parent; member_id A-B-C gives key A-B-C and value C.
				StrongGroup.getInstance().includeLos(
						new StrongGroupMetaInfo(
								msCampgLgObj.getParentTop() == null ? msCampgLgObj
										.getGroupId() : msCampgLgObj
										.getParentTop()
										+ "-"
										+ msCampgLgObj.getGroupId(),
								msCampgLgObj.getGroupId() + ""));
				groupData.add(msCampgLgObj);
			}

			final JSONArray includeUser = dataObj
					.getJSONArray("include_user");
			includeSize = includeUser.length();
			for (counter = 0; counter < includeSize; counter++) {
				JSONObject object = includeUser.getJSONObject(counter);
				StrongGroupListingObject msCampgLgObj = toListingObject(object);
				StrongGroup.getInstance().includeUser(
						new StrongGroupMetaInfo(
								msCampgLgObj.getParentTop() == null ? msCampgLgObj
										.getGroupId() : msCampgLgObj
										.getParentTop()
										+ "-"
										+ msCampgLgObj.getGroupId(),
								msCampgLgObj.getGroupId() + ""));
				groupData.add(msCampgLgObj);
			}

			final JSONArray excludeUser = dataObj
					.getJSONArray("exclude_user");
			int excludeSize = excludeUser.length();
			StrongGroupListingObject excludeHeader = new StrongGroupListingObject();
			excludeHeader
					.setHeader(MessageApplication
							.getMessageApplicationContext().getResources()
							.getString(R.string.group_member_exclude));
			groupData.add(excludeHeader);

			addExcludedMembers(groupData, excludeUser, excludeSize);

		} else {
			// This method runs in doInBackground, so the error callback is posted to the handler's
			// thread; the returned list is then empty.
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						getResponse().onError(TAG,
								responseObj.getString("message"));
					} catch (JSONException e) {
						DebugHelper.trackException(e);
					}
				}
			});
		}

		return groupData;
	}

	/**
	 * add included members data
	 */
	private void addIncludedMembers(List<StrongGroupListingObject> groupData,
			JSONArray groupsObjects, int groupsSize, String memberId)
			throws JSONException {
		int counter;
		for (counter = 0; counter < groupsSize; counter++) {
			JSONObject group = groupsObjects.getJSONObject(counter);
			StrongGroupListingObject nlsCampgLgObj = new StrongGroupListingObject(
					group);
			// Every included group row takes the current user's member id as its group id,
			// replacing what the JSON set, while StrongGroup is keyed by getKey instead.
			nlsCampgLgObj.setGroupId(memberId);
			StrongGroup
					.getInstance()
					.includeGroup(
							new StrongGroupMetaInfo(nlsCampgLgObj.getKey()
									+ "", nlsCampgLgObj.getKey() + ""));
			nlsCampgLgObj.setBroken(false);
			groupData.add(nlsCampgLgObj);
		}
	}

	/**
	 * add excluded members' data to list object
	 */
	private void addExcludedMembers(List<StrongGroupListingObject> groupData,
			JSONArray excludeUser, int excludeSize) throws JSONException {
		int counter;
		for (counter = 0; counter < excludeSize; counter++) {
			JSONObject group = excludeUser.getJSONObject(counter);
			final StrongGroupListingObject excludeUserObj = toListingObject(group);
			StrongGroupMetaInfo info = new StrongGroupMetaInfo(
					excludeUserObj.getParentTop() == null ? excludeUserObj
							.getGroupId() : excludeUserObj.getParentTop()
							+ "-" + excludeUserObj.getGroupId(),
					excludeUserObj.getGroupId() + "");

			// Users already included as user or LOS are not listed as excluded
			if (!StrongGroup.getInstance().isUserIncluded(info)
					&& !StrongGroup.getInstance().isLosIncluded(info)) {
				groupData.add(excludeUserObj);
			}
			// Every excluded user is recorded through excludeLos, even those left out of the list
			// because they are already included.
			StrongGroup.getInstance().excludeLos(info);
		}
	}

	private StrongGroupListingObject toListingObject(JSONObject group)
			throws JSONException {
		StrongGroupListingObject msCampgLgObj = new StrongGroupListingObject(
				group);
		// The name is overwritten with the My Frontline label for every include or exclude row
		// built here.
		msCampgLgObj.setGroupName(context.getResources().getString(
				R.string.label_my_frontline));
		final String memId = group.getString("member_id");

		int i = lastDashIndex(memId);

		// Only a dash after position 0 splits the id: X-Y-S gives groupId Y-S and parentTop X,
		// while A-S or -5 keep the whole id with no parent.
		if (i > 0) {
			msCampgLgObj.setGroupId(memId.substring(i + 1));
			msCampgLgObj.setParentTop(memId.substring(0, i));
			msCampgLgObj.setTop(memId);
		} else {
			msCampgLgObj.setGroupId(memId);
			msCampgLgObj.setTop(memId);
			msCampgLgObj.setParentTop(null);
		}
		return msCampgLgObj;
	}

	// Index of the dash separating the parent part; a trailing "-S"/"-s" is skipped
	private int lastDashIndex(String memId) {
		int i;
		if (memId.endsWith("-S") || memId.endsWith("-s")) {
			// Looks for a dash before the final one, so the -S suffix stays with the group id;
			// yields -1 when there is none.
			i = memId.lastIndexOf('-', memId.lastIndexOf('-') - 1);
		} else {
			i = memId.lastIndexOf('-');
		}

		return i;
	}

}
