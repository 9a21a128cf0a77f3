/*
 * Lets the user search for a member by the text typed into the search field, list the matches and
 * send an add-connection request for the chosen one. A search click starts
 * AsyncTaskSearchMemberById, and its result replaces the list adapter in onFinished. Tapping a row
 * stores that member in selectedMember and shows the action sheet, whose add button starts
 * AsyncTaskAddDeleteConnection with the member's id. Both tasks report back through the IResponse
 * callbacks, which tell them apart by TAG; a finished add, an error or the cancel button hides the
 * sheet and clears the highlighted row.
 */
package com.ixrino.cloudmessage.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterSearchConnections;
import com.ixrino.cloudmessage.async.AsyncTaskAddDeleteConnection;
import com.ixrino.cloudmessage.async.AsyncTaskSearchMemberById;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

public class AddConnection extends RenleTroActivity implements OnClickListener, OnItemClickListener, IResponse {

	private EditText searchInput;

	private ListView resultList;

	private AdapterSearchConnections connectionAdapter;

	private View actionSheet;

	private StrongGroupMember selectedMember;

	private Button searchButton;

	@Override
	public void onCreate(Bundle ibo_bundle) {
		super.onCreate(ibo_bundle, false);
		setContentView(R.layout.ui_activity_custom_group_conection_search);
		// Must run before addListeners, which uses resultList and searchButton assigned here;
		// swapping the calls would throw a NullPointerException.
		initUIComponents();
		addListeners();
	}

	@Override
	public void initUIComponents() {
		searchInput = (EditText) findViewById(R.id.search);
		// Only the keyboard type changes with the flag; the typed text is sent to the search task
		// as is.
		searchInput.setInputType(isAlphanumericIdAllowed() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
		resultList = (ListView) findViewById(R.id.resultList);

		findViewById(R.id.addConnectionText).setVisibility(View.VISIBLE);
		findViewById(R.id.editConnection).setVisibility(View.GONE);

		searchButton = (Button) findViewById(R.id.searchConnection);
		searchButton.setVisibility(View.VISIBLE);

		actionSheet = findViewById(R.id.actionSheet);

	}

	private boolean isAlphanumericIdAllowed(){
		return FunctionalityReader.getInstance().getConstantBooleanValue("SUPPORT_ALPHANUMERIC_IDS");
	}
	
	
	@Override
	public void setAdapterIfAny() {
		// Starts with an empty list and is not attached to resultList here; the first search
		// result replaces it.
		connectionAdapter = new AdapterSearchConnections(this, R.layout.ui_connection_element, new ArrayList<>(), this, false);
	}

	@Override
	public void addBackgroundTasks() {

	}

	@Override
	public void addListeners() {
		// All clicks arrive at onClick, which dispatches on the view id.
		resultList.setOnItemClickListener(this);
		findViewById(R.id.searchConnection).setOnClickListener(this);
		findViewById(R.id.actionCancel).setOnClickListener(this);
		findViewById(R.id.addMember).setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	private void addOrDeleteConnection() {

		// Fixed to false, so this screen only ever requests an add.
		final boolean isDeleteConnection = false;
		// Needs selectedMember, which only onItemClick sets; before any row tap it is null and
		// getMemberId would throw.
		invokebackgroundTasks(new AsyncTaskAddDeleteConnection(selectedMember.getMemberId(), isDeleteConnection, this));
	}

	private void searchMemberById() {
		invokebackgroundTasks(new AsyncTaskSearchMemberById(searchInput.getText().toString(), this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.addMember) {
			addOrDeleteConnection();
		} else if (id == R.id.searchConnection) {
			searchMemberById();
		} else if (id == R.id.actionCancel) {
			actionSheet.setVisibility(View.GONE);
			// Position -1 matches no row, so the highlight is cleared.
			setSelectedPosition(-1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from the adapter built by the latest search, so position indexes that result list.
		selectedMember = (StrongGroupMember) connectionAdapter.getItem(position);
		actionSheet.setVisibility(View.VISIBLE);
		setSelectedPosition(position);
	}

	private void setSelectedPosition(int position) {
		if (connectionAdapter != null) {
			connectionAdapter.setSelectedItemPosition(position);
			connectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStarted(String sTaskName) {
		// Only these two tasks open the loading dialog; other task names are ignored here.
		if (AsyncTaskSearchMemberById.TAG.equals(sTaskName) || AsyncTaskAddDeleteConnection.TAG.equals(sTaskName))
			initializeAndShowDialog(getString(R.string.msg_loading), getString(R.string.msg_move_message), false);
	}

	@Override
	public void onFinished(boolean bFlag, Object data, String sTaskId) {

		if (AsyncTaskSearchMemberById.TAG.equals(sTaskId)) {

			connectionAdapter = new AdapterSearchConnections(this, R.layout.ui_connection_element, (List) data, this, false);
			resultList.setAdapter(connectionAdapter);

			// Shows the hint again when the search returns null or an empty list, and hides it
			// once there is at least one match.
			if (data != null && !((List<StrongGroupMember>) data).isEmpty())
				findViewById(R.id.addConnectionText).setVisibility(View.GONE);
			else
				findViewById(R.id.addConnectionText).setVisibility(View.VISIBLE);

		} else if (AsyncTaskAddDeleteConnection.TAG.equals(sTaskId)) {
			// For the add task, data is cast to String and shown as the message.
			Toast.makeText(this, (String) data, Toast.LENGTH_LONG).show();
			actionSheet.setVisibility(View.GONE);
			setSelectedPosition(-1);
		}
		// Runs for every task name, including ones that never opened the dialog.
		hideProgressDialog();
	}

	@Override
	public void onCancelled() {
		hideProgressDialog();
	}

	@Override
	public void onError(String sTaskName, String sErrorMsg) {
		hideProgressDialog();
		// Guarded because actionSheet is only assigned in initUIComponents.
		if (actionSheet != null) {
			actionSheet.setVisibility(View.GONE);
			setSelectedPosition(-1);
		}
		Toast.makeText(this, sErrorMsg, Toast.LENGTH_LONG).show();
	}
}
