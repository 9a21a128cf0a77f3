/*
 * A screen for settling a chat thread's pending membership changes. It shows members to add and
 * members to remove in two selectable lists, and on save it writes the chosen changes to the
 * thread's data. onCreate reads the thread id and recipient count from the intent and the current
 * member id from preferences. It then binds adapters over addMembers and removeMembers and asks
 * GroupResolutionDataService to resolve the groups. Each MemberUpdate that service posts on the
 * EventBus reaches invalidateData, which files it into one list by status. Save checks the member
 * limits, writes each selected change, resets the thread's group status and closes the screen.
 */
package com.tallenia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.MemberUpdateAdapter;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.dataservice.GroupResolutionDataService;
import com.tallenia.dataservice.SystemMessagesDataService;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.GroupStatus;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.SystemMessages;
import com.tallenia.enums.UserStatus;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.MemberUpdate;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupResolutionActivity extends BaseActivity implements View.OnClickListener, RecyclerOnClickListener, RecyclerOnLongClickListener {

    /**
     * Used only as a loading indicator; its pull gesture is switched off in initUIComponents.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView addRecyclerView;

    private RecyclerView.LayoutManager addLayoutManager;

    private BaseAdapter addAdapter;

    private RecyclerView removeRecyclerView;

    private RecyclerView.LayoutManager removeLayoutManager;

    private BaseAdapter removeAdapter;

    /**
     * Thread being resolved, taken from the intent extras; every data path written in saveChanges
     * is built from it.
     */
    private String threadId;

    private TextView addAllButton;

    private TextView removeAllButton;

    /**
     * Current user's member id from preferences, passed to addThreadUserNode for each member
     * added.
     */
    private String memberId;

    /**
     * Starts as the count passed in the intent. saveChanges changes it by one per member removed
     * or added and writes it back after each step. exceedsMaxMembers and noMembersLeft both
     * measure against it.
     */
    private int recipientsCount;

    private LinearLayout addLayout;

    private LinearLayout removeLayout;

    /**
     * Filled by invalidateData and shared by reference with addAdapter, so notifyDataSetChanged
     * shows new rows.
     */
    private List<BaseObject> addMembers = new ArrayList<>();

    /**
     * Filled by invalidateData and shared by reference with removeAdapter, so notifyDataSetChanged
     * shows new rows.
     */
    private List<BaseObject> removeMembers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_resolution);
        setTitle("");
        // Views must exist before the adapters are attached. loadGroups comes last because its
        // events go straight into the lists and adapters.
        initUIComponents();
        threadId = getIntent().getExtras().getString(FirebaseKeys.THREAD_ID.value);
        memberId = QCAppPreference.getInstance().getString(this, IntentKeys.MEMBER_ID.value);
        recipientsCount = getIntent().getExtras().getInt(IntentKeys.RECIPIENTS_COUNT.value);
        setupAddList();
        setupRemoveList();
        addListeners();
        loadGroups();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in loadGroups.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadGroups() {
        // Registered before the request so that updates posted by the data service reach
        // invalidateData.
        EventBus.getDefault().register(this);
        // The indicator is cleared when the first update arrives in invalidateData.
        loadingIndicator(swipeRefreshLayout, true);
        GroupResolutionDataService.getGroupResolutionDataServiceInstance().resolveGroups(this, threadId);
    }

    private void setupRemoveList() {
        removeAdapter = new MemberUpdateAdapter(this, removeMembers, R.layout.layout_row_remove, this, this);
        removeRecyclerView.setAdapter(removeAdapter);
    }

    private void setupAddList() {
        addAdapter = new MemberUpdateAdapter(this, addMembers, R.layout.layout_row_add, this, this);
        addRecyclerView.setAdapter(addAdapter);
    }

    @Override
    public void onClickListener(View view, Object object) {
        // The clicked row's MemberUpdate flips its own selection. Both adapters refresh because
        // the click may come from either list.
        MemberUpdate memberUpdate = (MemberUpdate) object;
        memberUpdate.setIsSelected(!memberUpdate.isSelected());
        removeAdapter.notifyDataSetChanged();
        addAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveChanges();
        } else {
            super.onOptionsItemSelected(item);
        }
        // Returns true for every item, so the menu event is always treated as handled.
        return true;
    }

    @Override
    public void initUIComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setEnabled(false);
        addAllButton =  (TextView)findViewById(R.id.add_all);
        removeAllButton =  (TextView)findViewById(R.id.remove_all);
        addLayout = (LinearLayout)findViewById(R.id.layout_add);
        removeLayout = (LinearLayout)findViewById(R.id.layout_remove);
        addRecyclerView = (RecyclerView) findViewById(R.id.add_list);
        addRecyclerView.setHasFixedSize(true);
        addLayoutManager = new LinearLayoutManager(this);
        addRecyclerView.setLayoutManager(addLayoutManager);
        removeRecyclerView = (RecyclerView) findViewById(R.id.remove_list);
        removeRecyclerView.setHasFixedSize(true);
        removeLayoutManager = new LinearLayoutManager(this);
        removeRecyclerView.setLayoutManager(removeLayoutManager);
    }

    @Override
    public void addListeners() {
        addAllButton.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
    }

    /**
     * Nothing is written unless both checks pass. Example: with 8 recipients, a limit of 10 and 3
     * selected to add, 8 + 3 = 11 > 10, so a snackbar shows and the screen stays open. With 2
     * recipients and both selected for removal, 2 - 2 = 0, which is at most 0, so an error shows.
     */
    private void saveChanges() {
        if (exceedsMaxMembers()) {
            Snackbar.make(addAllButton, QCUtility.getMaximumGroupMembersMessage(GroupResolutionActivity.this), Snackbar.LENGTH_SHORT).show();
        } else if (noMembersLeft()) {
            Snackbar.make(removeAllButton, R.string.error_no_members, Snackbar.LENGTH_SHORT).show();
        } else {
            List<String> addedMemberIdList = new ArrayList<>();
            List<String> removedMemberIdList = new ArrayList<>();
            // Removals run before additions. Each one clears is_included on both the user's thread
            // node and the thread's recipient node, then writes the decremented count right away.
            for (BaseObject object: removeMembers) {
                MemberUpdate memberUpdate = (MemberUpdate) object;
                if (memberUpdate.isSelected()) {
                    Config.writeData(this, "users/" + memberUpdate.getUserObject().getUser().getMemberId() + "/threads/" + threadId + "/is_included", 0);
                    Config.writeData(this, "threads/" + threadId + "/recipients/" + memberUpdate.getUserObject().getUser().getMemberId() + "/is_included", 0);
                    recipientsCount = recipientsCount - 1;
                    Config.getFirebaseClient(this).writeData("threads/" + threadId + "/details/" + FirebaseKeys.RECIPIENT_COUNT.value, recipientsCount);
                    SystemMessagesDataService.generateSystemMessage(this, memberUpdate.getUserObject().getUser().getMemberId(), threadId, SystemMessages.REMOVED);
                    removedMemberIdList.add(memberUpdate.getUserObject().getUser().getMemberId());
                }
            }
            // Each addition builds the user's thread node and a recipient map through
            // FirebaseUtils, stores the map under the thread's recipients, then writes the
            // incremented count.
            for (BaseObject object: addMembers) {
                MemberUpdate memberUpdate = (MemberUpdate) object;
                if (memberUpdate.isSelected()) {
                    FirebaseUtils.addUserThreadNode(memberUpdate.getUserObject(), this, threadId);
                    Map userThreadMap = FirebaseUtils.addThreadUserNode(memberUpdate.getUserObject(), memberId, true);
                    Config.getFirebaseClient(this).writeData("threads/" + threadId + "/recipients/" + memberUpdate.getUserObject().getUser().getMemberId(), userThreadMap);
                    recipientsCount = recipientsCount + 1;
                    Config.getFirebaseClient(this).writeData("threads/" + threadId + "/details/" + FirebaseKeys.RECIPIENT_COUNT.value, recipientsCount);
                    SystemMessagesDataService.generateSystemMessage(this, memberUpdate.getUserObject().getUser().getMemberId(), threadId, SystemMessages.ADDED);
                    addedMemberIdList.add(memberUpdate.getUserObject().getUser().getMemberId());
                }
            }
            // The analytics event is logged only if at least one member changed. Each id list is
            // joined with commas and trimmed by QCUtility.
            if(!addedMemberIdList.isEmpty() || !removedMemberIdList.isEmpty()){
                FirebaseTracker.getInstance(this).logEventforChatMemberUpdated("updateChatMembers", "Quick_Chat", "Update_Members",
                        QCUtility.trimTheListIfNeeded(QCUtility.convertListToCommaSeparatedString(addedMemberIdList)),
                        QCUtility.trimTheListIfNeeded(QCUtility.convertListToCommaSeparatedString(removedMemberIdList)), threadId);
            }
            // Runs whenever the checks pass, even if nothing was selected. It clears the group
            // diff node and sets the group status back to INIT.
            Config.getFirebaseClient(this).writeData("threads/" + threadId + "/" + FirebaseKeys.GROUP_DIFF.value, "");
            Config.getFirebaseClient(this).writeData("threads/" + threadId + "/details/" + FirebaseKeys.GROUP_STATUS.value, GroupStatus.INIT.getValue());
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.add_all) {
            for (BaseObject object: addMembers) {
                ((MemberUpdate) object).setIsSelected(true);
            }
            addAdapter.notifyDataSetChanged();
            if (exceedsMaxMembers()) {
                Snackbar.make(addAllButton, QCUtility.getMaximumGroupMembersMessage(GroupResolutionActivity.this), Snackbar.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.remove_all) {
            for (BaseObject object: removeMembers) {
                ((MemberUpdate) object).setIsSelected(true);
            }
            removeAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void invalidateData(MemberUpdate memberUpdate) {
        loadingIndicator(swipeRefreshLayout, false);
        if (memberUpdate.getUserObject() != null) {
            if (memberUpdate.getStatus() == UserStatus.TO_BE_ADDED.getValue()) {
                addMembers.add(memberUpdate);
                addAdapter.notifyDataSetChanged();
            } else {
                removeMembers.add(memberUpdate);
                removeAdapter.notifyDataSetChanged();
            }
        }
        ((LinearLayout.LayoutParams) addLayout.getLayoutParams()).weight = addMembers.isEmpty() ? 0 : (float) 0.5;
        ((LinearLayout.LayoutParams) removeLayout.getLayoutParams()).weight = removeMembers.isEmpty() ? 0 : (float) 0.5;
    }

    @Override
    public void onLongClickListener(View view, Object object) {

    }

    /**
     * Counts only the selected rows, so adding members is measured by what the user picked, not by
     * the list size.
     */
    private int countSelectedToAdd() {
        int count = 0;
        for (BaseObject object: addMembers) {
            if (((MemberUpdate) object).isSelected()) {
                count++;
            }
        }
        return count;
    }

    private int countSelectedToRemove() {
        int count = 0;
        for (BaseObject object: removeMembers) {
            if (((MemberUpdate) object).isSelected()) {
                count++;
            }
        }
        return count;
    }

    private boolean exceedsMaxMembers() {
        // Uses a strict comparison, so a total exactly equal to the configured limit is allowed.
        return (recipientsCount + countSelectedToAdd() > QuickChatConfigurations.getGroupMembersMaxLimitKey(this));
    }

    private boolean noMembersLeft() {
        // True when the selected removals would leave zero or fewer recipients.
        return (recipientsCount - countSelectedToRemove()) <= 0;
    }
}
