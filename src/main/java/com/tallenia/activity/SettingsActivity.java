/*
 * Settings screen for a chat thread, either a group or a one-to-one chat, built from intent extras
 * that give the thread, member and creator ids. isCreator, which compares creatorId with memberId,
 * together with the group flag decides which rows are shown. One onClick handles both the screen
 * rows and the buttons of every confirmation dialog, because each dialog gets this activity as its
 * listener. Actions write Firebase paths through Config, post system messages, log analytics
 * events and usually finish with RESULT_OK. Changing the group picture runs from the context menu,
 * through the library or camera and onActivityResult, to an S3 upload and a thumbnail write. While
 * the screen is resumed it observes the thread details to enable or disable the member controls.
 */
package com.tallenia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cloud.fenvomex.client.S3TransferClient;
import cloud.fenvomex.client.listener.S3TransferListener;

import com.google.firebase.database.ServerValue;
import com.renleTro.fileExplorer.activities.ViewMediaActivity;
import com.renleTro.fileExplorer.enums.MessageType;
import com.renleTro.fileExplorer.models.Media;
import com.renleTro.fileExplorer.utilities.AttachmentConstants;
import com.tallenia.R;
import com.tallenia.config.Config;
import com.tallenia.config.FirebaseUtils;
import com.tallenia.dataservice.SystemMessagesDataService;
import com.tallenia.dialog.ConfirmationDialog;
import com.tallenia.dialog.EditTextDialog;
import com.tallenia.enums.FirebaseKeys;
import com.tallenia.enums.GroupStatus;
import com.tallenia.enums.IntentKeys;
import com.tallenia.enums.SystemMessages;
import com.tallenia.network.RestClient;
import com.tallenia.utils.DebugHelper;
import com.tallenia.utils.FirebaseTracker;
import com.tallenia.utils.QCMediaUtility;
import com.tallenia.utils.QCUtility;
import com.tallenia.utils.QuickChatConfigurations;
import com.tallenia.utils.QuickChatFirebasePathConstants;
import com.tallenia.utils.SignatureUtils;
import com.tallenia.utils.ToastUtils;

import firebase.mobile.client.listener.DataListener;
import firebase.mobile.client.model.Snapshot;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private AlertDialog removePictureDialog;
	private SwitchCompat notificationSwitch;
	private EditTextDialog renameDialog;
	private ConfirmationDialog deleteDialog;
	private ConfirmationDialog clearDialog;
	private String threadId;
	private String memberId;
	private String creatorId;
	private String contactName, contactId;
	private boolean muted, groupThread;
	private TextView membersListView, groupRenameView, deleteGroupView, leaveView, clearChatView, membersUpdateView, groupPictureView;
	/**
	 * pictureId is kept in saved state because mediaViaCamera needs the same id after the camera
	 * returns, even if the activity was recreated in between.
	 */
	private String  groupName, pictureId;
	/**
	 * Both values are refreshed by the thread-details observer and read only in that callback.
	 */
	private int resolvableState, groupStatus;
	/**
	 * -1 means no custom context menu; clicking the group picture sets it before the menu opens.
	 */
	private int contextMenuRes = -1;

	//region Life cycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		EventBus.getDefault().register(this);
		if (savedInstanceState != null) {
			pictureId = savedInstanceState.getString("pictureId");
		}
		// getExtras is assumed non-null, and the CREATOR_ID extra is required because isCreator
		// calls equals on creatorId.
		threadId = getIntent().getExtras().getString(IntentKeys.THREAD_ID.value);
		memberId = getIntent().getExtras().getString(IntentKeys.MEMBER_ID.value);
		creatorId = getIntent().getExtras().getString(IntentKeys.CREATOR_ID.value);
		muted = getIntent().getExtras().getBoolean(FirebaseKeys.IS_MUTED.value);
		groupName = getIntent().getExtras().getString(FirebaseKeys.GROUP_NAME.value);
		groupThread = getIntent().getExtras().getBoolean(FirebaseKeys.ISGROUP_THREAD.value);
		if (!groupThread) {
			// These extras are read only for one-to-one chats, and openMembers passes them on to
			// the compose screen.
			contactId = getIntent().getExtras().getString("id");
			contactName = getIntent().getExtras().getString("name");
		}
		initUIComponents();
		addListeners();
		// Visibility is first set from creator status, then overridden below for one-to-one chats.
		groupRenameView.setVisibility(isCreator() ? View.VISIBLE : View.GONE);
		updateDeleteVisibility();
		membersListView.setText(isCreator() ? R.string.edit_members : R.string.view_members);
		leaveView.setVisibility(isCreator() ? View.GONE : View.VISIBLE);
		groupPictureView.setVisibility(isCreator() ? View.VISIBLE : View.GONE);
		// Example: in a one-to-one chat the rename, update, leave and picture rows are hidden, the
		// members row reads add_members, and delete stays visible with the delete_chat text.
		if (!groupThread) {
			groupRenameView.setVisibility(View.GONE);
			membersUpdateView.setVisibility(View.GONE);
			leaveView.setVisibility(View.GONE);
			groupPictureView.setVisibility(View.GONE);
			membersListView.setText(R.string.add_members);
		} else {
			if (isCreator()) {
				membersUpdateView.setVisibility(View.VISIBLE);
			}
		}
		setTitle(R.string.details);
	}

	private void updateDeleteVisibility() {
		// The delete row shows for the creator of a group or for anyone in a one-to-one chat.
		deleteGroupView.setVisibility(isCreator() || !groupThread ? View.VISIBLE : View.GONE);
		deleteGroupView.setText(getString(groupThread ? R.string.delete_group : R.string.delete_chat));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pictureId", pictureId);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	//endregion

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (contextMenuRes != -1) {
			getMenuInflater().inflate(contextMenuRes, menu);
			// Increase the font size for menu items
			for (int index = 0; index < menu.size(); index++) {
				MenuItem parentItem = menu.getItem(index);
				SubMenu subMenu = parentItem.getSubMenu();
				if (null != subMenu && subMenu.size() > 0) {
					for (int subIndex = 0; subIndex < subMenu.size(); subIndex++) {
						MenuItem subItem = subMenu.getItem(subIndex);
						QCUtility.increaseFontSize(subItem);
					}
				}
				QCUtility.increaseFontSize(parentItem);
			}
		} else
			super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = new Intent();
		int i = item.getItemId();
		if (i == R.id.library_photo) {
			// A fresh UUID names each new picture; request code 2 sends the result to
			// mediaViaLibrary.
			pictureId = UUID.randomUUID().toString();
			intent.setClass(this, ViewMediaActivity.class);
			intent.putExtra("type", AttachmentConstants.Type.IMAGE.name());
			intent.putExtra("mediaType", MessageType.PHOTO);
			intent.putExtra("isProfile", false);
			startActivityForResult(intent, 2);
			return true;
		} else if (i == R.id.camera_photo) {
			// The camera result comes back with request code 3 and is read from a file named by
			// this pictureId.
			pictureId = UUID.randomUUID().toString();
			QCMediaUtility.openCameraForPhotoAfterPermission(SettingsActivity.this, pictureId);
			return true;
		} else if (i == R.id.remove) {
			showRemovePictureMenu();
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Request code 1 is the camera permission; once granted, the camera opens with the
		// pictureId already generated.
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				QCMediaUtility.openCameraForPhoto(SettingsActivity.this, pictureId);
			}
			break;
		}
	}

	private void showRemovePictureMenu() {
		getRemovePictureDialog().show();
	}

	private AlertDialog getRemovePictureDialog() {
		// Created once and reused; its two buttons route back to onClick under their layout ids.
		if (removePictureDialog == null)
			removePictureDialog = new ConfirmationDialog(this, R.layout.layout_dialog_remove_group_picture, this, R.id.ui_layout_remove_group_picture_cancel_btn, R.id.ui_layout_remove_group_picture_btn);
		return removePictureDialog;
	}

	private void removeGroupPicture() {
		// Writes "/" into the thumbnail field instead of deleting the node, then posts a
		// PICTURE_REMOVED system message.
		Config.writeData(getApplicationContext(), "threads/" + threadId + "/details/" + FirebaseKeys.THUMBNAIL.value, "/");
		logPictureRemove();
		SystemMessagesDataService.generateSystemMessage(this, memberId, threadId, SystemMessages.PICTURE_REMOVED);
		ToastUtils.showToast(this, R.string.group_picture_remove_message_success);
	}

	private void logPictureRemove() {
		FirebaseTracker.getInstance(this).logEventWithThreadId("chatGroupPictureRemove", "Quick_Chat", "Group_Picture_Removed", threadId);
	}

	@Override
	public void initUIComponents() {
		groupPictureView = (TextView) findViewById(R.id.group_picture);
		membersListView = (TextView) findViewById(R.id.members_list);
		groupRenameView = (TextView) findViewById(R.id.group_rename);
		deleteGroupView = (TextView) findViewById(R.id.delete_group);
		leaveView = (TextView) findViewById(R.id.leave_conversation);
		clearChatView = (TextView) findViewById(R.id.clear_chat);
		membersUpdateView = (TextView) findViewById(R.id.members_update);
		notificationSwitch = (SwitchCompat) findViewById(R.id.notification_switch);
		// Checked means not muted; this is set before addListeners, so it does not fire
		// onCheckedChanged.
		notificationSwitch.setChecked(!muted);
	}

	@Override
	public void addListeners() {
		groupRenameView.setOnClickListener(this);
		membersListView.setOnClickListener(this);
		deleteGroupView.setOnClickListener(this);
		clearChatView.setOnClickListener(this);
		membersUpdateView.setOnClickListener(this);
		leaveView.setOnClickListener(this);
		notificationSwitch.setOnCheckedChangeListener(this);
		groupPictureView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the details observer on each resume, so the enabled state follows the server
		// values. onPause removes it.
		observeThreadDetails();
	}

	@Override
	public void onPause() {
		// Removes the observer on the same path that onResume registers.
		Config.getFirebaseClient(this).removeValueObserver("threads/" + threadId + "/details");
		super.onPause();
	}

	private void observeThreadDetails() {
		Config.getFirebaseClient(this).addValueObserver("threads/" + threadId + "/details", new DataListener() {
			@Override
			public void onDataRetrieved(Snapshot snapshot) {
				// Both keys must be present and stored as Long, because a missing one fails when
				// the value is unboxed.
				Map<String, Object> valuesMap = (Map<String, Object>) snapshot.getValue();
				resolvableState = (int) (long) (Long) valuesMap.get(FirebaseKeys.IS_THREAD_RESOLVABLE.value);
				groupStatus = (int) (long) (Long) valuesMap.get(FirebaseKeys.GROUP_STATUS.value);
				// Example: a creator with resolvableState 1 and groupStatus other than IN_PROGRESS
				// gets an enabled update row; during IN_PROGRESS both rows are disabled.
				membersUpdateView.setEnabled(isCreator() && resolvableState == 1 ?
						groupStatus == GroupStatus.IN_PROGRESS.getValue() ? false : true
						: false);
				membersListView.setEnabled(groupStatus == GroupStatus.IN_PROGRESS.getValue() ? false : true);
			}

			@Override
			public void onError(String message) {
				Log.v(message, message);
			}
		});
	}

	@Override
	public void onClick(View viewId) {

		// Ids cover screen rows as well as dialog buttons such as cancel, rename, delete, leave
		// and clear.
		int id = viewId.getId();
		if (id == R.id.group_rename) {
			showRenameDialog();

		} else if (id == R.id.cancel) {
			dismissDialogs();

		} else if (id == R.id.rename) {
			renameGroup();

		} else if (id == R.id.members_list) {
			try {
				openMembers();
			} catch (ClassNotFoundException e) {
				DebugHelper.printException(e, this);
			}

		} else if (id == R.id.delete_group) {
			showDeleteDialog();

		} else if (id == R.id.leave_conversation) {
			showLeaveDialog();

		} else if (id == R.id.delete) {
			deleteGroupForAll();

		} else if (id == R.id.delete_chat) {
			deleteChat();

		} else if (id == R.id.leave) {
			leaveConversation();

		} else if (id == R.id.clear_chat) {
			showClearChatDialog();

		} else if (id == R.id.clear) {
			clearChat();

		} else if (id == R.id.members_update) {
			requestMembersUpdate();

		} else if (id == R.id.group_picture) {
			// Sets the resource before opening the menu so that onCreateContextMenu inflates the
			// picture menu.
			contextMenuRes = R.menu.context_group_image;
			registerForContextMenu(viewId);
			openContextMenu(viewId);
		} else if (id == R.id.ui_layout_remove_group_picture_btn) {
			removeGroupPicture();
			dismissRemoveDialog();

		} else if (id == R.id.ui_layout_remove_group_picture_cancel_btn) {
			dismissRemoveDialog();
		}
	}

	private void requestMembersUpdate() {
		// Both rows stay disabled until the reply; they are re-enabled on failure or a non-success
		// code, and after success the observer sees the IN_PROGRESS status written below.
		membersUpdateView.setEnabled(false);
		membersListView.setEnabled(false);
		// The same timestamp string is both signed and sent alongside the signature.
		String timeStamp = System.currentTimeMillis() + "";
		RestClient client = new RestClient(QuickChatConfigurations.getCmlmServerUrl(this));
		client.getNetworkServices().resolveThreadGroups(SignatureUtils.getEncryptedSignature(memberId, timeStamp, this),
				timeStamp, QuickChatConfigurations.getFbDatabaseUrl(this), memberId, threadId, 2)
				.enqueue(new Callback<Void>() {
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
						if (!response.isSuccessful()) {
							membersUpdateView.setEnabled(true);
							membersListView.setEnabled(true);
							return;
						}
						logGroupDiff();
						// These writes follow only a successful HTTP reply.
						Config.getFirebaseClient(SettingsActivity.this).writeData(
								"threads/" + threadId + "/details/" + FirebaseKeys.GROUP_STATUS.value,
								Integer.valueOf(GroupStatus.IN_PROGRESS.getValue()));
						Config.getFirebaseClient(SettingsActivity.this).writeData(
								"threads/" + threadId + "/details/" + FirebaseKeys.LAST_SYNC.value,
								ServerValue.TIMESTAMP);
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {
						membersUpdateView.setEnabled(true);
						membersListView.setEnabled(true);
					}
				});
	}

	private void logGroupDiff() {
		FirebaseTracker.getInstance(this).logEventWithThreadId("chatGroupDiff", "Quick_Chat", "Group_Diff", threadId);
	}

	private void clearChat() {
		// Clearing moves this member's joining_time to the server time; it deletes no messages.
		Config.writeData(this, "users/" + memberId + "/threads/" + threadId + "/joining_time", ServerValue.TIMESTAMP);
		logClearChat(threadId);
		dismissDialogs();
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void logClearChat(String threadId) {
		FirebaseTracker.getInstance(this).logEventWithThreadId("clearChatTranscript", "Quick_Chat", "Clear_Chat_Transcript", threadId);
	}

	private void showClearChatDialog() {
		clearDialog = new ConfirmationDialog(this, R.layout.layout_dialog_clear_chat, this, R.id.cancel, R.id.clear);
		clearDialog.show();
	}

	private void leaveConversation() {
		SystemMessagesDataService.generateSystemMessage(this, memberId, threadId, SystemMessages.LEFT);
		// Leaving clears is_included on both the user-side and thread-side records, then stamps
		// exit_time.
		Config.writeData(this, "users/" + memberId + "/threads/" + threadId + "/is_included", 0);
		Config.writeData(this, "threads/" + threadId + "/recipients/" + memberId + "/is_included", 0);
		Config.writeData(this, "users/" + memberId + "/threads/" + threadId + "/exit_time", ServerValue.TIMESTAMP);
		logLeaveConversation();
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void logLeaveConversation() {
		FirebaseTracker.getInstance(this).logEventWithThreadId("leaveChat", "Quick_Chat", "Leave_Conversation", threadId);
	}

	private void deleteGroupForAll() {
		// For non-creators nothing happens, and the dialog stays open.
		if (isCreator()) {
			Config.writeData(this, "threads/" + threadId + "/details/is_deleted", 1);
			FirebaseUtils.removeAllMembers(this, threadId);
			logDeleteGroup(threadId);
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	private void deleteChat() {
		// Marks only this member's copy of the thread as deleted, through the path helpers.
		Config.writeData(this, QuickChatFirebasePathConstants.getIsDeletedNodePath(memberId, threadId), 1);
		Config.writeData(this, QuickChatFirebasePathConstants.getExitTimeNodePath(memberId, threadId), ServerValue.TIMESTAMP);
		logDeleteGroup(threadId);
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void logDeleteGroup(String threadId) {
		FirebaseTracker.getInstance(this).logEventWithThreadId("deleteChatGroup", "Quick_Chat", "Delete_Group", threadId);
	}

	private void showDeleteDialog() {
		// The confirm button id picks the action: R.id.delete runs deleteGroupForAll and
		// R.id.delete_chat runs deleteChat.
		if (groupThread)
			deleteDialog = new ConfirmationDialog(this, R.layout.layout_dialog_delete_group, this, R.id.cancel, R.id.delete);
		else
			deleteDialog = new ConfirmationDialog(this, R.layout.layout_dialog_delete_chat, this, R.id.cancel, R.id.delete_chat);
		deleteDialog.show();
	}

	private void showLeaveDialog() {
		// Reuses the deleteDialog field, so dismissDialogs also closes the leave dialog.
		deleteDialog = new ConfirmationDialog(this, R.layout.layout_dialog_leave_conversation, this, R.id.cancel, R.id.leave);
		deleteDialog.show();
	}

	private void renameGroup() {
		// Empty or whitespace-only names are ignored; the stored name is not trimmed.
		if (renameDialog != null && renameDialog.getTvField() != null && renameDialog.getTvField().getEditableText().toString().trim().length() > 0) {
			SystemMessagesDataService.generateSystemMessage(this, memberId, threadId, SystemMessages.RENAME);
			String name = renameDialog.getTvField().getEditableText().toString();
			Config.writeData(this, "threads/" + threadId + "/details/name", name);
			logRenameGroup(name);
			Intent intent = new Intent();
			intent.putExtra(IntentKeys.NAME.value, name);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void logRenameGroup(String name) {
		FirebaseTracker.getInstance(this).logEventforChatGroupRenamed("chatGroupRenamed", "Quick_Chat", "Group_Renamed", name, groupName, threadId);
	}

	/**
	 * EventBus delivers posted Boolean events here; true closes any open rename, delete or clear
	 * dialog.
	 */
	@Subscribe
	public void propagateDeleteGroup(Boolean isDeleted) {
		if (isDeleted) {
			dismissDialogs();
		}
	}

	private void dismissRemoveDialog() {
		if (removePictureDialog != null && removePictureDialog.isShowing()) {
			removePictureDialog.dismiss();
		}
	}

	private void dismissDialogs() {
		if (renameDialog != null && renameDialog.isShowing()) {
			renameDialog.dismiss();
		}
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
		if (clearDialog != null && clearDialog.isShowing()) {
			clearDialog.dismiss();
		}
	}

	private void showRenameDialog() {
		renameDialog = new EditTextDialog(this, R.layout.layout_dialog_rename_group, this, R.id.edit_group_name, R.id.cancel, R.id.rename);
		renameDialog.show();
	}

	private void openMembers() throws ClassNotFoundException {
		if (groupThread) {
			Intent intent = new Intent(this, ChatMemberList.class);
			intent.putExtra(IntentKeys.THREAD_ID.value, threadId);
			intent.putExtra(IntentKeys.CREATOR_ID.value, creatorId);
			// Request code 1: an OK result from the member list finishes this screen too.
			startActivityForResult(intent, 1);
		} else {
			// The compose screen is loaded by class name; a ClassNotFoundException is caught and
			// logged in onClick.
			Intent intent = new Intent(this,
					Class.forName("com.ixrino.cloudmessage.activity.ComposeActivity"));
			intent.putExtra("name", contactName);
			intent.putExtra("id", contactId);
			startActivity(intent);
		}
	}

	private boolean isCreator() {
		return creatorId.equals(memberId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes are 1 for members, 2 for the library and 3 for the camera; results other
		// than OK are ignored.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == 1) {
					finish();
				} else if (requestCode == 3) {
					mediaViaCamera();
				} else if (requestCode == 2) {
					mediaViaLibrary(intent);
				}
			} catch (IOException e) {
				DebugHelper.printException(e, this);
			}
		}
	}

	protected void mediaViaLibrary(Intent intent) throws IOException {
		List<Media> result = intent.getParcelableArrayListExtra(IntentKeys.MEDIA.value);
		// Only the first selected media item is uploaded.
		if (result != null && result.size() > 0) {
			uploadGroupPicture(new File(result.get(0).getMediaUri()));
		}
	}

	protected void mediaViaCamera() throws IOException {
		// Finds the camera file under .mediaFiles in the external file directory, named by
		// pictureId.
		File file = new File(QCUtility.getExternalFileDirectory(this) + "/.mediaFiles/", pictureId);
		uploadGroupPicture(file);
	}

	private void uploadGroupPicture(File file) {
		if (file != null) {
			S3TransferClient client = S3TransferClient.getInstance(this);
			// Uploads a compressed copy under the photo URL for pictureId; the thumbnail is
			// written as pictureId plus ".jpeg" only on completion.
			client.uploadFile(QuickChatConfigurations.getQuickBucketUrl(this), QCUtility.createPhotoUrl(pictureId), QCUtility.compressImageFile(this, file.getAbsolutePath(), pictureId), new S3TransferListener() {
				@Override
				public void onProgressChanged(long totalBytes, long bytesTransfered) {
				}

				@Override
				public void onError(Exception exception) {
					ToastUtils.showToast(SettingsActivity.this, R.string.group_picture_update_message_error);
				}

				@Override
				public void onComplete() {
					Config.writeData(getApplicationContext(), "threads/" + threadId + "/details/" + FirebaseKeys.THUMBNAIL.value,
							pictureId + ".jpeg");
					SystemMessagesDataService.generateSystemMessage(SettingsActivity.this, memberId, threadId, SystemMessages.CHANGED);
					logPictureChanged();
					ToastUtils.showToast(SettingsActivity.this, R.string.group_picture_update_message_success);
				}
			});
		}
	}

	private void logPictureChanged() {
		FirebaseTracker.getInstance(this).logEventforChatGroupPictureChanged("chatGroupPictureChanged", "Quick_Chat", "Group_Picture_Changed", pictureId + ".jpeg", threadId);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Inverted mapping: unchecked writes 1 (muted) and checked writes 0, on both the user path
		// and the thread recipient path.
		Config.writeData(this, "users/" + memberId + "/threads/" + threadId + "/is_muted", !isChecked ? 1 : 0);
		Config.writeData(this, "threads/" + threadId + "/recipients/" + memberId + "/is_muted", !isChecked ? 1 : 0);
	}

	@Override
	public void finish() {
		// Every finish call in this class goes through this override, which closes the activity
		// 500 ms later through super.finish.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SettingsActivity.super.finish();
			}
		}, 500);
	}
}
