/*
 * Shows the members of one chat thread and lets the thread's creator remove members or add them
 * through a group picker, writing each change to Firebase paths under the thread and the affected
 * users. Loading is event-driven: loadMembers registers with the EventBus and asks the settings
 * data service to populate members, after which an Integer event sets the expected count and each
 * DownlineUser event adds or removes a row and rewrites the recipient count. The add menu opens
 * GroupListActivity, passing current members and groups through ExtendedDataHolder and the
 * group-member map as an intent extra. Its result starts FetchGroupMembersTask with this activity
 * as its PropagateDataListener, and invalidateData then reconciles additions and removals. The
 * isLoading flag blocks the picker until the loaded list reaches the expected count.
 */
package com.tallenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ServerValue;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.ChatMemberAdapter;
import com.tallenia.async.FetchGroupMembersTask;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.dataservice.SettingsDataService;
import com.tallenia.dataservice.SystemMessagesDataService;
import com.tallenia.dialog.ConfirmationDialog;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.SystemMessages;
import com.tallenia.listener.PropagateDataListener;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.UserObj;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.member.BaseMember;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatMemberList extends BaseActivity implements View.OnClickListener, PropagateDataListener, RecyclerOnClickListener, RecyclerOnLongClickListener {

    /**
     * Backing list shared with the adapter; it is a CopyOnWriteArrayList, so invalidateData can
     * remove entries while it iterates.
     */
    private List<BaseObject> memberList;
    private BaseAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private String threadId;
    /**
     * Member targeted by the remove dialog; invalidateData reuses it while removing, so afterwards
     * it holds the last member processed there.
     */
    private BaseMember selectedMember;
    private ConfirmationDialog confirmationDialog;
    /**
     * Id of the signed-in member, read from preferences and compared with creatorId to decide who
     * may edit the list.
     */
    private String currentMemberId;
    private String creatorId;
    /**
     * True from loadMembers until the list size reaches memberCount; while true, the add menu
     * action does nothing.
     */
    private boolean isLoading;
    /**
     * Expected member total, set by the Integer event and lowered on each removal, so the size
     * comparison in onEvent stays aligned.
     */
    private int memberCount;
    /**
     * Members picked individually in the picker; replaced, not merged, on each picker result.
     */
    private Set<BaseMember> selectedMembers = new HashSet<BaseMember>();
    private Set<BaseGroup> selectedGroups = new HashSet<BaseGroup>();
    /**
     * Per-group selections from the picker, sent back to it on the next open so that earlier
     * choices are kept.
     */
    private Map<BaseObject, List<BaseMember>> groupMemberMap = new HashMap<BaseObject, List<BaseMember>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        // getExtras() is dereferenced directly, so the thread id and creator id are required
        // extras.
        threadId = getIntent().getExtras().getString(IntentKeys.THREAD_ID.value);
        creatorId = getIntent().getExtras().getString(IntentKeys.CREATOR_ID.value);
        currentMemberId = QCAppPreference.getInstance().getString(ChatMemberList.this,IntentKeys.MEMBER_ID.value);

        // Views must exist before setupAdapter attaches the adapter to recyclerView, and the
        // adapter must exist before loadMembers can deliver events into it.
        initUIComponents();
        setupAdapter();
        loadMembers();
        setTitle(R.string.members_list_screen_label);
    }

    /**
     * Registers for member events and starts loading the chat members
     */
    private void loadMembers() {
        loadingIndicator(swipeRefreshLayout, true);
        isLoading = true;
        // Registration comes before the populate request, so that events posted in reply reach
        // this activity.
        EventBus.getDefault().register(this);
        SettingsDataService.getSettingsDataService().populateChatMembers(threadId);
    }

    @Override
    public void onDestroy() {
        // A closed list must stop taking member events, or it rewrites its thread's recipient count.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupAdapter() {
        // The same list instance goes to the adapter, so every add or remove here shows once
        // notifyDataSetChanged is called.
        memberList = new CopyOnWriteArrayList<BaseObject>();
        adapter = getAdapter(memberList);
        recyclerView.setAdapter(adapter);
    }

    protected BaseAdapter getAdapter(List<BaseObject> memberList) {
        // This activity serves as both the click listener and the long-click listener, and the
        // creator id is handed to the adapter.
        return new ChatMemberAdapter(ChatMemberList.this, memberList, R.layout.layout_chat_member_row, ChatMemberList.this, ChatMemberList.this, creatorId);
    }

    @Override
    public void onClickListener(View view, Object object) {
        // Launch the dialog only if the user opening the list is the creator
        if (currentMemberId.equals(creatorId)) {
            // The cast assumes that the adapter passes BaseMember rows.
            selectedMember = (BaseMember) object;
            // Do not allow the user to remove the owner of the group
            if (!selectedMember.getMemberId().equals(creatorId)) {
                // This activity is the dialog's click listener; the cancel and remove ids route
                // back through onClick.
                confirmationDialog = new ConfirmationDialog(this,
                        R.layout.layout_dialog_remove_member, this,
                        R.id.cancel, R.id.remove);
                confirmationDialog.show();
            }
        }
    }

    @Override
    public void addListeners() {

    }

    @Subscribe
    public void onEvent(Integer count) {
        // If DownlineUser events arrive before this one, memberCount is still 0, so the first
        // member event already clears isLoading.
        memberCount = count;
    }

    @Subscribe()
    public void onEvent(DownlineUser downlineUser) {
        // Any member event hides the spinner, even before the full list has arrived.
        loadingIndicator(swipeRefreshLayout, false);
        // A DownlineUser with a null first name is treated as a removal; otherwise it is added
        // once, with contains relying on the model's equals.
        if (downlineUser.getFirstName() != null) {
            if (!memberList.contains(downlineUser)) {
                memberList.add(downlineUser);
            }
        } else {
            memberList.remove(downlineUser);
        }

        // For example, with memberCount 3, the third add makes the size 3, so loading ends and the
        // add menu starts working.
        if (memberList.size() >= memberCount) {
            isLoading = false;
        }

        // The recipient count is rewritten on every event, so it follows the list as it grows
        // during loading.
        Config.getFirebaseClient(this).writeData
                (
                "threads/" + threadId + "/details/" + FirebaseKeys.RECIPIENT_COUNT.value,
                memberList.size()
                );

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLongClickListener(View view, Object object) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // display add icon if the user is creator
        if (currentMemberId.equals(creatorId)) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.member_list_menu, menu);
            // Only the creator gets the add menu; returning false shows no menu for anyone else.
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            openGroupList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initUIComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        // Pull-to-refresh is disabled; the layout is used only as a spinner through
        // loadingIndicator.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ChatMemberList.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The title is cleared here; onCreate sets the real label after loading starts.
        setTitle("");
    }

    private void openGroupList() {
        // Ignored while loading, so the picker never receives a partial member list.
        if (!isLoading) {
            Intent intent = new Intent(ChatMemberList.this, GroupListActivity.class);
            // The lists travel through ExtendedDataHolder as new ArrayLists, and only the map goes
            // in the intent, cast to HashMap so that it can be serialized.
            ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_MEMBERS.name(), new ArrayList<BaseObject>(memberList));
            ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_GROUPS.name(), new ArrayList<BaseGroup>(selectedGroups));
            intent.putExtra(IntentKeys.GROUP_MAP.name(), (HashMap) groupMemberMap);
            // Request code 1 is the one matched in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // GroupListActivity's finishWithResult stores these lists under the same holder
                // keys.
                List<DownlineUser> members = (List<DownlineUser>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_MEMBERS.name());
                List<BaseGroup> groups = (List<BaseGroup>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_GROUPS.name());


                // Individually picked members and selected groups are replaced each time.
                selectedMembers.clear();
                selectedMembers.addAll(members);
                selectedGroups.clear();
                selectedGroups.addAll(groups);

                // The map returned by the picker replaces the local one, so the next open starts
                // from these choices.
                groupMemberMap = (HashMap) data.getSerializableExtra(IntentKeys.GROUP_MAP.name());

                // Fetch the group members from the selected groups
                FetchGroupMembersTask fetchGroupMembersTask = new FetchGroupMembersTask(ChatMemberList.this, selectedGroups, this, null);
                // The task receives the selected groups; the fetched users come back to this
                // activity through invalidateData.
                fetchGroupMembersTask.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // onClick handles only the confirmation dialog buttons.
        int viewId = v.getId();
        if (viewId == R.id.remove) {
            removeSelectedMember();

        } else if (viewId == R.id.cancel) {
            dismissDialog();
        }
    }

    private void removeSelectedMember() {
        // The creator check is repeated here, so the owner is never removed even if selectedMember
        // was set elsewhere.
        if (selectedMember != null && !selectedMember.getMemberId().equals(creatorId)) {

            // Logged with an empty added list and the removed member id in the removed slot,
            // matching the argument order used in invalidateData.
            FirebaseTracker.getInstance(ChatMemberList.this).logEventforChatMemberUpdated
                    (
                            "updateChatMembers",
                            "Quick_Chat",
                            "Update_Members",
                            "",
                            selectedMember.getMemberId(),
                            threadId
                    );

            // A REMOVED system message is posted to the thread before the membership writes.
            SystemMessagesDataService.generateSystemMessage(ChatMemberList.this, selectedMember.getMemberId(), threadId, SystemMessages.REMOVED);

            // Remove the user from the thread and the incoming/outgoing user at thread
            Config.writeData
                    (
                            this,
                    "users/" + selectedMember.getMemberId() +
                            "/threads/" +
                            threadId + "/is_included", 0
                    );

            // The thread's recipient entry is kept but flagged with is_included 0, mirroring the
            // flag just written on the user's side.
            Config.writeData
                    (
                            this,
                            "threads/" + threadId +
                                    "/recipients/" + selectedMember.getMemberId() +
                                    "/is_included", 0
                    );

            // ServerValue.TIMESTAMP makes Firebase fill in exit_time from its own clock.
            Config.writeData
                    (
                            this,
                            "users/" +
                                    selectedMember.getMemberId() + "/threads/" + threadId + "/exit_time",
                            ServerValue.TIMESTAMP
                    );

            // remove the selected user from memberlist
            memberList.remove(selectedMember);
            adapter.notifyDataSetChanged();
            // memberCount drops with the list, so the size-versus-count check in onEvent stays
            // consistent.
            memberCount--;

        }

        // The dialog is dismissed whether or not a removal happened.
        dismissDialog();
    }

    private void dismissDialog() {
        if (confirmationDialog != null) {
            confirmationDialog.dismiss();
        }
    }

    /**
     * Merges the fetched group users with the individually picked members and, if the merged set
     * fits the maximum, adds each user not yet listed and removes each listed non-creator who is
     * missing from the set. For example, with list {A (creator), B, C}, group users {B}, picks {D}
     * and a limit of 10, the set is {B, D}: D is added, C is removed and A is kept.
     */
    @Override
    public void invalidateData(Set<UserObj> users) {
        // A HashSet counts a user who is both in a group and individually picked only once, using
        // UserObj's equals and hashCode.
        Set<UserObj> finalUserSet = new HashSet<UserObj>();
        List<String> addedMembers = new ArrayList<String>();
        List<String> removedMembers = new ArrayList<String>();

        finalUserSet.addAll(users);
        for (BaseMember member: selectedMembers) {
            // Picked members are wrapped with a null second argument, the same form used for the
            // membership test in the removal loop.
            finalUserSet.add(new UserObj(member, null));
        }

        // The limit applies to the merged size; above it, nothing changes and only a snackbar is
        // shown.
        if (finalUserSet.size() <= QuickChatConfigurations.getGroupMembersMaxLimitKey(ChatMemberList.this)) {
            for (UserObj userObj : finalUserSet) {
                if (!memberList.contains(userObj.getUser())) {
                    addedMembers.add(userObj.getUser().getMemberId());
                    // For each new user, the user's thread node is written first, then the
                    // thread's recipient node, then the recipient count.
                    FirebaseUtils.addUserThreadNode(userObj, this, threadId);
                    Map<String, Object> map = FirebaseUtils.addThreadUserNode(userObj, currentMemberId, true);
                    Config.getFirebaseClient(this).writeData
                            (
                                    "threads/" + threadId + "/recipients/" + userObj.getUser().getMemberId(), map
                            );

                    // The count written is the merged set size, repeated on each addition, not the
                    // list size.
                    Config
                            .getFirebaseClient(this)
                                    .writeData(
                                    "threads/" + threadId + "/details/" + FirebaseKeys.RECIPIENT_COUNT.value,
                                    finalUserSet.size()
                            );

                    SystemMessagesDataService.generateSystemMessage(ChatMemberList.this, userObj.getUser().getMemberId(), threadId, SystemMessages.ADDED);
                    // Appended right away, so the removal pass below finds the new member in the
                    // set and keeps them.
                    memberList.add(userObj.getUser());
                    adapter.notifyDataSetChanged();
                }
            }

            // The thread is flagged resolvable only when at least one group user arrived;
            // individual picks alone do not set the flag.
            if (users != null && users.size() > 0) {
                Config.getFirebaseClient(this).writeData
                        (
                        "threads/" + threadId + "/details/" + FirebaseKeys.IS_THREAD_RESOLVABLE.value,
                        1
                        );
            }

            // Iterating a CopyOnWriteArrayList walks a snapshot, so removals inside the loop do
            // not disturb it, and members added above are visited too.
            for (BaseObject object : memberList) {
                if (!finalUserSet.contains(new UserObj((BaseMember) object, null))) {
                    selectedMember = (DownlineUser) object;
                    // The creator is never removed, even when missing from the merged set.
                    if (selectedMember != null && !selectedMember.getMemberId().equals(creatorId)) {
                        removedMembers.add(selectedMember.getMemberId());
                        // These are the same three writes as in removeSelectedMember, but without
                        // a tracker call per member; all removals are logged together at the end.
                        SystemMessagesDataService.generateSystemMessage(ChatMemberList.this, selectedMember.getMemberId(), threadId, SystemMessages.REMOVED);

                        // Remove the user from the thread and the incoming/outgoing user at thread
                        Config.writeData
                                (
                                        this,
                                        "users/" + selectedMember.getMemberId() +
                                                "/threads/" +
                                                threadId + "/is_included", 0
                                );

                        Config.writeData
                                (
                                        this,
                                        "threads/" + threadId +
                                                "/recipients/" + selectedMember.getMemberId() +
                                                "/is_included", 0
                                );

                        Config.writeData
                                (
                                        this,
                                        "users/" +
                                                selectedMember.getMemberId() + "/threads/" + threadId + "/exit_time",
                                        ServerValue.TIMESTAMP
                                );

                        // remove the selected user from memberlist
                        memberList.remove(selectedMember);
                        adapter.notifyDataSetChanged();
                        memberCount--;

                    }
                }
            }
        } else {
            // Shown over the list when the merged set exceeds the configured maximum.
            Snackbar.make(recyclerView, QCUtility.getMaximumGroupMembersMessage(ChatMemberList.this), Snackbar.LENGTH_SHORT).show();
        }

        // One tracker event covers all adds and removals; each id list is joined with commas and
        // trimmed by QCUtility.
        if (addedMembers.size() > 0 || removedMembers.size() > 0) {
            FirebaseTracker.getInstance(ChatMemberList.this).logEventforChatMemberUpdated
                    (
                            "updateChatMembers",
                            "Quick_Chat",
                            "Update_Members",
                            QCUtility.trimTheListIfNeeded(QCUtility.convertListToCommaSeparatedString(addedMembers)),
                            QCUtility.trimTheListIfNeeded(QCUtility.convertListToCommaSeparatedString(removedMembers)),
                            threadId
                    );
        }
    }
}
