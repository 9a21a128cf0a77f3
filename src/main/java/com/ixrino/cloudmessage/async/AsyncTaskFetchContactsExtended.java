/*
 * Loads one page of up to 100 members of a group on a background thread and hands them to the
 * listener. It reads from one of four sources: the custom-group endpoint when customGroup is set;
 * otherwise the connections endpoint when the group name matches the My Connections label; the
 * reporting server for dynamic groups; or the system-group endpoint in its V2 or CMLM form.
 * onPreExecute must create the contacts list before doInBackground fills it. onPostExecute then
 * passes that list, plus the total count for dynamic groups, to the listener.
 */
package com.ixrino.cloudmessage.async;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.interfaces.IResponseGroupMembers;
import com.ixrino.cloudmessage.model.Contact;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches lists of contacts of a group from the server, one page at a time.
 */

public class AsyncTaskFetchContactsExtended extends BaseAsyncTask {

	/**
	 * Cast to Activity in showErrorToast, so it must be an Activity whenever a server call reports
	 * a false status.
	 */
	private Context context;
	private ServerOperation cmlmOperation;
	private NetworkOperations networkOperations;

	private String groupName;
	private String groupId;
	private boolean customGroup;
	private boolean dynamicGroup;

	/**
	 * Created anew in onPreExecute and filled in doInBackground; the listener receives this same
	 * list object.
	 */
	private List<Contact> contacts;

	private static final String TAG = AsyncTaskFetchContactsExtended.class
			.getName();
	public static final String RESPONSE = "response";

	private int pageNumber;
	/**
	 * Set only by the dynamic-group parser and otherwise left at 0, including when customGroup is
	 * also set, because that path never reaches the dynamic parser.
	 */
	private int totalCount;

	/**
	 * pageNumber is 1-based, as the dynamic-group offset shows, and is unboxed into an int, so a
	 * null value throws NullPointerException here.
	 */
	public AsyncTaskFetchContactsExtended(String groupName, String groupId,
			boolean customGroup, boolean dynamicGroup, Context context,
			Integer pageNumber, IResponse response) {
		super();
		this.groupName = groupName;
		this.groupId = groupId;
		this.customGroup = customGroup;
		this.dynamicGroup = dynamicGroup;
		this.context = context;
		this.pageNumber = pageNumber;
		setResponse(response);
		this.networkOperations = new NetworkOperations(context);
		this.cmlmOperation = new CmlmServerOperation();
	}

	@Override
	protected void onPreExecute() {
		contacts = new ArrayList<>();
		getResponse().onStarted(TAG);
	}

	/**
	 * Returns false only when a JSONException escapes a parser. Under V2 login the custom path
	 * becomes custom-groups/ltd/get-all-group-members-paged, and it passes an empty method string
	 * rather than POST.
	 */
	@Override
	protected Boolean doInBackground(Object... paramArrayOfParams) {
		Boolean status = true;
		try {
			if (!customGroup) {
				fetchContacts();
			} else {

				String endPointParamGetContacts = "custom-groups/";
				endPointParamGetContacts += FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_V2") ? "ltd/"
						: "";
				endPointParamGetContacts += "get-all-group-members-paged";

				String memberIdParamGetContacts = "group_id=" + groupId
						+ "&page_size=100&page_number=" + pageNumber;
				String responseGetContacts = cmlmOperation.getResponse(
						memberIdParamGetContacts, endPointParamGetContacts, "");

				// parseCustomGroups returns either the parsed members or, on a false status, an
				// empty list after a toast.
				List<Contact> tempContacts = parseCustomGroups(responseGetContacts);
				if (tempContacts != null) {
					contacts.addAll(tempContacts);
				}
			}
		} catch (JSONException e) {
			DebugHelper.trackException(e);
			status = false;
		}
		return status;
	}

	private void fetchContacts() throws JSONException {
		String responseGetContacts;
		// Non-custom groups whose name matches the localized My Connections label, ignoring case,
		// take the connections path.
		if (MessageApplication
				.getMessageApplicationContext()
				.getResources()
				.getString(R.string.label_my_connections)
				.equalsIgnoreCase(groupName)) { // Connections are fetched
												// from their own endpoint

			String endPointConnections = "connections/";
			endPointConnections += FunctionalityReader.getInstance()
					.getConstantBooleanValue("LOGIN_VIA_V2") ? "ltd/" : "";
			endPointConnections += "get-member-connections";
			// This endpoint names its page parameter page_no, unlike page_number on the other CMLM
			// calls.
			String memberIdParamGetContacts = "member_id="
					+ Utility.getInstance().getMemberId()
					+ "&page_size=100&page_no=" + pageNumber;
			responseGetContacts = cmlmOperation.getResponse(
					memberIdParamGetContacts, endPointConnections, "POST");
			contacts.addAll(parseConnections(responseGetContacts));

		} else {
			if (dynamicGroup) {
				// The reporting server takes a limit and an offset instead of a page number: page
				// 3 gives limit 100 and offset (3 - 1) * 100 = 200.
				String groupMembersUrl = networkOperations
						.fetchDynamicGroupContacts(groupId, 100,
								(pageNumber - 1) * 100);
				contacts.addAll(parseDynamicGroupsFromReportingServer(groupMembersUrl));
			} else {

				if (FunctionalityReader.getInstance()
						.getConstantBooleanValue("LOGIN_VIA_V2")) {
					String groupsUrl = networkOperations.fetchGroupContacts(
							context, groupName, pageNumber);
					contacts.addAll(parseSystemGroupsFromV2(groupsUrl));
				} else {
					// The group name is URI-encoded because it goes into the query string, and the
					// page size comes from getPageSize.
					String endPointParamGetContacts = "member_id="
							+ Utility.getInstance().getMemberId()
							+ "&page_number=" + pageNumber + "&page_size="
							+ getPageSize() + "&group_name=" + Uri.encode(groupName);
					responseGetContacts = cmlmOperation
							.getResponse(endPointParamGetContacts,
									"custom-groups/get-system-groups-paged-members",
									"POST");
					contacts.addAll(parseSystemGroupsFromCmlm(responseGetContacts));
				}

			}
		}
	}

	/**
	 * For dynamic groups the listener must implement IResponseGroupMembers, since it is cast to
	 * receive totalCount; result is the Boolean from doInBackground.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (dynamicGroup) {
			((IResponseGroupMembers) getResponse())
					.onFinished((Boolean) result, totalCount, contacts, TAG);
		} else {
			getResponse().onFinished((Boolean) result, contacts, TAG);
		}
	}

	/**
	 * parse data for system groups fetched from CMLM
	 */
	protected List<Contact> parseSystemGroupsFromCmlm(String response)
			throws JSONException {
		// Expects response.data.members; getString throws JSONException for any member lacking a
		// configured field, which fails the whole page.
		List<Contact> dataItems = new ArrayList<Contact>();
		JSONObject rootJsonobject = new JSONObject(response);
		JSONObject respnseObject = rootJsonobject.getJSONObject(RESPONSE);
		JSONObject data = respnseObject.getJSONObject("data");
		JSONArray members = data.getJSONArray("members");

		for (int counter = 0, size = members.length(); counter < size; counter++) {
			JSONObject obj = members.getJSONObject(counter);

			Contact contact = null;

			// The USER_ID value fills both the third and the fourth Contact argument.
			contact = new Contact(
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("FIRST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("LAST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("USER_ID")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("USER_ID")));

			dataItems.add(contact);
		}
		return dataItems;
	}

	/**
	 * parse data for system groups fetched from V2 Services
	 */
	protected List<Contact> parseSystemGroupsFromV2(String response)
			throws JSONException {
		List<Contact> dataItems = new ArrayList<Contact>();
		JSONObject rootJsonobject = new JSONObject(response);
		JSONObject data = rootJsonobject.getJSONObject("d");
		JSONArray members = data.getJSONArray("returnValue");

		for (int counter = 0, size = members.length(); counter < size; counter++) {
			JSONObject obj = members.getJSONObject(counter);

			Contact contact = null;

			// Reads the d.returnValue envelope and takes the two id arguments from different
			// fields, USER_ID_SECONDARY and SIMPLE_USER_ID.
			contact = new Contact(
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("FIRST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("LAST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("USER_ID_SECONDARY")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("SIMPLE_USER_ID")));
			dataItems.add(contact);
		}
		return dataItems;
	}

	/**
	 * parse data for dynamic groups fetched from the reporting server and
	 * store the total member count
	 */
	protected List<Contact> parseDynamicGroupsFromReportingServer(
			String response) throws JSONException {
		List<Contact> dataItems = new ArrayList<Contact>();

		JSONObject rootJsonobject = new JSONObject(response);
		// optInt yields 0 when total is missing or not numeric, so reading the count never throws.
		totalCount = rootJsonobject.optInt("total");

		JSONObject resp = new JSONObject(response);
		JSONArray results = resp.getJSONArray("results");

		for (int counter = 0, size = results.length(); counter < size; counter++) {
			JSONObject obj = results.getJSONObject(counter);

			Contact contact = null;

			// Rows use a literal memberId key for both id arguments, while the names still come
			// from configured field names.
			contact = new Contact(
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("FIRST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("LAST_NAME")),
					obj.getString("memberId"), obj.getString("memberId"));

			dataItems.add(contact);
		}

		return dataItems;
	}

	/**
	 * Parse custom groups data
	 */
	protected List<Contact> parseCustomGroups(String response)
			throws JSONException {

		ArrayList<Contact> dataItems = new ArrayList<Contact>();
		final JSONObject rootJsonobject = new JSONObject(response);

		JSONObject respnseObject = rootJsonobject.getJSONObject(RESPONSE);
		// A false status yields an empty list after a toast rather than an exception, so
		// doInBackground still reports success.
		boolean respStatus = respnseObject.getBoolean("status");
		if (respStatus) {
			JSONObject data = respnseObject.getJSONObject("data");
			JSONArray members = data.getJSONArray("downline_users");
			return parseMembers(dataItems, members);

		} else {

			return showErrorToast(rootJsonobject);

		}

	}

	/**
	 * parse members data
	 */
	private List<Contact> parseMembers(ArrayList<Contact> dataItems,
			JSONArray members) throws JSONException {
		// Appends to the caller's list and returns that same list; the fourth Contact argument is
		// always an empty string here.
		for (int counter = 0, size = members.length(); counter < size; counter++) {
			JSONObject obj = members.getJSONObject(counter);

			Contact contact = null;

			contact = new Contact(
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("FIRST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("LAST_NAME")),
					obj.getString(FunctionalityReader.getInstance()
							.getConstantStringValue("USER_ID_SECONDARY")), "");

			dataItems.add(contact);
		}
		return dataItems;
	}

	/**
	 * show error toast message with message from response
	 */

	private List<Contact> showErrorToast(final JSONObject rootJsonobject) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The message is read when the Runnable runs on the UI thread, so a missing
					// message is only tracked there.
					Utility.getInstance().showToast(
							context,
							rootJsonobject.getJSONObject(RESPONSE).getString(
									"message"));
				} catch (JSONException e) {
					DebugHelper.trackException(e);
				}
			}
		});
		// Returned at once, before the toast shows, so callers add no contacts for this page.
		return new ArrayList<Contact>();
	}

	/**
	 * Parse connections data
	 */
	private List<Contact> parseConnections(String response)
			throws JSONException {

		ArrayList<Contact> dataItems = new ArrayList<Contact>();
		final JSONObject rootJsonobject = new JSONObject(response);

		JSONObject respnseObject = rootJsonobject.getJSONObject(RESPONSE);
		boolean respStatus = respnseObject.getBoolean("status");
		if (respStatus) {
			// Connections carry the member array directly in data, whereas custom groups nest it
			// under data.downline_users.
			JSONArray members = respnseObject.getJSONArray("data");
			return parseMembers(dataItems, members);

		} else {

			return showErrorToast(rootJsonobject);

		}

	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isCustomGroup() {
		return customGroup;
	}

	public void setIsCustomGroup(boolean customGroup) {
		this.customGroup = customGroup;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public NetworkOperations getNetworkOperations() {
		return networkOperations;
	}

	public void setNetworkOperations(NetworkOperations networkOperations) {
		this.networkOperations = networkOperations;
	}

	public ServerOperation getCmlmOperation() {
		return cmlmOperation;
	}

	public void setCmlmOperation(ServerOperation cmlmOperation) {
		this.cmlmOperation = cmlmOperation;
	}

	/**
	 * The other request strings in this class hard-code the same 100, so both must change
	 * together.
	 */
	public static int getPageSize() {
		return 100;
	}

}
