/*
 * Lets the user select whole groups by long press, or members inside a group by tapping it, which
 * opens MemberListActivity, and then returns those choices to the caller. Groups load through two
 * chained network calls: custom groups first, then system groups from either the V2 server or the
 * server from getCmlmServerUrl. sectionTitles records the item index where each section starts,
 * for the adapter. Selections arrive and leave through ExtendedDataHolder under SELECTED_MEMBERS
 * and SELECTED_GROUPS, while the per-group member map travels as a serializable intent extra. The
 * sizes of the selected groups plus the individual members feed both the title and the
 * maximum-member check.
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
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.GroupAdapter;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.enums.GroupType;
import com.tallenia.enums.IntentKeys;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.Header;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.group.GroupData;
import com.tallenia.model.group.UserGroup;
import com.tallenia.model.group.v2.SystemGroup;
import com.tallenia.model.group.v2.V2Response;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.network.RestClient;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupListActivity extends BaseActivity implements RecyclerOnClickListener, RecyclerOnLongClickListener {

    private RecyclerView recyclerView;
    private ArrayList<BaseObject> items;
    private BaseAdapter adapter;
    private String currentUserId;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True unless the intent carries AUTO_OPERATE; passed to QCUtility when counting the user's
     * own slot and forwarded to MemberListActivity.
     */
    private boolean isConversationCreated;
    /**
     * Members picked inside each group, keyed by group; the adapter holds this map and it is
     * returned to the caller.
     */
    private Map<BaseObject, List<DownlineUser>> groupMembersMap = new HashMap<BaseObject, List<DownlineUser>>();
    /**
     * All individually picked members across every group, replaced from each MemberListActivity
     * result.
     */
    private Set<DownlineUser> selectedMembers = new HashSet<>();
    private Set<BaseGroup> selectedGroups = new HashSet<>();
    /**
     * Request code for MemberListActivity, checked again in onActivityResult.
     */
    private int requestCode = 1;
    /**
     * Maps an item index to the header text shown before it; for example, four custom groups give
     * {0: custom label, 4: system label}.
     */
    private Map<Integer, String> sectionTitles = new HashMap<Integer, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setEnabled(false);

        currentUserId = QCAppPreference.getInstance().getString(this, "member_id");
        isConversationCreated = !getIntent().getExtras().containsKey(IntentKeys.AUTO_OPERATE.name());

        // Each holder entry is used only if present; otherwise the empty sets created above
        // remain.
        if (ExtendedDataHolder.getInstance().hasExtra(IntentKeys.SELECTED_MEMBERS.name())) {
            selectedMembers = new HashSet<DownlineUser>((ArrayList) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_MEMBERS.name()));
        }

        if (ExtendedDataHolder.getInstance().hasExtra(IntentKeys.SELECTED_GROUPS.name())) {
            selectedGroups = new HashSet<BaseGroup>((ArrayList) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_GROUPS.name()));
        }

        // The caller's map replaces the default one before the adapter is built, so the adapter
        // receives this instance.
        groupMembersMap = (HashMap) getIntent().getSerializableExtra(IntentKeys.GROUP_MAP.name());

        // Order matters: views first, then the adapter, which needs recyclerView and the final
        // sets and map, then the loading calls.
        initUIComponents();
        initAdapterIfAny();
        loadCustomGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is recomputed from the current selections on every resume.
        updateTitle();
    }

    /**
     * Loads all user groups
     */
    private void loadCustomGroups() {
        loadingIndicator(swipeRefreshLayout, true);
        Call<GroupData> call = new RestClient(QuickChatConfigurations.getCmlmServerUrl(GroupListActivity.this)).getNetworkServices()
                .getAllGroups(false, true, false, currentUserId);
        call.enqueue(new Callback<GroupData>() {
            @Override
            public void onResponse(Call<GroupData> call, Response<GroupData> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // Each custom group is tagged CUSTOM_GROUP in place before it is added, so
                    // items carry their kind.
                    List<UserGroup> customUserGroup = applyGroupType(response.body().getResponse().getData().getUserGroups(),
                            GroupType.CUSTOM_GROUP.getValue());
                    items.addAll(customUserGroup);
                }

                // The custom section header always sits at index 0, even when the call returned
                // nothing.
                sectionTitles.put(0, getString(R.string.custom_group_category_label));
                // System groups load only after the custom ones, so their section starts after the
                // custom items.
                loadSystemGroups();
            }

            @Override
            public void onFailure(Call<GroupData> call, Throwable t) {
                // On failure the spinner is hidden, and loadSystemGroups then shows it again.
                loadingIndicator(swipeRefreshLayout, false);
                sectionTitles.put(0, getString(R.string.custom_group_category_label));
                loadSystemGroups();
            }
        });

    }

    private void loadSystemGroups() {
        loadingIndicator(swipeRefreshLayout, true);
        // The V2 path calls a separate server with an auth header; otherwise the server from
        // getCmlmServerUrl is used with the system-groups flag set.
        if (QuickChatConfigurations.isLoginViaV2(this)) {

            Call<V2Response> call = new RestClient(QuickChatConfigurations.getV2ServerUrl(this),
                            new Header(ConfigKeys.V2_AUTH.value, QuickChatConfigurations.getV2Auth(this))).getNetworkServices()
                    .fetchV2SystemGroups("V2_APP_KEY_PLACEHOLDER", currentUserId);
            call.enqueue(new Callback<V2Response>() {
                @Override
                public void onResponse(Call<V2Response> call, Response<V2Response> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        List<SystemGroup> v2SystemGroups = response.body().getD().getReturnValue();
                        // The system header index is items.size() at this moment, just after the
                        // custom groups; it is recorded even if no group passes the filter below.
                        sectionTitles.put(items.size(), getString(R.string.system_group_category_label));
                        for (SystemGroup group: v2SystemGroups) {
                            // Only entries whose type is "System" are kept and tagged
                            // SYSTEM_GROUP.
                            if (group.getGroupType().equals("System")) {
                                group.setTypeOfGroup(GroupType.SYSTEM_GROUP.getValue());
                                items.add(group);
                            }
                        }
                    }

                    ((GroupAdapter)adapter).setSections(sectionTitles);
                    // Sections are applied and the list refreshed on both success and failure, so
                    // the custom groups still appear.
                    adapter.notifyDataSetChanged();
                    loadingIndicator(swipeRefreshLayout, false);
                }

                @Override
                public void onFailure(Call<V2Response> call, Throwable t) {
                    ((GroupAdapter)adapter).setSections(sectionTitles);
                    adapter.notifyDataSetChanged();
                    loadingIndicator(swipeRefreshLayout, false);
                }
            });

        } else {
            Call<GroupData> call = new RestClient(QuickChatConfigurations.getCmlmServerUrl(GroupListActivity.this)).getNetworkServices()
                    .getAllGroups(true, false, false, currentUserId);
            call.enqueue(new Callback<GroupData>() {
                @Override
                public void onResponse(Call<GroupData> call, Response<GroupData> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        // The header index is taken before adding, so it points at the first
                        // system group.
                        sectionTitles.put(items.size(), getString(R.string.system_group_category_label));
                        List<UserGroup> systemGroup = applyGroupType(response.body().getResponse().getData().getSystemGroups(),
                                GroupType.SYSTEM_GROUP.getValue());
                        items.addAll(systemGroup);
                    }

                    ((GroupAdapter)adapter).setSections(sectionTitles);
                    adapter.notifyDataSetChanged();
                    loadingIndicator(swipeRefreshLayout, false);
                }

                @Override
                public void onFailure(Call<GroupData> call, Throwable t) {
                    ((GroupAdapter)adapter).setSections(sectionTitles);
                    adapter.notifyDataSetChanged();
                    loadingIndicator(swipeRefreshLayout, false);
                }
            });
        }
    }

    /**
     * Tags each group in place and returns the same list instance.
     */
    private List<UserGroup> applyGroupType(List<UserGroup> list, String type) {
        for (UserGroup group: list) {
            group.setTypeOfGroup(type);
        }

        return list;
    }

    public void initAdapterIfAny() {
        items = new ArrayList<BaseObject>();
        adapter = getAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    protected BaseAdapter getAdapter(List<BaseObject> items) {
        // GroupAdapter receives the live selectedGroups and groupMembersMap, so changes made here
        // show after notifyDataSetChanged.
        return new GroupAdapter(this, items,
                selectedGroups, groupMembersMap, R.layout.layout_row_group,
                this, this);
    }

    @Override
    public void onClickListener(View view, Object item) {
        // Tapping a whole-selected group does nothing; broken or empty groups show a snackbar
        // instead of opening.
        if (!selectedGroups.contains(item)) {
            BaseGroup group = (BaseGroup) item;
            if (!group.getIsBroken()) {
                if (group.getGroupSize() == 0) {
                    Snackbar.make(view, R.string.error_empty_group, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(GroupListActivity.this, MemberListActivity.class);

                    // Add all the currently selected members for the item
                    ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_MEMBERS.name(),
                            groupMembersMap.containsKey(item) ? new ArrayList<DownlineUser>(groupMembersMap.get(item)) : new ArrayList<DownlineUser>());
                    // Every individual pick goes along, so the member screen can keep the total
                    // across groups.
                    ExtendedDataHolder.getInstance().putExtra(IntentKeys.TOTAL_SELECTED_MEMBERS.name(), new ArrayList<DownlineUser>(selectedMembers));

                    intent.putExtra(IntentKeys.GROUP.name(), group);
                    // GROUP_COUNT is the summed size of the whole-selected groups, which the
                    // member screen receives alongside the picks.
                    intent.putExtra(IntentKeys.GROUP_COUNT.name(), getSelectedGroupSize());
                    intent.putExtra(IntentKeys.IS_CONVERSATION_CREATED.name(), isConversationCreated);

                    startActivityForResult(intent, requestCode);
                }
            } else {
                Snackbar.make(view, R.string.error_select_broken_group, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLongClickListener(View view, Object object) {

        // A long press toggles whole-group selection; deselecting always succeeds.
        if (selectedGroups.contains(object)) {
            selectedGroups.remove(object);
        } else {

            // For example, selected groups of 5 and 3, an own count of 1 and 2 picks give 11;
            // adding a group of 10 under a limit of 20 is refused, since 21 is more than 20.
            int potentialGroupSize = getSelectedGroupSize() + QCUtility.getOwnUserCount(isConversationCreated) + selectedMembers.size();
            BaseGroup group = (BaseGroup) object;
            if (potentialGroupSize + group.getGroupSize() > QuickChatConfigurations.getGroupMembersMaxLimitKey(GroupListActivity.this)) {
                Snackbar.make(view, QCUtility.getMaximumGroupMembersMessage(GroupListActivity.this), Snackbar.LENGTH_SHORT).show();
                // Rows are redrawn even though the selection did not change.
                adapter.notifyDataSetChanged();
                return;
            }

            selectedGroups.add((BaseGroup) object);
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        setTitle(QCUtility.getGroupMembersCountTitle(GroupListActivity.this, isConversationCreated,
                getSelectedGroupSize() + selectedMembers.size()));
    }

    @Override
    public void addListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                // SAVE asks for the result to be returned straight away, without a second tap on
                // save.
                boolean doSave = data.getBooleanExtra(IntentKeys.SAVE.name(), false);
                // TOTAL_SELECTED_MEMBERS holds every pick across groups, while SELECTED_MEMBERS
                // holds only this group's picks.
                List<DownlineUser> members = (List<DownlineUser>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.TOTAL_SELECTED_MEMBERS.name());
                List<DownlineUser> selectedMembers = (List<DownlineUser>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_MEMBERS.name());
                BaseGroup parcel = data.getExtras().getParcelable(IntentKeys.GROUP.name());
                // The returned group is the key; it replaces an earlier entry only through the
                // group's equals and hashCode.
                groupMembersMap.put(parcel, selectedMembers);
                adapter.notifyDataSetChanged();
                // The individual picks are replaced wholesale by the total the member screen sent
                // back.
                this.selectedMembers.clear();
                this.selectedMembers.addAll(members);
                updateTitle();

                if (doSave) {
                    finishWithResult();
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save returns the result, any other item goes to super, and true is returned in both
        // cases.
        if (id == R.id.save) {
            finishWithResult();
        } else {
            super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void finishWithResult() {
        // Written under the same holder keys that ChatMemberList reads in its onActivityResult.
        ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_MEMBERS.name(), new ArrayList<BaseObject>(selectedMembers));
        ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_GROUPS.name(), new ArrayList<BaseObject>(selectedGroups));

        // The map is put on this activity's own launching intent, which is then returned as the
        // result.
        getIntent().putExtra(IntentKeys.GROUP_MAP.name(), (HashMap) groupMembersMap);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Sums the sizes of the whole-selected groups; the total is 0 when none are selected.
     */
    private int getSelectedGroupSize() {
        int groupSize = 0;
        for (BaseGroup group : selectedGroups) {
            groupSize += group.getGroupSize();
        }

        return groupSize;
    }

    @Override
    public void initUIComponents() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
    }
}
