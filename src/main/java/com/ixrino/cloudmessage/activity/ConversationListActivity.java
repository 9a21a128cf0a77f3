package com.ixrino.cloudmessage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrino.cloudmessage.utils.Utility;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ServerValue;
import com.tallenia.R;
import com.tallenia.activity.ChatSessionActivity;
import com.tallenia.adapter.BaseSwipeAdapter;
import com.tallenia.adapter.ThreadAdapter;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.dataservice.FetchConversationDataService;
import com.tallenia.dataservice.SystemMessagesDataService;
import com.tallenia.dialog.ConfirmationDialog;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.SystemMessages;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.Thread;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.ToastUtils;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the member's conversation threads, newest first, and runs clear, leave, delete and mute
 * through confirmation dialogs.
 */
public abstract class ConversationListActivity extends DrawerBaseActivity implements View.OnClickListener,
                                                                                     RecyclerOnClickListener,
                                                                                     RecyclerOnLongClickListener {
    private RecyclerView recyclerView;
    private BaseSwipeAdapter adapter;
    private List<BaseObject> threads;
    private FloatingActionButton fab;
    private String memberId;
    private ConfirmationDialog dialog;
    private ConfirmationDialog errorDialog;
    private Object selectedItem;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Disposable connectivityDisposable;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;
    private int unreadTotal;
    /**
     * Static, so it is shared by every instance; onCreate resets it and the first resume with a
     * member id sets it, so the loading spinner shows only on the first load.
     */
    private static boolean hasLoadedConversations;

    public static void open(Context context) {
        Intent intent = new Intent(context, MyConversationListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and toolbar are set before super.onCreate, so they already exist when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_custom_holder_dialogs);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.onCreate(savedInstanceState);

        memberId = QCAppPreference.getInstance().getString(this, IntentKeys.MEMBER_ID.value);
        toolbar.setTitle(com.ixrino.cloudmessage.R.string.label_quick_chat);

        fab = findViewById(R.id.fab);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        // Pull-to-refresh is off; the layout only serves as a loading indicator.
        swipeRefreshLayout.setEnabled(false);
        // Creates threads and the adapter before EventBus registration, so invalidateThreads never
        // sees a null list.
        initThreadAdapter();
        fab.setOnClickListener(this);
        EventBus.getDefault()
                .register(this);

        // Both writes return early when memberId is null or empty.
        writeLastOnline();
        writeUserName();

        hasLoadedConversations = false;
    }
    abstract protected void onFabButtonClicked();

    @Override protected long getDrawerSelection() {
        return 1L;
    }

    @Override
    public void onResume() {
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With no member id, only the error dialog shows; no conversations, observers or
        // connectivity watching start.
        if (memberId == null || memberId.trim().isEmpty()) {
            errorDialog = new ConfirmationDialog(this, R.layout.layout_error_dialog, this,
                                                        R.id.ui_layout_remove_group_picture_cancel_btn,
                                                        R.id.ui_layout_remove_group_picture_btn);
            errorDialog.show();
        } else {
            fetchConversations();
            observeConnectivity();
            hasLoadedConversations = true;
        }

    }

    @Override public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Fetches all conversations when online; otherwise it only shows a toast.
     */
    private void fetchConversations() {
        if (QCUtility.isNetworkAvailable(this)) {
            if (!hasLoadedConversations) {
                // The spinner is forced off after 15 seconds even if nothing arrives;
                // invalidateThreads also turns it off.
                loadingIndicator(swipeRefreshLayout, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator(swipeRefreshLayout, false);
                    }
                }, 15000L);
            }

            FetchConversationDataService.getConversationDataServiceInstance()
                    .getAllConversations(this, memberId);
        } else {
            ToastUtils.showToast(this, R.string.error_network_unavailable);
        }
    }

    private void initThreadAdapter() {
        threads = new ArrayList<>();
        adapter = new ThreadAdapter(this, threads, R.layout.item_custom_dialog_view_holder, this, this, memberId);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View v, Object item) {

        int id = v.getId();
        // The item is kept in selectedItem because the dialog's button click arrives later in
        // onClick, without the item.
        if (id == R.id.clear_chat) {
            selectedItem = item;
            showClearChatDialog();
        } else if (id == R.id.leave_chat) {
            selectedItem = item;
            // The creator gets the delete dialog; anyone else gets the leave dialog.
            if (((Thread) item).getCreatorId()
                    .equals(memberId)) showDeleteGroupDialog();
            else showLeaveDialog();
        } else if (id == R.id.mute) {
            // The mute flag is flipped locally, then written as 1 or 0 to both the user's thread
            // entry and the thread's recipient entry, which must stay in step.
            Thread thread = (Thread) item;
            thread.setIsMuted(!thread.isMuted());
            final String userThreadPath = "users/" + memberId + "/threads/" + thread.getId() + "/is_muted";
            Config.writeData(this, userThreadPath, thread.isMuted() ? 1 : 0);
            final String recipientPath = "threads/" + thread.getId() + "/recipients/" + memberId + "/is_muted";
            Config.writeData(this, recipientPath, thread.isMuted() ? 1 : 0);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.threadContainer) {
            Intent intent = new Intent(this, ChatSessionActivity.class);
            intent.putExtra(IntentKeys.THREAD_ID.value, ((Thread) item).getId());
            intent.putExtra(IntentKeys.NAME.value, ((Thread) item).getName());
            intent.putExtra(IntentKeys.IS_GROUP_THREAD.value, ((Thread) item).isGroupThread());
            intent.putExtra(IntentKeys.RECIPIENTS_COUNT.value, ((Thread) item).getRecipientsCount());
            intent.putExtra(IntentKeys.CREATOR_ID.value, ((Thread) item).getCreatorId());
            startActivity(intent);
        }
    }

    /**
     * Clearing moves joining_time to now and drops the thread from the local list; the thread
     * itself is not deleted.
     */
    private void clearThread(Object item) {
        final String id = memberId;
        final String recipientPath = "users/" + id + "/threads/" + ((Thread) item).getId() + "/joining_time";
        // ServerValue.TIMESTAMP is filled in by the server when written, so the device clock does
        // not matter.
        Config.writeData(this, recipientPath, ServerValue.TIMESTAMP);
        threads.remove(item);
        logClearChat(((Thread) item).getId());
        adapter.notifyDataSetChanged();
        dismissConfirmationDialog();
    }

    private void logClearChat(String threadID) {
        final FirebaseTracker firebaseTracker = FirebaseTracker.getInstance(this);
        firebaseTracker.logEventWithThreadId("clearChatTranscript", "Quick_Chat",
                                             "Clear_Chat_Transcript", threadID);
    }

    private void showLeaveDialog() {

        dialog = new ConfirmationDialog(this, R.layout.layout_dialog_leave_conversation, this,
                                        R.id.cancel, R.id.leave);
        dialog.show();
    }

    private void showDeleteGroupDialog() {
        dialog = new ConfirmationDialog(this, R.layout.layout_dialog_delete_group, this,
                                        R.id.cancel, R.id.delete);
        dialog.show();
    }

    private void showClearChatDialog() {
        dialog = new ConfirmationDialog(this, R.layout.layout_dialog_clear_chat, this,
                                        R.id.cancel, R.id.clear);
        dialog.show();
    }

    /**
     * Only dismisses the confirmation dialog; does nothing when none is showing.
     */
    private void dismissConfirmationDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Receives the fab click and the dialog button clicks, since this activity is passed as each
     * dialog's listener.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.fab) {
            if (memberId == null || memberId.trim().isEmpty()) {
                errorDialog = new ConfirmationDialog(this, R.layout.layout_error_dialog, this,
                                                     R.id.ui_layout_remove_group_picture_cancel_btn,
                                                     R.id.ui_layout_remove_group_picture_btn);
                errorDialog.show();
            } else {
                onFabButtonClicked();
            }
        } else if (id == R.id.ui_layout_remove_group_picture_btn) {
            dismissErrorDialog();
        } else if (id == R.id.cancel) {
            dismissConfirmationDialog();
        } else if (id == R.id.delete) {
            deleteThread(selectedItem);
        } else if (id == R.id.clear) {
            clearThread(selectedItem);
        } else if (id == R.id.leave) {
            leaveThread(selectedItem);
        }
    }

    @Subscribe
    public void propagateDeleteGroup(boolean isDeleted) {
        // A true event closes the open dialog; false is ignored.
        if (isDeleted) dismissConfirmationDialog();
    }

    /**
     * Marks the thread deleted, removes all members, then drops it from the local list.
     */
    private void deleteThread(Object item) {
        final String reciepientPath = "threads/" + ((Thread) item).getId() + "/details/is_deleted";
        Config.writeData(this, reciepientPath, 1);
        FirebaseUtils.removeAllMembers(this, ((Thread) item).getId());
        threads.remove(item);
        logDeleteChat(((Thread) item).getId());
        adapter.notifyDataSetChanged();
        dismissConfirmationDialog();
    }

    private void logDeleteChat(String threadID) {
        final FirebaseTracker firebaseTracker = FirebaseTracker.getInstance(this);
        firebaseTracker.logEventWithThreadId("deleteChatGroup", "Quick_Chat",
                                             "Delete_Group", threadID);
    }

    /**
     * The LEFT system message is generated before the is_included flags go to 0. The thread stays
     * in threads here; invalidateThreads drops it once it arrives with isIncluded false.
     */
    private void leaveThread(Object item) {
        final String id = memberId;

        SystemMessagesDataService.generateSystemMessage(this, id, ((Thread) item).getId(), SystemMessages.LEFT);

        final String recipientPath = "users/" + memberId + "/threads/" + ((Thread) item).getId() + "/is_included";
        Config.writeData(this, recipientPath, 0);

        final String reciepientPath = "threads/" + ((Thread) item).getId() + "/recipients/" + memberId + "/is_included";

        Config.writeData(this, reciepientPath, 0);

        final String userThreadPath = "users/" + memberId + "/threads/" + ((Thread) item).getId() + "/exit_time";
        // exit_time uses the server timestamp, like joining_time.
        Config.writeData(this, userThreadPath, ServerValue.TIMESTAMP);
        logLeaveChat(((Thread) item).getId());
        adapter.notifyDataSetChanged();
        dismissConfirmationDialog();
    }

    private void logLeaveChat(String threadID) {
        final FirebaseTracker firebaseTracker = FirebaseTracker.getInstance(this);
        firebaseTracker.logEventWithThreadId("leaveChat", "Quick_Chat",
                                             "Leave_Conversation", threadID);
    }

    /**
     * Watches this member's recipient entry for one thread. Missing keys count as 0, so a
     * recipient without is_included == 1 is ignored.
     */
    private void observeRecipient(final String threadId) {
        final String recipientPath = "threads/" + threadId + "/recipients/" + memberId;
        Config.getFirebaseClient(this)
                .addValueObserver(recipientPath, new DataListener() {
                    @Override
                    public void onDataRetrieved(Snapshot snapshot) {
                        Map<String, Object> recipient = (Map<String, Object>) snapshot.getValue();
                        if (recipient != null) {
                            long unreadCount = 0;
                            long isIncluded = 0;
                            if (recipient.containsKey(FirebaseKeys.UNREAD_COUNT.value)) unreadCount = (Long) recipient.get(FirebaseKeys.UNREAD_COUNT.value);
                            if (recipient.containsKey(FirebaseKeys.IS_INCLUDED.value)) isIncluded = (Long) recipient.get(FirebaseKeys.IS_INCLUDED.value);
                            for (int i = 0; i < threads.size(); i++) {
                                if (((Thread) threads.get(i))
                                        .getId()
                                        .equals(threadId) && isIncluded == 1) {
                                    ((Thread) threads.get(i))
                                            .setUnreadCount((int) unreadCount);
                                    adapter.notifyDataSetChanged();
                                    // Recomputes the total when this thread has unread messages or
                                    // the last total was at least 1, so a drop to zero still
                                    // updates the badge. Example: total 3 from this thread, new
                                    // count 0: recomputed to 0.
                                    if (unreadCount > 0 || unreadTotal >= 1) {
                                        updateUnreadTotal();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                });
    }

    @Subscribe
    public void invalidateThreads(Thread result) {
        loadingIndicator(swipeRefreshLayout, false);
        if (result == null) {
            ToastUtils.showToast(this, R.string.basic_error);
        } else {
            for (BaseObject object : threads) {
                Thread thread = (Thread) object;
                if (thread.getId()
                        .equals(result.getId())) {
                    // A thread with the same id is updated in place; its unread count is kept
                    // because init may overwrite it.
                    thread.init(result);
                    thread.setUnreadCount(((Thread) threads.get(threads.indexOf(result))).getUnreadCount());
                }
            }
            // remove and contains rely on Thread.equals matching the list entry.
            if (result.isDeletedByUser() || result.isDeleted() || !result.isIncluded()) {
                threads.remove(result);
            } else if (!threads.contains(result)) {
                // New threads go to the front before the sort.
                threads.add(0, result);
            }

            Collections.sort(threads, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareThreads((BaseObject) o1, (BaseObject) o2);
                }

                public int compareThreads(BaseObject thread1, BaseObject thread2) {
                    // Both included: descending by last message time, e.g. timestamps 200 and 100
                    // sort as 200, 100. An included thread comes before one that is not.
                    if (((Thread) thread2).isIncluded() && ((Thread) thread1).isIncluded()) {
                        return Long.valueOf(((Thread) thread2).getLastMessageTimestamp())
                                .compareTo(((Thread) thread1).getLastMessageTimestamp());
                    } else {
                        if (((Thread) thread2).isIncluded()) return 1;
                        else return -1;
                    }
                }
            });
            adapter.notifyDataSetChanged();
            // Starts the unread-count observer for the thread just received.
            observeRecipient(result.getId());
        }
    }

    private void writeLastOnline() {
        if (memberId == null || memberId.isEmpty()) return;
        String path = "users/" + memberId + "/info/last_online";
        // Records the member's last-online time with the server clock.
        Config.writeData(this, path, ServerValue.TIMESTAMP);
    }

    /**
     * Splits the user name at single spaces: "Ann Lee Smith" writes first Ann, last Lee. A
     * one-word name writes an empty last name.
     */
    private void writeUserName() {
        if (memberId == null || memberId.isEmpty()) return;
        try {
            String[] userName = Utility.getInstance()
                    .getUserName()
                    .split(" ");
            String fname = userName[0];
            String lname = userName.length > 1 ? userName[1] : "";
            String path = "users/" + memberId + "/info";
            String fnamePath = path + "/" + FirebaseKeys.FIRST_NAME.value;
            String lnamePath = path + "/" + FirebaseKeys.LAST_NAME.value;

            Config.writeData(this, fnamePath, fname);
            Config.writeData(this, lnamePath, lname);

        } catch (Exception e) {
            DebugHelper.printException(e, this);
        }
    }

    @Override
    public void onLongClickListener(View v, Object item) {

    }

    /**
     * Removes the observer on the member's thread list before finishing; skipped when there is no
     * member id.
     */
    @Override
    public void finish() {
        if (memberId != null && !memberId.isEmpty()) {
            final String userLivePath = "users/" + memberId + "/threads";
            Config.getFirebaseClient(this)
                    .removeChildObserver(userLivePath);
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observers and the connectivity subscription live only while resumed; onResume starts
        // them again.
        disposeAll(connectivityDisposable);
        Config.getFirebaseClient(this).removeAllObservers();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault()
                .unregister(this);
        super.onDestroy();
    }

    /**
     * Work runs on the io scheduler and results come back on the main thread; each connected
     * emission reloads the conversations.
     */
    private void observeConnectivity() {
        connectivityDisposable = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isConnectedToInternet) throws Exception {
                        onConnectivityChanged(isConnectedToInternet);
                    }

                    public void onConnectivityChanged(Boolean isConnectedToInternet) throws Exception {
                        if (isConnectedToInternet) {
                            fetchConversations();
                        }
                    }
                });
    }

    /**
     * Skips null and already disposed entries, so it works before the first subscription.
     */
    private void disposeAll(Disposable... disposables) {
        for (final Disposable d : disposables) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }

    /**
     * Sums all unread counts, e.g. 2 + 0 + 5 = 7, and stores it as the new unreadTotal.
     */
    private void updateUnreadTotal() {
        int result = 0;
        for (int i = 0; i < threads.size(); i++) {
            result += ((Thread) threads.get(i))
                    .getUnreadCount();
        }
        updateQCUnreadCount(result);
        unreadTotal = result;
    }

    /**
     * Dismisses the error dialog only if it is showing.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
    }
}
