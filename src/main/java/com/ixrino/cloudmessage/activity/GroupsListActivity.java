/*
 * Lets the user build or edit a custom group by choosing top-level groups, with the group's state
 * kept in the shared StrongGroup singleton. Creation starts a background fetch of system groups.
 * onFinished fills the list with an adapter whose row views report clicks back to onClick, which
 * either toggles a group's inclusion in StrongGroup or opens its members list. Saving, from the
 * menu or the rename dialog, runs the create task, and a duplicate-name error reopens the rename
 * dialog. Back asks for confirmation, then either returns a discardChanges result to the caller in
 * update mode or clears the shared group.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdaterAddTopLevelGroup;
import com.ixrino.cloudmessage.async.AsyncTaskCreateStrongCustomGroup;
import com.ixrino.cloudmessage.async.AsyncTaskFetchSystemGroups;
import com.ixrino.cloudmessage.base.PaginatedActivity;
import com.ixrino.cloudmessage.dialog.ConfirmationDialog;
import com.ixrino.cloudmessage.dialog.CreateRenameDialog;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.listener.IResponse;

import java.util.List;

public class GroupsListActivity extends PaginatedActivity implements DialogInterface.OnClickListener, View.OnClickListener, IResponse {

	private ListView groupsList;
	private boolean updateMode;
	private AsyncTaskCreateStrongCustomGroup createGroupTask;
	private CreateRenameDialog renameDialog;
	private AlertDialog discardDialog;
	private AdaterAddTopLevelGroup adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The menu resource passed here supplies the save item that onOptionsItemSelected handles.
		super.onCreate(savedInstanceState, R.menu.menu_save);
		setContentView(R.layout.ui_activity_add_group_members);
		initUIComponents();
		addListeners();
		// The results arrive in onFinished under AsyncTaskFetchSystemGroups.TAG, where the adapter
		// is built.
		invokebackgroundTasks(new AsyncTaskFetchSystemGroups(GroupsListActivity.this, GroupsListActivity.this));

	}

	@Override
	public void setupActionBar() {
		super.setupActionBar();
		setTitle(StrongGroup.getInstance().getGroupName());
	}

	@Override
	public void initUIComponents() {
		// True when editing an existing group; it picks the discard wording, is handed to the
		// create task and child screens, and decides what discarding does.
		updateMode = getIntent().getBooleanExtra("isUpdate", false);
		groupsList = (ListView) findViewById(R.id.groupsList);
	}

	@Override
	public void addListeners() {
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void addBackgroundTasks() {

	}

	/**
	 * Built once and cached, so updateMode is read only on the first call; initUIComponents sets
	 * it during onCreate, before back can be pressed.
	 */
	private AlertDialog getDiscardDialog() {
		if (discardDialog == null) {
			int negativeButton;
			int positiveButton;
			int title;
			int message;
			if (updateMode) {
				negativeButton = R.string.label_keep_editing;
				positiveButton = R.string.label_discard;
				title = R.string.distcard_changes;
				message = R.string.confirm_discard_changes_message;
			} else {
				negativeButton = R.string.label_keep_creating;
				positiveButton = R.string.label_discard;
				title = R.string.confirm_delete;
				message = R.string.confirm_discard_group_message;
			}

			discardDialog = new ConfirmationDialog(GroupsListActivity.this, title, message, positiveButton, negativeButton, this).create();
		}
		return discardDialog;
	}

	@Override
	public void setAdapterIfAny() {

	}

	/**
	 * A new dialog is built on each call, with the landscape layout chosen from the current
	 * orientation; the cancel and proceed ids given here are the ones onClick dispatches on.
	 */
	private void buildRenameDialog() {
		int dialogLayout = R.layout.ui_dialog_edit_group;
		Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dialogLayout = R.layout.ui_dialog_edit_group_land;
		}
		renameDialog = new CreateRenameDialog(GroupsListActivity.this, dialogLayout, R.string.group_rename_hint, this, R.id.memberName, R.id.renameCancel, R.id.procedeRename);
	}

	@Override
	public void onBackPressed() {
		getDiscardDialog().show();
	}

	@Override
	public void onClick(View v) {

		// One listener serves the search button, the rename dialog buttons and the adapter's row
		// views, told apart only by view id.
		int id = v.getId();
		if (id == R.id.renameCancel) {
			renameDialog.dismiss();
		} else if (id == R.id.procedeRename) {
			createCustomGroup();
		} else if (id == R.id.search) {
			startActivity(new Intent(GroupsListActivity.this, SearchMember.class));
		} else if (id == R.id.addRemoveAll) {
			toggleGroupInclusion(v);
		} else if (id == R.id.topLevelInfoLayer) {
			openMembersList(v);
		}
	}

	private void openMembersList(View v) {
		// Row views carry their adapter position as an Integer tag.
		StrongGroupListingObject object = (StrongGroupListingObject) adapter.getItem((Integer) v.getTag());
		Intent intent = new Intent(this, MembersListActivity.class);
		intent.putExtra("isReadOnly", false);
		intent.putExtra("topLevelGroup", object);
		intent.putExtra("isUpdate", updateMode);
		intent.putExtra("IS_IN_GROUP_CREATION", true);

		startActivity(intent);

	}

	private void toggleGroupInclusion(View v) {
		StrongGroupListingObject object = (StrongGroupListingObject) adapter.getItem((Integer) v.getTag());

		if (object != null) {

			// Flips the flag. When including key 42, top becomes "42" and the pair ("42","42") is
			// added to StrongGroup. When excluding, the same pair is removed and top is cleared.
			object.setHasLosIncluded(!object.isHasLosIncluded());

			if (object.isHasLosIncluded()) {
				object.setTop(object.getKey() + "");
				StrongGroup.getInstance().includeGroup(new StrongGroupMetaInfo(object.getTop(), object.getKey() + ""));

			} else {
				StrongGroup.getInstance().excludeGroup(new StrongGroupMetaInfo(object.getKey() + "", object.getKey() + ""));
				object.setTop(null);
			}
			// A slid position of -1 resets any swiped row before the list is redrawn.
			adapter.setSlidedPosition(-1);
			adapter.notifyDataSetChanged();
		}

	}

	private void createCustomGroup() {

		// An invalid name leaves the rename dialog open; the check gets this activity as its
		// context.
		if (isGroupNameValid()) {
			StrongGroup.getInstance().setGroupName(getEnteredGroupName());
			renameDialog.dismiss();
			setTitle(StrongGroup.getInstance().getGroupName());
			createGroupTask = new AsyncTaskCreateStrongCustomGroup(GroupsListActivity.this, GroupsListActivity.this, updateMode);
			invokebackgroundTasks(createGroupTask);
		}

	}

	private String getEnteredGroupName() {

		// Before any rename dialog is built, an empty string is returned instead of null.
		if (renameDialog != null) {
			return renameDialog.getEnteredInputValue();
		}
		return "";
	}

	private boolean isGroupNameValid() {
		String newGroupName = getEnteredGroupName();
		return Utility.getInstance().verifyCustomGroupName(this, newGroupName);
	}

	@Override
	public void onStarted(String tag) {
		// Both tasks share one progress dialog, which is hidden again in onFinished, onCancelled
		// or onError.
		if (tag.equals(AsyncTaskFetchSystemGroups.TAG) || tag.equals(AsyncTaskCreateStrongCustomGroup.TAG))
			initializeAndShowDialog(getString(R.string.msg_loading), getString(R.string.msg_move_message), false);

	}

	@Override
	public void onFinished(boolean fromUI, Object result, String tag) {
		if (tag.equals(AsyncTaskFetchSystemGroups.TAG)) {
			// A null result leaves the list without an adapter, but the progress dialog is still
			// hidden.
			List<StrongGroupListingObject> keysList = (List<StrongGroupListingObject>) result;
			if (keysList != null) {

				adapter = new AdaterAddTopLevelGroup(this, R.layout.ui_topleve_add_element, (List) keysList, this);
				groupsList.setAdapter(adapter);

			}
			hideProgressDialog();
		} else if (tag.equals(AsyncTaskCreateStrongCustomGroup.TAG)) {
			// The create task's result is a message string, shown before GroupDetailActivity is
			// opened.
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(GroupsListActivity.this, GroupDetailActivity.class);
			intent.putExtra("isEditMode", updateMode);
			hideProgressDialog();
			startActivity(intent);
		}

	}

	@Override
	public void onCancelled() {
		hideProgressDialog();
	}

	@Override
	public void onError(String tag, String errorMessage) {
		// The progress dialog is hidden first for every tag.
		onCancelled();
		if (tag.equals(AsyncTaskFetchSystemGroups.TAG)) {
			if (errorMessage != null)
				Toast.makeText(GroupsListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
		} else if (tag.equals(AsyncTaskCreateStrongCustomGroup.TAG)) {

			// A duplicate name is detected only by the text "same name" in the error. The rebuilt
			// rename dialog shows the error, and its proceed button leads back to
			// createCustomGroup.
			if (errorMessage.contains("same name")) {
				buildRenameDialog();
				renameDialog.setMessage(getString(R.string.error_group_name_already_exists));
				renameDialog.show();
			} else {
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save) {
			// Save starts the create task directly, without the name check that createCustomGroup
			// does.
			createGroupTask = new AsyncTaskCreateStrongCustomGroup(this, this, updateMode);
			invokebackgroundTasks(createGroupTask);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// In update mode the shared group is kept and the caller is told through the
				// discardChanges extra. In create mode the group is cleared. Both paths close the
				// screen.
				if (updateMode) {
					Intent data = new Intent();
					data.putExtra("discardChanges", true);
					GroupsListActivity.this.setResult(RESULT_OK, data);
				} else {
					StrongGroup.getInstance().clearGroup();
				}

				finish(); //close window
				break;

			// Keep editing or keep creating only dismisses the dialog.
			case DialogInterface.BUTTON_NEGATIVE:
				break;
		}

	}
}
