/*
 * Lists the user's custom groups and opens the screen for a tapped entry, or creates a new group
 * from a name dialog. The list is fetched again by AsyncTaskFetchCustomGroups on every resume and
 * loaded into the adapter's backing list through onUpdate. Before each detail screen is opened,
 * the shared StrongGroup singleton is reset and filled with that group's data. IResponse callbacks
 * show either a blocking progress dialog (group modification) or the action-bar spinner (fetch),
 * hide both on completion, and refetch after a modification.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterGroups;
import com.ixrino.cloudmessage.async.AsyncTaskFetchCustomGroups;
import com.ixrino.cloudmessage.async.AsyncTaskModifyGroupExtended;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.common.ProgressDialogUtility;
import com.tallenia.dialog.CreateTextDialog;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Class shows custom groups to user
 */
public class ManageCustomGroups extends RenleTroActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IResponse {
    private ListView groupsListView;
    private AdapterGroups groupsAdapter;
    private List<BaseModel> groups;
    private CreateTextDialog createGroupDialog;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Builds the activity with the custom-groups menu, whose add button opens the create
        // dialog in onOptionsItemSelected.
        super.onCreateProgressive(savedInstanceState, R.menu.menu_custom_groups);

        setContentView(R.layout.ui_activity_manage_custom_groups);

        initUIComponents();

        addListeners();

        setAdapterIfAny();
        // Built once here using the orientation at creation time; this activity is the dialog's
        // click listener, so its cancel and proceed buttons arrive in onClick.
        createGroupDialog = buildCreateGroupDialog(R.layout.ui_dialog_create_group, R.layout.ui_dialog_create_group_land, R.string.group_name_hint, R.id.cancel, R.id.proceed);

    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setCustomView(R.layout.ui_actionbar_progress);
        // progressBar is only assigned here; onStarted and hideProgressDialog both use it.
        progressBar = (ProgressBar)getSupportActionBar().getCustomView().findViewById(R.id.progress_bar);
    }

    @Override
    public void initUIComponents() {
        groupsListView = (ListView) findViewById(R.id.groups_lv);

    }

    @Override
    public void addListeners() {
        groupsListView.setOnItemClickListener(this);

    }

    @Override
    public void setAdapterIfAny() {
        // The adapter keeps this list instance, so onUpdate refills it rather than replacing it.
        groups = new ArrayList<>();
        groupsAdapter = new AdapterGroups(this, R.layout.ui_strong_custom_group_row, groups);
        groupsListView.setAdapter(groupsAdapter);
        groupsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on each resume refreshes the list after returning from a detail or create
        // screen.
        AsyncTaskFetchCustomGroups task = new AsyncTaskFetchCustomGroups(this, this);
        task.execute();
    }

    /**
     * verifies group name
     *
     * @param name
     * @return true if valid
     */
    private boolean isValidGroupName(String name) {
        return Utility.getInstance().verifyCustomGroupName(this, name);
    }

    /**
     * creates create group dialog based on the orientation
     * @return dialog
     */
    private CreateTextDialog buildCreateGroupDialog(int portraitLayoutId, int landscapeLayoutId, int textViewStringId, int cancelButtonId, int proceedButtonId) {
        // Picks the landscape layout only when the current orientation is landscape; every other
        // orientation gets the portrait layout.
        int layoutId = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeLayoutId : portraitLayoutId;
        return new CreateTextDialog(this, layoutId, textViewStringId, this, R.id.memberName, cancelButtonId, proceedButtonId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a dialog that is currently showing is replaced with one built for the new
        // orientation and shown again.
        if (createGroupDialog != null && createGroupDialog.isShowing()) {
            createGroupDialog.dismiss();
            createGroupDialog = buildCreateGroupDialog(R.layout.ui_dialog_create_group, R.layout.ui_dialog_create_group_land, R.string.group_name_hint, R.id.cancel, R.id.proceed);
            createGroupDialog.show();
        }
    }

    /**
     * sets list and updates adapter
     *
     * @param listObjects
     */
    public void onUpdate(List<StrongGroupListingObject> listObjects) {
        // The old entries are cleared first, so a refetch replaces the list rather than appending
        // to it.
        groups.clear();
        groups.addAll(listObjects);

        groupsAdapter.notifyDataSetChanged();
    }


    private void showCreateGroupDialog()
    {
        createGroupDialog.show();
    }

    /**
     * dismiss dialog
     */
    private void dismissCreateGroupDialog() {
        if (createGroupDialog != null && createGroupDialog.isShowing()) {
            createGroupDialog.dismiss();
        }
    }

    /**
     * gets group name and starts activity if group name is valid
     */
    private void submitGroupName() {
        // An empty string is passed to validation if the dialog is missing.
        String groupName = "";
        if (createGroupDialog != null) {
            groupName = createGroupDialog.getEnteredInputValue();
        }

        if (isValidGroupName(groupName)) {
            // The shared group is reset before the name is set, then GroupsListActivity is opened
            // with it.
            StrongGroup.getInstance().clearGroup();
            StrongGroup.getInstance().setGroupName(groupName);
            startActivity(new Intent(this, GroupsListActivity.class));
            // Dismissed only after a valid name, so an invalid entry leaves the dialog open for
            // correction.
            createGroupDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismissCreateGroupDialog();
        }
        else if (id == R.id.proceed) {
            submitGroupName();
        }
    }

    /**
     * opens broken group details
     * @param groupObject
     */
    private void openBrokenGroup(StrongGroupListingObject groupObject) {
        StrongGroup.getInstance().clearGroup();
        StrongGroup.getInstance().setGroupId(groupObject.getGroupId());
        StrongGroup.getInstance().setGroupName(groupObject.getGroupName());
        startActivity(new Intent(this, BrokenGroupDetailActivity.class));
    }

    private void openSearchConnection()
    {
        startActivity(new Intent(this, SearchConnection.class));
    }

    /**
     * opens group details
     * @param groupObject
     */
    private void openGroupDetail(StrongGroupListingObject groupObject)
    {
        StrongGroup.getInstance().clearGroup();
        StrongGroup.getInstance().setGroupId(groupObject.getGroupId());
        StrongGroup.getInstance().setGroupName(groupObject.getGroupName());
        startActivity(new Intent(this, GroupDetailActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every row of this adapter is cast to StrongGroupListingObject.
        StrongGroupListingObject listingObject =  (StrongGroupListingObject)parent.getItemAtPosition(position);
        handleGroupClick(listingObject);

    }

    /**
     * send complete model to onGroupSelected method
     * @param listingObject
     */
    private void handleGroupClick(StrongGroupListingObject listingObject)
    {
        onGroupSelected(listingObject);
    }

    /**
     * opens the screen matching the selected list entry
     * @param groupObject
     */
    private void onGroupSelected(StrongGroupListingObject groupObject)
    {
        // The broken check comes first, so a broken entry opens its screen even if it is also a
        // header or connection entry; header rows otherwise do nothing.
        if (groupObject.isBroken()) {
            openBrokenGroup(groupObject);
        }
        else if (groupObject.getHeader() != null) {
            // DO NOTHING
        }
        else if (groupObject.isConnection()) {
            openSearchConnection();
        }
        else {
            openGroupDetail(groupObject);
        }
    }


    @Override
    public void onStarted(String tag) {
        // Group modification shows a blocking progress dialog; every other task, such as the
        // fetch, shows the action-bar spinner.
        if (tag.equals(AsyncTaskModifyGroupExtended.TAG)) {
            initializeAndShowDialog(getString(R.string.wait_title), getString(R.string.msg_loading), false);
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFinished(boolean status, Object data,String tag) {
        // Runs for every tag and hides both indicators, whichever one onStarted showed.
        hideProgressDialog();
        if (tag.equals(AsyncTaskFetchCustomGroups.TAG)) {
            if (status) {
                this.onUpdate((List<StrongGroupListingObject>) data);
            } else {
                Utility.getInstance().showToast(this, getString(R.string.error_request));
            }
        }
        else if (tag.equals(AsyncTaskModifyGroupExtended.TAG)) {
            // After a modification the list is fetched again so it reflects the change.
            AsyncTaskFetchCustomGroups task = new AsyncTaskFetchCustomGroups(this, this);
            task.execute();
        }

    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
        ProgressDialogUtility.INSTANCE.dismissProgressDialog(progressDialog);
        // Cleared after dismissal so a later call does not act on a dialog that was already
        // closed.
        progressDialog = null;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Hides the indicators the same way a cancellation does, then shows the error text when
        // there is one.
        onCancelled();
        if (errorMessage!= null)
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled() {
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_group_btn) {
            showCreateGroupDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
