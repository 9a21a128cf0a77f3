/*
 * Shows who reacted to an item. The launching intent supplies a comma-separated id string, a
 * display name and an item type. onCreate splits the ids and cleans them through
 * ReactionDataService, shows the count and a title such as "<name>'s Photo", registers on EventBus
 * and asks the service for the users. Each DownlineUser event lands in invalidateUsers, which adds
 * new named users to the list shared with the adapter, sorts it by first name and redraws. The
 * subscription is dropped in onDestroy.
 */
package com.tallenia.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renleTro.fileExplorer.enums.MessageType;
import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.ChatMemberAdapter;
import com.tallenia.dataservice.ReactionDataService;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.Reaction;
import com.tallenia.model.BaseObject;
import com.tallenia.model.member.DownlineUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserReactionList extends BaseActivity {

    public static final String APOSTROPHE = "'s ";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<BaseObject> users;
    private BaseAdapter adapter;
    private String likesIds;
    private TextView likesView;
    private String userName;
    private int type;
    public static final String COMMENT = "Comment";
    public static final String PHOTO = "Photo";
    public static final String VIDEO = "Video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reactions);
        likesIds = getIntent().getExtras().getString(Reaction.LIKES.getValue());
        userName = getIntent().getExtras().getString(IntentKeys.NAME.value);
        type = getIntent().getExtras().getInt(IntentKeys.TYPE.value);
        // For "a,b,c" this yields three ids, and a missing extra gives an empty list rather than
        // null. Wrapping the result in an ArrayList makes the list changeable.
        List<String> likes = likesIds != null ? new ArrayList<>(Arrays.asList(likesIds.toString().split(","))) : new ArrayList<>();
        List<String> groupsDownlineList = ReactionDataService.getInstance().cleanListBeforeProcessing(likes);
        initUIComponents();
        loadingIndicator(swipeRefreshLayout, true);
        // Registration comes before the request so that DownlineUser events posted in response
        // reach invalidateUsers.
        EventBus.getDefault().register(this);
        ReactionDataService.getInstance().getUsers(UserReactionList.this, groupsDownlineList);
        initAdapter();
        // The count comes from the cleaned id list, not from users loaded later; three cleaned ids
        // give "3 " followed by the likes string.
        likesView.setText(groupsDownlineList.size() + " " + getString(R.string.likes));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initAdapter() {
        users = new ArrayList<>();
        adapter = getAdapter(users);
        recyclerView.setAdapter(adapter);
    }

    protected BaseAdapter getAdapter(List<BaseObject> users) {
        // The three nulls are the click listener, the long-click listener and the member id.
        return new ChatMemberAdapter(UserReactionList.this, users, R.layout.layout_chat_member_row, null, null, null);
    }

    @Override
    public void addListeners() {

    }

    @Override
    public void initUIComponents() {
        likesView = (TextView) findViewById(R.id.likes);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UserReactionList.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This runs after onCreate has read userName and type, because the title is built from
        // them.
        setTitle(buildTitle());
    }

    private String buildTitle() {
        return userName + APOSTROPHE + getTypeLabel(type);
    }

    // Maps a message type ordinal to the label shown in the title
    private String getTypeLabel(int type) {
        // TEXT takes its label from a string resource, PHOTO and VIDEO use the constants above,
        // and any other value gives an empty label, so the title ends in "'s ".
        return  type == MessageType.TEXT.ordinal() ? getString(R.string.comment) :
                type == MessageType.PHOTO.ordinal() ? PHOTO :
                        type == MessageType.VIDEO.ordinal() ? VIDEO : "";
    }

    @Subscribe
    public void invalidateUsers(DownlineUser user) {
        // Every event hides the loading indicator, so it turns off once the first user arrives.
        loadingIndicator(swipeRefreshLayout, false);
        // Users without a first name are never added, so getFirstName stays non-null for the sort.
        // contains relies on the users' equals to skip duplicates.
        if(user.getFirstName() != null && !users.contains(user)) {
            users.add(user);
        }
        sortUsers();
        adapter.notifyDataSetChanged();
    }

    /**
     * String.compareTo on first names is case-sensitive, so names starting in uppercase sort
     * before lowercase ones.
     */
    private synchronized void sortUsers() {
        Collections.sort(users, new Comparator(){
            public int compare(Object o1, Object o2) {
                return compareUserNames((BaseObject)o1, (BaseObject)o2);
            }

            public int compareUserNames(BaseObject baseObject1, BaseObject baseObject2) {
                return getUserName(baseObject1).compareTo(getUserName(baseObject2));
            }

            private String getUserName(BaseObject baseObject) {
                return ((DownlineUser)baseObject).getFirstName();
            }
        });
    }

}
