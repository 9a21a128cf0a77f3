/*
 * Shows one stored message on a detail screen, with its layout and action buttons chosen by
 * whether it is a trash, inbox or sent message. onCreate reads the message and its flags from the
 * launching intent's extras and inflates the detail layout. It then binds the views in
 * initUIComponents, routes every action view to one MessageDetailController, and fills in subject,
 * body, date, time and attachments. Each onResume queues a FetchSenderPictureTask for the sender's
 * profile photo, and displayPic shows a given image file or a default icon. The activity also acts
 * as the SimpleCallback whose onDone closes the screen.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AttachmentThumbAdapter;
import com.ixrino.cloudmessage.async.FetchSenderPictureTask;
import com.ixrino.cloudmessage.base.RenleTroActivity;
import com.ixrino.cloudmessage.controllers.MessageDetailController;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.OldAttachment;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.mobile.emojis.view.RichTextView;
import com.tallenia.listener.SimpleCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SimpleCallback so it can be handed to MessageDetailController; onDone ends the
 * activity.
 */
public class MessageDetail extends RenleTroActivity implements SimpleCallback {
	private ImageView senderImage;
	private ProgressBar progressBar;
	private Button deliveryReportBtn;
	/**
	 * Action views whose visibility onCreate sets per mode; all of them get the same click
	 * listener in addListeners.
	 */
	private TextView forwardBtn, replyBtn, replyAllBtn, folderBtn, recallBtn, restoreBtn, resendBtn, deleteMsgBtn, deleteTrashBtn;
	private TextView fromText, attachmentsInfo;
	private RichTextView subjectText, bodyText;
	private MessageDetailController clickListener;
	private SavedMessage savedMessage;
	private Bundle messageBundle;
	private View actionBarView;
	private RecyclerView recyclerView;
	private AttachmentThumbAdapter adapter;
	private OldAttachment senderImageObj;
	private List<NewAttachment> messageAttachments;
	private int recepientCount, messageID;
	/**
	 * onCreate checks these in priority order trash, then inbox, then sent; if none is set, the
	 * layout keeps the visibilities from its XML.
	 */
	private boolean inbox, sent, trash, privateFlag;
	/**
	 * Start as empty strings, but onCreate overwrites them from the extras, and Bundle.getString
	 * returns null for an absent key.
	 */
	private String from = "", timestamp = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Uses the base class's start-up variant that takes the options menu resource instead of a
		// plain super.onCreate call.
		super.onCreateProgressive(savedInstanceState, R.menu.menu_msg_detail);
		
		getSupportActionBar().setCustomView(R.layout.ui_actionbar_messagedetail);
		setContentView(R.layout.ui_activity_attachment_list);
		// Kept so the subject can be written into the custom action bar further down.
		actionBarView = getSupportActionBar().getCustomView();
		
		// Defaults so a launch without extras still has a non-null message object and empty sender
		// and timestamp strings.
		setSavedSearialziedMessage(new SavedMessage());
		setIsInbox(false);
		setIsTrashMessage(false);
		setIsSent(false);
		setIsPrivate(false);
		setTimestamp("");
		setFrom("");
		setRecepientCount(0);
		String senderId = "";
		boolean enableReplyAll = false;
		
		if (getIntent().getExtras() != null) {
			setMessageBundle(getIntent().getExtras());
			// The extras must carry "serialziedMessage"; the next line dereferences the result
			// straight away.
			setSavedSearialziedMessage((SavedMessage) getMessageBundle().getSerializable("serialziedMessage"));
			setMessageID(getSavedSearialziedMessage().getMessageID());
			setMessageBundle(getIntent().getExtras());
			setIsInbox(getMessageBundle().getBoolean("isInbox", false));
			setIsTrashMessage(getMessageBundle().getBoolean("isTrashMessage", false));
			setIsSent(getMessageBundle().getBoolean("isSent", false));
			// getBoolean without a default yields false when the key is absent, the same as the
			// explicit defaults above.
			setIsPrivate(getMessageBundle().getBoolean("isPrivate"));
			enableReplyAll = getMessageBundle().getBoolean("enableReplyAll");
			senderId = getMessageBundle().getString("createdByID");
			setTimestamp(getMessageBundle().getString("timestamp"));
			setFrom(getMessageBundle().getString("messageFrom"));
			// getInt yields 0 when "rcpCount" is absent, so the sent label would read "0 ...".
			setRecepientCount(getMessageBundle().getInt("rcpCount"));
		}
		
		// Every findViewById below resolves against this layout, so it has to be set before
		// initUIComponents and the visibility block.
		setContentView(R.layout.ui_activity_message_detail);
		setmClickListner(new MessageDetailController(this, this));
		
		//Initializing RecyclerView
		setmRecyclerView((RecyclerView) findViewById(R.id.attach_recycler_view));
		// Thumbnails scroll horizontally; the strip stays hidden until showAttachments finds at
		// least one item.
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(MessageDetail.this, LinearLayoutManager.HORIZONTAL, false);
		getmRecyclerView().setLayoutManager(mLinearLayoutManager);
		getmRecyclerView().setVisibility(View.GONE);
        // Starts with an empty list; showAttachments later pushes the real items through
        // updateItems.
        setAdapt(new AttachmentThumbAdapter(MessageDetail.this, new ArrayList<NewAttachment>(), R.layout.ui_layout_attachment_thumb));
		getmRecyclerView().setAdapter(getAdapt());
		
		// The getters used below return null until these two calls have bound the views and
		// attached the listener.
		initUIComponents();
        addListeners();
        // The photo's file name is the sender id with the profile-photo extension appended, size
        // 0, and it is tied to this message id as a string; addBackgroundTasks hands this object
        // to the fetch task on every resume.
        setSenderImageObj(new OldAttachment(senderId + Attachment.getExtensions().get(Attachment.MediaTypesEnum.PROFILE_PHOTO), Attachment.MediaTypesEnum.PROFILE_PHOTO, 0L, String.valueOf(getMessageID())));
        
		// Trash takes precedence: a message flagged as both trash and inbox gets the trash layout
		// and none of the inbox buttons.
		if (isTrashMessage()) {
			findViewById(R.id.recipients_info).setVisibility(View.GONE);
			findViewById(R.id.public_message_layout).setVisibility(View.GONE);
			findViewById(R.id.trash_message_layout).setVisibility(View.VISIBLE);
			getFromText().setVisibility(View.VISIBLE);
		} else if (isInbox()) {
			findViewById(R.id.recipients_info).setVisibility(View.GONE);
			findViewById(R.id.public_message_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.trash_message_layout).setVisibility(View.GONE);
			// Reply-all appears only when the caller passed enableReplyAll, and forwarding is
			// hidden for private messages.
			getReplyAllBtn().setVisibility(enableReplyAll ? View.VISIBLE : View.GONE);
			getFolderBtn().setVisibility(View.VISIBLE);
			getReplyBtn().setVisibility(View.VISIBLE);
            getForwardBtn().setVisibility(isPrivate() ? View.GONE : View.VISIBLE);
			getResendBtn().setVisibility(View.GONE);
			getRecallBtn().setVisibility(View.GONE);
			getDeleteMsgBtn().setVisibility(View.VISIBLE);
			getFromText().setVisibility(View.VISIBLE);
		} else if (isSent()) {
			findViewById(R.id.recipients_info).setVisibility(View.VISIBLE);
			findViewById(R.id.public_message_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.trash_message_layout).setVisibility(View.GONE);
			getReplyAllBtn().setVisibility(View.GONE);
			getFolderBtn().setVisibility(View.GONE);
			getReplyBtn().setVisibility(View.GONE);
			getForwardBtn().setVisibility(View.VISIBLE);
			getResendBtn().setVisibility(View.VISIBLE);
			getRecallBtn().setVisibility(View.VISIBLE);
			getDeleteMsgBtn().setVisibility(View.VISIBLE);
			getFromText().setVisibility(View.GONE);
			// No sender block appears for sent messages, so the photo and its spinner are hidden
			// here, and displayPic keeps the photo hidden later.
			getSenderImage().setVisibility(View.GONE);
			getProgressBar().setVisibility(View.GONE);
		}
        
        if (isSent()) {
        	// For example, rcpCount 3 gives "3 " followed by the recipient label string.
        	getDeliveryReportBtn().setText(getRecepientCount()+" "+getString(R.string.label_recipient_size_info));
        } else {
	        getFromText().setText(getFrom());
	        
	        // Only unread messages log a read event; this activity does not change the read flag,
	        // so that must happen elsewhere or the event repeats on each open.
	        if (!getSavedSearialziedMessage().getIsRead()) {
				logMessageRead();
	        }
        }
        
        // The same subject goes both to the action bar title and to the subject label in the
        // content.
        String subject = getSavedSearialziedMessage().getSubject();
        ((RichTextView) actionBarView.findViewById(R.id.message_subject)).setText(subject);
        
        getSubjectText().setText(subject);
        getBodyText().setTextSize(20);
        getBodyText().setText(getSavedSearialziedMessage().getBody());
        
        ((TextView)findViewById(R.id.from_date_text)).setText(Utility.getInstance().formatTimestampMessageDetail(getTimestamp(), this, false)[0]);
        ((TextView)findViewById(R.id.from_time_text)).setText(Utility.getInstance().formatTimestampMessageDetail(getTimestamp(), this, false)[1]);

        // Only an attType of exactly "text" hides the attachment section; any other value,
        // including null, loads attachments.
        if ("text".equals(getSavedSearialziedMessage().getAttType())) {
			((LinearLayout)findViewById(R.id.msgdetail_ll)).setVisibility(View.GONE);
		}
		else{
			showAttachments(String.valueOf(getMessageID()));
		}
        
	}

    /**
     * Sends event name, category, action, message id, subject and creator id, in that order, to
     * the tracker.
     */
    private void logMessageRead(){
        FirebaseTracker.getInstance().logMessageReadEvent("messageRead", "Message",
                "Read", Integer.toString(messageID),
                getSavedSearialziedMessage().getSubject(), getSavedSearialziedMessage().getCreatedByID());
    }

    /**
     * Left empty because the attachment adapter is already created and set in onCreate.
     */
    @Override
    public void setAdapterIfAny() {
        
    }

    
    /**
     * Must run after setContentView with the detail layout, or every lookup returns null.
     */
    @Override
	public void initUIComponents() {
    	setFromText((TextView)findViewById(R.id.from_text));
		setSubjectText((RichTextView)findViewById(R.id.subject_label));
		setBodyText((RichTextView)findViewById(R.id.body_text));
		setSenderImage((ImageView) findViewById(R.id.sender_image));
		setProgressBar((ProgressBar) findViewById(R.id.sender_image_progress));
		setForwardBtn((TextView) findViewById(R.id.forward_btn_top));
		setReplyBtn((TextView) findViewById(R.id.reply_btn_top));
		setReplyAllBtn((TextView) findViewById(R.id.replyall_btn_top));
		setFolderBtn((TextView) findViewById(R.id.folder_btn_top));
		setRecallBtn((TextView) findViewById(R.id.recall_btn_top));
		setResendBtn((TextView) findViewById(R.id.resend_btn_top));
		setDeleteMsgBtn((TextView) findViewById(R.id.delete_btn_top));
		setDeleteTrashBtn((TextView) findViewById(R.id.delete_btn_trash));
		setRestoreBtn((TextView) findViewById(R.id.restore_btn_trash));
		setDeliveryReportBtn((Button) findViewById(R.id.delivery_report_btn));
		setAttachmentsInfo((TextView) findViewById(R.id.attachments_info));
	}

	/**
	 * Eleven views share one MessageDetailController instance as their click listener.
	 */
	@Override
	public void addListeners() {
		getForwardBtn().setOnClickListener(getmClickListner());
		getReplyBtn().setOnClickListener(getmClickListner());
		getAttachmentsInfo().setOnClickListener(getmClickListner());
		getRestoreBtn().setOnClickListener(getmClickListner());
		getDeleteTrashBtn().setOnClickListener(getmClickListner());
		getDeleteMsgBtn().setOnClickListener(getmClickListner());
		getResendBtn().setOnClickListener(getmClickListner());
		getRecallBtn().setOnClickListener(getmClickListner());
		getFolderBtn().setOnClickListener(getmClickListner());
		getReplyAllBtn().setOnClickListener(getmClickListner());
		getDeliveryReportBtn().setOnClickListener(getmClickListner());
	}

	/**
	 * Only closes the screen; it removes nothing itself.
	 */
	public void deleteMessageListener() {
		finish();
	}
	
	@Override
    public void onResume() {
        // The update check and the sender-photo fetch run on every resume, including the first one
        // after onCreate.
        super.onResume();
        ((MessageApplication)getApplicationContext()).checkForUpdates(this, false);
        addBackgroundTasks();
	}
	
	/**
	 * Both Picasso caches are bypassed so a photo rewritten at the same path is read fresh from
	 * disk; a missing file falls back to the default profile icon.
	 */
	private void loadSenderImage(File file) {
		if(file.exists()) {
			Picasso.get()
			.load(file)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.into(getSenderImage());
		} else {
			getSenderImage().setImageResource(R.drawable.icn_profile_pic);
		}
	}
	
	/**
	 * A null or empty path shows the default icon; the spinner is hidden in both cases.
	 */
	public void displayPic(String filePath) {
		if (filePath != null && !filePath.isEmpty()) {
			getSenderImage().setVisibility(View.VISIBLE);
			loadSenderImage(new File(filePath));
		} else {
			clearSenderImage();
		}

		getProgressBar().setVisibility(View.GONE);
		
		// Final visibility depends only on the sent flag, so for sent messages this undoes the
		// VISIBLE set above.
		if (!isSent()) {
			getSenderImage().setVisibility(View.VISIBLE);
		} else {
			getSenderImage().setVisibility(View.GONE);
		}
	}
	
	private void clearSenderImage() {
		// Clears any loaded bitmap before putting the placeholder in place.
		getSenderImage().setImageBitmap(null);
		getSenderImage().setImageResource(R.drawable.icn_profile_pic);
	}
	
	/**
	 * Fixed width of 200; nothing in this class calls it.
	 */
	public static int getImageTargetWidth() {
        return 200;
    }
	
	/**
	 * The database list comes first; when it is empty, the attachments inside the serialized
	 * message are used instead.
	 */
	public void showAttachments(String messageID) {
        DBAdapter adapter = DBAdapter.getInstance(this);
        // Copied into a new ArrayList, so the adapter receives this activity's own list instead of
        // the one the database call returned.
        setMessageAttachments(new ArrayList<NewAttachment>((adapter.getMessageAttachments(messageID, false))));
        if (getMessageAttachments() == null || getMessageAttachments().isEmpty()) {
            setMessageAttachments(new ArrayList<NewAttachment>((getSavedSearialziedMessage().getMessageAttachments())));
        }
        int attachmentCount = getMessageAttachments().size();
        // Zero attachments hide the thumbnail strip but still set the label, for example "0 " plus
        // the attachments label.
        getmRecyclerView().setVisibility(attachmentCount == 0 ? View.GONE : View.VISIBLE);
        getAdapt().updateItems(getMessageAttachments());
        
        String attachInfoSizeStr = attachmentCount+" "+getString(R.string.label_message_attachments);
		getAttachmentsInfo().setText(attachInfoSizeStr);
    }
	

	public void forwardMessage() {
		Intent intent = new Intent(this, ComposeMessage.class);
		intent.putExtra("messageBody", 		getSavedSearialziedMessage().getBody());
		String subject = getSavedSearialziedMessage().getSubject();
		// The pattern must match the whole subject from its first character: "Fwd: hi" and
		// "Fwd:Fwd: hi" stay unchanged, while "Re: hi" becomes "Fwd: Re: hi".
		intent.putExtra("messageSubject", 	subject.matches("(Fwd:)+.*") ? subject : "Fwd: "+subject);
		intent.putExtra("isForward", 			true);
		intent.putExtra("isReply", 			false);
        intent.putExtra("enableReplyAll", 	false);
		intent.putExtra("messageType", 		PendingMessage.MessageType.FORWARD.toString());
		intent.putExtra("messageID", 			getSavedSearialziedMessage().getMessageID());
		// Any message that is not an inbox message, including a trash one, is passed as sent.
		intent.putExtra("isSent", 			!isInbox());
		intent.putExtra("messageFrom", 		getFrom());
		// Note the key is "timeStamp" here, while onCreate reads "timestamp" from its own extras.
		intent.putExtra("timeStamp", 			getTimestamp());
		
		startActivity(intent);
	}
	
	/**
	 * Returns null until showAttachments has run, which never happens when attType is "text".
	 */
	public List<NewAttachment> getAttachmentList() {
		return getMessageAttachments();
	}

	public MessageDetailController getmClickListner() {
		return clickListener;
	}

	public void setmClickListner(MessageDetailController clickListner) {
		this.clickListener = clickListner;
	}

	public SavedMessage getSavedSearialziedMessage() {
		return savedMessage;
	}

	public void setSavedSearialziedMessage(SavedMessage savedMessage) {
		this.savedMessage = savedMessage;
	}

	public boolean isInbox() {
		return inbox;
	}

	public boolean isSent() {
		return sent;
	}
	
	public boolean isPrivate() {
		return privateFlag;
	}
	
	/**
	 * Alias for getRecepientCount.
	 */
	public int getRcpCount() {
		return getRecepientCount();
	}
	
	public boolean isTrashMessage() {
		return trash;
	}

	public String getFrom() {
		return from;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public OldAttachment getSenderImageObj() {
		return senderImageObj;
	}

	public void setSenderImageObj(OldAttachment senderImageObj) {
		this.senderImageObj = senderImageObj;
	}

	public Bundle getMessageBundle() {
		return messageBundle;
	}

	public void setMessageBundle(Bundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	public ImageView getSenderImage() {
		return senderImage;
	}

	public void setSenderImage(ImageView senderImage) {
		this.senderImage = senderImage;
	}

	public Button getDeliveryReportBtn() {
		return deliveryReportBtn;
	}

	public void setDeliveryReportBtn(Button deliveryReportBtn) {
		this.deliveryReportBtn = deliveryReportBtn;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setIsInbox(boolean inbox) {
		this.inbox = inbox;
	}

	public void setIsSent(boolean sent) {
		this.sent = sent;
	}
	
	public void setIsTrashMessage(boolean isTrash) {
		this.trash = isTrash;
	}
	
	public void setIsPrivate(boolean isPrivate) {
		this.privateFlag = isPrivate;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
	
	public int getRecepientCount() {
		return recepientCount;
	}
	
	public void setRecepientCount(int recepientCount) {
		this.recepientCount = recepientCount;
	}

	public TextView getForwardBtn() {
		return forwardBtn;
	}

	public void setForwardBtn(TextView forwardBtn) {
		this.forwardBtn = forwardBtn;
	}

	public TextView getReplyBtn() {
		return replyBtn;
	}

	public void setReplyBtn(TextView replyBtn) {
		this.replyBtn = replyBtn;
	}
	
	public TextView getReplyAllBtn() {
		return replyAllBtn;
	}

	public void setReplyAllBtn(TextView replyAllBtn) {
		this.replyAllBtn = replyAllBtn;
	}

	public TextView getFolderBtn() {
		return folderBtn;
	}

	public void setFolderBtn(TextView folderBtn) {
		this.folderBtn = folderBtn;
	}

	public TextView getRecallBtn() {
		return recallBtn;
	}

	public void setRecallBtn(TextView recallBtn) {
		this.recallBtn = recallBtn;
	}

	public TextView getRestoreBtn() {
		return restoreBtn;
	}

	public void setRestoreBtn(TextView restoreBtn) {
		this.restoreBtn = restoreBtn;
	}

	public TextView getResendBtn() {
		return resendBtn;
	}

	public void setResendBtn(TextView resendBtn) {
		this.resendBtn = resendBtn;
	}

	public TextView getDeleteMsgBtn() {
		return deleteMsgBtn;
	}

	public void setDeleteMsgBtn(TextView deleteMsgBtn) {
		this.deleteMsgBtn = deleteMsgBtn;
	}

	public TextView getDeleteTrashBtn() {
		return deleteTrashBtn;
	}

	public void setDeleteTrashBtn(TextView deleteTrashBtn) {
		this.deleteTrashBtn = deleteTrashBtn;
	}

	public TextView getFromText() {
		return fromText;
	}

	public void setFromText(TextView fromText) {
		this.fromText = fromText;
	}

	public RichTextView getBodyText() {
		return bodyText;
	}

	public void setBodyText(RichTextView bodyText) {
		this.bodyText = bodyText;
	}

	public RichTextView getSubjectText() {
		return subjectText;
	}

	public void setSubjectText(RichTextView subjectText) {
		this.subjectText = subjectText;
	}

	public RecyclerView getmRecyclerView() {
		return recyclerView;
	}

	public void setmRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public AttachmentThumbAdapter getAdapt() {
		return adapter;
	}

	public void setAdapt(AttachmentThumbAdapter adapter) {
		this.adapter = adapter;
	}

	public TextView getAttachmentsInfo() {
		return attachmentsInfo;
	}

	public void setAttachmentsInfo(TextView attachmentsInfo) {
		this.attachmentsInfo = attachmentsInfo;
	}

	public List<NewAttachment> getMessageAttachments() {
		return messageAttachments;
	}

	public void setMessageAttachments(List<NewAttachment> messageAttachments) {
		this.messageAttachments = messageAttachments;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 101 on a private message deletes the file at
		// the returned "path" extra; every other result is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				if (isPrivate()) {
					String path = data.getStringExtra("path");
					DebugHelper.printInfoLog("Test","path: "+path);
					
					boolean deleteStatus 	= false;
					final File fileZip 		= new File(path);
					
					if (fileZip.exists()) {
						// A failed or skipped deletion leaves deleteStatus false, which is only
						// logged.
						deleteStatus = fileZip.delete();
					}
					DebugHelper.printInfoLog("Test","deleteStatus: "+deleteStatus);
				}
			}
		}
	}
	
	@Override
	public void onDone() {
		finish();
	}
	
	@Override
	public void addBackgroundTasks() {
		// Passes the sender-photo descriptor built in onCreate to the base class, which runs the
		// task.
		invokebackgroundTasks(new FetchSenderPictureTask(this, getSenderImageObj()));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The compose item opens an empty ComposeMessage with no extras; every other item goes to
		// the base class.
		if (item.getItemId() == R.id.compose_msge) {
			startActivity(new Intent(this, ComposeMessage.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu at all for trash messages.
		if (isTrashMessage()) {
			return false;
		}
		return super.onCreateOptionsMenu(menu);
	}
}
