/*
 * Runs the compose screen. It gathers recipients (contacts and groups), subject, body and
 * attachments, then either queues the message in the outbox table and starts OutboxService, or
 * saves it as a draft. onCreate builds the views and wires them to a ComposeMessageController.
 * loadIntentState then picks one start mode from the launching intent (reply, reply-all, forward,
 * draft or new) and restores lists kept over a rotation. Picker screens send their results back
 * through onActivityResult and the shared ExtendedDataHolder singleton, which onDestroy clears.
 * Token add and remove callbacks keep the contacts and groups lists in step with the recipients
 * field.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AttachmentThumbAdapter;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.commands.AddDraftCommand;
import com.ixrino.cloudmessage.commands.DiscardDraftCommand;
import com.ixrino.cloudmessage.commands.InsertOutboxMessageCommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.controllers.ComposeMessageController;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.Group;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventObserver;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.utils.ContactsCompletionView;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.listeners.LoadingCompleteListener;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.synchronousTasks.AsyncLoader;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.renleTro.fileExplorer.utilities.MediaSourceUtils;
import com.mobile.emojis.view.RichEditText;
import com.tallenia.utils.QCUtility;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Acts as listener for several sources at once: text changes for the recipients field, observable
 * model updates, search broadcasts, attachment thumbnail loading, and token add/remove events from
 * the completion view.
 */
public class ComposeMessage extends RenleTroActivity implements
    TextWatcher, IMessageViewObserver, EventObserver, LoadingCompleteListener, TokenCompleteTextView.TokenListener {

    /**
     * Keys read from the launching intent's extras for reply, reply-all and forward. The list keys
     * below are also used in the ExtendedDataHolder and in the rotation Bundle.
     */
    public static final String IS_SENT = "isSent";
    public static final String SELECTED_CONTACTS_LIST = "selectedContactsList";
    public static final String SELECTED_GROUPS_LIST = "selectedGroupsList";
    public static final String MESSAGE_SUBJECT = "messageSubject";
    public static final String MESSAGE_FROM = "messageFrom";
    public static final String TIME_STAMP = "timeStamp";
    public static final String MESSAGE_BODY = "messageBody";
    public static final String MESSAGE_ID = "messageID";
    public static final String MESSAGE_TYPE = "messageType";

    /**
     * Key for the attachments list in the Bundle kept across a configuration change.
     */
    public static final String ATTACHMENTS = "attachments";

    /**
     * Attachments in display order. New picks are inserted at index 0, so the latest pick appears
     * first.
     */
    private List<NewAttachment> attachments;
    /**
     * Single-contact recipients, each a Group whose isContact() is true; groups holds the rest.
     * Either list may be replaced as a whole by a list from ExtendedDataHolder, a draft or the
     * rotation Bundle.
     */
    private List<Group> contacts;
    private List<Group> groups;
    private ContactsCompletionView recipientsView;

    /**
     * Kind of message being written. Forward, reply and reply-all modes set it from the intent,
     * and drafts set it from the stored draft. It is copied into every SavedMessage this screen
     * builds.
     */
    private PendingMessage.MessageType messageType =  PendingMessage.MessageType.DEFAULT;

    /**
     * Exposes the per-group selection counts received from the recipients picker. The value stays
     * null until a result carrying that extra arrives.
     */
    public Map<String, Integer> getGroupsSelectedCounts() {
        return selectedGroupCounts;
    }

    private Map<String, Integer> selectedGroupCounts;

    /**
     * draftMessage is rebuilt from the screen on each save attempt. originalDraft keeps the draft
     * as it was opened, so an unchanged draft can close without a prompt and its IDs can be reused
     * when it is saved again.
     */
    private SavedMessage draftMessage;
    private SavedMessage originalDraft;
    private ComposeMessageController controller;

    /**
     * Menu resource inflated by onCreateContextMenu. onOptionMedia or onOptionAudio sets it just
     * before the menu opens.
     */
    private int contextMenuRes;
    /**
     * Signature text compared against the body. formatSignature fills it on first use, and
     * prepareMessageBody overwrites it on each resume.
     */
    private String signature;

    private ProgressBar loadingBar;
    private TextView recipientsCountView;
    private RecyclerView attachmentRecycler;
    private TextView attachmentsInfoView;
    private ImageView contactsButton;
    private Button sendButton;
    private ImageView mediaButton;
    private ImageView linkButton;
    private ImageView audioButton;
    private ImageView skuButton;
    private ImageView mediaLinksButton;
    private RichEditText bodyEditText;
    private RichEditText subjectEditText;
    private CheckBox isPrivateCheckBox;
    private CheckBox replyAllCheckBox;
    private TextWatcher textWatcher;
    /**
     * Id of the message being replied to or forwarded, or the draft's parent id for drafts. It is
     * passed to DeliveryReport and stored in each SavedMessage.
     */
    private int messageId;
    private boolean isSent;
    private boolean isPrivateChecked;
    private AttachmentThumbAdapter attachmentAdapter;
    /**
     * Recipient total supplied by the intent or the draft for reply-all. When replyAllEnabled is
     * set it replaces the count taken from the local lists.
     */
    private int recipientCount;
    /**
     * Keeps the plain send path from queueing the same message twice on repeated taps. onResume
     * resets it.
     */
    private boolean messageQueued;
    private boolean replyAllEnabled;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the options menu resource along with the saved state.
        super.onCreate(savedInstanceState, R.menu.menu_compose);
        setContentView(R.layout.ui_activity_compose_message);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The controller must exist before addListeners registers it on the views.
        controller = new ComposeMessageController(this);
        // The lists are created before any view or intent code touches them, so later size() and
        // add calls never meet null.
        ensureAttachmentsList();
        ensureContactsList();
        ensureGroupsList();
        initUIComponents();
        addListeners();
        // Registers for model change notifications, which arrive in onUpdate.
        MessageViewObservable.getInstance().addObserver(this);
        addBackgroundTasks();
        // Runs last because the restore paths write into views that initUIComponents has just
        // looked up.
        loadIntentState();
    }

    private void ensureGroupsList() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
    }

    private void ensureContactsList() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
    }

    private void ensureAttachmentsList() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
    }

    private void loadIntentState() {
        // Non-null only when the activity is re-created after a configuration change. It holds the
        // Bundle built by onRetainCustomNonConfigurationInstance.
        Bundle savedState = (Bundle)getLastCustomNonConfigurationInstance();
        Bundle intentData = getIntent().getExtras();

        if (intentData != null) {

            // Read for every intent, so that showRecipients and sendMessage use recipientCount
            // instead of the list sizes when reply-all is on.
            replyAllEnabled = intentData.getBoolean("enableReplyAll", false);
            recipientCount = intentData.getInt("rcpCount", 0);

            // The branches are exclusive and checked in this order. An intent that sets both
            // isReply and enableReplyAll takes this first branch.
            if(intentData.getBoolean("isContacts") || intentData.getBoolean("isReply")){

                boolean isPrivate = intentData.getBoolean("isPrivate");

                // A private reply locks the recipients field so the addressees cannot be changed.
                recipientsView.setEnabled(!isPrivate);
                recipientsView.setFocusable(!isPrivate);

                // A list is taken from the shared holder only when it is present and non-null;
                // otherwise the empty list made in onCreate stays.
                if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_CONTACTS_LIST) && ExtendedDataHolder.getInstance().getExtra(SELECTED_CONTACTS_LIST) != null) {
                    contacts = (List<Group>)ExtendedDataHolder.getInstance().getExtra(SELECTED_CONTACTS_LIST);
                }

                if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_GROUPS_LIST) && ExtendedDataHolder.getInstance().getExtra(SELECTED_GROUPS_LIST) != null ) {
                    groups = (List<Group>)ExtendedDataHolder.getInstance().getExtra(SELECTED_GROUPS_LIST);
                }

                if (intentData.getBoolean("isReply")){
                    restoreReplyMessage(intentData, isPrivate);
                }
            }
            else  if(replyAllEnabled){
                restoreReplyAllMessage(intentData);
            }
            else  if(intentData.getBoolean("isForward")){
                restoreForwardMessage(intentData);
            }
            else  if(intentData.getBoolean("IS_A_DRAFT_MESSAGE")){
                restoreDraft(intentData);
            }
            else if (savedState == null)
            {
                // A new message opens the attachment picker once, not again after a rotation.
                Intent inIntent = new Intent();
                inIntent.putExtra("mode", intentData.getInt("mode"));
                inIntent.putExtra("mediaType", intentData.getInt("mediaType"));
                inIntent.setClass(this, AttachmentActivity.class);
                replyAllCheckBox.setChecked(false);
                startActivityForResult(inIntent, 1);
            }
        }

        // Lists saved over a rotation replace whatever the intent branches set, so changes the
        // user made before the rotation are kept.
        if (savedState != null) {
            contacts = savedState.getParcelableArrayList(SELECTED_CONTACTS_LIST);
            groups = savedState.getParcelableArrayList(SELECTED_GROUPS_LIST);
            attachments = savedState.getParcelableArrayList(ATTACHMENTS);
        }

        final NetworkOperations networkOperations = new NetworkOperations(this);

        // Fetches the reply-all threshold off the main thread because it goes over the network. A
        // negative result leaves the value held by Utility unchanged, and until the fetch finishes
        // Utility returns whatever threshold it held before.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int replyAllThreashold = networkOperations.getReplyAllThreshold();
                if(replyAllThreashold >=0){
                    Utility.getInstance().setReplyAllThreshold(replyAllThreashold);
                }
            }
        });
        thread.start();


        // A draft already holds its signature in the stored body, so the signature is added only
        // in the other modes.
        if (intentData == null || intentData.getBoolean("IS_A_DRAFT_MESSAGE") != true) {
            addSignatureToMessage();
        }

        // Re-creates any list that the holder, the draft or the saved Bundle left null.
        ensureAttachmentsList();
        ensureGroupsList();
        ensureContactsList();
    }

    private void restoreDraft(Bundle intentData) {
        // originalDraft stays as the draft was opened and is used for the unchanged-draft check in
        // saveDraftOnExit.
        draftMessage = (SavedMessage) intentData.getSerializable("DRAFT_MESSAGE");
        originalDraft = (SavedMessage)intentData.getSerializable("DRAFT_MESSAGE");

        if (draftMessage != null) {
            // The parent id becomes messageId, so delivery reports and the rebuilt draft refer to
            // the original message.
            messageId = draftMessage.getParentMsgId();
            subjectEditText.setText(draftMessage.getSubject());
            // Copies go into new ArrayLists, which onRetainCustomNonConfigurationInstance later
            // casts to ArrayList.
            contacts = new ArrayList<>(draftMessage.getMessageRecp());
            groups = new ArrayList<>(draftMessage.getMessageGroups());
            attachments = new ArrayList<>(draftMessage.getMessageAttachments());
            isPrivateCheckBox.setChecked(draftMessage.getIsPrivate());
            replyAllCheckBox.setChecked(draftMessage.enableReplyAll());
            messageType = draftMessage.getMessageType();

            // The layout follows the stored type: reply-all gets the locked reply-all layout,
            // either reply type gets the reply layout, and any other type keeps the default
            // compose layout.
            if(messageType == PendingMessage.MessageType.REPLY_ALL){
                applyReplyAllLayout();
            }
            else if((messageType == PendingMessage.MessageType.REPLY_PRIVATE) || (messageType == PendingMessage.MessageType.REPLY)){
                applyReplyLayout();
            }

            // The body is set after the layout calls, and addSignatureToMessage is skipped for
            // drafts, so the stored text appears as it was saved.
            bodyEditText.setText(draftMessage.getBody());
            bodyEditText.setCurrentTextSize(draftMessage.getFontSize());

            showRecipients();
            showAttachments();
        } else {
            Utility.getInstance().showToast(ComposeMessage.this, getString(R.string.error_draft));        }
    }

    private void applyReplyLayout() {
        // REPLY_PRIVATE locks the recipients field, while REPLY leaves it editable.
        boolean isPrivate = messageType == PendingMessage.MessageType.REPLY_PRIVATE ? true : false;

        bodyEditText.requestFocus();
        findViewById(R.id.cm_contacts_btn).setVisibility(View.GONE);
        findViewById(R.id.enable_replyall_ll).setVisibility(View.GONE);

        recipientsView.setEnabled(!isPrivate);
        recipientsView.setFocusable(!isPrivate);

        // Only called from restoreDraft after draftMessage was checked non-null. A private draft
        // keeps the private box locked.
        isPrivateCheckBox.setEnabled(!draftMessage.getIsPrivate());
    }

    /**
     * Applies the same locked setup that restoreReplyAllMessage uses for a fresh reply-all. It
     * also restores messageId and recipientCount from the draft and sets replyAllEnabled, so
     * counts come from recipientCount.
     */
    private void applyReplyAllLayout() {
        bodyEditText.requestFocus();

        findViewById(R.id.cm_contacts_btn).setVisibility(View.GONE);

        isPrivateCheckBox.setChecked(true);
        replyAllCheckBox.setChecked(true);
        isPrivateCheckBox.setEnabled(false);
        replyAllCheckBox.setEnabled(false);
        // The token field and the count label are hidden. Recipients are reached only through the
        // recipients button, whose clicks go to the controller.
        recipientsView.setVisibility(View.GONE);
        recipientsCountView.setVisibility(View.GONE);

        findViewById(R.id.cm_recipients_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.cm_recipients_btn).setOnClickListener(controller);

        messageId = draftMessage.getParentMsgId();
        recipientCount = draftMessage.getRecpCount();

        replyAllEnabled = true;
    }

    private void restoreForwardMessage(Bundle intentData) {
        // A forwarded message starts with reply-all off and no recipients of its own, so the user
        // picks new ones.
        replyAllCheckBox.setChecked(false);

        messageId = intentData.getInt(MESSAGE_ID);
        messageType = PendingMessage.MessageType.toEnum(intentData.getString(MESSAGE_TYPE));
        isSent = intentData.getBoolean(IS_SENT);

        subjectEditText.setText(intentData.getString(MESSAGE_SUBJECT));

        String from = intentData.getString(MESSAGE_FROM);
        String timestamp = intentData.getString(TIME_STAMP);
        // Builds the quote header and then appends the original body. For sender user1 this gives
        // "\n\n---[Forwarded Message]---\n\nOn <formatted date>, user1 wrote:\n\n" followed by the
        // forwarded text.
        String msgBody = "\n\n---[Forwarded Message]---\n\n" + "On @date@, @username@ wrote:\n\n";
        msgBody = msgBody.replaceAll("@date@", Utility.getInstance().formatTimestampForwardMessage(timestamp, this));
        msgBody = msgBody.replaceAll("@username@", from);
        msgBody = msgBody + intentData.getString(MESSAGE_BODY);
        bodyEditText.setText(msgBody);
        // The forwarded message's attachments are loaded from the local database by its id,
        // replacing any list set earlier.
        attachments = new ArrayList<>(DBAdapter.getInstance(this).getMessageAttachments(Integer.toString(messageId), false));
    }

    /**
     * Reply-all takes its recipients from the shared holder and locks the form so the reply
     * reaches the original audience.
     */
    private void restoreReplyAllMessage(Bundle intentData) {
        bodyEditText.requestFocus();

        if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_CONTACTS_LIST) && ExtendedDataHolder.getInstance().getExtra(SELECTED_CONTACTS_LIST) != null) {
            contacts = (List<Group>)ExtendedDataHolder.getInstance().getExtra(SELECTED_CONTACTS_LIST);
        }

        if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_GROUPS_LIST) && ExtendedDataHolder.getInstance().getExtra(SELECTED_GROUPS_LIST) != null ) {
            groups = (List<Group>)ExtendedDataHolder.getInstance().getExtra(SELECTED_GROUPS_LIST);
        }

        messageId = intentData.getInt(MESSAGE_ID);
        messageType = PendingMessage.MessageType.toEnum(intentData.getString(MESSAGE_TYPE));
        isSent = intentData.getBoolean(IS_SENT);

        subjectEditText.setText(intentData.getString(MESSAGE_SUBJECT));

        String from = intentData.getString(MESSAGE_FROM);
        String timestamp = intentData.getString(TIME_STAMP);
        String msgBody = "\n\n---[Replied To Message]---\n\n" + "On @date@, @username@ wrote:\n\n";
        msgBody = msgBody.replaceAll("@date@", Utility.getInstance().formatTimestampForwardMessage(timestamp, this));
        msgBody = msgBody.replaceAll("@username@", from);
        msgBody = msgBody + intentData.getString(MESSAGE_BODY);
        bodyEditText.setText(msgBody);

        findViewById(R.id.cm_contacts_btn).setVisibility(View.GONE);

        // Reply-all is only allowed on private messages, so both boxes are ticked and disabled
        // here. checkReplyAll and sendMessage enforce the same pairing elsewhere.
        isPrivateCheckBox.setChecked(true);
        replyAllCheckBox.setChecked(true);
        isPrivateCheckBox.setEnabled(false);
        replyAllCheckBox.setEnabled(false);
        recipientsView.setVisibility(View.GONE);
        recipientsCountView.setVisibility(View.GONE);

        findViewById(R.id.cm_recipients_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.cm_recipients_btn).setOnClickListener(controller);
    }

    /**
     * loadIntentState has already loaded the recipients for a reply; this fills in the subject,
     * the quoted body and the privacy controls.
     */
    private void restoreReplyMessage(Bundle intentData, boolean isPrivate) {
        messageId = intentData.getInt(MESSAGE_ID);
        messageType = PendingMessage.MessageType.toEnum(intentData.getString(MESSAGE_TYPE));
        isSent = intentData.getBoolean(IS_SENT);

        subjectEditText.setText(intentData.getString(MESSAGE_SUBJECT));

        bodyEditText.requestFocus();

        String from = intentData.getString(MESSAGE_FROM);
        String timestamp = intentData.getString(TIME_STAMP);
        String msgBody = "\n\n---[Replied To Message]---\n\n" + "On @date@, @username@ wrote:\n\n";
        msgBody = msgBody.replaceAll("@date@", Utility.getInstance().formatTimestampForwardMessage(timestamp, this));
        msgBody = msgBody.replaceAll("@username@", from);
        msgBody = msgBody + intentData.getString(MESSAGE_BODY);
        bodyEditText.setText(msgBody);

        // A private reply hides the contacts button and the reply-all row, and a public reply
        // shows them.
        findViewById(R.id.cm_contacts_btn).setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        findViewById(R.id.enable_replyall_ll).setVisibility(isPrivate ? View.GONE : View.VISIBLE);

        isPrivateCheckBox.setChecked(isPrivate);
        // The box is ticked and locked together when the reply is private, and unticked and
        // editable otherwise.
        isPrivateCheckBox.setEnabled(!isPrivate);

    }

    @Override
    public void initUIComponents() {
        loadingBar = (ProgressBar) findViewById(R.id.load_los);
        recipientsCountView = (TextView) findViewById(R.id.recipients_count);

        attachmentRecycler = (RecyclerView) findViewById(R.id.attach_recycler_view);
        attachmentsInfoView = (TextView) findViewById(R.id.attachments_info);
        contactsButton = (ImageView) findViewById(R.id.cm_contacts_btn);
        sendButton = (Button) findViewById(R.id.cm_send_btn);
        mediaButton = (ImageView) findViewById(R.id.att_media);
        linkButton = (ImageView) findViewById(R.id.att_link);
        audioButton = (ImageView) findViewById(R.id.att_audio);
        skuButton = (ImageView) findViewById(R.id.att_sku);
        mediaLinksButton = (ImageView) findViewById(R.id.att_media_links);
        bodyEditText = (RichEditText) findViewById(R.id.cm_body);
        subjectEditText = (RichEditText) findViewById(R.id.cm_subject);
        isPrivateCheckBox = (CheckBox) findViewById(R.id.cm_isprivate);
        replyAllCheckBox = (CheckBox)findViewById(R.id.cm_isreplyall);

        // Needs recipientsCountView to be looked up first, since it toggles that view's
        // visibility.
        setupRecipientsView();

        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip stays hidden until showAttachments finds at least one item.
        attachmentRecycler.setVisibility(View.GONE);

        setAdapterIfAny();

        // Feature switches from FunctionalityReader hide the product and media-link buttons when
        // turned off.
        if (!FunctionalityReader.getInstance().getConstantBooleanValue("PRODUCTS_AVAILABLE")) {
            skuButton.setVisibility(View.GONE);
        }

        if (!FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_MEDIA_LINKS")) {
            mediaLinksButton.setVisibility(View.GONE);
        }

        // Emoji and text-size controls in the body follow feature switches. The control bar view
        // is handed over so the editor can drive it.
        bodyEditText.customEmojiEnabled(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_CUSTOM_EMOJI"));
        bodyEditText.textSizeChangeable(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_CHANGEABLE_TEXT"), null);
        bodyEditText.setChangedTextSize(R.dimen.font_normal_less_less);
        bodyEditText.setControlBar(findViewById(R.id.controlbar));

    }

    @Override
    public void addListeners() {
        // One controller handles every click and check change registered here.
        contactsButton.setOnClickListener(controller);
        sendButton.setOnClickListener(controller);
        mediaButton.setOnClickListener(controller);
        linkButton.setOnClickListener(controller);
        audioButton.setOnClickListener(controller);
        skuButton.setOnClickListener(controller);
        mediaLinksButton.setOnClickListener(controller);
        attachmentsInfoView.setOnClickListener(controller);
        isPrivateCheckBox.setOnCheckedChangeListener(controller);
        replyAllCheckBox.setOnCheckedChangeListener(controller);
        recipientsView.setOnFocusChangeListener(controller);
        // The keyboard "next" action moves focus from subject to body to the send button (see
        // createEnterKeyListener).
        subjectEditText.setOnEditorActionListener(createEnterKeyListener(bodyEditText));
        bodyEditText.setOnEditorActionListener(createEnterKeyListener(findViewById(R.id.cm_send_btn)));


    }

    /**
     * Nothing runs here; the threshold fetch happens in loadIntentState.
     */
    @Override
    public void addBackgroundTasks() {
    }

    @Override
    public void setAdapterIfAny() {
        // The adapter starts empty, and showAttachments pushes the real list through updateItems.
        attachmentAdapter = new AttachmentThumbAdapter(this, new ArrayList<NewAttachment>(), R.layout.ui_layout_attachment_thumb);
        attachmentRecycler.setAdapter(attachmentAdapter);
    }

    private void setupRecipientsView() {
        recipientsView = (ContactsCompletionView) findViewById(R.id.recipients_info);
        // The quick-search switch decides whether the token field or a plain count label is shown,
        // and whether a loading bar tracks the recipient cache.
        boolean quickSearchAvailable = FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICK_SEARCH");

        recipientsView.initialze(this, 3, TokenCompleteTextView.TokenDeleteStyle.Clear, false, this, false, quickSearchAvailable, this);
        recipientsView.setVisibility(quickSearchAvailable ? View.VISIBLE : View.GONE);
        recipientsCountView.setVisibility(quickSearchAvailable ? View.GONE :View.VISIBLE);


        // With quick search on, the bar stays visible until the completion view reports its data
        // loaded; broadCastEvent hides it later.
        if(FunctionalityReader.getInstance().getConstantBooleanValue("ENABLE_QUICK_SEARCH")){
            updateLoadingIndicator();
        }
        else{
            setProgressVisible(false);
        }
    }


    /**
     * Only a non-empty result set replaces the dropdown contents and opens it. A null or empty
     * result leaves the current dropdown as it was.
     */
    public void searchResult(List<Group> resultSet) {
//      for quick search
        if (resultSet != null && !resultSet.isEmpty()) {
            recipientsView.setAdapter(this, resultSet);
            recipientsView.showDropDown();
        }
    }

    /**
     * Called on each resume. It resets the signature to a form with two leading newlines, or to ""
     * when the user has none, and creates the text watcher once.
     */
    public void prepareMessageBody() {
        signature = Utility.getInstance().getUserSignature() == null ? "" : "\n\n--\n" + Utility.getInstance().getUserSignature();
        textWatcher = initTextWatcher();
    }

    /**
     * Rebuilds the body as two newlines, the signature, a newline, then the previous text. For
     * signature "--\nSig" and prefilled "Hi" the result is "\n\n--\nSig\nHi", so quoted reply or
     * forward text follows the signature.
     */
    public void addSignatureToMessage(){
        String signature = formatSignature();
        String msgBody = bodyEditText.getText().toString();
        bodyEditText.setText("\n\n");
        // unescapeJava turns the signature's stored escape sequences, such as a backslash
        // followed by n, into real characters. The existing body is kept as it is.
        bodyEditText.append(StringEscapeUtils.unescapeJava(signature));
        bodyEditText.append("\n" + msgBody);
    }

    /**
     * Fills signature only when it is null, using "--\n" with no leading newlines. Once
     * prepareMessageBody has run, the field already holds its own form and is returned unchanged.
     */
    public String formatSignature(){
        if(signature == null)
            signature = Utility.getInstance().getUserSignature() == null ? "" : "--\n" + Utility.getInstance().getUserSignature();

        return signature;
    }

    /**
     * Built once and reused. The watcher re-appends the signature whenever an edit removes it and
     * places the cursor just before it.
     */
    public TextWatcher initTextWatcher() {
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Suppose the user deletes part of the signature. The body becomes the
                    // remaining text plus the full signature. setText fires this watcher again,
                    // but the text now contains the signature, so no further change is made.
                    if (signature != null &&  !s.toString().contains(signature)) {
                        bodyEditText.setText(bodyEditText.getText() + signature);
                        // The cursor goes to the body length minus the signature length, which is
                        // just ahead of the signature.
                        Selection.setSelection(bodyEditText.getText(), bodyEditText.getText().length() - signature.length());
                    }
                }
            };
        }

        return textWatcher;
    }

    /**
     * Returns a listener that moves focus to nextFocusView on the IME "next" action and consumes
     * that action. Any other action returns false, so default handling continues.
     */
    private TextView.OnEditorActionListener createEnterKeyListener(final View nextFocusView){
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextFocusView.requestFocus();
                    return true;
                }
                return false;
            }
        };
        return listener;
    }

    /**
     * These getters return the live lists rather than copies, so callers that modify them change
     * what gets sent.
     */
    public List<Group> getContacts() {
        return contacts;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<NewAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Requires network. It opens DeliveryReport for messageId, passed as a string; without network
     * it shows a toast instead.
     */
    public void showRecipientDetail() {
        if (Utility.getInstance().isNetworkAvailable(this)) {
            Intent inIntent = new Intent();
            inIntent.setClass(this, DeliveryReport.class);
            Bundle inExtras = new Bundle();
            inExtras.putString("messageID", messageId + "");
            inExtras.putBoolean("isInbox", true);
            inIntent.putExtras(inExtras);
            startActivity(inIntent);
        } else {
            Utility.getInstance().showToast(ComposeMessage.this, this.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Ticking reply-all on a public message shows a blocking alert whose OK ticks the private box,
     * since reply-all is only allowed on private messages.
     */
    public void checkReplyAll(boolean isReplyAll){
        isPrivateChecked = isPrivateCheckBox.isChecked();
        if (isReplyAll && !isPrivateChecked) {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(ComposeMessage.this);
            builderInner.setMessage(this.getString(R.string.error_replyall_unsuccessful)).setCancelable(false).setPositiveButton(R.string.label_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isPrivateCheckBox.setChecked(true);
                        dialog.cancel();
                    }
                });
            builderInner.create().show();
        }
    }

    /**
     * Unticking private while reply-all is ticked is undone at once, keeping the rule that
     * reply-all implies private.
     */
    public void checkisPrivate(boolean isPrivate) {
        if (!isPrivate && replyAllCheckBox.isChecked()) {
            isPrivateCheckBox.setChecked(true);
            isPrivateChecked = true;
        }
    }

    /**
     * Checks run in a fixed order and only the first match acts: broken attachment, no recipients,
     * large attachment without Wi-Fi, reply-all on a public message, reply-all over the threshold,
     * reply-all with dynamic groups, reply-all confirmation, and finally the plain send.
     */
    public void sendMessage() {
        if (!hasBrokenAttachment()) {
            isPrivateChecked = isPrivateCheckBox.isChecked();
            final boolean isReplyAll = replyAllCheckBox.isChecked();
            // attSizeLimit and attUseWifi are passed on with the outbox insert so the same rule
            // can be applied when sending.
            final long attSizeLimit = Utility.getInstance().getAttSizeLimit(true);
            final boolean attUseWifi = Utility.getInstance().getAttUseWifi();
            final int contactsSize = contacts.size();
            int groupsSize = Group.getContactsSize(groups);
            // Reply-all uses the count from the original message. Otherwise the total is the
            // contacts count plus Group.getContactsSize(groups); for example, 3 contacts and a
            // result of 40 give 43.
            int recipientsSize = replyAllEnabled ? recipientCount : contactsSize + groupsSize;

            // Only two empty lists count as having no recipients.
            if (contacts.size() == 0 && groups.size() == 0) {
                Utility.getInstance().showToast(ComposeMessage.this, this.getString(R.string.error_contacts_required));
            } else {
                // The message is built from the current screen state before any dialog opens, so
                // edits made while a dialog is showing are not included.
                final PendingMessage pendingMesage = new PendingMessage(buildDraftMessage());
                int replyAllThreshold = Utility.getInstance().getReplyAllThreshold();

                // When the attachments exceed the size limit, no Wi-Fi is available and the user
                // has not chosen to use Wi-Fi, the user picks between waiting for Wi-Fi and
                // sending now. Both choices insert through InsertOutboxMessageCommand.
                if (pendingMesage.getAttSize() > attSizeLimit && !Utility.getInstance().isWifiAvailable(ComposeMessage.this) && !attUseWifi) {
                    ScreenUtils.executeCommandAlert(
                        this,
                        new String[]{
                            getString(R.string.confirm_dialog_wait_wifi),
                            "\n" + getString(R.string.confirm_compose_wait_wifi) + "\n",
                            getString(R.string.label_wait_wifi),
                            getString(R.string.label_send_now)
                        },
                        new InsertOutboxMessageCommand(this, pendingMesage, true, attUseWifi, attSizeLimit),
                        new InsertOutboxMessageCommand(this, pendingMesage, false, attUseWifi, attSizeLimit)
                    );
                }
                else if (isReplyAll && !isPrivateChecked) {
                    final AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
                    builderInner.setMessage(R.string.error_replyall_unsuccessful).setCancelable(false).setPositiveButton(R.string.label_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            isPrivateCheckBox.setChecked(true);
                            dialog.cancel();
                        }
                    });
                    builderInner.create().show();
                }
                else if (isReplyAll && recipientsSize > replyAllThreshold ){
                    showSendFailedDialog(getString(R.string.warning_reply_all_threshold) + replyAllThreshold + getString(R.string.label_recipients));
                }
                else if (isReplyAll && (!Group.dynamicGroupsToCommaSeperatedString(groups).isEmpty())){
                    showSendFailedDialog(getString(R.string.warning_reply_all_dynamic_groups));
                }
                else if (isReplyAll) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ComposeMessage.this);
                    builder.setMessage(R.string.confirm_replyall)
                            .setCancelable(false)
                            .setPositiveButton(R.string.label_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            DBAdapter.getInstance(getApplicationContext()).insertOutBoxMessage(pendingMesage, false, attUseWifi, attSizeLimit);
                                            finishComposeMessage();
                                        }
                                    })
                            .setNegativeButton(R.string.label_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.setTitle(R.string.label_send_message);
                    alert.show();
                }
                else if (!messageQueued){
                    messageQueued = true;
                    DBAdapter.getInstance(getApplicationContext()).insertOutBoxMessage(pendingMesage, false, attUseWifi, attSizeLimit);
                    finishComposeMessage();
                }
            }
        } else {
            // Any attachment that markBrokenAttachments flagged as broken blocks sending.
            Utility.getInstance().showToast(this, R.string.error_any_file_broken);
        }
    }


    private void showSendFailedDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ComposeMessage.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.label_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.error_sending_failed_title);
        alert.show();
    }

    /**
     * Shows a toast, then starts OutboxService and logs analytics on a worker thread, while
     * finish() closes the screen without waiting for it.
     */
    public void finishComposeMessage() {
        Utility.getInstance().showToast(ComposeMessage.this, this.getString(R.string.msg_outbox_saved));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(ComposeMessage.this, OutboxService.class);
                startService(intent);
                trackSentMessage();
            }
        }).start();
        finish();
    }

    private void trackSentMessage() {
        String groupsNames = buildGroupNamesString();
        String customGroupIds = buildCustomGroupIds();
        String contactIds = buildContactIds();
        // This local variable hides the field of the same name. It holds the contacts-plus-groups
        // count, not the reply-all count.
        String recipientCount = recipientCountString();
        // The subject is read as plain text, not in the non-lossy ASCII form stored in the
        // message.
        FirebaseTracker.getInstance().logMessageEventWithRecepientCount("messageSend", "Message", "Create", subjectEditText.getEditableText().toString(),recipientCount, groupsNames, customGroupIds, contactIds);
    }

    private String recipientCountString() {
        return Integer.toString(contacts.size() + Group.getContactsSize(groups));
    }

    /**
     * Collects names of non-custom groups only; custom groups are reported by id in
     * buildCustomGroupIds.
     */
    private String buildGroupNamesString() {
        List<String> stringList = new ArrayList<>();
        for(Group group: groups){
            if(!group.isCustomGroup())
                stringList.add(group.getGroupName());
        }
        return Utility.convertListToCommaSeparatedString(stringList);
    }

    private String buildCustomGroupIds() {
        List<String> stringList = new ArrayList<>();
        for(Group group: groups){
            if(group.isCustomGroup())
                stringList.add(group.getGroupID());
        }
        return Utility.convertListToCommaSeparatedString(stringList);
    }
    /**
     * Each contact's id comes from its getGroupID.
     */
    private String buildContactIds() {
        List<String> stringList = new ArrayList<>();
        for(Group group: contacts){
            stringList.add(group.getGroupID());
        }
        return Utility.convertListToCommaSeparatedString(stringList);
    }

    /**
     * Request code 0 returns recipients, 1 adds attachments from any attachment picker, and 2
     * replaces the whole attachment list. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                data.getExtras();
                // The recipient lists are read from the shared holder, not from the result intent.
                if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_CONTACTS_LIST)) {
                    contacts = (List<Group>)ExtendedDataHolder.getInstance().getExtra(SELECTED_CONTACTS_LIST);
                }

                if (ExtendedDataHolder.getInstance().hasExtra(SELECTED_GROUPS_LIST)) {
                    groups = (List<Group>)ExtendedDataHolder.getInstance().getExtra(SELECTED_GROUPS_LIST);
                }

                // Per-group counts arrive the same way and are exposed through
                // getGroupsSelectedCounts.
                if(ExtendedDataHolder.getInstance().hasExtra("groupsSelectedCounts")){
                    selectedGroupCounts = (HashMap<String,Integer>)ExtendedDataHolder.getInstance().getExtra("groupsSelectedCounts");
                }

                showRecipients();
            } else if (requestCode == 1) {
                // Mode 1 returns a list of picks through the holder, which is added in front of
                // the existing attachments in its given order. Any other mode, including the
                // missing-value -1, carries a single attachment in the intent extras.
                int mode = data.getIntExtra("mode", -1);
                ArrayList<NewAttachment> selectionList = null;

                switch (mode) {
                    case 1:
                        if( ExtendedDataHolder.getInstance().getExtra("list")!=null){
                            selectionList = (ArrayList<NewAttachment>) ExtendedDataHolder.getInstance().getExtra("list");
                        }

                        if(selectionList != null){
                            attachments.addAll(0, selectionList);
                        }

                        break;
                    case 0:
                    case 2:
                    default:
                        addAttachmentFromIntent(data);
                        break;
                }
                showAttachments();
            } else if (requestCode == 2){
                // The holder's list replaces all attachments, and entries that are not
                // NewAttachment are dropped. The displayed list is refreshed when onResume calls
                // showAttachments.
                attachments.clear();
                List<Parcelable> list = (List<Parcelable>)ExtendedDataHolder.getInstance().getExtra("attachments");
                for(Parcelable item: list){
                    if(item instanceof  NewAttachment) {
                        attachments.add((NewAttachment) item);
                    }
                }
            }
        }
    }

    /**
     * Needs attachment_size as a decimal string, since Long.valueOf throws if it is missing or not
     * numeric.
     */
    private void addAttachmentFromIntent (Intent data) {
        NewAttachment tmpAttachment = new NewAttachment(data.getStringExtra("attachment_name"), data.getStringExtra("attachment_display_name"), Attachment.MediaTypesEnum.get(data.getIntExtra("attachment_type", -1)),
                Long.valueOf(data.getStringExtra("attachment_size")), data.getStringExtra("attachment_path"), false, data.getStringExtra("attachment_unique_name"));
        // The duration is read only for audio and video. If reading it fails, the error is logged
        // and the attachment is still added without a duration.
        if (tmpAttachment.getFileType().ordinal() == Attachment.MediaTypesEnum.AUDIO.ordinal() || tmpAttachment.getFileType().ordinal() == Attachment.MediaTypesEnum.VIDEO.ordinal()) {
            try {
                tmpAttachment.setMediaDuration(MediaSourceUtils.INSTANCE.getDuration(tmpAttachment.getFilePath()));
            } catch (Exception e) {
                DebugHelper.printException(e);
            }
        }

        // Inserted at index 0 so the newest attachment is listed first.
        attachments.add(0, tmpAttachment);
    }

    /**
     * Each item opens AttachmentActivity with request code 1. Library items use mode 1, camera
     * items mode 0 and the recorder mode 2, and mediaType is the media enum's ordinal.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent inIntent = new Intent();

        int itemId = item.getItemId();
        if (itemId == R.id.library_video) {
            inIntent.setClass(this, AttachmentActivity.class);
            inIntent.putExtra("mode", 1);
            inIntent.putExtra("mediaType", Attachment.MediaTypesEnum.VIDEO.ordinal());
            startActivityForResult(inIntent, 1);
            return true;
        } else if (itemId == R.id.camera_video) {
            inIntent.setClass(this, AttachmentActivity.class);
            inIntent.putExtra("mode", 0);
            inIntent.putExtra("mediaType", Attachment.MediaTypesEnum.VIDEO.ordinal());
            startActivityForResult(inIntent, 1);
            return true;
        } else if (itemId == R.id.library_photo) {
            inIntent.setClass(this, AttachmentActivity.class);
            inIntent.putExtra("mode", 1);
            inIntent.putExtra("mediaType", Attachment.MediaTypesEnum.PHOTO.ordinal());
            startActivityForResult(inIntent, 1);
            return true;
        } else if (itemId == R.id.camera_photo) {
            inIntent.setClass(this, AttachmentActivity.class);
            inIntent.putExtra("mode", 0);
            inIntent.putExtra("mediaType", Attachment.MediaTypesEnum.PHOTO.ordinal());
            startActivityForResult(inIntent, 1);
            return true;
        } else if (itemId == R.id.library_audio) {
            inIntent.setClass(this, AttachmentActivity.class);
            inIntent.putExtra("mode", 1);
            inIntent.putExtra("mediaType", Attachment.MediaTypesEnum.AUDIO.ordinal());
            startActivityForResult(inIntent, 1);
            return true;
        } else if (itemId == R.id.recorder_audio) {
            inIntent.setClass(this, AttachmentActivity.class);
            inIntent.putExtra("mode", 2);
            inIntent.putExtra("mediaType", Attachment.MediaTypesEnum.AUDIO.ordinal());
            startActivityForResult(inIntent, 1);
            return true;
        } else return false;
    }

    /**
     * Inflates whichever menu contextMenuRes names, then enlarges the font of every top-level item
     * and of every item in its submenu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(contextMenuRes, menu);
        MenuItem subMenuItem;
        SubMenu subMenu;
        for (int i=0;i<menu.size();i++){
            subMenuItem = menu.getItem(i);
            // Get the submenu, if there is one and increase the size of items
            subMenu = subMenuItem.getSubMenu();
            if ((subMenu != null) && (subMenu.size() > 0)) {
                for (int j = 0; j < subMenu.size(); j++) {
                    QCUtility.increaseFontSize(subMenu.getItem(j));
                }
            }

            QCUtility.increaseFontSize(subMenuItem);
        }
    }

    /**
     * Clears any half-typed search text in the recipients field whenever the screen stops.
     */
    @Override
    public void onStop() {
        if (recipientsView != null)
            recipientsView.clearEnteredText();
        super.onStop();
    }

    /**
     * Drops the search listeners and empties the dropdown, so no stale suggestions or search
     * callbacks remain while the screen is paused.
     */
    @Override
    public void onPause() {
        unregisterSearchListener();
        if (recipientsView != null) {
            recipientsView.reset();
            recipientsView.setAdapter(this, new ArrayList<Group>());
            recipientsView.dismissDropDown();
        }
        super.onPause();
    }

    /**
     * Recipients are redrawn before super.onResume and attachments after it, so picks returned in
     * onActivityResult appear here.
     */
    @Override
    public void onResume() {
        showRecipients();
        super.onResume();
        registerSearchListener();
        hidePopupLayout();
        showAttachments();
        // When the update check returns true, the current message is saved as a draft without
        // asking.
        final boolean footerDownloaded = ((MessageApplication) getApplicationContext()).checkForUpdates(this, false);
        // Reset so a send is possible again after returning to the screen.
        messageQueued = false;
        prepareMessageBody();
        if (footerDownloaded) saveDraftOnExit(true);
    }

    @Override
    public void onBackPressed() {
        saveDraftOnExit(false);
    }

    /**
     * The label reads "N" plus a suffix when N > 0 and a placeholder otherwise; 2 contacts and a
     * group count of 5 give 7. The tokens are then rebuilt from the lists, contacts first. Each
     * addObject reaches onTokenAdded, where the contains checks stop duplicates.
     */
    public void showRecipients() {
        String recipientslabelsToShow;
        final Button recipientsButton = (Button) findViewById(R.id.cm_recipients_btn);
        int recipientsSize = contacts.size()  + Group.getContactsSize(groups);

        if(replyAllEnabled)
            recipientsSize = recipientCount;

        if (recipientsSize > 0){
         recipientslabelsToShow = recipientsSize + " " + this.getString(R.string.label_recipient_size_info);
        }
        else{
        recipientslabelsToShow = getString(R.string.label_recipients_info);
        }
        recipientsView.clear();
        if (this.contacts != null) {
            for (Group group : contacts) {
                recipientsView.addObject(group);
            }
        }

        if (this.groups != null) {
            for (Group group : groups) {
                recipientsView.addObject(group);
            }
        }

        recipientsButton.setText(recipientslabelsToShow);
        recipientsCountView.setText(recipientslabelsToShow);
    }

    /**
     * Shows the strip only when it has items, pushes the list to the adapter, updates the count
     * label and flags attachments whose files are missing.
     */
    public void showAttachments() {
        final int attachSize = attachments.size();

        attachmentRecycler.setVisibility(attachSize == 0 ? View.GONE : View.VISIBLE);
        attachmentAdapter.updateItems(attachments);

        String attachmentsLabelsToShow = attachments.size() + " " + this.getString(R.string.label_attached);

        attachmentsInfoView.setText(attachmentsLabelsToShow);

        markBrokenAttachments();
    }

    /**
     * Only file-backed types with a non-empty path are checked. A missing file sets broken, and
     * this method never clears the flag.
     */
    private void markBrokenAttachments() {
        int attachSize = attachments.size();
        for (int i = 0; i < attachSize; i++) {
            if (isSendableType(attachments.get(i)) && hasFilePath(attachments.get(i))) {
                boolean exists = new File(attachments.get(i).getFilePath()).exists();
                if (!exists) {
                    attachments.get(i).setBroken(true);
                }
            }
        }
    }

    private boolean hasFilePath(NewAttachment attach) {
        return attach.getFilePath() != null && attach.getFilePath().length() > 0;
    }

    /**
     * SKU, web link and media link attachments carry no local file, so they are never marked
     * broken.
     */
    private boolean isSendableType(NewAttachment attach) {
        return attach.getFileType() != Attachment.MediaTypesEnum.SKU && attach.getFileType() != Attachment.MediaTypesEnum.WEBLINK && attach.getFileType() != Attachment.MediaTypesEnum.MEDIA_LINK;
    }

    private boolean hasBrokenAttachment() {
        final int attachSize = attachments.size();
        for (int i = 0; i < attachSize; i++) {
            if (attachments.get(i).isBroken())
                return true;
        }
        return false;
    }

    /**
     * The lists go into a Bundle that comes back through getLastCustomNonConfigurationInstance.
     * The casts require each list to be an ArrayList.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Bundle outState = new Bundle();

        outState.putParcelableArrayList(SELECTED_CONTACTS_LIST, (ArrayList<? extends Parcelable>) contacts);
        outState.putParcelableArrayList(SELECTED_GROUPS_LIST, (ArrayList<? extends Parcelable>) groups);
        outState.putParcelableArrayList(ATTACHMENTS, (ArrayList<? extends Parcelable>) attachments);

        return outState;
    }

    /**
     * IDs come from originalDraft when editing a draft and are 0 otherwise. Subject and body are
     * stored in non-lossy ASCII form, both checkboxes become 1 or 0, and the folder is Draft. The
     * lists are handed over as they are.
     */
    private SavedMessage buildDraftMessage() {
        SavedMessage message = new SavedMessage((originalDraft != null ? originalDraft.getMessageID() : 0 ), (originalDraft != null ? originalDraft.getLocalId() : 0),
                QCUtility.encodeToNonLossyAscii(subjectEditText.getText().toString()), 0,
                QCUtility.encodeToNonLossyAscii(bodyEditText.getText().toString()),
                Utility.getInstance().getUserName(), Utility.getInstance().getMemberId(), "text", QCUtility.getDate(),
                isPrivateCheckBox.isChecked() ? 1 : 0, replyAllCheckBox.isChecked() ? 1 : 0, recipientCount, 0,
                new FolderInfo("Draft", 0), 0, messageId, messageType, isSent);

        message.setMessageAttachments(attachments);
        message.setMessageRecp(contacts);
        message.setMessageGroups(groups);
        message.setFontSize(bodyEditText.getCurrentTextSize());

        return message;
    }

    /**
     * An unchanged draft closes silently. Otherwise any recipient, attachment, changed body or
     * subject text triggers a save: false asks Save, Discard or Cancel, and true saves without
     * asking. An empty form falls back to the normal back action.
     */
    private void saveDraftOnExit(boolean finishorquit) {
        draftMessage = buildDraftMessage();
        if (originalDraft != null && draftMessage.isEqual(originalDraft)) {
            finish();
        } else if (hasRecipientsOrAttachments() || hasBodyChanged() || subjectEditText.length() > 0) {
            if (!finishorquit) {
                ScreenUtils.executeCommandAlert(
                    this,
                    new String[]{
                        getString(R.string.label_save_as_draft),
                        "\n" + getString(R.string.confirm_compose_back) + "\n",
                        getString(R.string.label_save),
                        getString(R.string.label_discard),
                        getString(R.string.label_dialog_cancel)},
                        new AddDraftCommand(this, draftMessage), new DiscardDraftCommand(this), new NullCommand());
            } else {
                new AddDraftCommand(this, draftMessage).executeCommand();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The body counts as changed only when it is non-empty and differs from the current signature
     * text.
     */
    private boolean hasBodyChanged() {
        return (bodyEditText.length() > 0 && !bodyEditText.getText().toString().equals(signature));
    }

    private boolean hasRecipientsOrAttachments() {
        return (!attachments.isEmpty() || !contacts.isEmpty() || !groups.isEmpty());
    }

    /**
     * Every ComposeMessage equals every other, and hashCode below returns a constant, so the two
     * stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ComposeMessage)
            return true;
        else
            return false;
    }

    @Override
    public void onUpdate(List<BaseModel> modelList, int changeType,
                         int type) {
        // Only this pair of type and change type refreshes the attachment count label; other
        // updates are ignored.
        if (type == 10 && changeType == 8) {
            String attachments_string = attachments.size() + " " + this.getString(R.string.label_attached);
            TextView attachmentstv = (TextView) findViewById(R.id.attachments_info);
            attachmentstv.setText(attachments_string);
        }
    }

    /**
     * This keeps contacts and groups in step with tokens the user adds in the completion view.
     * Tokens that showRecipients re-adds from the lists are already there and are not added twice.
     */
    @Override
    public void onTokenAdded(Object token) {
        // The popup closes whenever a token is added.
        hidePopupLayout();
        if (token instanceof Group) {
            Group group = (Group) token;
            if (group.isContact() && !contacts.contains(group))
                contacts.add(group);
            else if (!group.isContact() && !groups.contains(group))
                groups.add(group);
        }
    }

    @Override
    public void onTokenRemoved(Object token) {
        hidePopupLayout();
        if (token instanceof Group) {
            Group group = (Group) token;
            // removeAll drops every equal entry, not just the first. isContact() decides whether
            // the token came from contacts or from groups.
            if (group.isContact())
                contacts.removeAll(Arrays.asList(group));
            else
                groups.removeAll(Arrays.asList(group));
        }
    }

    /**
     * Does nothing while recipientsView is still null.
     */
    public void hidePopupLayout() {
        if(recipientsView != null) {
            recipientsView.hidePopupLayout();
        }
    }

    /**
     * Among the activity's own TextWatcher methods, only onTextChanged does any work.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
                                  final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
                              final int before, final int count) {
        // Forwards each change to the completion view so it can filter recipients.
        recipientsView.onTextChanged(this, s);
    }

    @Override
    public void beginUpdate(int changeType) {

    }

    /**
     * Shows the bar while the completion view's data is still loading.
     */
    private void updateLoadingIndicator() {
        if (recipientsView != null) {
            boolean isComplete = recipientsView.isCompletionViewLoadingCompleted();
            setProgressVisible(!isComplete);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void broadCastEvent(ListinerCategory category, ChangeEvents event, Bundle extraData) {
        // Only SEARCH events matter here. Cached recipients hide the bar and re-run the filter on
        // the current text if the field has focus. START shows the bar, and FAIL hides it and
        // reports that the network is unavailable.
        if (category == ListinerCategory.SEARCH) {
            if (event == ChangeEvents.QUICK_RECIPIENT_CACHED) {
                setProgressVisible(false);
                if (recipientsView != null && recipientsView.hasFocus()) {
                    recipientsView.onTextChanged(this, recipientsView.getText());
                }
            }
            else if (event == ChangeEvents.START) {
                setProgressVisible(true);
            }
            else if (event == ChangeEvents.FAIL) {
                setProgressVisible(false);
                Utility.getInstance().showToast(this, R.string.error_network_unavailable);
                Toast.makeText(this, R.string.error_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registered in onResume and dropped in onPause, so search events only reach the screen while
     * it is in the foreground.
     */
    private void registerSearchListener() {
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.SEARCH);
    }

    private void unregisterSearchListener() {
        EventsListeners.getInstance().unRegisterAllListener(ListinerCategory.SEARCH);
    }

    /**
     * The Send and Draft items reuse sendMessage and the same draft prompt as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.send) {
            sendMessage();
            return true;
        } else if (itemId == R.id.draft) {
            saveDraftOnExit(false);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * The view is registered for a context menu only here. contextMenuRes picks which menu
     * onCreateContextMenu inflates.
     */
    public void onOptionMedia(View v) {
        contextMenuRes = R.menu.context_attachments_media;
        registerForContextMenu(v);
        openContextMenu(v);
    }

    public void onOptionAudio(View v) {
        contextMenuRes = R.menu.context_attachments_audio;
        registerForContextMenu(v);
        openContextMenu(v);
    }

    /**
     * The link, product and media-link pickers all use request code 1, so their results take the
     * attachment branch of onActivityResult.
     */
    public void onOptionLink() {
        Intent inIntent = new Intent();
        inIntent.setClass(this, WeblinkAttachment.class);
        startActivityForResult(inIntent, 1);
    }

    public void onOptionSku() {
        Intent inIntent = new Intent();
        inIntent.setClass(this, ProductList.class);
        startActivityForResult(inIntent, 1);
    }

    public void onOptionMediaLinks() {
        Intent inIntent = new Intent();
        inIntent.setClass(this, MediaLinksActivity.class);
        startActivityForResult(inIntent, 1);
    }

    /**
     * Refreshes the thumbnails once a background loader finishes.
     */
    @Override
    public void onLoadingComplete(AsyncLoader loader) {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the shared holder so lists passed into this screen are not picked up by a later one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ExtendedDataHolder.getInstance().clear();
    }

    @Override
    public final int hashCode() {
        return 10;
    }

}
