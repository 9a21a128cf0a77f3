/*
 * Shows one chat thread as a scrolling message list and lets the member send text, photos and
 * videos, react to messages, recall them and, when the member is the thread creator, drive a group
 * resolution status. onCreate binds the views, and initViews ends in loadConversation, which reads
 * the thread identity from the launching intent and stored preferences, builds the adapter and
 * asks ThreadsDataService for the initial thread detail, included state and group details. Answers
 * come back as EventBus events handled by the @Subscribe methods, and as Firebase child callbacks;
 * both update the shared messageItems list that the adapter draws. The flags awaitingThreadData
 * and loadingOlderMessages decide which of those events are acted on, and includedState decides
 * whether child callbacks are processed at all. onResume resets the unread count and starts a
 * repeating last-seen write that onPause stops, and finish stores the typed draft under the key
 * "type_" plus the thread id.
 */
package com.tallenia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ServerValue;
import com.velsarix.activity.VideoPlayerActivity;
import com.velsarix.utils.IntentLabels;
import com.renleTro.fileExplorer.activities.ViewMediaActivity;
import com.renleTro.fileExplorer.enums.MessageType;
import com.renleTro.fileExplorer.models.Media;
import com.renleTro.fileExplorer.utilities.AttachmentConstants;
import com.mobile.emojis.view.RichEditText;
import com.tallenia.R;
import com.tallenia.adapter.BaseAdapter;
import com.tallenia.adapter.ChatAdapter;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.dataservice.ReactionDataService;
import com.tallenia.dataservice.ThreadsDataService;
import com.tallenia.dialog.ConfirmationDialog;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.GroupStatus;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.Reaction;
import com.tallenia.listener.RecyclerOnClickListener;
import com.tallenia.listener.RecyclerOnLongClickListener;
import com.tallenia.listener.SimpleClickListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.BaseThreadData;
import com.tallenia.model.ChatMessage;
import com.tallenia.model.ChatPhotoMessage;
import com.tallenia.model.ChatVideoMessage;
import com.tallenia.model.QueuedObj;
import com.tallenia.model.ReactionsData;
import com.tallenia.model.ThreadData;
import com.tallenia.model.ThreadDetailData;
import com.tallenia.model.ThreadStatsData;
import com.tallenia.model.UpdatedMessageData;
import com.tallenia.model.UpdatedObjectData;
import com.tallenia.model.UserIncludedData;
import com.tallenia.network.RestClient;
import com.tallenia.service.OutboundQueue;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCAppPreference;
import com.tallenia.utils.QCMediaUtility;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QueuePreferenceQC;
import com.tallenia.utils.QuickChatConfigurations;
import com.tallenia.utils.SignatureUtils;
import com.tallenia.utils.ToastUtils;

import firebase.mobile.client.listener.ChildListener;
import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatSessionActivity extends QCActionbarBaseActivity implements View.OnClickListener, RecyclerOnClickListener, RecyclerOnLongClickListener, SimpleClickListener, ChildListener, DataListener {
    private ImageView sendButton;
    private ImageView infoButton;
    private ImageView attachButton;
    private ImageView emojiButton;
    private LinearLayout groupResolutionLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView warningText;
    private RelativeLayout panelLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView subTitleView;
    private RichEditText messageInput;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The one list the adapter renders and ThreadsDataService updates in place. Older pages are
     * inserted at index 0 and live messages go at the end, so index 0 is the oldest loaded
     * message.
     */
    private List<BaseObject> messageItems = new ArrayList<>();
    private BaseAdapter adapter;
    private String threadId;
    private String memberId;
    private String creatorId;
    private String groupName;
    private String userName;
    private String cameraFileName;
    private Context appContext;
    /**
     * These four values are copied from the first ThreadData event after each loadConversation;
     * lastSeenTime is the start time for live messages when no message is loaded yet.
     */
    private long joiningTime;
    /**
     * 1 means the member is in the thread and child events are processed; 0 hides the input panel.
     */
    private long includedState;
    private long exitTime;
    private long lastSeenTime;
    private boolean muted;
    private int recipientsCount;
    private boolean groupThread;
    /**
     * Created with the activity on the main thread, so the seen timer's writes are posted to that
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable seenTimerTask;
    private boolean conversationCreatedFlag;
    /**
     * True while a page of messages has been requested and not yet received; while it is set, the
     * scroll listener asks for no other page.
     */
    private boolean loadingOlderMessages;
    /**
     * Set by loadConversation so that only the first ThreadData event after it is applied.
     */
    private boolean awaitingThreadData;
    private ChatMessage selectedMessage;
    /**
     * The menu resource to inflate on the next context menu, set just before openContextMenu; 1
     * and -1 mean no custom menu.
     */
    private int contextMenuResId = 1;
    private int groupStatus;
    /**
     * Set from the launching intent; when true, loadConversation opens the reaction list for
     * chatMessageId once.
     */
    private boolean likeNotification;
    private String chatMessageId;
    private AlertDialog deleteDialog;

    /**
     * The intent carries no thread id, so isConversationCreated stays false until
     * setIsConversationCreated(true) is called.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, ChatSessionActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The camera file name is restored because the camera result can arrive in a recreated
        // activity, and mediaViaCamera needs the name to find the captured file.
        super.onCreateWithoutActionBar(savedInstanceState);
        if (savedInstanceState != null) {
            cameraFileName = savedInstanceState.getString("cameraFileName");
        }
        setContentView(R.layout.chat_list);
        appContext = this;
        // Registered before initViews because loadConversation already issues requests whose
        // answers arrive as events.
        EventBus.getDefault().register(this);
        initUIComponents();
        initViews();
        registerForContextMenu(recyclerView);
        setupToolbar();
        addListeners();
    }

    private void setupToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The title and subtitle are shown in custom TextViews, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
    }

    private void initViews() {
        groupResolutionLayout.setVisibility(View.GONE);
        messageInput.setControlBarVisibility(false);
        messageInput.customEmojiEnabled(QuickChatConfigurations.isCustomEmojiEnabled(this));
        emojiButton.setVisibility(QuickChatConfigurations.isCustomEmojiEnabled(this) ? View.VISIBLE : View.GONE);
        messageInput.setControlBar(findViewById(R.id.controlbar));
        messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // The list fills from the bottom, so the newest message sits above the input when the chat
        // opens.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        registerForContextMenu(recyclerView);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        initViewClickListeners();
        // Reads the intent here, so the views and the toolbar must already be set up.
        loadConversation(true);
    }

    private void initViewClickListeners() {
        sendButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        groupResolutionLayout.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // isConversationCreated and readIntentState read getIntent(), so the new intent must
        // replace the old one before the reload.
        setIntent(intent);
        loadConversation(true);
    }

    /**
     * readIntentState must run first, because each later step uses the threadId, creatorId,
     * groupThread and memberId it sets. With readState false the current fields are reused.
     */
    private void loadConversation(boolean readState) {
        if (readState) {
            readIntentState();
        }
        addPaginationListener();
        // Lets the next ThreadData event fill in joining, exit and last-seen times and the
        // included state.
        awaitingThreadData = true;
        updateHeader();
        setupAdapter();
        loadThreadDetails(creatorId);
        restartOutboundService();
        handleLikeNotification();
        fetchGroupDetails();
    }

    private void fetchGroupDetails() {
        ThreadsDataService.getThreadsDataServiceInstance().getGroupDetails(appContext, threadId);
    }

    /**
     * The reactions come from ReactionDataService and arrive as a ReactionsData event, which
     * invalidateReactionsData turns into the reaction list screen.
     */
    private void handleLikeNotification() {
        if (likeNotification) {
            likeNotification = false;
            openReactions();
            // Cleared too, so reactions picked later for a message show that message's own.
            chatMessageId = null;
        }
    }

    /**
     * Stopping first means a running queue service is ended and a new one started, not just sent
     * another start command.
     */
    private void restartOutboundService() {
        Intent intent = new Intent(this, OutboundQueue.class);
        stopService(intent);
        startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // markThreadRead resets the unread count and starts the seen timer; restoreDraft puts back
        // any text saved when the chat was last closed.
        markThreadRead();
        restoreDraft();
    }

    /**
     * The request is sent only when the thread is resolvable (isResolvable == 1) and lastSeen is
     * at least two days, 60*60*24*2*1000 = 172,800,000 ms, past both the last sync and the
     * creation time. Example: lastSeen 200,000,000, lastSync 20,000,000 and createdAt 0 give gaps
     * of 180,000,000 and 200,000,000, so it fires; with lastSync 100,000,000 the first gap is
     * 100,000,000 and nothing is sent.
     */
    private void checkGroupResolution(long lastSeen, final String threadId, long lastSyncTime, long createdAt, int isResolvable) {
        if (isResolvable == 1 && lastSeen - lastSyncTime >= 60 * 60 * 24 * 2 * 1000 && lastSeen - createdAt >= 60 * 60 * 24 * 2 * 1000) {
            long currentTime = System.currentTimeMillis();
            // The same time string is signed together with memberId and sent as its own parameter.
            String timeStamp = currentTime + "";
            RestClient rest = new RestClient(QuickChatConfigurations.getCmlmServerUrl(appContext));
            Call<Void> consumeBody = rest.getNetworkServices().resolveThreadGroups(SignatureUtils.getEncryptedSignature(memberId, timeStamp, this), timeStamp, QuickChatConfigurations.getFbDatabaseUrl(appContext), memberId, threadId, 2);
            consumeBody.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(final retrofit2.Call<Void> call, final Response<Void> response) {
                    // On success the status becomes IN_PROGRESS and last_sync gets the server
                    // time. Because last_sync moves forward, the two-day gap fails on the next
                    // details event, so the request is not repeated. On failure, an HTTP error
                    // status included, nothing is written, and a later details event can retry.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    Config.getFirebaseClient(appContext).writeData("threads/" + threadId + "/details/" + FirebaseKeys.GROUP_STATUS.value, GroupStatus.IN_PROGRESS.getValue());
                    Config.getFirebaseClient(appContext).writeData("threads/" + threadId + "/details/" + FirebaseKeys.LAST_SYNC.value, ServerValue.TIMESTAMP);
                }

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void onLongClickListener(View view, Object entity) {
        // The entity is cast without a check, so this listener must only be given ChatMessage
        // items.
        selectedMessage = (ChatMessage) entity;
        if (!selectedMessage.getSenderId().equals(memberId) && !memberId.equals(creatorId)) {
            contextMenuResId = R.menu.context_likes;
            openContextMenu(view);
        } else {
            if (groupThread) {
                if (selectedMessage.getSenderId().equals(memberId)) {
                    contextMenuResId = R.menu.context_detail;
                } else {
                    contextMenuResId = R.menu.context_delete;
                }
            } else {
                if (selectedMessage.getSenderId().equals(memberId)) {
                    contextMenuResId = R.menu.context_delete;
                } else {
                    contextMenuResId = R.menu.context_likes;
                }
            }
            openContextMenu(view);
        }
    }

    /**
     * A video opens in the player only when its media is neither pending nor failed; a failed one
     * shows an error, and a pending one does nothing. A photo opens once it is not pending. Other
     * entities are ignored.
     */
    @Override
    public void onClickListener(View view, Object entity) {
        if (entity instanceof ChatVideoMessage) {
            ChatVideoMessage message = ((ChatVideoMessage) entity);
            if (!message.getMedia().isPending() && !message.getMedia().isFailure()) {
                String mediaFilePath = message.getMedia().getMediaUri();
                Intent i = new Intent(this, VideoPlayerActivity.class);
                i.putExtra(IntentLabels.MEDIA_FILE_PATH.getKey(), Uri.parse(mediaFilePath));
                // The media path goes both into an extra and into the intent data, with a video
                // MIME type.
                i.setDataAndType(Uri.parse(mediaFilePath), "video/*");
                i.putExtra(IntentLabels.HIDE_FWD_REWIND.getKey(), false);
                i.putExtra(IntentLabels.HIDE_JUMPS.getKey(), false);
                startActivity(i);
            } else if (message.getMedia().isFailure()) {
                ToastUtils.showToast(this, R.string.error_loading_video);
            }
        } else if (entity instanceof ChatPhotoMessage) {
            ChatPhotoMessage message = ((ChatPhotoMessage) entity);
            if (!message.getMedia().isPending()) {
                Intent intent = new Intent(this, ImageViewActivity.class);
                intent.putExtra(IntentKeys.MEDIA.value, message.getMedia().getMediaUri());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.send) {
            sendMessage();
        } else if (id == R.id.ic_info) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra(IntentKeys.THREAD_ID.value, threadId);
            intent.putExtra(IntentKeys.MEMBER_ID.value, memberId);
            intent.putExtra(IntentKeys.CREATOR_ID.value, creatorId);
            intent.putExtra(FirebaseKeys.IS_MUTED.value, muted);
            intent.putExtra(FirebaseKeys.ISGROUP_THREAD.value, groupThread);
            intent.putExtra(FirebaseKeys.GROUP_NAME.value, groupName);
            // In a direct thread the thread id contains the member's id, so removing it leaves the
            // other person's id. Example: thread id "u1u2" with member "u1" gives "u2".
            if (!groupThread) {
                intent.putExtra("name", groupName);
                intent.putExtra("id", threadId.replace(memberId, ""));
            }
            // Request code 1 is handled in onActivityResult: a returned name becomes the new
            // title.
            startActivityForResult(intent, 1);
        } else if (id == R.id.ic_add_attachment) {
            onPhotoAttachClicked(view);
        } else if (id == R.id.ic_emojis) {
            messageInput.requestFocus();
            messageInput.showEmojisWindow(100);
        } else if (id == R.id.layout_group_resolution) {
            resolveGroup();
        } else if (id == R.id.ui_layout_delete_chat_message) {
            // The delete dialog routes its two buttons to this listener, so the recall is written
            // before the dialog closes.
            deleteSelectedMessage();
            dismissDeleteDialog();
        } else if (id == R.id.ui_layout_cancel_btn) {
            dismissDeleteDialog();
        }
    }

    /**
     * Whitespace-only input is not sent, but the offline warning is still checked. Text messages
     * pass 0 as the type argument, where media messages pass the ordinal of their MessageType.
     */
    private void sendMessage() {
        if (messageInput.getEditableText().toString().trim().length() > 0) {
            FirebaseUtils.createMessage(this, memberId, threadId, messageInput.getEditableText().toString().trim(), userName, groupThread, 0, creatorId, groupName);
            clearInput();
        }

        showOfflineWarning();
    }

    private void showOfflineWarning() {
        if (!QCUtility.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.warning_message_network_not_available_send_msg);
        }
    }

    private void clearInput() {
        messageInput.setText("");
        // Clearing the stored draft as well stops restoreDraft from putting sent text back on the
        // next resume.
        QCAppPreference.getInstance().putString(this, "type_" + threadId, "");
    }

    private void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Must run after setContentView, since each field comes from the inflated layout.
     */
    public void initUIComponents() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        sendButton = (ImageView) findViewById(R.id.send);
        messageInput = (RichEditText) findViewById(R.id.msg);
        infoButton = (ImageView) findViewById(R.id.ic_info);
        attachButton = (ImageView) findViewById(R.id.ic_add_attachment);
        emojiButton = (ImageView) findViewById(R.id.ic_emojis);
        panelLayout = (RelativeLayout) findViewById(R.id.panel);
        groupResolutionLayout = (LinearLayout) findViewById(R.id.layout_group_resolution);
        statusIcon = (ImageView) findViewById(R.id.icon);
        statusText = (TextView) findViewById(R.id.text);
        warningText = (TextView) findViewById(R.id.warning);
    }

    public void addListeners() {
        sendButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        groupResolutionLayout.setOnClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuResId == -1 || contextMenuResId == 1) {
            super.onCreateContextMenu(menu, v, menuInfo);
        } else {
            getMenuInflater().inflate(contextMenuResId, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                SubMenu subMenu = item.getSubMenu();
                if (subMenu != null && subMenu.size() > 0) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        QCUtility.increaseFontSize(subMenu.getItem(j));
                    }
                }
                QCUtility.increaseFontSize(item);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = new Intent();
        int id = item.getItemId();
        if (id == R.id.delete) {
            showDeleteDialog();
        } else if (id == R.id.message_status) {
            if (selectedMessage != null) {
                intent = new Intent(this, MessageStatusActivity.class);
                intent.putExtra(IntentKeys.THREAD_ID.value, threadId);
                // The message is identified to the status screen by its time together with the
                // thread id.
                intent.putExtra(IntentKeys.MESSAGE_TIME.value, selectedMessage.getTime());
                startActivity(intent);
            }
        } else if (id == R.id.library_photo) {
            intent.setClass(this, ViewMediaActivity.class);
            intent.putExtra("type", AttachmentConstants.Type.IMAGE.name());
            intent.putExtra("mediaType", MessageType.PHOTO);
            startActivityForResult(intent, 2);
            return true;
        } else if (id == R.id.library_video) {
            intent.setClass(this, ViewMediaActivity.class);
            intent.putExtra("mediaType", MessageType.VIDEO);
            startActivityForResult(intent, 2);
            return true;
        } else if (id == R.id.camera_photo) {
            // A new random name for each capture keeps one capture from overwriting another's
            // file; it is saved across recreation in onSaveInstanceState.
            cameraFileName = UUID.randomUUID().toString();
            QCMediaUtility.openCameraForPhotoAfterPermission(this, cameraFileName);
            return true;
        } else if (id == R.id.camera_video) {
            cameraFileName = UUID.randomUUID().toString();
            QCMediaUtility.openCameraForVideoAfterPermission(this, cameraFileName);
            return true;
        } else if (id == R.id.reactions) {
            openReactions();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFileName", cameraFileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission request codes: 1 is photo and 2 is video, a separate numbering from the
        // activity result codes. The second grant result is read; an interrupted request returns
        // no results and counts as refused.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the name chosen when the camera menu item was picked.
                    QCMediaUtility.openCameraForPhoto(this, cameraFileName);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 2:
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    QCMediaUtility.openCameraForVideo(this, cameraFileName);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    private void showDeleteDialog() {
        getDeleteDialog().show();
    }

    /**
     * Built once and reused; its button ids match the delete and cancel cases in onClick.
     */
    private AlertDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmationDialog(this, R.layout.layout_dialog_delete_chat_message, this, R.id.ui_layout_cancel_btn, R.id.ui_layout_delete_chat_message);
        }
        return deleteDialog;
    }

    /**
     * The message node is kept; only its recalled flag is set to 1, then the deletion is logged.
     */
    private void deleteSelectedMessage() {
        if (selectedMessage != null) {
            Config.writeData(this, "threads/" + threadId + "/messages/" + selectedMessage.getMessageId() + "/" + FirebaseKeys.IS_RECALLED.value, 1);
            logDeleteEvent();
        }
    }

    private void logDeleteEvent() {
        // Only called from deleteSelectedMessage, after selectedMessage has been checked for null.
        FirebaseTracker.getInstance(appContext).logEventWithMessageIdAndThreadId("deleteChatMessage", "Quick_Chat", "Delete_Message", selectedMessage.getMessageId(), threadId);
    }

    /**
     * With a message id from a like notification, the reactions are fetched and shown when the
     * ReactionsData event arrives. Without one, they are taken from the long-pressed message
     * directly, so selectedMessage must be set.
     */
    private void openReactions() {
        if (chatMessageId != null) {
            ReactionDataService.getInstance().getReactions(this, threadId, chatMessageId);
        } else {
            ReactionsData data = new ReactionsData();
            data.setUserName(selectedMessage.getSenderName());
            data.setReactions(selectedMessage.getReactions());
            data.setType(selectedMessage.getType());
            openReactionList(data);
        }
    }

    private void openReactionList(ReactionsData data) {
        Intent i = new Intent(this, UserReactionList.class);
        // The reactions are passed under the LIKES key along with the sender name and message
        // type.
        i.putExtra(Reaction.LIKES.getValue(), data.getReactions());
        i.putExtra(IntentKeys.NAME.value, data.getUserName());
        i.putExtra(IntentKeys.TYPE.value, data.getType());
        startActivity(i);
    }

    @Subscribe
    public void invalidateReactionsData(ReactionsData data) {
        openReactionList(data);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        if (result == RESULT_OK) {
            try {
                if (requestCode == 1) {
                    String name = null;
                    if (data.getExtras() != null) {
                        name = data.getExtras().getString(IntentKeys.NAME.value);
                    }
                    if (name != null && name.length() > 0) {
                        groupName = name;
                        titleView.setText(groupName);
                    } else {
                        // An OK result from settings without a name closes the chat.
                        finish();
                    }
                } else if (requestCode == 3 || requestCode == 4) {
                    mediaViaCamera(requestCode);
                } else if (requestCode == 2) {
                    mediaViaLibrary(data);
                }
            } catch (IOException e) {
                DebugHelper.printException(e, appContext);
            }
        }
    }

    /**
     * Each picked item becomes its own message; the queue service is restarted once, after all of
     * them are queued.
     */
    protected void mediaViaLibrary(Intent data) throws IOException {
        ArrayList<Media> multipleMedia = data.getParcelableArrayListExtra(IntentKeys.MEDIA.value);
        for (Media media : multipleMedia) {
            sendMediaMessage(media);
        }
        restartOutboundService();
    }

    protected void mediaViaCamera(int requestCode) throws IOException {
        // The capture is looked for in the hidden ".mediaFiles" folder of the app's external
        // directory, under the name saved before the camera opened.
        String path = QCUtility.getExternalFileDirectory(this) + "/.mediaFiles/";
        File file = new File(path, cameraFileName);
        Media media;
        // Request code 3 is treated as a photo and any other code that reaches here, that is 4, as
        // a video.
        if (requestCode == 3) {
            media = new Media(file.getAbsolutePath(), null, true, false, MessageType.PHOTO);
        } else {
            media = new Media(file.getAbsolutePath(), null, true, false, MessageType.VIDEO);
        }
        sendMediaMessage(media);
        startService(new Intent(this, OutboundQueue.class));
    }

    /**
     * The attach button itself is registered, so the attachment menu opens anchored on it.
     */
    protected void onPhotoAttachClicked(View view) {
        contextMenuResId = R.menu.context_attachment;
        registerForContextMenu(view);
        openContextMenu(view);
    }

    @Subscribe
    public void invalidateReactionsData(final ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = messageItems.indexOf(message);
                if (index != -1) {
                    ((ChatMessage) messageItems.get(index)).setReactions(message.getReactions());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEvent(ThreadStatsData data) {
        if (data.isNameValueUpdated()) {
            titleView.setText(data.getName());
        } else {
            subTitleView.setText(data.getRecipientsCount() + getString(R.string.members_label));
        }
    }

    /**
     * Any String event just redraws the list, posted to the main thread.
     */
    @Subscribe
    public void invalidateDataFromService(String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Subscribe
    public void onEvent(UpdatedMessageData data) {
        refreshMessageStatus();
        onEvent(data.getChatMessage().isIncluded());
        if (data.isNew()) {
            adapter.notifyDataSetChanged();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.canScrollVertically(-1)) {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount());
                    }
                }
            });
        } else {
            if (data.getMessageList().contains(data.getChatMessage())) {
                adapter.notifyItemChanged(data.getMessageList().indexOf(data.getChatMessage()));
            } else {
                adapter.notifyDataSetChanged();
            }
            onEvent(data.getChatMessage().isIncluded());
        }
        ReactionDataService.getInstance().getReactions(this, threadId, data.getChatMessage());
    }

    @Subscribe
    public void onEvent(ThreadData data) {
        if (awaitingThreadData) {
            joiningTime = data.getJoiningTime();
            includedState = data.getIsIncluded();
            exitTime = data.getExitTime();
            lastSeenTime = data.getLastSeenTime();
            muted = data.isMuted();
            onEvent(includedState);
            // With the thread data known, the pagination listener and the live message feed are
            // set up.
            addPaginationListener();
            refreshUserPresence(threadId);
            awaitingThreadData = false;
        }
        EventBus.getDefault().cancelEventDelivery(data);
    }

    @Subscribe
    public void onEvent(List<BaseObject> updatedList) {
        if (loadingOlderMessages) {
            loadingOlderMessages = false;
            messageItems.addAll(0, updatedList);
            adapter.notifyItemRangeInserted(0, updatedList.size());
            // Restarts the live feed from the newest loaded message.
            refreshUserPresence(threadId);
        }
    }

    @Subscribe
    public void onEvent(BaseThreadData data) {
        if (!groupThread) {
            for (BaseObject obj : messageItems) {
                ChatMessage message = (ChatMessage) obj;
                message.setSeen(QCUtility.isMessageSeen(data.getLastSeenTime(), message.getTime()));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        invalidateThreadDetails(data.getLastSeenTime(), threadId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadsDataService.getThreadsDataServiceInstance().removeThreadObservers(this);
        EventBus.getDefault().unregister(this);
        QCUtility.hideKeyboard(this, messageInput);
    }

    @Override
    public void onChildAdded(Snapshot snapshot, String fromtoId) {
        if (includedState == 1L) {
            loadingOlderMessages = false;
            ThreadsDataService.getThreadsDataServiceInstance().invalidateDataFromFirebase(this, messageItems, snapshot.getKey(), (Map<String, Object>) snapshot.getValue(), true, creatorId);
        }
    }

    @Override
    public void onChildChanged(Snapshot snapshot, String fromId) {
        if (includedState == 1L) {
            // Same path as an added child but with false, so ThreadsDataService treats it as an
            // update of a known message.
            ThreadsDataService.getThreadsDataServiceInstance().invalidateDataFromFirebase(this, messageItems, snapshot.getKey(), (Map<String, Object>) snapshot.getValue(), false, creatorId);
        }
    }

    /**
     * Cancelled, error, moved and removed callbacks are ignored here.
     */
    @Override
    public void onCancelled(String error) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onChildMoved(Snapshot snapshot, String fromId) {

    }

    @Override
    public void onChildRemoved(Snapshot snapshot) {

    }

    /**
     * Exposed views.
     */
    public ImageView getInsertEmojis() {
        return emojiButton;
    }

    public void setInsertEmojis(ImageView emoji) {
        this.emojiButton = emoji;
    }

    public ImageView getSend() {
        return sendButton;
    }

    public void setSend(final ImageView send) {
        this.sendButton = send;
    }

    public RichEditText getMsg() {
        return messageInput;
    }

    public void setMsg(final RichEditText msg) {
        this.messageInput = msg;
    }

    /**
     * True when the launching intent carries a thread id or the flag has been set. Most loading
     * steps check it and do nothing when it is false.
     */
    public boolean isConversationCreated() {
        return (getIntent().getExtras() != null && getIntent().getExtras().containsKey(IntentKeys.THREAD_ID.value)) || conversationCreatedFlag;
    }

    public void setIsConversationCreated(boolean value) {
        conversationCreatedFlag = value;
    }

    private void addPaginationListener() {
        if (isConversationCreated()) {
            // The page request fires when item 0 is fully visible, which implies the list holds at
            // least one item, and no page is pending. The oldest loaded message's time is the
            // cursor, and the flag makes the next list event be prepended.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyVisibleItemPosition == 0 && !loadingOlderMessages) {
                        if (QCUtility.isNetworkAvailable(ChatSessionActivity.this)) {
                            // Item 0 is the oldest loaded message, and its time is the cursor for
                            // the next page.
                            BaseObject baseObject = messageItems.get(0);
                            ChatMessage message = (ChatMessage) baseObject;
                            long time = message.getTime();
                            ThreadsDataService.getThreadsDataServiceInstance().getMessagesFromLastSyncedTime(appContext, time, threadId, creatorId);
                            loadingOlderMessages = true;
                        } else {
                            ToastUtils.showToast(ChatSessionActivity.this, R.string.error_network_unavailable);
                        }
                    }
                }
            });
        }

    }

    /**
     * Thread values are read from the intent only for a created conversation; the member id and
     * user name always come from the stored preferences.
     */
    private void readIntentState() {
        if (isConversationCreated()) {
            threadId = getIntent().getExtras().getString(IntentKeys.THREAD_ID.value);
            groupThread = getIntent().getExtras().getBoolean(IntentKeys.IS_GROUP_THREAD.value);
            recipientsCount = getIntent().getExtras().getInt(IntentKeys.RECIPIENTS_COUNT.value);
            groupName = getIntent().getExtras().getString(IntentKeys.NAME.value);
            creatorId = getIntent().getExtras().getString(IntentKeys.CREATOR_ID.value);
            likeNotification = getIntent().getExtras().getBoolean(IntentKeys.IS_LIKE_NOTIFICATION.value);
            chatMessageId = getIntent().getExtras().getString(IntentKeys.CHAT_MESSAGE_ID.value);
            // The recipient ids come back through onDataRetrieved, which logs the opening of the
            // chat.
            fetchRecipientIds();
        }
        memberId = QCAppPreference.getInstance().getString(this, IntentKeys.MEMBER_ID.value);
        userName = QCAppPreference.getInstance().getString(this, IntentKeys.NAME.value);
    }

    private void fetchRecipientIds() {
        ThreadsDataService.getThreadsDataServiceInstance().getMessageRecipientIds(this, threadId, this);
    }

    /**
     * The member count is set even for direct threads, but the subtitle is shown only for group
     * threads.
     */
    private void updateHeader() {
        if (isConversationCreated()) {
            titleView.setText(groupName);
            subTitleView.setVisibility(groupThread ? View.VISIBLE : View.GONE);
            subTitleView.setText(recipientsCount + getString(R.string.members_label));
        }
    }

    /**
     * Offline, a toast is shown and nothing is requested. Online, the initial detail is requested
     * and included state is watched. loadingOlderMessages is set so that the first list event is
     * taken as the first page.
     */
    private void loadThreadDetails(String id) {
        if (QCUtility.isNetworkAvailable(this)) {
            if (isConversationCreated()) {
                ThreadsDataService.getThreadsDataServiceInstance().getThreadInitialDetail(this, memberId, threadId, id);
                ThreadsDataService.getThreadsDataServiceInstance().startObservingIsIncludedState(this, memberId, threadId);
                loadingOlderMessages = true;
            }
        } else {
            ToastUtils.showToast(this, R.string.error_network_unavailable);
        }
    }

    /**
     * The unread count is reset to 0 only when both ids are non-empty. The seen timer then starts,
     * the group thread details are reloaded with a seen time of 0, and message status is
     * refreshed.
     */
    private void markThreadRead() {
        if (isConversationCreated()) {
            if (threadId != null && !threadId.isEmpty() && memberId != null && !memberId.isEmpty()) {
                Config.writeData(this, "threads/" + threadId + "/recipients/" + memberId + "/unread_count", 0);
            }
            startSeenTimer();
            invalidateThreadDetails(0, threadId);
            refreshMessageStatus();
        }
    }

    /**
     * In a direct thread the status is read from the other person's copy of the thread. Example:
     * thread "u1u2" and member "u1" give "users/u2/threads/u1u2". In a group thread the member's
     * own copy is read.
     */
    private void refreshMessageStatus() {
        String threadIdPath;
        if (!groupThread) {
            threadIdPath = "users/" + threadId.replace(memberId, "") + "/threads/" + threadId;
        } else {
            threadIdPath = "users/" + memberId + "/threads/" + threadId;
        }
        ThreadsDataService.getThreadsDataServiceInstance().invalidateMessageStatus(appContext, threadIdPath);
    }

    /**
     * Only group threads have a details node to reload, and only once a conversation exists.
     */
    private void invalidateThreadDetails(long seenTime, String threadId) {
        if (groupThread && isConversationCreated()) {
            ThreadsDataService.getThreadsDataServiceInstance().invalidateThreadDetailsNode(this, threadId, seenTime);
        }
    }

    @Subscribe
    public void onEvent(ThreadDetailData data) {
        recipientsCount = data.getRecipientsCount();
        subTitleView.setText(recipientsCount + getString(R.string.members_label));
        this.groupStatus = data.getGroupStatus();
        if (isCreatorMember()) {
            updateGroupStatusUi(data.getRecipientsCount(), data.getGroupStatus());
            checkGroupResolution(data.getLastSeenInThread(), threadId, data.getLastSync(), data.getCreatedAt(), data.getIsThreadResolvable());
        }
    }

    /**
     * COMPLETED shows the panel with the updates-available text, a visible warning and the consume
     * icon. IN_PROGRESS shows the in-progress text and sync icon, with the warning hidden. UPDATED
     * shows the no-updates text and tick icon. Any other status hides the panel.
     */
    private void updateGroupStatusUi(int recipientsCount, int status) {
        if (isConversationCreated()) {
            subTitleView.setText(recipientsCount + getString(R.string.members_label));
            if (creatorId.equals(memberId)) {
                groupResolutionLayout.setVisibility((status == GroupStatus.COMPLETED.getValue() || status == GroupStatus.IN_PROGRESS.getValue() || status == GroupStatus.UPDATED.getValue()) ? View.VISIBLE : View.GONE);
                statusText.setText(status == GroupStatus.COMPLETED.getValue() ? R.string.text_updates_available : warningForStatus(status));
                warningText.setText(status == GroupStatus.COMPLETED.getValue() ? R.string.warning_updates_available : (status == GroupStatus.IN_PROGRESS.getValue() ? R.string.text_in_progress : R.string.empty));
                warningText.setVisibility(status == GroupStatus.COMPLETED.getValue() ? View.VISIBLE : View.GONE);
                statusIcon.setImageResource(status == GroupStatus.COMPLETED.getValue() ? R.drawable.ic_consume : (status == GroupStatus.IN_PROGRESS.getValue() ? R.drawable.ic_sync : R.drawable.ic_tick_ok));
            }
        }
    }

    private int warningForStatus(final int status) {
        return status == GroupStatus.IN_PROGRESS.getValue() ? R.string.warning_in_progress : R.string.warning_no_updates;
    }

    /**
     * COMPLETED opens the resolution screen with the thread id and member count. UPDATED writes
     * INIT back as the thread's group status. Other statuses do nothing.
     */
    private void resolveGroup() {
        if (isConversationCreated()) {
            if (groupStatus == GroupStatus.COMPLETED.getValue()) {
                Intent intent = new Intent(this, GroupResolutionActivity.class);
                intent.putExtra(FirebaseKeys.THREAD_ID.value, threadId);
                intent.putExtra(IntentKeys.RECIPIENTS_COUNT.value, recipientsCount);
                startActivity(intent);
            } else if (groupStatus == GroupStatus.UPDATED.getValue()) {
                Config.getFirebaseClient(this).writeData("threads/" + threadId + "/details/" + FirebaseKeys.GROUP_STATUS.value, GroupStatus.INIT.getValue());
            }
        }
    }

    private void refreshUserPresence(String threadId) {
        if (isConversationCreated()) {
            // Live messages start at the newest loaded one: older ones come in pages above it.
            long since = messageItems.isEmpty() ? lastSeenTime : ((ChatMessage) messageItems.get(messageItems.size() - 1)).getTime();
            ThreadsDataService.getThreadsDataServiceInstance().invalidateUserPresence(this, threadId, since, memberId, messageItems);
        }
    }

    @Subscribe
    public void onEvent(Long isIncluded) {
        this.includedState = isIncluded;
        panelLayout.setVisibility((isIncluded == 0L) ? View.GONE : View.VISIBLE);
        infoButton.setVisibility((isIncluded == 1L) ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(UserIncludedData data) {
        onEvent(data.getIsIncluded());
    }

    @Subscribe
    public void onEvent(UpdatedObjectData data) {
        ThreadsDataService.getThreadsDataServiceInstance().invalidateDataFromFirebase(this, messageItems, data.getKey(), data.getObject(), false, creatorId);
    }

    /**
     * Any text in the input goes into the media message and is then cleared with the draft. The
     * media is saved in the queue preferences under the new message id; callers start the queue
     * service afterward.
     */
    private void sendMediaMessage(Media media) throws IOException {
        if (isConversationCreated()) {
            if (media != null) {
                String messageId = FirebaseUtils.createMessage(this, memberId, threadId, messageInput.getEditableText().toString().trim(), userName, groupThread, media.getType().ordinal(), creatorId, groupName);
                showOfflineWarning();
                QueuedObj queuedObj = new QueuedObj(media, messageId, threadId);
                QueuePreferenceQC.getInstance().saveObject(this, messageId, queuedObj);
                clearInput();
            }
        }

    }

    @Override
    public void finish() {
        QCAppPreference.getInstance().putString(this, "type_" + threadId, messageInput.getEditableText().toString());
        if (isConversationCreated() && threadId != null && !threadId.isEmpty() && memberId != null && !memberId.isEmpty()) {
            Config.writeData(this, "threads/" + threadId + "/recipients/" + memberId + "/unread_count", 0);
        }
        super.finish();
    }

    /**
     * The adapter is given the same messageItems instance, so changes to that list only appear
     * after a notify call.
     */
    private void setupAdapter() {
        if (isConversationCreated()) {
            adapter = new ChatAdapter(this, messageItems, this, this, groupThread, this);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * The first last-seen write comes after 1 second, then every 5 seconds, because the task
     * reposts itself. onPause removes the pending post, which ends the loop.
     */
    private void startSeenTimer() {
        if (isConversationCreated()) {
            seenTimerTask = new Runnable() {
                @Override
                public void run() {
                    if (threadId != null && !threadId.isEmpty() && memberId != null && !memberId.isEmpty()) {
                        // A server timestamp is written, not the device clock.
                        Config.writeData(ChatSessionActivity.this, "users/" + memberId + "/threads/" + threadId + "/last_seen_time", ServerValue.TIMESTAMP);
                    }
                    handler.postDelayed(this, 5000);
                }
            };
            handler.postDelayed(seenTimerTask, 1000);
        }
    }

    /**
     * These setters let the thread identity be supplied without a launching intent.
     */
    public void setThreadId(String arg) {
        this.threadId = arg;
    }

    public void setMemberId(String arg) {
        this.memberId = arg;
    }

    public void setCreatorId(String arg) {
        this.creatorId = arg;
    }

    public void setName(String arg) {
        this.userName = arg;
    }

    public void setIsGroupThread(boolean arg) {
        this.groupThread = arg;
    }

    public RelativeLayout getPanel() {
        return panelLayout;
    }

    @Override
    public void onSimpleClickListener(View view, Object entity) {
        ChatMessage message = (ChatMessage) entity;
        ReactionDataService.getInstance().postReactionUpdate(appContext, Reaction.LIKES, threadId, message.getMessageId(), memberId, groupThread, groupName, creatorId, userName, message.getMessage(), message, message.getSenderId());

    }

    /**
     * Only a non-empty saved draft replaces the input, so an empty value leaves the current text
     * alone.
     */
    private void restoreDraft() {
        if (threadId != null && threadId.length() > 0) {
            String savedDraft = QCAppPreference.getInstance().getString(this, "type_" + threadId);
            if (savedDraft != null && savedDraft.length() > 0) {
                messageInput.setText(savedDraft);
            }
        }
    }

    @Override
    public void onPause() {
        // Without this the seen timer would keep writing last-seen times while the chat is not in
        // front.
        if (handler != null && seenTimerTask != null) {
            handler.removeCallbacks(seenTimerTask);
        }
        super.onPause();
    }

    public List<BaseObject> getList() {
        return messageItems;
    }

    private boolean isCreatorMember() {
        // Compared with creatorId as the receiver, so creatorId must be set from the intent before
        // a thread detail event arrives.
        return creatorId.equals(memberId);
    }

    private void logOpenConversation(String recipientsList, int recipientCount) {
        FirebaseTracker.getInstance(this).logEventWithThreadIdRecipientCountAndMessageRecieverList("openChatConversation", "Quick_Chat", "Open_Conversation", threadId, Integer.toString(recipientCount), truncate(recipientsList));
    }

    /**
     * Lists longer than 100 characters are cut to their first 99. Example: 150 characters gives
     * 99, while exactly 100 is kept whole.
     */
    private String truncate(final String list) {
        return list.length() > 100 ? list.substring(0, 99) : list;
    }

    @Override
    public void addBackgroundTasks() {
        //this method is override for this activity.
        //disabled for chat.
    }

    /**
     * Joins the ids with commas and no spaces, such as "u1,u2".
     */
    private String joinIds(Set<String> users) {
        return TextUtils.join(",", users);
    }

    @Override
    public void onDataRetrieved(Snapshot snapshot) {
        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
        logOpenConversation(joinIds(map.keySet()), map.keySet().size());
    }
}
