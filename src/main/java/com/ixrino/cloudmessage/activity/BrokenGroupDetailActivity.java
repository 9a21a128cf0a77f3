/*
 * Lists the entries of the group held in the StrongGroup singleton, collects the ones flagged as
 * broken, and lets the user rebuild them. onCreate builds the list, the adapter and the id list
 * before starting the fetch, because the fetch callback writes into all three. The fetch task and
 * the rebuild task both report to this activity through IResponse, and onFinished tells them apart
 * by tag. Save sends the collected ids as one comma-separated string. A successful rebuild opens
 * GroupDetailActivity in place of this screen.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterBrokenGroupDetails;
import com.ixrino.cloudmessage.async.AsyncTaskFetchCustomGroupsDetail;
import com.ixrino.cloudmessage.async.AsyncTaskRebuildBrokenGroup;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.StrongGroup;
import com.ixrino.cloudmessage.model.StrongGroupListingObject;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.List;

public class BrokenGroupDetailActivity extends RenleTroActivity implements View.OnClickListener, IResponse {
    private ListView groupsListView;
    private List<BaseModel> groupItems;
    private AdapterBrokenGroupDetails adapter;
    /**
     * Ids of the fetched entries whose isBroken() is true, with no duplicates. The list is empty
     * until the fetch finishes, so Save pressed earlier sends an empty string.
     */
    private List<String> brokenGroupIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        setContentView(R.layout.ui_activity_broken_group_detail);
        initUIComponents();
        addListeners();
        brokenGroupIds = new ArrayList<>();
        // Must run before fetchGroupDetails, since showGroups fills groupItems and refreshes this
        // adapter.
        setAdapterIfAny();
        fetchGroupDetails();
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        setTitle(StrongGroup.getInstance().getGroupName());
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void initUIComponents() {
        groupsListView = findViewById(R.id.groupsList);
    }

    @Override public void addListeners() {
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void setAdapterIfAny() {
        groupItems = new ArrayList<>();
        adapter = new AdapterBrokenGroupDetails(this, R.layout.ui_broken_group_detail_element, groupItems);
        groupsListView.setAdapter(adapter);
    }

    private void fetchGroupDetails() {
        // Turns the numeric group id into the string the task takes by concatenating it with "".
        new AsyncTaskFetchCustomGroupsDetail(this, StrongGroup.getInstance().getGroupId() + "", true, this).execute();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save) {
            rebuildBrokenGroup();
        } else if (id == R.id.cancel) {
            finish();
        }
    }

    private void rebuildBrokenGroup() {
        // Example: ids "12" and "15" become "12,15".
        String brokenGroups = TextUtils.join(",", brokenGroupIds);
        new AsyncTaskRebuildBrokenGroup(brokenGroups, this).execute();
    }

    private void addBrokenGroupId(StrongGroupListingObject groupListingObject) {
        // The contains check keeps each id once even if the fetched list repeats a group.
        if (!brokenGroupIds.contains(groupListingObject.getGroupId())) {
            brokenGroupIds.add(groupListingObject.getGroupId());
        }
    }

    @Override public void onStarted(String tag) {
        // Both tasks show this same loading dialog, and onFinished, onError and onCancelled all
        // hide it.
        initializeAndShowDialog(getString(R.string.msg_loading), getString(R.string.msg_move_message), false);
    }

    private void showGroups(List<StrongGroupListingObject> groupListingObjects) {
        // Clears and refills the same list object the adapter holds, so notifyDataSetChanged
        // redraws the new rows.
        groupItems.clear();
        groupItems.addAll(groupListingObjects);
        adapter.notifyDataSetChanged();
    }

    @Override public void onFinished(boolean status, Object data, String tag) {
        hideProgressDialog();
        // A null or unknown tag only hides the dialog.
        if (tag != null && tag.equals(AsyncTaskRebuildBrokenGroup.TAG)) {
            // Expects the rebuild task to deliver a Boolean. A false result leaves the user on
            // this screen.
            boolean rebuilt = (boolean) data;
            if (rebuilt) {
                openGroupDetail();
            }
        } else if (tag != null && tag.equals(AsyncTaskFetchCustomGroupsDetail.TAG)) {
            if (data != null) {
                List<StrongGroupListingObject> groups = (List<StrongGroupListingObject>) data;
                showGroups(groups);

                // Broken ids are collected only after a fetch returns non-null data, so a failed
                // fetch leaves Save with nothing to send.
                for (StrongGroupListingObject group : groups) {
                    if (group.isBroken()) {
                        addBrokenGroupId(group);
                    }
                }
            }
        }
    }

    @Override
    public void onError(String tag, String response) {
        // Reuses onCancelled to hide the dialog. A null response shows no toast.
        onCancelled();
        if (response != null) {
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancelled() {
        hideProgressDialog();
    }

    private void openGroupDetail() {
        StrongGroup.getInstance().clearGroup();
        StrongGroup.getInstance().setGroupId(StrongGroup.getInstance().getGroupId());
        StrongGroup.getInstance().setGroupName(StrongGroup.getInstance().getGroupName());
        Intent intent = new Intent(this, GroupDetailActivity.class);
        startActivity(intent);
        // Finishing here keeps this screen off the back stack behind the group detail.
        finish();
    }
}
