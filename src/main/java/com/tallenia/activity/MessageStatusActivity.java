/*
 * Lists the thread members whose seen status for one message is reported. The thread id and
 * message time come from the intent. The screen registers on the EventBus and asks
 * UserMessageSeenDataService to populate members. Each UserMessageStatus event then adds or
 * removes a row, and the current user never appears.
 */
package com.tallenia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.UserMessageSeenAdapter;
import com.tallenia.dataservice.UserMessageSeenDataService;
import com.tallenia.enums.IntentKeys;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.UserMessageStatus;
import com.tallenia.utils.QCAppPreference;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageStatusActivity extends BaseActivity implements RecyclerOnClickListener, RecyclerOnLongClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private List<BaseObject> statusList;

    private BaseAdapter adapter;

    private String threadId;

    /**
     * Time of the message whose status is shown; it is passed to the data service when it is
     * obtained.
     */
    private long messageTime;

    private String memberId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_message_status_list);
        memberId = QCAppPreference.getInstance().getString(this, IntentKeys.MEMBER_ID.value);
        threadId = getIntent().getExtras().getString(IntentKeys.THREAD_ID.value);
        messageTime = getIntent().getExtras().getLong(IntentKeys.MESSAGE_TIME.value);
        initUIComponents();
        setTitle(R.string.message_status);
        setupAdapter();
        loadMemberStatuses();
    }

    @Override
    public void initUIComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void addListeners() {
        //Not needed
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in loadMemberStatuses.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadMemberStatuses() {
        // Registered before populateMembers so that statuses posted by the service reach
        // invalidateMembers.
        EventBus.getDefault().register(this);
        UserMessageSeenDataService.getUserMessageSeenDataService(this, messageTime).populateMembers(threadId);
    }

    private void setupAdapter() {
        statusList = new ArrayList<>();
        // statusList is shared by reference with the adapter, so invalidateMembers only edits the
        // list and notifies.
        adapter = getAdapter(statusList);
        recyclerView.setAdapter(adapter);
    }

    protected BaseAdapter getAdapter(List<BaseObject> list) {
        return new UserMessageSeenAdapter(this, list, R.layout.layout_user_message_seen_row, this, this);
    }

    @Subscribe
    public void invalidateMembers(UserMessageStatus userMessageStatus) {
        // A status whose user has a first name is added once, with duplicates judged by contains,
        // and only if it is not the current member. A null first name removes the matching entry.
        // The adapter refreshes after every event.
        if (userMessageStatus.getUser().getFirstName() != null) {
            if (!statusList.contains(userMessageStatus) && !memberId.equals(userMessageStatus.getUser().getMemberId())) {
                statusList.add(userMessageStatus);
            }
        } else {
            statusList.remove(userMessageStatus);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickListener(View view, Object object) {

    }

    @Override
    public void onLongClickListener(View view, Object object) {

    }
}
