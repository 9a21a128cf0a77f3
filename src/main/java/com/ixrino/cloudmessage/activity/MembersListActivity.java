/*
 * Shows the members of a custom group, or of one member's frontline inside it, and lets the user
 * include or exclude members and their LOS before saving. Intent extras pick the source: a
 * top-level group or connection list, or a member drilled into from a parent copy of this same
 * activity. Checkbox and row-button events edit the shared StrongGroup singleton, which the
 * create, rename and delete tasks read from. Every background task reports back through IResponse,
 * and onFinished dispatches on the task tag to refresh the list, update the title or leave the
 * screen.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterAddDownline;
import com.ixrino.cloudmessage.async.AsyncTaskCreateStrongCustomGroup;
import com.ixrino.cloudmessage.async.AsyncTaskFetchConnections;
import com.ixrino.cloudmessage.async.AsyncTaskFetchCustomGroupsDetail;
import com.ixrino.cloudmessage.async.AsyncTaskFetchGroupMember;
import com.ixrino.cloudmessage.async.AsyncTaskModifyGroupExtended;
import com.ixrino.cloudmessage.base.PaginatedActivity;
import com.ixrino.cloudmessage.dialog.CreateRenameDialog;
import com.ixrino.cloudmessage.dialog.DeleteGroupDialog;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.ixrino.cloudmessage.model.StrongGroupMember;
import com.ixrino.cloudmessage.model.StrongGroupMetaInfo;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles generating, editing and viewing groups via
 * {@link StrongGroupListingObject}
 */
public class MembersListActivity extends PaginatedActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, IResponse {
    /**
     * Intent extra keys; TOP_LEVEL_GROUP and MEMBER_GROUP carry the group and member objects, and
     * drillIntoMember sends all of them to a nested copy of this screen.
     */
    public static final String GROUP_NAME = "groupName";
    public static final String MEMBER_GROUP = "memberGroup";
    public static final String TOP_LEVEL_GROUP = "topLevelGroup";
    public static final String IS_IN_GROUP_CREATION = "IS_IN_GROUP_CREATION";
    private List<BaseModel> members;
    private AdapterAddDownline adapter;
    private ListView listView;
    /**
     * readOnly starts from the isReadOnly extra and drives the panels and the adapter; isUpdate is
     * passed on to the create-group task.
     */
    private boolean readOnly, isUpdate;
    private StrongGroupListingObject topLevelGroup;
    private StrongGroupMember memberGroup;
    /**
     * Prefix for composite member ids: a member's id becomes topGroupId + "-" + memberId, or the
     * bare memberId when this is null.
     */
    private String topGroupId;
    /**
     * Whether the LOS of the current top is already included; given to the adapter and to every
     * excludeLos call.
     */
    private boolean hasLosIncluded;
    private String groupId;
    private String groupTitle = "";
    private View actionBarView;
    private CreateRenameDialog renameDialog;
    /**
     * The listener mode the rename dialog was last built with, kept so a rotation rebuilds it the
     * same way.
     */
    private boolean useActivityListener;
    /**
     * Set when edit mode is entered; while true, back asks before leaving.
     */
    private boolean hasUnsavedChanges;
    private AlertDialog discardDialog;
    private AlertDialog deleteDialog;

    /**
     * Returns null until setupRenameDialog has built the dialog.
     */
    private String getEnteredGroupName() {
        return renameDialog != null ? renameDialog.getEnteredInputValue()
                : null;
    }

    /**
     * Order matters: readIntentExtras needs the views that initUIComponents finds, and
     * setAdapterIfAny reads hasLosIncluded, topGroupId and the top-level group's flags that
     * readIntentExtras fills in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_add_group_members);
        initUIComponents();
        addListeners();
        readIntentExtras();
        setAdapterIfAny();
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setCustomView(R.layout.ui_actionbar_add_group);
        actionBarView = getSupportActionBar().getCustomView();
        actionBarView.findViewById(R.id.backToAddGroup)
                .setOnClickListener(this);
        TextView title = ((TextView) actionBarView.findViewById(R.id.groupName));
        // The title comes from the StrongGroup singleton, not from the intent extras.
        title.setText(StrongGroup.getInstance().getGroupName());
    }

    private void readIntentExtras() {
        isUpdate = getIntent().getExtras().getBoolean("isUpdate", false);
        boolean deniedForStrongCustomGroup = getIntent().getExtras()
                .getBoolean(IS_IN_GROUP_CREATION, false);
        // Update mode turns editing on even when isReadOnly was passed as true.
        if (isUpdate) {
            readOnly = false;
            isUpdate = true;
        }
        // Activity Action Bar info.
        if (readOnly || isUpdate) {
            ((TextView) actionBarView.findViewById(R.id.backToAddGroup))
                    .setText(R.string.upline);
        }
        updateEditPanels(readOnly);
        // Custom Group info.
        if (getIntent().getExtras().containsKey(TOP_LEVEL_GROUP)) {
            topLevelGroup = (StrongGroupListingObject) getIntent().getExtras()
                    .get(TOP_LEVEL_GROUP);
            groupId = topLevelGroup.getGroupId();
            // A non-group entry opened outside group creation always allows drill-down; a group,
            // or any entry during creation, allows it only when Utility.isDrillableGroup accepts
            // its name.
            boolean allowDrillDown = (!topLevelGroup.isGroup() && !deniedForStrongCustomGroup) ? true
                    : Utility.isDrillableGroup(topLevelGroup.getGroupName());
            topLevelGroup.setAllowDrillDown(allowDrillDown);
            // A "My LOS" group is titled as "My Frontline".
            groupTitle = MessageApplication
                    .getMessageApplicationContext()
                    .getResources()
                    .getString(R.string.label_my_los)
                    .equalsIgnoreCase(topLevelGroup.getGroupName()) ? MessageApplication
                    .getMessageApplicationContext().getResources()
                    .getString(R.string.label_my_frontline)
                    : topLevelGroup.getGroupName();
            topGroupId = topLevelGroup.getTop();
            hasLosIncluded = topLevelGroup.isHasLosIncluded();
        }
        // Member Group info.
        if (getIntent().getExtras().containsKey(MEMBER_GROUP)) {
            // A member extra overrides the id, top and LOS state taken from the top-level group,
            // so a drilled-in screen lists that member's frontline under the parent's title.
            memberGroup = (StrongGroupMember) getIntent().getExtras().get(
                    MEMBER_GROUP);
            groupId = memberGroup.getMemberId();
            groupTitle = getIntent().getExtras().getString(GROUP_NAME);
            topGroupId = memberGroup.getTop();
            hasLosIncluded = memberGroup.isHasLosIncluded();
            ((TextView) actionBarView.findViewById(R.id.backToAddGroup))
                    .setText(R.string.upline);
        }
        // Built with the activity as listener, so confirming a rename reaches onClick and then
        // renameGroup.
        setupRenameDialog(true);
        // initialize members list...
        loadMembers();
    }

    @Override
    public void initUIComponents() {
        super.initUIComponents();
        listView = (ListView) findViewById(R.id.groupsList);
        readOnly = getIntent().getExtras().getBoolean("isReadOnly");
        // The footer is added before the adapter is set; showMembers later shows it or detaches
        // it.
        listView.addFooterView(getFooterView());
    }

    @Override
    public void addListeners() {
        actionBarView.findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.rename).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
    }

    @Override
    public void setAdapterIfAny() {
        // Needs topLevelGroup from the intent; the members list created here is the one
        // showMembers clears and fills.
        members = new ArrayList<BaseModel>();
        adapter = new AdapterAddDownline(this,
                R.layout.ui_add_downline_element, members, this,
                hasLosIncluded, topGroupId, this, readOnly,
                topLevelGroup.isSecondary(), topLevelGroup.isConnection(),
                topLevelGroup.isAllowDrillDown());
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With true, the dialog's buttons reach this activity's onClick, which renames through the
     * modify task; with false, the inline listener below sets the name on StrongGroup and reruns
     * the create task, as onError uses after a duplicate-name save.
     */
    private void setupRenameDialog(boolean useActivityListener) {
        this.useActivityListener = useActivityListener;
        // Layout follows the current orientation; onConfigurationChanged rebuilds the dialog so
        // the layout switches on rotation.
        final int renameDialogLayout = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.layout.ui_dialog_edit_group_land
                : R.layout.ui_dialog_edit_group;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.procedeRename:
                        String newName = getEnteredGroupName();
                        if (newName != null
                                && Utility.getInstance()
                                .verifyCustomGroupName(
                                        MembersListActivity.this,
                                        newName)) {
                            StrongGroup.getInstance().setGroupName(newName);
                            new AsyncTaskCreateStrongCustomGroup(
                                    MembersListActivity.this,
                                    MembersListActivity.this, isUpdate)
                                    .execute();
                        }
                        // Dismissed whether or not the name passed verification.
                        renameDialog.dismiss();
                        break;
                    case R.id.renameCancel:
                        renameDialog.dismiss();
                        break;
                }
            }
        };
        renameDialog = new CreateRenameDialog(this, renameDialogLayout,
                R.string.group_rename_hint,
                this.useActivityListener ? this : listener, R.id.memberName,
                R.id.renameCancel, R.id.procedeRename);
    }

    /**
     * Built on first use after each rename, so it shows the current group name.
     */
    private AlertDialog getDeleteDialog() {
        if (deleteDialog == null) {
            // This activity is the button listener, so a confirmation arrives in
            // onClick(DialogInterface, int).
            deleteDialog = new DeleteGroupDialog(this, R.string.confirm_delete,
                    StrongGroup.getInstance().getGroupName(),
                    R.string.confirm_delete_message,
                    R.string.label_dialog_ok, R.string.label_dialog_cancel,
                    this).create();
        }
        return deleteDialog;
    }

    private void updateEditPanels(boolean readOnly) {
        // Read-only shows the edit panel and hides search and save; editing does the reverse.
        if (readOnly) {
            findViewById(R.id.editPanel).setVisibility(View.VISIBLE);
            findViewById(R.id.searchPanel).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.save).setVisibility(View.GONE);
        } else {
            findViewById(R.id.editPanel).setVisibility(View.GONE);
            findViewById(R.id.searchPanel).setVisibility(View.VISIBLE);
            actionBarView.findViewById(R.id.save).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an open dialog is rebuilt, in the same listener mode, so it reappears in the layout
        // for the new orientation.
        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
            setupRenameDialog(useActivityListener);
            renameDialog.show();
        }
    }

    private void showRenameDialog() {
        renameDialog.show();
    }

    private void dismissRenameDialog() {
        renameDialog.dismiss();
    }

    private void renameGroup() {
        // Unlike the inline listener, this neither dismisses the dialog nor sets the name;
        // onFinished does both once the modify task reports true.
        String newName = getEnteredGroupName();
        if (newName != null
                && Utility.getInstance().verifyCustomGroupName(this, newName)) {
            // 0: update the group's name
            new AsyncTaskModifyGroupExtended(this,
                    0, newName,
                    StrongGroup.getInstance().getGroupId(), this).execute();
        }
    }

    /**
     * Action bar back button; follows the same rule as onBackPressed.
     */
    private void onBackAction() {
        if (hasUnsavedChanges) {
            discardDialog = getDiscardDialog();
            discardDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                startActivity(new Intent(MembersListActivity.this,
                        SearchMember.class));
                break;
            case R.id.edit:
                enterEditMode();
                break;
            case R.id.delete:
                getDeleteDialog().show();
                break;
            case R.id.rename:
                showRenameDialog();
                break;
            case R.id.renameCancel:
                dismissRenameDialog();
                break;
            case R.id.procedeRename:
                renameGroup();
                break;
            case R.id.addRemoveAllLos:
                toggleLosInclusion(v);
                break;
            case R.id.infoLayer:
                drillIntoMember(v);
                break;
            case R.id.save:
                new AsyncTaskCreateStrongCustomGroup(this, this, isUpdate)
                        .execute();
                break;
            case R.id.backToAddGroup:
                onBackAction();
                break;
        }
    }

    /**
     * Marks changes as unsaved right away, so back prompts even if nothing is toggled afterwards;
     * the adapter gets the new mode before the redraw so rows appear editable.
     */
    private void enterEditMode() {
        readOnly = false;
        isUpdate = true;
        hasUnsavedChanges = true;
        adapter.setReadOnly(readOnly);
        adapter.setSlidedPosition(-1);
        adapter.notifyDataSetChanged();
        updateEditPanels(false);
    }

    private void drillIntoMember(View v) {
        // Each row carries its list position as the view tag.
        StrongGroupMember member = (StrongGroupMember) adapter.getItem((Integer) v
                .getTag());
        // Only a member with a frontline, in a group that allows drill-down, opens a nested screen
        // that inherits the current mode and top-level group.
        if (member.isHasFrontline() && topLevelGroup.isAllowDrillDown()) {
            Intent intent = new Intent(this, MembersListActivity.class);
            intent.putExtra("isReadOnly", readOnly);
            intent.putExtra("isUpdate", isUpdate);
            intent.putExtra(MEMBER_GROUP, member);
            intent.putExtra(GROUP_NAME, groupTitle);
            intent.putExtra(TOP_LEVEL_GROUP, topLevelGroup);
            startActivity(intent);
        }
    }

    private void toggleLosInclusion(View v) {
        StrongGroupMember member = (StrongGroupMember) adapter.getItem((Integer) v
                .getTag());
        // The flag is flipped first, and the branches below act on its new value.
        member.setHasLosIncluded(!member.isHasLosIncluded());
        if (member.isHasLosIncluded()) {
            // Example: topGroupId "10" and member "25" give top "10-25"; with no topGroupId the
            // top is just "25".
            member.setTop((topGroupId == null) ? member.getMemberId()
                    : topGroupId + "-" + member.getMemberId());
            StrongGroup.getInstance().includeLos(
                    new StrongGroupMetaInfo(member.getTop(), member
                            .getMemberId()));
        } else {
            // Exclude the member-ID from TopGroupID.
            String id = (topGroupId == null) ? member.getMemberId() : topGroupId
                    + "-" + member.getMemberId();
            StrongGroup.getInstance().excludeLos(
                    new StrongGroupMetaInfo(id, member.getMemberId()),
                    hasLosIncluded);
            // After exclusion the member's top falls back to this screen's prefix.
            member.setTop(topGroupId);
        }
        adapter.setSlidedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StrongGroupMember member = (StrongGroupMember) adapter
                .getItem((Integer) buttonView.getTag());
        // Checking includes just the member; unchecking a member whose LOS is included excludes
        // the LOS and clears its flag rather than excluding only the member.
        if (isChecked) {
            String id = (topGroupId == null) ? member.getMemberId() : topGroupId
                    + "-" + member.getMemberId();
            // Add Member to groupIDs in TOP.
            StrongGroup.getInstance().includeUser(
                    new StrongGroupMetaInfo(id, member.getMemberId()));
        } else {
            String id = (topGroupId == null) ? member.getMemberId() : topGroupId
                    + "-" + member.getMemberId();
            // Remove Member from groupIDs in TOP.
            if (member.isHasLosIncluded()) {
                StrongGroup.getInstance().excludeLos(
                        new StrongGroupMetaInfo(id, member.getMemberId()),
                        hasLosIncluded);
                member.setHasLosIncluded(false);
            } else {
                StrongGroup.getInstance().excludeUser(
                        new StrongGroupMetaInfo(id, member.getMemberId()));
            }
        }
        adapter.setSlidedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges) {
            discardDialog = getDiscardDialog();
            discardDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Built once and reused. Discard refetches the group details, and that task's completion in
     * onFinished closes the screen; keep editing only reapplies the panels for the current mode.
     */
    private AlertDialog getDiscardDialog() {
        if (discardDialog == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.distcard_changes));
            alertDialog
                    .setMessage(getString(R.string.confirm_discard_changes_message));
            alertDialog.setPositiveButton(getString(R.string.label_discard),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reloadGroupDetails();
                        }
                    });

            alertDialog.setNegativeButton(
                    getString(R.string.label_keep_editing),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateEditPanels(readOnly);
                        }
                    });

            discardDialog = alertDialog.create();
        }

        return discardDialog;
    }

    private void reloadGroupDetails() {
        new AsyncTaskFetchCustomGroupsDetail(this, ""
                + StrongGroup.getInstance().getGroupId(), false, this).execute();
    }

    @Override
    public void onStarted(String taskName) {
        // Only these five tasks show the blocking progress dialog.
        if (AsyncTaskFetchConnections.TAG.equals(taskName)
                || AsyncTaskModifyGroupExtended.TAG.equals(taskName)
                || AsyncTaskCreateStrongCustomGroup.TAG.equals(taskName)
                || AsyncTaskFetchGroupMember.TAG.equals(taskName)
                || AsyncTaskFetchCustomGroupsDetail.TAG.equals(taskName)) {
            initializeAndShowDialog(getString(R.string.msg_loading),
                    getString(R.string.msg_move_message), false);
        }
    }

    @Override
    public void onFinished(boolean success, Object output, String taskName) {
        if (AsyncTaskFetchConnections.TAG.equals(taskName)) {
            showMembers((List<BaseModel>) output);
        } else if (AsyncTaskModifyGroupExtended.TAG.equals(taskName)) {
            // On true the new name is read from the rename dialog, which renameGroup leaves open
            // until here, and the cached delete dialog is dropped so it is rebuilt with that name.
            // On false the screen returns to ManageCustomGroups, clearing the activities above it.
            if (((Boolean) output).booleanValue()) {
                StrongGroup.getInstance().setGroupName(getEnteredGroupName());
                ((TextView) actionBarView.findViewById(R.id.groupName))
                        .setText(StrongGroup.getInstance().getGroupName());
                deleteDialog = null;
                renameDialog.dismiss();
            } else {
                Intent manageCustomGroupsIntent = new Intent(
                        MembersListActivity.this, ManageCustomGroups.class);
                manageCustomGroupsIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(manageCustomGroupsIntent);
                finish();
            }
        } else if (AsyncTaskCreateStrongCustomGroup.TAG.equals(taskName)) {
            // The task's output is the message text to show.
            Toast.makeText(this, (String) output, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, GroupDetailActivity.class));
        } else if (AsyncTaskFetchGroupMember.TAG.equals(taskName)) {
            showMembers((List<BaseModel>) output);
        } else if (AsyncTaskFetchCustomGroupsDetail.TAG.equals(taskName)) {
            // Reached after the user chose discard in the discard dialog.
            finish();
        }
        // Runs for every tag, including ones not matched above.
        hideProgressDialog();
    }

    @Override
    public void onCancelled() {
        hideProgressDialog();

    }

    @Override
    public void onError(String taskName, String error) {
        hideProgressDialog();
        // For the create task only the duplicate-name error is toasted here; other create errors
        // are toasted in the branch below.
        if (!AsyncTaskCreateStrongCustomGroup.TAG.equals(taskName) || error.contains("same name"))
        Toast.makeText(MembersListActivity.this, error, Toast.LENGTH_SHORT)
                .show();
        if (AsyncTaskCreateStrongCustomGroup.TAG.equals(taskName)) {
            if (error.contains("same name")) {
                // Rebuilt with the inline listener, so confirming a new name retries the create
                // task instead of a plain rename.
                setupRenameDialog(false);
                renameDialog
                        .setMessage(getString(R.string.error_group_name_already_exists));
                renameDialog.show();
            } else {
                Toast.makeText(MembersListActivity.this, error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Code 1 asks the modify task to delete the current group; onFinished handles its result.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 1: delete the group
        new AsyncTaskModifyGroupExtended(this,
                1, "", StrongGroup
                .getInstance().getGroupId(), MembersListActivity.this)
                .execute();
    }

    @Override
    public void sendRequestForNext() {
        // Secondary groups and connections advance the paging state; members are reloaded either way.
        if (topLevelGroup.isSecondary() || topLevelGroup.isConnection()) {
            // Connections and secondary groups also advance the inherited paging state before the
            // reload.
            super.sendRequestForNext();
        }
        loadMembers();
    }

    /**
     * Does nothing without a top-level group. Connections are fetched by page number; other groups
     * by title and id with no page number.
     */
    private void loadMembers() {
        if (topLevelGroup != null) {
            if (topLevelGroup.isConnection()) {
                new AsyncTaskFetchConnections(getPageNumber(), this).execute();
            } else {
                new AsyncTaskFetchGroupMember(topLevelGroup.isSecondary(),
                        groupTitle, groupId, this).execute();
            }
        }
    }

    private void showMembers(List<BaseModel> dataOutput) {
        if (dataOutput != null) {
            // 1000 or more items keeps the load-more footer; fewer, or null output, removes it.
            // Example: 1000 items on page 1 clear the list, add all 1000 and show the footer; 40
            // items on page 2 are appended and the footer is detached.
            if (dataOutput.size() >= 1000) {
                showHideFooterView(true);
            } else {
                detachFooter(listView);
            }
            if (getPageNumber() == 1) {
                members.clear();
            }
            members.addAll(dataOutput);
            adapter.notifyDataSetChanged();
        } else {
            detachFooter(listView);
        }
    }

    @Override
    public void addBackgroundTasks() {
    }
}
