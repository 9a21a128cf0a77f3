/*
 * Composes a new conversation: the user picks recipients as tokens, types a message or attaches
 * media, and a chat thread is created for them. Contact tokens become DownlineUser entries in
 * selectedMembers, and group tokens become UserGroup or SystemGroup entries in selectedGroups.
 * GroupListActivity (request code 1) edits the selection through ExtendedDataHolder and returns a
 * group-to-members map. Send checks the recipient count against the configured limit and runs
 * FetchGroupMembersTask, whose listener callback invalidateData creates the conversation. When the
 * resulting PushData arrives on the EventBus, invalidateThread sends any pending media and then
 * opens the conversation list and the new chat. Launching with any extras switches on auto mode,
 * which preselects one recipient, hides the editor, opens the picker and sends by itself.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.async.ValidateUserTask;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.utils.ContactsCompletionView;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.activity.ChatSessionActivity;
import com.tallenia.activity.GroupListActivity;
import com.tallenia.async.FetchGroupMembersTask;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.dataservice.ThreadsDataService;
import com.tallenia.enums.GroupType;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.MediaCaptureType;
import com.tallenia.listener.PropagateDataListener;
import com.tallenia.model.BaseObject;
import com.tallenia.model.PushData;
import com.tallenia.model.UserObj;
import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.group.UserGroup;
import com.tallenia.model.group.v2.SystemGroup;
import com.tallenia.model.member.BaseMember;
import com.tallenia.model.member.DownlineUser;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;
import com.tokenautocomplete.TokenCompleteTextView;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class ComposeActivity extends ChatSessionActivity implements TextWatcher, View.OnClickListener, PropagateDataListener, TokenCompleteTextView.TokenListener {

    private ImageView addButton, backButton;
    private ContactsCompletionView recipientsView;
    private RelativeLayout headerLayout;
    private Toolbar toolbar;
    /**
     * The library-pick result is held here until the conversation exists and invalidateThread can
     * send it.
     */
    private Intent pendingMediaIntent;
    private MediaCaptureType mediaCaptureType;
    private int cameraRequestCode;
    /**
     * autoOperate is true whenever the launching intent has any extras. sendPending tells
     * invalidateThread that a PushData belongs to a send started here.
     */
    private boolean autoOperate, sendPending;

    /**
     * onTokenRemoved rebuilds a new object and removes it by equality, so these sets depend on the
     * equals and hashCode of the model classes.
     */
    private Set<BaseMember> selectedMembers = new HashSet<>();
    private Set<BaseGroup> selectedGroups = new HashSet<>();
    /**
     * Filled from the picker's result. An entry is dropped when its group token is removed, and a
     * removed contact is taken out of every list.
     */
    private Map<BaseObject, List<BaseMember>> groupMembersMap = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeProgressDialog();
        setupToolbar();
    }

    @Override
    public void addBackgroundTasks() {
        invokebackgroundTasks(new ValidateUserTask(this));
    }



    private void setupToolbar() {
        recipientsView = (ContactsCompletionView) findViewById(R.id.recipients_info);
        addButton = (ImageView) findViewById(R.id.add);
        backButton = (ImageView) findViewById(R.id.back);
        recipientsView.initialze(ComposeActivity.this, 3, TokenCompleteTextView.TokenDeleteStyle.Clear, false, this, false, true, this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        getSend().setOnClickListener(this);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        headerLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        // In auto mode the "name" and "id" extras are read as Strings and must be present.
        autoOperate = getIntent().getExtras() != null;
        initViews();
        if (autoOperate) {
            Group recipient = new Group((String) getIntent().getExtras().get("name"), (String) getIntent().getExtras().get("id"), true);
            recipientsView.addObject(recipient);
            headerLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            getPanel().setVisibility(View.GONE);
            getMsg().setText(R.string.new_conversation);
            // Opens the picker straight away through onClick, with the preset recipient already in
            // the token view.
            addButton.performClick();
        }
    }

    private void initViews() {
        getMsg().requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // If the input manager is unavailable, the keyboard is simply not shown.
        if (imm != null)
            imm.showSoftInput(getMsg(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void searchResult(List<Group> results) {
        // A null or empty result leaves the current dropdown unchanged.
        if (results != null && !results.isEmpty()) {
            recipientsView.setAdapter(this, results);
            recipientsView.showDropDown();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        recipientsView.onTextChanged(ComposeActivity.this, s);
    }

    @Override
    public void onTokenAdded(Object token) {
        // Assumes every token in the view is a Group.
        Group gInfo = (Group) token;

        if (gInfo.isContact()) {
            // The first two words of a contact name become first and last name,
            // and a one-word name gets an empty last name.
            String[] fullName = gInfo.getName().split(" ");
            selectedMembers.add(new DownlineUser(gInfo.getGroupID(), fullName[0], fullName.length > 1 ? fullName[1] : ""));
        } else {
            if (gInfo.isCustomGroup()) {
                // The token's group id is parsed as an int, so a non-numeric id throws
                // NumberFormatException.
                UserGroup groupBaseClass = new UserGroup(gInfo.getGroupName(), Integer.valueOf(Integer.parseInt(gInfo.getGroupID())), gInfo.getSize());
                groupBaseClass.setTypeOfGroup(GroupType.CUSTOM_GROUP.getValue());
                selectedGroups.add(groupBaseClass);
            } else {
                // System groups are built from their name and size only.
                SystemGroup groupBaseClass = new SystemGroup(gInfo.getGroupName(), gInfo.getSize());
                groupBaseClass.setTypeOfGroup(GroupType.SYSTEM_GROUP.getValue());
                selectedGroups.add(groupBaseClass);
            }
        }
    }

    @Override
    public void onTokenRemoved(Object token) {
        // Builds the same objects as onTokenAdded so that the equality-based removals find them.
        // Any change to how one side builds them must be mirrored in the other.
        Group gInfo = (Group) token;

        if (gInfo.isContact()) {
            String[] fullName = gInfo.getName().split(" ");
            DownlineUser groupMember = new DownlineUser(gInfo.getGroupID(), fullName[0], fullName.length > 1 ? fullName[1] : "");
            selectedMembers.remove(groupMember);

            // The contact is also removed from each group's member list in the map.
            for (BaseObject key : groupMembersMap.keySet()) {
                List<BaseMember> membersCurrent = groupMembersMap.get(key);
                membersCurrent.remove(groupMember);
            }
        } else {
            if (gInfo.isCustomGroup()) {
                UserGroup groupBaseClass = new UserGroup(gInfo.getGroupName(), Integer.valueOf(Integer.parseInt(gInfo.getGroupID())), gInfo.getSize());
                groupBaseClass.setTypeOfGroup(GroupType.CUSTOM_GROUP.getValue());
                selectedGroups.remove(groupBaseClass);
                groupMembersMap.remove(groupBaseClass);
            } else {
                SystemGroup groupBaseClass = new SystemGroup(gInfo.getGroupName(), gInfo.getSize());
                groupBaseClass.setTypeOfGroup(GroupType.SYSTEM_GROUP.getValue());
                selectedGroups.remove(groupBaseClass);
                groupMembersMap.remove(groupBaseClass);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.add) {
            Intent intent = new Intent(this, GroupListActivity.class);
            // The member and group lists pass through the ExtendedDataHolder singleton as
            // ArrayList copies, while the map travels as a Serializable extra. onActivityResult
            // reads all of them back under the same keys.
            ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_MEMBERS.name(), new ArrayList<>(selectedMembers));
            ExtendedDataHolder.getInstance().putExtra(IntentKeys.SELECTED_GROUPS.name(), new ArrayList<>(selectedGroups));
            intent.putExtra(IntentKeys.GROUP_MAP.name(), (HashMap<? extends BaseObject, List<BaseMember>>) groupMembersMap);
            intent.putExtra(IntentKeys.AUTO_OPERATE.name(), autoOperate);
            startActivityForResult(intent, 1);
        } else if (id == R.id.send) {
            // Set before checking, so that invalidateThread acts on the coming PushData. Each
            // failing branch of proceedWithSend clears it through resetPendingSend.
            sendPending = true;
            proceedWithSend(false, this);
        } else
            super.onClick(v);
    }

    /**
     * The recipient count is the number of contacts plus the sum of group sizes. Example: 2
     * contacts and a group of 5 give 7, which proceeds when 0 < 7 < limit and there is text, an
     * attachment or auto mode. Otherwise the over-limit case is tested first, then zero
     * recipients, and what remains is an empty message body, such as 3 recipients and a blank
     * message.
     */
    private void proceedWithSend(boolean isAttachmentFile, PropagateDataListener dataListener) {
        int selectedGroupMembers = 0;
        for (BaseGroup group : selectedGroups) {
            selectedGroupMembers += group.getGroupSize();
        }
        if ((isAttachmentFile || autoOperate || getMsg().getEditableText().toString().trim().length() > 0)
                && ((selectedMembers.size() + selectedGroupMembers > 0 && selectedMembers.size() + selectedGroupMembers < QuickChatConfigurations.getGroupMembersMaxLimitKey(this)))) {
            // The task gets the listener and the progress dialog. invalidateData, the
            // PropagateDataListener callback, then starts the conversation.
            new FetchGroupMembersTask(this, selectedGroups, dataListener, progressDialog).execute();
        } else if (selectedMembers.size() + selectedGroupMembers >= QuickChatConfigurations.getGroupMembersMaxLimitKey(this)) {
            hideProgressDialog();
            Snackbar.make(getSend(), QCUtility.getMaximumGroupMembersMessage(this), Snackbar.LENGTH_SHORT).show();
            resetPendingSend();
        } else if (selectedMembers.size() + selectedGroupMembers == 0) {
            hideProgressDialog();
            Snackbar.make(getSend(), R.string.error_no_recipients, Snackbar.LENGTH_SHORT).show();
            resetPendingSend();
        } else {
            hideProgressDialog();
            Snackbar.make(getSend(), R.string.error_msg_body, Snackbar.LENGTH_SHORT).show();
            resetPendingSend();
        }
    }

    private void resetPendingSend() {
        pendingMediaIntent = null;
        mediaCaptureType = null;
        sendPending = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the picker. OK rebuilds the tokens from the returned lists, any other
        // result for code 1 closes this screen, and other codes go to ChatSessionActivity.
        if (resultCode == RESULT_OK && requestCode == 1) {
            List<BaseMember> membersCurrent = (List<BaseMember>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_MEMBERS.name());
            List<BaseGroup> groupsCurrent = (List<BaseGroup>) ExtendedDataHolder.getInstance().getExtra(IntentKeys.SELECTED_GROUPS.name());

            for (BaseMember member : membersCurrent) {
                // The name is joined as "first last". A contact with an empty last name gives "Ann
                // ", which onTokenAdded splits back into just "Ann".
                Group group = new Group(member.getFirstName() + " " + member.getLastName(), member.getMemberId(), true);
                recipientsView.addObject(group);
            }

            for (BaseGroup group : groupsCurrent) {
                Group tokenGroup = new Group(group.getGroupName(), String.valueOf(group.getGroupId()), isCustomGroupType(group), group.getGroupSize());

                recipientsView.addObject(tokenGroup);
            }
            // Replaces the whole map with the picker's version.
            groupMembersMap = (HashMap<BaseObject, List<BaseMember>>) data.getSerializableExtra(IntentKeys.GROUP_MAP.name());
            if (autoOperate) {
                Handler handler = new Handler();
                // In auto mode, Send is clicked on its own after 1000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSend().performClick();
                    }
                }, 1000);
            }
        } else if (requestCode == 1) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isCustomGroupType(BaseGroup group) {
        // Compares case-insensitively, and a group whose type is null throws here.
        return group.getTypeOfGroup().equalsIgnoreCase(GroupType.CUSTOM_GROUP.getValue());
    }

    @Override
    public void invalidateData(Set<UserObj> uniqueIds) {
        startConversation(uniqueIds);
    }

    private PushData startConversation(Set<UserObj> ids) {
        PushData threadInfo = null;
        // Copies the ids so the caller's set is left unchanged, then adds each selected contact.
        // Duplicates collapse according to UserObj equality.
        Set<UserObj> userIDs = new HashSet<>(ids);

        for (BaseMember user : selectedMembers) {
            userIDs.add(new UserObj(user, null));
        }

        // The limit is checked again on the merged, de-duplicated ids rather than on group sizes.
        if (userIDs.size() < QuickChatConfigurations.getGroupMembersMaxLimitKey(this)) {
            // The signed-in user's name is split on a space; a one-word name gets an empty last name.
            String[] userName = Utility.getInstance().getUserName().split(" ");

            // Passes 1 when any ids came back from the group fetch and 0 otherwise. The next flag
            // is true when the message box is empty, as in a media-only send.
            threadInfo = FirebaseUtils.createConversation(this, new ArrayList<>(userIDs),
                    getMsg().getEditableText().toString().trim(), Utility.getInstance().getMemberId(),
                    userName[0], userName.length > 1 ? userName[1] : "", ((ids != null && !ids.isEmpty()) ? 1 : 0),
                    !(getMsg().getEditableText() != null && getMsg().getEditableText().toString().length() != 0), autoOperate);
            // A null thread is reported to the user as an attempt to chat with themselves.
            if (threadInfo == null) {
                hideProgressDialog();
                Snackbar.make(getSend(), R.string.error_chat_yourself, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            hideProgressDialog();
            Snackbar.make(getSend(), QCUtility.getMaximumGroupMembersMessage(this), Snackbar.LENGTH_SHORT).show();
        }
        return threadInfo;
    }

    @Subscribe
    public void invalidateThread(final PushData pushData) {
        // PushData posted while no send is pending from here is ignored.
        if (sendPending) {
            if (pushData != null && mediaCaptureType != null) {
                // Library media needs the stored picker intent, while camera media needs only the
                // request code.
                if ((mediaCaptureType == MediaCaptureType.LIBRARY && pendingMediaIntent != null) || mediaCaptureType == MediaCaptureType.CAMERA) {
                    try {
                        // The thread fields are set before the media is sent. The super calls skip
                        // this class's overrides, which would otherwise go back into
                        // proceedWithSend.
                        setThreadId(pushData.getId());
                        setName(pushData.getName());
                        setCreatorId(pushData.getAdminId());
                        setIsGroupThread(pushData.getIsGroup());
                        setIsConversationCreated(true);

                        if (mediaCaptureType == MediaCaptureType.CAMERA) {
                            super.mediaViaCamera(cameraRequestCode);
                        } else if (mediaCaptureType == MediaCaptureType.LIBRARY) {
                            super.mediaViaLibrary(pendingMediaIntent);
                        }
                    } catch (IOException e) {
                        DebugHelper.trackException(e);
                    }
                }
            }
            // Cleared before the delayed step, so a second PushData does not repeat the hand-off.
            sendPending = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                // After 1000 ms this screen finishes, the conversation list starts, and then the
                // chat session starts on top of it. If pushData is null, the chat intent carries
                // no thread extras.
                @Override
                public void run() {
                    hideProgressDialog();
                    Intent intent = new Intent(ComposeActivity.this, ChatSessionActivity.class);
                    if (pushData != null) {
                        intent.putExtra(IntentKeys.THREAD_ID.value, pushData.getId());
                        intent.putExtra(IntentKeys.NAME.value, pushData.getName());
                        intent.putExtra(IntentKeys.IS_GROUP_THREAD.value, pushData.getIsGroup());
                        intent.putExtra(IntentKeys.RECIPIENTS_COUNT.value, 0);
                        intent.putExtra(IntentKeys.CREATOR_ID.value, pushData.getAdminId());
                        // Fetches the thread's recipients only so that the new-chat analytics
                        // event can be logged.
                        loadThreadDetails(pushData.getId());
                    }
                    finish();

                    Intent callIntent = new Intent(ComposeActivity.this, MyConversationListActivity.class);
                    startActivity(callIntent);

                    startActivity(intent);
                }
            }, 1000);
        }
    }

    /**
     * Joins recipient ids into a comma-separated string.
     */
    private String joinRecipientIds(Set<String> recipientIds) {

        return TextUtils.join(",", recipientIds);
    }

    /**
     * Load details of an existing conversation thread -- all members in this conversation.
     */
    private void loadThreadDetails(final String threadId) {
        ThreadsDataService.getThreadsDataServiceInstance().getMessageRecipientIds(this, threadId, new DataListener() {
            @Override
            public void onDataRetrieved(Snapshot data) {
                // The snapshot value is read as a map from recipient id to Boolean, and only its
                // keys are used.
                Set<String> ids = ((Map<String, Boolean>) data.getValue()).keySet();
                String recipientIds = joinRecipientIds(ids);
                logNewChatEvent(threadId, ids.size(), recipientIds);
            }

            @Override
            public void onError(String err) {
                DebugHelper.printErrorLog(getString(R.string.FIREBASE_DATA_ERROR_KEY), err);
            }
        });
    }

    /**
     * Log event to new chat with event parameters.
     */
    private void logNewChatEvent(String messageId, int recipientCount, String memberList) {
        // The member list goes through truncate, so the logged value stays under 100 characters.
        FirebaseTracker.getInstance(this).logEventWithThreadIdRecipientCountAndMessageRecieverList("openNewChatScreen", "Quick_Chat", "Start_New_Conversation", messageId, Integer.toString(recipientCount), truncate(memberList));
    }

    /**
     * Shortens values longer than 100 characters to their first 99 characters.
     */
    private String truncate(String text) {
        return text.length() > 100 ? text.substring(0, 99) : text;
    }

    /**
     * Override super class's method to send the media content.
     *
     * @throws IOException
     */
    @Override
    public void mediaViaLibrary(Intent data) throws IOException {
        // A library pick first goes through the recipient checks and creates the conversation. The
        // media itself is sent later from invalidateThread.
        this.pendingMediaIntent = data;
        mediaCaptureType = MediaCaptureType.LIBRARY;
        sendPending = true;
        proceedWithSend(true, this);
    }

    /**
     * Override super class's method to send the media content on camera intent.
     *
     * @throws IOException
     */
    @Override
    public void mediaViaCamera(int requestCode) throws IOException {
        // Like a library pick, a camera capture first creates the conversation, and
        // invalidateThread then runs the camera flow with this request code.
        mediaCaptureType = MediaCaptureType.CAMERA;
        this.cameraRequestCode = requestCode;
        sendPending = true;
        proceedWithSend(true, this);
    }
}
