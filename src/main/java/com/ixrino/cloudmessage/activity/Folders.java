/*
 * Shows the user's folders in a list and lets them open one as the current folder, move a message
 * into one, or, in edit mode, add, rename, delete and reorder folders. Folder data arrives through
 * onUpdate and fills the shared folders list that backs FolderAdapter; later changes go through
 * background tasks and command objects, and the results come back through the setFolderOperation
 * and modifyFolderAdapter overloads. The int folderOperation holds an ObjectOperations ordinal
 * and, together with editMode, decides what a list tap, a button or a dialog confirm does.
 * Starting a reorder snapshots the list into foldersBackup, so that onBackPressed or
 * modifyFolderAdapter(false) can restore the earlier order.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.FolderAdapter;
import com.ixrino.cloudmessage.async.AddFolderTask;
import com.ixrino.cloudmessage.async.FetchFolderAsyncTask;
import com.ixrino.cloudmessage.async.MoveMessageToFolderTask;
import com.ixrino.cloudmessage.async.RenameFolderTask;
import com.ixrino.cloudmessage.base.ActionbarBaseActivity;
import com.ixrino.cloudmessage.commands.FolderDeleteCommand;
import com.ixrino.cloudmessage.commands.FolderRenameCommand;
import com.ixrino.cloudmessage.commands.FolderReorderCommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.handlers.RefreshHandler;
import com.ixrino.cloudmessage.interfaces.RefreshListener;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.dialog.CreateTextDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Folders extends ActionbarBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshListener{

	/**
	 * These four names are refused as new folder names by verifyFolderName, compared without case;
	 * INBOX also marks the folder that cannot be moved, renamed or deleted.
	 */
	public static final String INBOX = "Inbox";
	public static final String TRASH = "Trash";
	public static final String DRAFT = "Draft";
	public static final String SENT = "Sent";

	/**
	 * The adapter holds this very list, so it is changed in place (clear, addAll, set, add,
	 * remove) and then notifyDataSetChanged is called, never replaced by a new list.
	 */
	private List<FolderInfo> folders = new ArrayList<>();
	/**
	 * Holds the order of folders as it was when a reorder began; it is a shallow copy holding the
	 * same FolderInfo objects.
	 */
	private List<FolderInfo> foldersBackup = new ArrayList<>();
	private FolderAdapter folderAdapter;
	private ListView folderListView;
	private TextView folderTitleView;
	private ProgressBar progressBar;
	private View actionBarView;
	private CreateTextDialog folderAlertDialog;
	private CreateTextDialog createFolderDialog;
	private CreateTextDialog renameDialog;
	private AddFolderTask addFolderTask;
	private MoveMessageToFolderTask moveMessageTask;
	/**
	 * The folder chosen for rename or delete by setFolderOperation(int, FolderInfo); renameFolder
	 * writes the new name into it.
	 */
	private FolderInfo pendingFolder;
	/**
	 * In move mode this is the folder that holds the message; otherwise it is the folder stored in
	 * Utility. onUpdate checks its row, and onItemClick compares ids against it.
	 */
	private FolderInfo currentFolder;
	/**
	 * Holds an ObjectOperations ordinal; onCreate sets it to NONE before anything reads it.
	 */
	private int folderOperation = -1;
	private boolean editMode;
	private String messageId;
	/**
	 * The row that the up and down buttons act on; it is updated by taps during a reorder and by
	 * the values reorderFolder returns.
	 */
	private int selectedPosition;

	/*
	 * This method is used to initialize all the UI components used in
	 * Folder Activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom action bar view must be set before its buttons are looked up below;
		// requireNonNull throws if the activity has no support action bar.
		Objects.requireNonNull(getSupportActionBar()).setCustomView(R.layout.ui_actionbar_folders);
		setContentView(R.layout.ui_folder_list);
		actionBarView = getSupportActionBar().getCustomView();
		folderTitleView = (TextView) actionBarView.findViewById(R.id.folder_name);
		actionBarView.findViewById(R.id.up_folder_btn).setOnClickListener(this);
		actionBarView.findViewById(R.id.down_folder_btn).setOnClickListener(this);
		actionBarView.findViewById(R.id.reorder_folder_btn).setOnClickListener(this);
		DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		// The mode stays NONE unless the extras carry isMoveMessageToFolder set to true, which
		// selects MOVE_OBJECT.
		folderOperation = Constants.ObjectOperations.NONE.ordinal();

		if (bundle != null) {
			boolean isMoveMessage = bundle.getBoolean("isMoveMessageToFolder", false);
			folderOperation = (isMoveMessage ? Constants.ObjectOperations.MOVE_OBJECT : Constants.ObjectOperations.NONE).ordinal();
		}

		folderAdapter = new FolderAdapter(this, R.layout.ui_list_item, folders);
		folderListView = (ListView) findViewById(R.id.folder_lv);
		folderListView.setAdapter(folderAdapter);
		folderListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		folderListView.setOnItemClickListener(this);

		// folders is still empty at this point, so any row checked here is provisional; onUpdate
		// checks currentFolder's row again once the data arrives.
		if (folderOperation == Constants.ObjectOperations.MOVE_OBJECT.ordinal()) {
			setupMoveMode(dbAdapter, bundle);
		} else {
			updateFolderTitle();
		}

		progressBar = (ProgressBar) actionBarView.findViewById(R.id.progress_bar);
		progressBar.setIndeterminate(true);

		// When offline the spinner is hidden at once, but the fetch below is still started.
		if (!Utility.getInstance().isNetworkAvailable(this)) {
			progressBar.setVisibility(View.INVISIBLE);
		}

		invokebackgroundTasks(new FetchFolderAsyncTask(this));
	}

	/*
	 * This method is used to configure the Move Mode UI (e.g., hide
	 * buttons and show relevant text).
	 */
	private void setupMoveMode(DBAdapter adapter, Bundle bundle) {
		// Add, edit and reorder are hidden so that the list serves only as a destination picker.
		actionBarView.findViewById(R.id.add_folder_btn).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.edit_folder_btn).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.reorder_folder_btn).setVisibility(View.GONE);

		// Without a messageID extra, messageId stays null and the title keeps its layout text.
		if (bundle != null && bundle.containsKey("messageID")) {
			messageId = bundle.getString("messageID");
			currentFolder = adapter.getMessageFolderName(messageId);
			folderTitleView.setText(getString(R.string.label_move_msg_to_folder));

			if (currentFolder != null) {
				((TextView) actionBarView.findViewById(R.id.current_folder_name)).setText(currentFolder.getFolderName());
			} else {
				((TextView) actionBarView.findViewById(R.id.current_folder_name)).setText(getString(R.string.folder_go_to));
			}

			// Any position of 0 or less, including a negative result for a folder that is not
			// found, checks the first row instead.
			int position = folderAdapter.getPosition(currentFolder);

			if (position > 0) {
				folderListView.setItemChecked(position, true);
			} else {
				folderListView.setItemChecked(0, true);
			}
		}
	}

	/*
	 * This method is used to update the folder title based on the currently selected folder.
	 */
	private void updateFolderTitle() {
		// Reads the folder held by the Utility singleton, which onItemClick and
		// modifyFolderAdapter set.
		currentFolder = Utility.getInstance().getCurrentFolder();

		if (currentFolder != null) {
			folderTitleView.setText(currentFolder.getFolderName());
		} else {
			folderTitleView.setText(getString(R.string.label_folders));
		}
	}

	public void beginUpdate() {

	}

	/*
	 * This method sets the current folder operation; for reorder it keeps a
	 * backup of the current folder order.
	 */
	public void setFolderOperation(int operation) {
		this.folderOperation = operation;

		if (operation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
			// Taken before edit mode starts, so the snapshot is the order the user saw before
			// pressing up or down.
			foldersBackup.clear();
			foldersBackup.addAll(folders);
		}
	}

	/*
	 * Forgets the rename and create dialogs.
	 */
	private void clearDialogs() {
		// confirmDialogAction picks its action by which of these fields is non-null, so only the
		// dialog being opened may stay set.
		renameDialog = null;
		createFolderDialog = null;
	}

	/**
	 * This method is used to show rename dialog
	 */
	private void showRenameDialog() {
		clearDialogs();
		int dialogLayout = R.layout.ui_dialog_text;
		// Passing this as the listener routes the dialog's R.id.cancel and R.id.proceed buttons to
		// onClick.
		renameDialog = new CreateTextDialog(this, dialogLayout, R.string.folder_rename_title, this, R.id.folder_name_et, R.id.cancel, R.id.proceed);
		renameDialog.show();
	}

	/**
	 * This method is used to show the folder create dialog
	 */
	private void showCreateDialog() {
		clearDialogs();
		int dialogLayout = R.layout.ui_dialog_text;
		createFolderDialog = new CreateTextDialog(this, dialogLayout, R.string.folder_name_hint, this, R.id.folder_name_et, R.id.cancel, R.id.proceed);
		createFolderDialog.show();
	}

	/**
	 * This method is used to delete or rename the folder, it fallback on folder rename/delete command
	 */
	public void setFolderOperation(int operation, FolderInfo info) {
		// Kept for renameFolder, which runs later when the rename dialog is confirmed.
		pendingFolder = info;
		this.folderOperation = operation;

		if (operation == Constants.ObjectOperations.DELETE_OBJECT.ordinal()) {
			// Delete first shows a confirmation: OK runs FolderDeleteCommand with
			// FINALIZE_OPERATION, and Cancel runs NullCommand.
			ScreenUtils.executeCommandAlert(this, new String[] { getString(R.string.folder_delete),
					getString(R.string.label_message_presnet_in) + info.getFolderName() + getString(R.string.label_prefer_delete)
							+ getString(R.string.label_deleting) + info.getFolderName() + getString(R.string.label_effect_messages),
					getString(R.string.label_dialog_ok), getString(R.string.label_dialog_cancel) }, new FolderDeleteCommand(this,
					Constants.ObjectOperations.FINALIZE_OPERATION.ordinal(), info), new NullCommand());
		} else if (operation == Constants.ObjectOperations.RENAME_OBJECT.ordinal()) {
			showRenameDialog();
		}
	}

	/*
	 * This method is used to stop the refresh progressBar
	 */
	public void hideProgressBar() {
		// RefreshHandler is given this activity as its RefreshListener; onRefresh is what actually
		// hides the spinner.
		new RefreshHandler(1000, this).invoke();
	}

	/*
	 * This method implements onRefresh and stops the refresh operation.
	 */
	@Override
	public void onRefresh() {
		progressBar.setVisibility(View.INVISIBLE);

	}

	/*
	 * This method is invoked to start the refresh progressBar
	 */
	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/*
	 * Closes this activity and opens MyMessages.
	 */
	public void dismissActivity() {
		// Because of finish, this activity is taken off the back stack before MyMessages opens.
		finish();
		Intent i = new Intent(this, MyMessages.class);
		startActivity(i);
	}

	/**
	 * This method is used to show the updated folders in the listview
	 */
	public void onUpdate(List<FolderInfo> list) {
		// Rows are appended to what folders already holds, not swapped in.
		folders.addAll(list);
		folderAdapter.notifyDataSetChanged();

		// A negative position is clamped, so selectedPosition becomes 0 instead of -1.
		int position = folderAdapter.getPosition(currentFolder);
		folderListView.setItemChecked(position, true);
		selectedPosition = Math.max(position, 0);
		hideProgressBar();
		// The add and edit buttons get their listeners only here, so they do nothing until the
		// first folder list has arrived.
		actionBarView.findViewById(R.id.add_folder_btn).setOnClickListener(this);
		actionBarView.findViewById(R.id.edit_folder_btn).setOnClickListener(this);
	}

	/**
	 * This method is used to check if a folder name is valid or not.
	 */
	public boolean verifyFolderName(String name) {
		// The pattern accepts letters or digits, each optionally followed by a single space, slash
		// or hyphen, and the name must end on a letter, digit or underscore. For example, "Work-A"
		// matches, while "Work--A" and "Work " do not.
		Pattern p = Pattern.compile("^([a-zA-Z0-9](\\s|\\/|-){0,1})*[a-zA-Z_0-9]$");
		Matcher m = p.matcher(name);
		boolean isValidName = false;

		// The pattern is anchored at both ends, so this loop only records whether the whole name
		// matched.
		while (m.find()) {
			isValidName = true;
		}

		// The checks run in this order and only the first failure shows a toast: over 20
		// characters, empty, pattern, the four reserved names, a duplicate, then the folder count.
		if (name != null && name.length() <= 20) {
			if (name.length() <= 0) {
				Utility.getInstance().showToast(this, getString(R.string.folder_length_min));
				return false;
			} else if (!isValidName) {
				Utility.getInstance().showToast(this, getString(R.string.folder_name));
				return false;
			} else if (INBOX.equalsIgnoreCase(name)) {
				Utility.getInstance().showToast(this, getString(R.string.folder_reserved_inbox));
				return false;
			} else if (SENT.equalsIgnoreCase(name)) {
				Utility.getInstance().showToast(this, getString(R.string.folder_reserved_sent));
				return false;
			} else if (TRASH.equalsIgnoreCase(name)) {
				Utility.getInstance().showToast(this, getString(R.string.folder_reserved_trash));
				return false;
			} else if (DRAFT.equalsIgnoreCase(name)) {
				Utility.getInstance().showToast(this, getString(R.string.folder_reserved_draft));
				return false;
			} else if (folders.contains(new FolderInfo(name, 0))) {
				Utility.getInstance().showToast(this, getString(R.string.folder_exist));
				return false;
			} else if (folderOperation != Constants.ObjectOperations.RENAME_OBJECT.ordinal() && folders.size() >= 15) {
				Utility.getInstance().showToast(this, getString(R.string.folders_limit_max));
				return false;
			}
			return true;
		} else {
			Utility.getInstance().showToast(this, getString(R.string.folder_length_max));
			return false;
		}
	}

	/**
	 * This method is used to reorder the folders
	 */
	public int reorderFolder(boolean isUpFolder, int selected) {
		FolderInfo swap;

		// With no folders there is nothing to swap, and row 0 is returned.
		if (folders.isEmpty()) {
			return 0;
		}

		int offset = isUpFolder ? -1 : 1;
		FolderInfo folderAtSelected = folders.get(selected);

		// Inbox in row 0 cannot move: a toast is shown, row 0 stays checked and 0 is returned.
		if (selected == 0 && folderAtSelected != null && INBOX.equalsIgnoreCase(folderAtSelected.getFolderName())) {
			Utility.getInstance().showToast(this, getString(R.string.error_folder_inbox));
			folderListView.setItemChecked(0, true);
			return 0;
		} else if (isUpFolder && selected <= 1) {
			return 1;
		} else if (!isUpFolder && selected == 0) {
			selected = 1;
		} else if (!isUpFolder && selected == folders.size() - 1) {
			return selected;
		}

		// The target is selected plus offset, capped at the last index. For example, with 5
		// folders, selected 2 and down, rows 2 and 3 swap and 3 is checked and returned.
		swap = folders.get(offset + selected >= folders.size() ? folders.size() - 1 : selected + offset);
		folders.set(offset + selected >= folders.size() ? folders.size() - 1 : selected + offset, folders.get(selected));
		folders.set(selected, swap);
		folderListView.setItemChecked(offset + selected >= folders.size() ? folders.size() - 1 : selected + offset, true);
		folderAdapter.notifyDataSetChanged();

		return offset + selected >= folders.size() ? folders.size() - 1 : selected + offset;
	}

	/**
	 * This method is used to change the function of buttons according to the mode: editMode true/false.
	 */
	public void modifyButtonFunc(boolean isEditable) {
		// true shows the normal icons and makes add and reorder clickable; false shows the
		// disabled icons and blocks clicks.
		if (isEditable) {
			((ImageView) actionBarView.findViewById(R.id.add_folder_btn)).setBackgroundResource(R.drawable.icn_add_folder);
			((ImageView) actionBarView.findViewById(R.id.reorder_folder_btn)).setBackgroundResource(R.drawable.icn_reorder);
		} else {
			((ImageView) actionBarView.findViewById(R.id.add_folder_btn)).setBackgroundResource(R.drawable.icn_add_folder_disabled);
			((ImageView) actionBarView.findViewById(R.id.reorder_folder_btn)).setBackgroundResource(R.drawable.icn_reorder_disabled);
		}
							
		actionBarView.findViewById(R.id.add_folder_btn).setClickable(isEditable);
		actionBarView.findViewById(R.id.reorder_folder_btn).setClickable(isEditable);
	}

	/**
	 * This method is used to open or close the FolderInfo Dialog
	 */
	public void showFolderAlert(final boolean yes) {
		if (yes) {
			folderAlertDialog.show();
		} else {
			folderAlertDialog.dismiss();
		}
	}

	/**
	 * This method is used to modify the folders in the folder adapter, a fallback for reorder or finalize operations.
	 */
	public void modifyFolderAdapter(boolean finalize) {
		// false puts back the order saved in foldersBackup; true keeps the current order and only
		// redraws.
		if (!finalize) {
			folders.clear();
			folders.addAll(foldersBackup);
		}
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * This method is used to modify the folders in the folder adapter, a fallback for Rename/Delete/Create operation.
	 */
	public void modifyFolderAdapter(FolderInfo info, int operation) {
		if (operation == Constants.ObjectOperations.DELETE_OBJECT.ordinal()) {
			// remove matches the folder by FolderInfo.equals.
			folders.remove(info);

			FolderInfo inboxFolder = null;

			// This compares with equals, so case matters here; the last folder named exactly INBOX
			// becomes current, or null if there is none.
			for (FolderInfo folder : folders) {
				if (folder.getFolderName().equals(INBOX)) {
					inboxFolder = folder;
				}
			}

			Utility.getInstance().setCurrentFolder(inboxFolder);
		} else if (operation == Constants.ObjectOperations.RENAME_OBJECT.ordinal()) {
			// indexOf finds the old entry by equals and replaces it with the renamed info, which
			// also becomes the current folder.
			folders.set(folders.indexOf(info), info);
			Utility.getInstance().setCurrentFolder(info);
		} else if (operation == Constants.ObjectOperations.ADD_OBJECT.ordinal()) {
			// A new folder is appended as the last row.
			folders.add(info);
		}

		folderAdapter.notifyDataSetChanged();
	}

	/*
	 * Switches edit mode on or off; when leaving a reorder, asks to confirm
	 * the new folder order.
	 */
	private void toggleEditMode() {
		if (!editMode) {
			folderTitleView.setText(R.string.folder_edit);
			((ImageView) actionBarView.findViewById(R.id.edit_folder_btn)).setBackgroundResource(R.drawable.icn_done_thumb);
		} else {
			folderTitleView.setText(R.string.folder_go_to);
			((ImageView) actionBarView.findViewById(R.id.edit_folder_btn)).setBackgroundResource(R.drawable.icn_edit_folder);
			actionBarView.findViewById(R.id.add_folder_btn).setVisibility(View.VISIBLE);
			actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.GONE);

			// Leaving edit mode after a reorder turns the folder ids, in list order, into a string
			// through Utility.join with a comma separator over the whole array, then asks for
			// confirmation; OK runs FolderReorderCommand with FINALIZE_OPERATION.
			if (folderOperation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
				Object[] ids = new Object[folders.size()];

				for (int i = 0; i < folders.size(); i++) {
					ids[i] = folders.get(i).getFolderId();
				}

				String result = Utility.join(ids, ",", 0, ids.length);
				ScreenUtils.executeCommandAlert(this, new String[] { getString(R.string.folder_reorder),
						getString(R.string.confirm_changes), getString(R.string.label_dialog_ok), getString(R.string.label_dialog_cancel) },
						new FolderReorderCommand(this, Constants.ObjectOperations.FINALIZE_OPERATION.ordinal(), result), new NullCommand());
			}

			// The mode is reset right away, whatever the answer to the confirmation turns out to
			// be.
			folderOperation = Constants.ObjectOperations.NONE.ordinal();
			folderListView.setItemChecked(-1, true);
		}

		// This receives the old editMode value: entering edit mode (false) disables add and
		// reorder, and leaving it (true) enables them again.
		modifyButtonFunc(editMode);

		editMode = !editMode;
	}

	/*
	 * This method is invoked to handle button click events
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.add_folder_btn) {
			// The same 15-folder cap as in verifyFolderName is checked before the dialog opens, so
			// the user is not asked for a name that would be refused.
			if (folderOperation != Constants.ObjectOperations.RENAME_OBJECT.ordinal() && folders.size() >= 15) {
				Utility.getInstance().showToast(this, getString(R.string.folders_limit_max));
			} else {
				showCreateDialog();
			}
		} else if (id == R.id.reorder_folder_btn) {
			// setFolderOperation takes the order snapshot before toggleEditMode switches into edit
			// mode.
			actionBarView.findViewById(R.id.add_folder_btn).setVisibility(View.GONE);
			actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.VISIBLE);
			setFolderOperation(Constants.ObjectOperations.REORDER_OBJECT.ordinal());
			toggleEditMode();
		} else if (id == R.id.edit_folder_btn) {
			toggleEditMode();
		} else if (id == R.id.up_folder_btn) {
			// Storing the returned index lets repeated presses keep moving the same folder.
			selectedPosition = reorderFolder(true, selectedPosition);
		} else if (id == R.id.down_folder_btn) {
			selectedPosition = reorderFolder(false, selectedPosition);
		} else if (id == R.id.proceed) {
			// proceed and cancel come from whichever CreateTextDialog is open at the moment.
			confirmDialogAction();
		} else if (id == R.id.cancel) {
			dismissDialogs();
		}
	}

	private void dismissDialogs() {
		if (renameDialog != null) {
			renameDialog.dismiss();
		}

		if (createFolderDialog != null) {
			createFolderDialog.dismiss();
		}
	}

	private void confirmDialogAction() {
		// Rename is checked first; clearDialogs ensures only one of the two dialogs is set.
		if (renameDialog != null) {
			renameFolder();
		} else if (createFolderDialog != null) {
			createFolder();
		}
	}

	private void createFolder() {
		String folderName = createFolderDialog.getEnteredInputValue();

		// On an invalid name the dialog stays open for correction, and verifyFolderName has
		// already shown the reason.
		if (verifyFolderName(folderName)) {
			createFolderDialog.dismiss();

			// When offline, the dialog is closed and no folder is created.
			if (Utility.getInstance().isNetworkAvailable(this)) {
				addFolderTask = new AddFolderTask(this, folderName);
				invokebackgroundTasks(addFolderTask);
			} else {
				Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
			}
		}
	}

	private void renameFolder() {
		// Without a folder chosen by setFolderOperation, confirming does nothing and the dialog
		// stays open.
		if (pendingFolder != null) {
			String folderName = renameDialog.getEnteredInputValue();

			if (verifyFolderName(folderName)) {
				renameDialog.dismiss();
				// The new name is set on pendingFolder before the task runs, only when online.
				if (Utility.getInstance().isNetworkAvailable(this)) {
					pendingFolder.setFolderName(folderName);
					invokebackgroundTasks(new RenameFolderTask(this, pendingFolder));
				} else {
					Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back in edit mode leaves edit mode without asking, and undoes any reorder from
		// foldersBackup, whereas the edit button asks to save the new order.
		if (editMode) {
			((ImageView) actionBarView.findViewById(R.id.edit_folder_btn)).setBackgroundResource(R.drawable.icn_edit_folder);
			folderTitleView.setText(getString(R.string.folder_go_to));
			actionBarView.findViewById(R.id.add_folder_btn).setVisibility(View.VISIBLE);
			actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.GONE);
			modifyButtonFunc(true);

			if (folderOperation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
				folders.clear();
				folders.addAll(foldersBackup);
				folderAdapter.notifyDataSetChanged();
			}

			folderOperation = Constants.ObjectOperations.NONE.ordinal();
			folderListView.setItemChecked(-1, true);
			editMode = !editMode;
		} else {
			super.onBackPressed();
		}
	}

	/*
	 * Handles a folder tap: selects it for reordering, offers rename/delete in
	 * edit mode, moves the message into it, or opens it as the current folder.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		FolderInfo item = (FolderInfo) adapter.getItemAtPosition(position);

		// During a reorder a tap only picks the row for up and down; the position is looked up by
		// equals.
		if (folderOperation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
			selectedPosition = folders.indexOf(item);
		} else {
			if (editMode) {
				FolderInfo folderItem = folders.get(position);

				// Row 0 and any folder named Inbox in any case are blocked; other folders get a
				// Rename/Delete choice.
				if (position == 0 || isInboxFolder(folderItem)) {
					Utility.getInstance().showToast(this, getString(R.string.error_cannot_rename_delete_inbox));
				} else {
					// The Delete choice passes DELETE_OBJECT, whereas the confirmed delete built
					// in setFolderOperation passes FINALIZE_OPERATION.
					ScreenUtils.executeCommandAlert(this, new String[] { getString(R.string.label_edit) }, new CharSequence[] {
							getString(R.string.label_rename), getString(R.string.label_delete) }, new FolderRenameCommand(this, item),
							new FolderDeleteCommand(this, Constants.ObjectOperations.DELETE_OBJECT.ordinal(), item));
				}
			} else if (folderOperation == Constants.ObjectOperations.MOVE_OBJECT.ordinal()) {
				// In move mode the tapped folder's id is handed to MoveMessageToFolderTask along
				// with messageId; when offline, only a toast is shown.
				if (Utility.getInstance().isNetworkAvailable(this)) {
					moveMessageTask = new MoveMessageToFolderTask(this, messageId, item.getFolderId());
					invokebackgroundTasks(moveMessageTask);
				} else {
					Utility.getInstance().showToast(this, getString(R.string.error_network_unavailable));
				}
			} else {
				showProgressBar();
				Intent intent = new Intent();
				// isFolderChanged is true when there is no current folder or the ids differ; for
				// example, tapping the folder with id 3 while id 3 is current gives false.
				intent.putExtra("isFolderChanged", currentFolder == null || item.getFolderId() != currentFolder.getFolderId());
				// The new folder is stored before the observers are notified, and the result is
				// set before finish returns control to the caller.
				Utility.getInstance().setCurrentFolder(item);
				MessageViewObservable.getInstance().onUpdate(null, 3, 1);
				MessageViewObservable.getInstance().beginUpdate(1);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Checks if folder is Inbox
	 * @param info folder to check
	 * @return true if Inbox else false
	 */
	private boolean isInboxFolder(FolderInfo info) {
		// Returns false for null, and compares names without regard to case.
		return info != null && INBOX.equalsIgnoreCase(info.getFolderName());
	}

	@Override
	public void addBackgroundTasks() {
	}
}
