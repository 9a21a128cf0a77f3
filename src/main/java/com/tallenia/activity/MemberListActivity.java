/*
 * A paged, selectable list of the members of one group, used to pick people for a new or existing
 * conversation. The selection lists come in and go out through the ExtendedDataHolder singleton,
 * while the group and counts arrive as intent extras. loadMembers chooses an endpoint by group
 * type and login mode and appends each page to listItems. The scroll listener asks for further
 * pages while fewer rows are loaded than the group's size. Both back and save end through
 * finishWithResult, which returns the selections with a SAVE flag.
 */
package com.tallenia.activity;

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
import com.tallenia.adapter.MemberAdapter;
import com.tallenia.enums.ConfigKeys;
import com.tallenia.enums.GroupType;
import com.tallenia.enums.IntentKeys;
import com.tallenia.listener.EndlessScrollListener;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.Header;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.member.BaseMember;
import com.tallenia.model.member.MemberData;
import com.tallenia.model.member.v2.V2MembersResponse;
import com.tallenia.network.RestClient;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberListActivity extends BaseActivity implements RecyclerOnClickListener, RecyclerOnLongClickListener {

    private RecyclerView recyclerView;

    /**
     * Shared by reference with the adapter; each loaded page is appended here.
     */
    private ArrayList<BaseObject> listItems;

    private BaseAdapter adapter;
    private BaseGroup group;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Member count passed in by the caller, added to the selected total for the title and for the
     * limit check.
     */
    private int groupCount;

    private String memberId;

    private boolean conversationCreated;

    /**
     * Page requested by the next load; it starts at 1 and is set by the endless scroll listener.
     */
    private int pageNumber =  1 ;

    /**
     * Both lists are changed together in this screen; the title and the limit check use
     * totalSelectedMembers.
     */
    private List<BaseMember> selectedMembers = new ArrayList<>();

    private List<BaseMember> totalSelectedMembers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        memberId = QCAppPreference.getInstance().getString(this, "member_id");
        // The selection lists are read from the process-wide holder, not the intent, so the caller
        // must store them there before starting this screen.
        selectedMembers = (List<BaseMember>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_MEMBERS.name());
        totalSelectedMembers = (List<BaseMember>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.TOTAL_SELECTED_MEMBERS.name());
        groupCount = getIntent().getExtras().getInt(IntentKeys.GROUP_COUNT.name());
        group = (BaseGroup) getIntent().getExtras().getParcelable(IntentKeys.GROUP.name());
        conversationCreated = getIntent().getExtras().getBoolean(IntentKeys.IS_CONVERSATION_CREATED.name(), false);
        updateTitle();
        initUIComponents();
        initAdapterIfAny();
        loadMembers();
    }

    private void updateTitle() {
        // The count shown is groupCount plus the total selected. For example, 4 existing members
        // and 2 picks give 6.
        setTitle(QCUtility.getGroupMembersCountTitle(this, conversationCreated, groupCount + totalSelectedMembers.size()));
    }

    private void loadMembers() {
        loadingIndicator(swipeRefreshLayout, true);
        // Group type is compared case-insensitively. A type that is neither custom nor system
        // sends no request.
        if (group.getTypeOfGroup().equalsIgnoreCase(GroupType.CUSTOM_GROUP.getValue())) {
            // Custom groups are fetched by group id, using the configured page size and the
            // current pageNumber.
            new RestClient(QuickChatConfigurations.getCmlmServerUrl(this)).getNetworkServices().getAllGroupMembersPaged(group.getGroupId(),
                    QuickChatConfigurations.getMemberPageSizeLimitKey(this), pageNumber).enqueue(new Callback<MemberData>() {
                @Override
                public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        // Rows are appended rather than replaced, so pages build up in listItems.
                        listItems.addAll(response.body().getResponse().getData().getDownlineUsers());
                        adapter.notifyDataSetChanged();
                    }
                    loadingIndicator(swipeRefreshLayout, false);
                }
                @Override
                public void onFailure(Call<MemberData> call, Throwable t) {
                    loadingIndicator(swipeRefreshLayout, false);
                }
            });
        } else if (group.getTypeOfGroup().equalsIgnoreCase(GroupType.SYSTEM_GROUP.getValue())) {
            if(QuickChatConfigurations.isLoginViaV2(this)) {
                // Accounts that log in through V2 use the V2 server with an auth header and look
                // up members by the member id and group name. The users are read from
                // getD().getV2Users().
                new RestClient(QuickChatConfigurations.getV2ServerUrl(this), new Header(ConfigKeys.V2_AUTH.value, QuickChatConfigurations.getV2Auth(this))).getNetworkServices().fetchV2SystemGroupMembers("YOUR_V2_API_KEY",
                        memberId, group.getGroupName(), QuickChatConfigurations.getMemberPageSizeLimitKey(this), pageNumber)
                        .enqueue(new Callback<V2MembersResponse>() {
                            @Override
                            public void onResponse(Call<V2MembersResponse> call, Response<V2MembersResponse> response){
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    if (listItems == null) {
                                        listItems = new ArrayList<>();
                                        }
                                    listItems.addAll(response.body().getD().getV2Users());
                                    adapter.notifyDataSetChanged();
                                }
                                loadingIndicator(swipeRefreshLayout, false);
                            }

                            @Override
                            public void onFailure(Call<V2MembersResponse> call, Throwable t) {
                                loadingIndicator(swipeRefreshLayout, false);
                            }
                        });
            } else {
                // Other system-group logins query the CMLM server by member id and group name.
                new RestClient(QuickChatConfigurations.getCmlmServerUrl(this)).getNetworkServices().getSystemGroupMembersPaged(memberId, group.getGroupName(),
                        QuickChatConfigurations.getMemberPageSizeLimitKey(this), pageNumber).enqueue(new Callback<MemberData>() {
                    @Override
                    public void onResponse(Call<MemberData> call, Response<MemberData> response) {
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            listItems.addAll(response.body().getResponse().getData().getMembers());
                            adapter.notifyDataSetChanged();
                        }
                        loadingIndicator(swipeRefreshLayout, false);
                    }
                    @Override
                    public void onFailure(Call<MemberData> call, Throwable t) {
                        loadingIndicator(swipeRefreshLayout, false);
                    }
                });
            }

        }
    }

    /**
     * Needs recyclerView from initUIComponents and must run before loadMembers, whose callbacks
     * append to listItems.
     */
    public void  initAdapterIfAny() {
        listItems = new ArrayList<>();
        adapter = getAdapter(listItems);
        recyclerView.setAdapter(adapter);
    }

    protected BaseAdapter getAdapter(List<BaseObject> list) {
        // The adapter gets totalSelectedMembers so it can mark rows that are already chosen;
        // subclasses may supply a different adapter.
        return new MemberAdapter(this, list, totalSelectedMembers, R.layout.layout_row_member, this, this);
    }

    @Override
    public void onClickListener(View view, Object object) {
        // A row found in either list is removed from both. A new pick is allowed only below the
        // limit. Example: limit 10, groupCount 6, 3 already chosen and an own-user count of 1
        // gives 10, which is not below 10, so a snackbar shows and the rows are redrawn with the
        // selection unchanged.
        if (selectedMembers.contains(object) || totalSelectedMembers.contains(object)) {
            selectedMembers.remove(object);
            totalSelectedMembers.remove(object);
        } else {
            if (groupCount + totalSelectedMembers.size() + QCUtility.getOwnUserCount(conversationCreated) < QuickChatConfigurations.getGroupMembersMaxLimitKey(this)) {
                selectedMembers.add((BaseMember) object);
                totalSelectedMembers.add((BaseMember) object);
            }  else {
                Snackbar.make(view, QCUtility.getMaximumGroupMembersMessage(MemberListActivity.this), Snackbar.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return;
            }
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLongClickListener(View view, Object object) {

    }

    /**
     * Copies of both lists go back into the holder. The starting intent is reused as the result,
     * carrying the group and the SAVE flag. The result is RESULT_OK in both cases, so the caller
     * decides by the SAVE flag.
     */
    private void finishWithResult(boolean isSave) {
        ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_MEMBERS.name(), new ArrayList<>(selectedMembers));
        ExtendedDataHolder.getInstance().putExtra(IntentKeys.TOTAL_SELECTED_MEMBERS.name(), new ArrayList<>(totalSelectedMembers));
        getIntent().putExtra(IntentKeys.GROUP.name(), group);
        getIntent().putExtra(IntentKeys.SAVE.name(), isSave);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back still stores the current selections in the holder, but marks them unsaved.
        finishWithResult(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            finishWithResult(true);
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void initUIComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Loads the next page only while the group's declared size exceeds the rows loaded. For
        // example, a size of 45 with 40 rows loaded fetches the next page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page) {
                if (group.getGroupSize() > adapter.getItemCount()) {
                    pageNumber = page;
                    loadMembers();
                }
            }
        });
    }

    @Override
    public void addListeners() {
        //Not needed
    }
}
