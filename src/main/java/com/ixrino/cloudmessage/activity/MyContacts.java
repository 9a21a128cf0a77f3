/*
 * Lists the user's groups and lets the user pick whole groups, or open one group to pick single
 * contacts, and passes the picks back to the screen that asked for them. Earlier picks arrive
 * through the ExtendedDataHolder singleton in onCreate, which is then cleared. A
 * FunctionalityQuickGroupsTask loads the groups, per-group counts and selected groups, and each
 * result comes back through onFinished with a type string. Each row's view tag holds its selection
 * state (0 unselected, 1 selected), and the context menu and row taps read and update it. The
 * adapter shares the same list and map instances that these handlers change.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterQuickGroups;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.factory.FunctionalityQuickGroupsTask;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.listener.IResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds the group list and display it on the list view.
 */
public class MyContacts extends RenleTroActivity implements
        AdapterView.OnItemClickListener, IResponse {

    /**
     * Keys used to exchange picks through ExtendedDataHolder, both when reading in onCreate and
     * when handing results back in onBackPressed.
     */
    public static final String SELECTED_GROUPS_LIST = "selectedGroupsList";
    public static final String SELECTED_CONTACTS_LIST = "selectedContactsList";
    public static final String GROUPS_SELECTED_COUNTS = "groupsSelectedCounts";
    private ListView groupsListView;
    private List<BaseModel> groupItems;
    private AdapterQuickGroups adapter;
    private List<Group> selectedGroups;
    /**
     * Maps a group name to how many of its contacts are picked; it is read when building a
     * deselected row's count label and when opening a group.
     */
    private Map<String, Integer> groupsSelectedCounts;
    /**
     * Single contacts picked inside groups; only entries that are Group instances are kept.
     */
    private List<Group> selectedContacts;
    /**
     * Set from the "quickMessage" extra; when true, tapping a row toggles its selection instead of
     * opening the group's contacts.
     */
    private boolean quickMessageMode;
    private ProgressBar progressBar;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateProgressive(savedInstanceState);
        // The custom action bar view must be set here, because initUIComponents looks up the
        // progress bar inside it.
        getSupportActionBar().setCustomView(R.layout.ui_actionbar_progress);

        setContentView(R.layout.ui_activity_groups_list);
        groupItems = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        groupsSelectedCounts = new HashMap<>();
        quickMessageMode = getIntent().getBooleanExtra("quickMessage", false);
        // The list is read only when the key is present and its value is non-null; each entry that
        // is not a Group is skipped.
        if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_CONTACTS_LIST)
                && ExtendedDataHolder.getInstance().getExtra(
                SELECTED_CONTACTS_LIST) != null) {
            for (Parcelable parcelable : (ArrayList<Parcelable>) ExtendedDataHolder
                    .getInstance().getExtra(SELECTED_CONTACTS_LIST)) {
                if (parcelable instanceof Group)
                    selectedContacts.add((Group) parcelable);
            }
        }

        if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_GROUPS_LIST)
                && ExtendedDataHolder.getInstance().getExtra(
                SELECTED_GROUPS_LIST) != null) {
            for (Parcelable parcelable : (ArrayList<Parcelable>) ExtendedDataHolder
                    .getInstance().getExtra(SELECTED_GROUPS_LIST)) {
                if (parcelable instanceof Group)
                    selectedGroups.add((Group) parcelable);
            }
        }

        if (ExtendedDataHolder.getInstance().hasExtra(GROUPS_SELECTED_COUNTS)
                && ExtendedDataHolder.getInstance().getExtra(
                GROUPS_SELECTED_COUNTS) != null) {
            // This replaces the empty map made above; it happens before setAdapterIfAny, so the
            // adapter is built with the replaced map.
            groupsSelectedCounts = (HashMap<String, Integer>) ExtendedDataHolder
                    .getInstance().getExtra(GROUPS_SELECTED_COUNTS);
        }
        // Clearing after all three reads means a later screen reads only the extras put into the
        // holder after this point.
        ExtendedDataHolder.getInstance().clear();
        // setAdapterIfAny must run before initUIComponents, which registers the context menu on
        // the list view that setAdapterIfAny assigns.
        setAdapterIfAny();
        initUIComponents();
        addListeners();
        // The task gets the live count map and selection list; its results come back in onFinished
        // with types "groups", "groupsSelectedCounts" or "selectedGroups".
        FunctionalityQuickGroupsTask task = new FunctionalityQuickGroupsTask(this,
                this, groupsSelectedCounts, selectedGroups);
        task.getRequiredTask().execute();
    }

    /**
     * shows message if the group is broken
     */
    private void showBrokenGroupError() {
        Toast.makeText(this, R.string.error_select_broken_group,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * shows message if the group is empty
     */
    private void showEmptyGroupError() {
        Toast.makeText(this, R.string.error_empty_group, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The row's tag holds the selection state, so the menu offers select (item id 0) or
        // deselect (item id 1), which onContextItemSelected handles.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Integer num = (Integer) info.targetView.getTag();
        Group group = (Group) groupItems.get(info.position);

        // Order matters: a null or broken group is rejected first, then a non-dynamic group with
        // no members; a dynamic group is never rejected as empty here.
        if (group == null || group.isBroken()) {
            showBrokenGroupError();
        } else if ((!group.isDynamicGroup()) && group.getSize() <= 0) {
            Utility.getInstance().showToast(this,
                    getString(R.string.error_empty_group));
        } else if ((num != null && num.intValue() == 0)) {
            menu.add(0, 0, 0, R.string.label_select);
        } else if ((num != null && num.intValue() == 1)) {
            menu.add(0, 1, 0, R.string.label_deselect);
        } else {
            menu.add(0, 0, 0, R.string.label_select);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        View view = info.targetView;
        ImageView navImage = (ImageView) view.findViewById(R.id.group_nav_arrow);
        ImageView tickImage = (ImageView) view.findViewById(R.id.group_tick);
        TextView countText = (TextView) view.findViewById(R.id.group_info);

        Group group = (Group) groupItems.get(info.position);
        switch (item.getItemId()) {
            // Select marks the row with tag 1, a tint and a tick, and labels all members as
            // picked; for example, a static group of size 8 shows 8 of 8.
            case 0:
                if (!group.isBroken()) {
                    selectedGroups.add(group);
                    view.setBackgroundColor(0x50F2F2F2);
                    view.setTag(1);
                    navImage.setVisibility(View.GONE);
                    tickImage.setVisibility(View.VISIBLE);
                    countText.setText(buildCountLabel(group.isDynamicGroup(),
                            group.getSize(), group.getSize()));
                }
                return true;
            // Deselect restores the count label from groupsSelectedCounts, keyed by group name;
            // the navigation arrow comes back only outside quick-message mode.
            case 1:
                selectedGroups.remove(group);
                view.setBackgroundColor(0x50FFFFFF);
                view.setTag(0);
                if (!quickMessageMode)
                    navImage.setVisibility(View.VISIBLE);
                tickImage.setVisibility(View.GONE);
                countText.setText(buildCountLabel(group.isDynamicGroup(),
                        group.getSize(),
                        groupsSelectedCounts.get(group.getName())));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openGroupContacts uses to start GroupContacts. The returned
        // contacts replace the whole selectedContacts list, and the bundle gives the new count for
        // one group.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Bundle bundle = data.getExtras();
            selectedContacts.clear();
            if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_CONTACTS_LIST)) {
                for (Parcelable parcelable : (ArrayList<Parcelable>) ExtendedDataHolder
                        .getInstance().getExtra(SELECTED_CONTACTS_LIST)) {
                    if (parcelable instanceof Group)
                        selectedContacts.add((Group) parcelable);
                }
            }
            this.groupsSelectedCounts.put(bundle
                    .getString("groupName"), bundle
                    .getInt("selectedContactsCount"));
            adapter.setSelectedGroups(selectedGroups);
            adapter.setGroupsSelectedCounts(groupsSelectedCounts);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        // getCallingActivity is non-null only when this screen was started for a result. The picks
        // go back through the holder, not through the result intent.
        if (getCallingActivity() != null) {
            Intent data = new Intent(this, ComposeMessage.class);
            ExtendedDataHolder.getInstance().putExtra(SELECTED_CONTACTS_LIST,
                    new ArrayList<>(
                            selectedContacts));
            // These casts hold because selectedGroups is created as an ArrayList and
            // groupsSelectedCounts is either a new HashMap or the HashMap read in onCreate.
            ExtendedDataHolder.getInstance().putExtra(SELECTED_GROUPS_LIST,
                    (ArrayList<Group>) selectedGroups);
            ExtendedDataHolder.getInstance().putExtra(GROUPS_SELECTED_COUNTS,
                    (HashMap<String, Integer>) groupsSelectedCounts);
            setResult(RESULT_OK, data);
            this.finish();
        } else
            super.onBackPressed();
    }

    /**
     * Builds a row's count text. A dynamic group shows only the selected-members part. For
     * example, a static group of size 10 with 3 picked shows the members label with 10, then the
     * select label with ": 3".
     */
    private String buildCountLabel(boolean isDynamicGroup, int continerSize,
                                   int selectedContactCount) {
        String countText = "";
        countText += isDynamicGroup ? "" : getString(R.string.label_members_size)
                + continerSize + ", ";
        countText += getString(R.string.label_select_members) + ": "
                + selectedContactCount;
        return countText;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MessageApplication) getApplicationContext()).checkForUpdates(this,
                false);
    }

    @Override
    public void onStarted(String result) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinished(boolean status, Object result, String type) {
        // The type string picks which collection the result is merged into; the adapter is
        // refreshed after every successful callback, whatever its type.
        progressBar.setVisibility(View.INVISIBLE);
        if (status) {
            if (result != null && type.equals("groups"))
                groupItems.addAll((List<BaseModel>) result);
            else if (result != null
                    && type.equals("groupsSelectedCounts"))
                groupsSelectedCounts.putAll((HashMap<String, Integer>) result);
            else if (result != null
                    && type.equals("selectedGroups")) {
                selectedGroups.addAll((List<Group>) result);
                // When the saved selection arrives, stale entries are pruned from the database and
                // names are brought in line with the loaded groups.
                processSelectedGroups();
            }
            adapter.setSelectedGroups(selectedGroups);
            adapter.setGroupsSelectedCounts(groupsSelectedCounts);
            adapter.notifyDataSetChanged();
        } else {
            Utility.getInstance().showToast(this,
                    getString(R.string.error_contacts));
        }

    }

    private void processSelectedGroups() {
        List<Group> tempGroups = selectedGroups;
        if (tempGroups != null) {
            // Loops over a copy because deleteGroupFromDb removes items from selectedGroups, which
            // would break an iterator over the live list.
            for (Group group : new ArrayList<>(tempGroups)) {
                deleteGroupFromDb(group);
            }
            updateGroupNames();
        }
    }

    private void deleteGroupFromDb(Group group) {
        // A selected group is dropped when it is missing from the loaded groups (by equals) or
        // broken. It is deleted by ID when the ID is non-empty and not "-1", otherwise by a
        // non-empty name. A group with neither stays selected.
        if (!groupItems.contains(group) || group.isBroken()) {
            if (group.getGroupID() != null
                    && group.getGroupID().length() > 0 && !"-1".equals(group.getGroupID())) {
                DBAdapter.getInstance(this).deleteQuickGroup(
                        group.getGroupID());
                selectedGroups.remove(group);
            } else if (group.getGroupName() != null
                    && group.getGroupName().length() > 0) {
                DBAdapter.getInstance(this).deleteQuickGroupByName(
                        group.getGroupName());
                selectedGroups.remove(group);
            }
        }
    }

    /**
     * For each loaded group that is also selected and has a usable ID, writes its name to the
     * database and copies that name onto the matching selected instance found by indexOf.
     */
    private void updateGroupNames() {
        for (BaseModel baseModel : groupItems) {
            if (selectedGroups.contains(baseModel)) {
                Group group = (Group) baseModel;
                if (group.getGroupID() != null
                        && group.getGroupID().length() > 0 && !"-1".equals(group.getGroupID())) {
                    DBAdapter.getInstance(this).updateQuickGroup(
                            "" + group.getGroupID(), group.getGroupName());
                    selectedGroups.get(selectedGroups.indexOf(group))
                            .setName(group.getGroupName());
                }
            }
        }
    }

    @Override
    public void onCancelled() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(String title, String description) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initUIComponents() {
        progressBar = (ProgressBar) getSupportActionBar()
                .getCustomView().findViewById(R.id.progress_bar);
        // groupsListView is assigned in setAdapterIfAny, which onCreate calls first.
        registerForContextMenu(groupsListView);
        if (quickMessageMode)
            setTitle(getString(R.string.label_quick_groups_contacts));
    }

    @Override
    public void addListeners() {
        groupsListView.setOnItemClickListener(this);
    }

    @Override
    public void addBackgroundTasks() {

    }

    @Override
    public void setAdapterIfAny() {
        groupsListView = (ListView) findViewById(R.id.groups_list_view);
        // The adapter holds the same list and map objects as this activity, so later in-place
        // changes show up after notifyDataSetChanged.
        adapter = new AdapterQuickGroups(this,
                R.layout.ui_group_row, groupItems, quickMessageMode, groupsSelectedCounts, selectedGroups);

        groupsListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!quickMessageMode)
            openGroupContacts(view, position);
        else {
            toggleGroupSelection(view, position);
        }
    }

    /**
     * Opens a group only when its row is unselected (tag null or 0), it is dynamic or has members,
     * and it is not broken. Otherwise it shows the broken or empty error, and a selected row does
     * nothing.
     */
    private void openGroupContacts(View view, int position) {
        Group group = (Group) groupItems.get(position);
        Integer num = (Integer) view.getTag();
        if ((num == null || num.intValue() == 0)
                && ((group.isDynamicGroup()) || group.getSize() > 0)
                && !group.isBroken()) {
            Intent in = new Intent(MyContacts.this, GroupContacts.class);
            Bundle b = new Bundle();
            b.putString("groupName", group.getName());
            // The page count is derived from the group size by Utility.getPageCount.
            b.putInt("groupPages",
                    Utility.getInstance().getPageCount(group.getSize()));
            b.putInt("groupSelectedCount", groupsSelectedCounts.get(group.getName()));
            b.putBoolean("isCustomGroup", group.isCustomGroup());
            b.putString("groupId", group.getGroupID());
            b.putBoolean("isDynamicGroup", group.isDynamicGroup());
            in.putExtras(b);
            // Picked contacts go under the "selectedContacts" key, which differs from
            // SELECTED_CONTACTS_LIST.
            ExtendedDataHolder.getInstance().putExtra("selectedContacts",
                    new ArrayList<>(
                            selectedContacts));
            startActivityForResult(in, 1);
        } else if (group.isBroken()) {
            showBrokenGroupError();
        } else if (group.getSize() == 0) {
            showEmptyGroupError();
        }
    }

    private void toggleGroupSelection(View view, int position) {
        ImageView tickImage = (ImageView) view.findViewById(R.id.group_tick);
        TextView countText = (TextView) view.findViewById(R.id.group_info);
        Group group = (Group) groupItems.get(position);
        // Only an unselected, non-empty, unbroken group is selected. Unlike the context menu, an
        // empty dynamic group cannot be selected here. Any other tap deselects, and for a broken
        // group it also shows the error.
        if (view.getTag().equals(0) && group.getSize() > 0 && !group.isBroken()) {
            selectedGroups.add(group);
            view.setBackgroundColor(0x50F2F2F2);
            view.setTag(1);
            tickImage.setVisibility(View.VISIBLE);
            countText.setText(buildCountLabel(group.isDynamicGroup(),
                    group.getSize(), group.getSize()));

        } else {
            selectedGroups.remove(group);
            view.setBackgroundColor(0x50FFFFFF);
            view.setTag(0);
            tickImage.setVisibility(View.GONE);
            countText.setText(buildCountLabel(group.isDynamicGroup(),
                    group.getSize(),
                    groupsSelectedCounts.get(group.getName())));
            if (group.isBroken())
                showBrokenGroupError();
        }
    }

}
