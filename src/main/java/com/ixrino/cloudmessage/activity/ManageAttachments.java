/*
 * Lets the user view, reorder, rename and delete the attachments of a message, then hand the
 * edited list back to ComposeMessage. The list arrives from and returns to the shared
 * ExtendedDataHolder under the "attachments" key and is edited in place through
 * AttachmentThumbAdapter. Taps on rows come back as EDIT_ATTACHMENT events in broadCastEvent,
 * which either pick the row to move or open rename and delete options. Reorder mode snapshots the
 * list into originalOrder so that back or a declined confirmation can restore it. The editMode
 * flag and pendingOperation together decide what back, the edit button and row taps do.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AttachmentThumbAdapter;
import com.ixrino.cloudmessage.base.ActionbarBaseActivity;
import com.ixrino.cloudmessage.commands.AttachmentDeleteCommand;
import com.ixrino.cloudmessage.commands.AttachmentRenameCommand;
import com.ixrino.cloudmessage.commands.AttachmentReorderCommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.observable.ChangeEvents;
import com.ixrino.cloudmessage.observable.EventObserver;
import com.ixrino.cloudmessage.observable.EventsListeners;
import com.ixrino.cloudmessage.observable.ListinerCategory;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.renleTro.fileExplorer.listeners.LoadingCompleteListener;
import com.renleTro.fileExplorer.models.Attachment;
import com.renleTro.fileExplorer.models.NewAttachment;
import com.renleTro.fileExplorer.synchronousTasks.AsyncLoader;
import com.renleTro.fileExplorer.utilities.ExtendedDataHolder;
import com.tallenia.dialog.CreateTextDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the attachments of a message and lets the user reorder, rename and delete them.
 * The resulting list is handed back to the ComposeMessage activity.
 */
public class ManageAttachments extends ActionbarBaseActivity implements View.OnClickListener, EventObserver, LoadingCompleteListener {
    /**
     * The same list instance is handed to the adapter, so every change below is made on it in
     * place and followed by notifyDataSetChanged.
     */
    private List<NewAttachment> attachments = new ArrayList<>();

    private RecyclerView attachmentList;
    private AttachmentThumbAdapter attachmentAdapter ;
    private View actionBarView;
    private TextView titleView;
    /**
     * The reorder button also flips this flag, so it is true while either reordering or editing.
     */
    private boolean editMode;// tells weather screen is in edit mode or not-- used to operate edit mode
    // changes
    private int selectedPosition;
    private CreateTextDialog renameDialog;
    /**
     * Set when rename is chosen from the options dialog and read when the rename dialog's proceed
     * button is pressed.
     */
    private NewAttachment attachmentToRename;
    /**
     * Holds the ordinal of a Constants.ObjectOperations value; -1 means none has been set since
     * the screen opened.
     */
    private int pendingOperation = -1; // operation currently in progress

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).setCustomView(R.layout.ui_actionbar_attachments);
        setContentView(R.layout.ui_activity_attachment_list);
        actionBarView = getSupportActionBar().getCustomView();
        Intent intent = getIntent();
        // Defaults to true, so the screen is editable unless the caller passes false.
        boolean isEditMode = intent.getBooleanExtra("editmode",true);
        // Unregistered in finish(), or in onDestroy when the system recreates the screen, so every
        // exit path removes this EDIT_ATTACHMENT registration.
        registerEventListeners();
        // In view-only mode the editing buttons are hidden, though they still get click listeners
        // below.
        if(!isEditMode)
        {
            actionBarView.findViewById(R.id.up_attachment_btn).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.down_attachment_btn).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.reorder_attachment_btn).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.add_attachment_btn).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.edit_attachment_btn).setVisibility(View.GONE);
        }
        titleView = (TextView) actionBarView.findViewById(R.id.attachment_name);
        actionBarView.findViewById(R.id.up_attachment_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.down_attachment_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.reorder_attachment_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.add_attachment_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.edit_attachment_btn).setOnClickListener(this);


        // Uses the same key that onBackPressed writes, so the list round-trips between this screen
        // and the composer.
        if (ExtendedDataHolder.getInstance().hasExtra("attachments")) {
            attachments = (List<NewAttachment>) ExtendedDataHolder.getInstance().getExtra("attachments");
        }
        else {
            attachments = new ArrayList<NewAttachment>();
        }
        attachmentAdapter = new AttachmentThumbAdapter(this, attachments, R.layout.ui_attachment_row);
        attachmentList = (RecyclerView)findViewById(R.id.attachment_rv);
        attachmentList.setLayoutManager(new LinearLayoutManager(this));
        attachmentList.setAdapter(attachmentAdapter);


    }

    /**
     * regsiters listeners for edit menu
     */
    private void registerEventListeners() {
        EventsListeners.getInstance().registerListeners(this, ListinerCategory.EDIT_ATTACHMENT);
    }

    @Override
    public void addBackgroundTasks() {
    }

    /**
     * for operations which doesn't need attachments
     * @param operation
     */
    public void setAttachmentOperation(int operation) {
        // Reorder snapshots the current list here so it can be restored later; other operations
        // only record the operation.
        pendingOperation = operation;
        if(operation == Constants.ObjectOperations.REORDER_OBJECT.ordinal())
        {
            originalOrder.clear();
            originalOrder.addAll(attachments);
        }


    }

    /**
     * is used to perform operations which need the attachment on which the operation is performed
     *
     * @param operation
     * @param attachment
     */
    public void setAttachmentOperation(int operation, NewAttachment attachment) {
        pendingOperation = operation;
        // Delete first asks for confirmation; the delete command is passed first, matching the OK
        // label, and a no-op command second, matching Cancel.
        if(operation == Constants.ObjectOperations.DELETE_OBJECT.ordinal())
        {
            String[] message = {getString(R.string.label_delete_attachment), getString(R.string.label_attachment)+attachment.getDisplayFileName()+getString(R.string.warning_delete),getString(R.string.label_dialog_ok).toString(),getString(R.string.label_dialog_cancel).toString()};
            AttachmentDeleteCommand deleteCommand = new AttachmentDeleteCommand(this, Constants.ObjectOperations.FINALIZE_OPERATION.ordinal(),attachment);
            ScreenUtils.executeCommandAlert(this, message, deleteCommand, new NullCommand());
        }
        else  if(operation == Constants.ObjectOperations.RENAME_OBJECT.ordinal())
        {
            // Remembered so the proceed handler in onClick knows which attachment to rename.
            attachmentToRename = attachment;
            showRenameDialog();
        }
    }

    /**
     * shows rename attachment dialog
     */
    private void showRenameDialog()
    {
        renameDialog = new CreateTextDialog(this, R.layout.ui_dialog_text, R.string.attachment_rename_title, this, R.id.folder_name_et, R.id.cancel, R.id.proceed);
        renameDialog.show();
    }

    /**
     * dismisses this activity
     */
    public void dismissActivity() {
        // Closes this screen and opens MyMessages in its place.
        finish();
        startActivity(new Intent(this, MyMessages.class));
    }

    /**
     * adds the given attachments to the list
     *
     * @param list
     */
    public void onUpdate(List<NewAttachment> list) {
        // Appends rather than replaces, so the given entries are added after the existing ones.
        attachments.addAll(list);
        attachmentAdapter.notifyDataSetChanged();
        actionBarView.findViewById(R.id.add_attachment_btn).setOnClickListener(this);
        actionBarView.findViewById(R.id.edit_attachment_btn).setOnClickListener(this);
    }

    /**
     * is used to verify attachment name-- checks its length and allowed characters
     *
     * @param attachmentName
     * @return
     */
    public boolean verifyAttachmentName(String attachmentName) {
        // Accepts letters and digits, each optionally followed by one space, slash or hyphen, and
        // requires the last character to be a letter, digit or underscore; for example "my file-2"
        // matches, while "a--b" and "name " do not.
        String pattern = "^([a-zA-Z0-9](\\s|\\/|-){0,1})*[a-zA-Z_0-9]$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(attachmentName);
        boolean matchFound = false;
        while (m.find()) {
            matchFound = true;
        }

        // Length is checked before the pattern result is used, so a 21-character name gets the
        // maximum-length alert even if it would match.
        if (attachmentName != null && attachmentName.length() > 20) {
            String[] params = {getString(R.string.error_title), getString(R.string.folder_length_max), getString(R.string.label_dialog_ok)};
            showAlert(params);
            return false;
        } else if (attachmentName.length() <= 0) {
            String[] params = {getString(R.string.error_title), getString(R.string.folder_length_min), getString(R.string.label_dialog_ok)};
            showAlert(params);
            return false;
        }

        if (matchFound == false) {
            String[] params = {getString(R.string.error_title), getString(R.string.folder_name), getString(R.string.label_dialog_ok)};
            showAlert(params);
            return false;
        }

        return true;
    }

    /**
     * shows dialog
     *
     * @param params
     */
    private void showAlert(String[] params) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // params holds the title, message and button label in that order.
        builder.setMessage(params[1]).setCancelable(false).setPositiveButton(params[2], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(params[0]);

        alert.show();
    }

    /**
     * Reorders attachment
     * @param isUp
     * @param position
     */
    public int reorderAttachment(boolean isUp, int position) {
        // A step of -1 moves the item toward the top and +1 toward the bottom.
        int changeTo = isUp ? -1 : 1;
        if(isUp) {
            // Moving the first item up changes nothing and returns index 0.
            if (position <= 0) {
                return  0;
            }
        }

        else if (isUp == false) {
            // Moving the last item down changes nothing and returns the same index.
            if (position == attachments.size() - 1) {
                return position;
            }
        }
        // Example with three items: moving index 1 down gives 2, so items 1 and 2 are swapped and
        // 2 is returned to become selectedPosition.
        changeTo += position; // new position of selected attachment
        if (changeTo >= attachments.size()) {
            changeTo = attachments.size()  - 1;
        }
        NewAttachment activeAttachment = attachments.get(changeTo);
        attachments.set(changeTo, attachments.get(position));
        attachments.set(position, activeAttachment);
        attachmentAdapter.notifyDataSetChanged();

        return  changeTo;
    }

    /**
     * toggles add and reorder buttons
     * @param isEnable --boolean -- if true enables buttons else disables them
     */
    public void modifyButtonFunc(boolean isEnable)
    {
        // Only the background changes for the add button; only the reorder button's clickability
        // follows isEnable.
        if(isEnable) {
            ((ImageView) actionBarView.findViewById(R.id.add_attachment_btn)).setBackgroundResource(R.drawable.icn_add_folder);
            ((ImageView) actionBarView.findViewById(R.id.reorder_attachment_btn)).setBackgroundResource(R.drawable.icn_reorder);
        }
        else  {
            ((ImageView) actionBarView.findViewById(R.id.add_attachment_btn)).setBackgroundResource(R.drawable.icn_add_folder_disabled);
            ((ImageView) actionBarView.findViewById(R.id.reorder_attachment_btn)).setBackgroundResource(R.drawable.icn_reorder_disabled);
        }
        actionBarView.findViewById(R.id.reorder_attachment_btn).setClickable(isEnable);
    }

    /**
     * removes, renames or adds attachment in our list
     * @param attachment
     * @param operation
     *
     */
    public void modifyattachmentAdapter(NewAttachment attachment, int operation) {
        // Delete removes the first element equal to the given one; rename needs the attachment to
        // be in the list already, since indexOf returns -1 otherwise and set would throw.
        if(operation == Constants.ObjectOperations.DELETE_OBJECT.ordinal())
            attachments.remove(attachment);
        else if(operation == Constants.ObjectOperations.RENAME_OBJECT.ordinal())
            attachments.set(attachments.indexOf(attachment),attachment);
        else if(operation == Constants.ObjectOperations.ADD_OBJECT.ordinal())
            attachments.add(attachment);
        attachmentAdapter.notifyDataSetChanged();
    }

    // restores the order from before reordering
    public void discardPreviousOrder() {
        ((ImageView) actionBarView.findViewById(R.id.edit_attachment_btn)).setBackgroundResource(R.drawable.icn_edit_folder);
        // Puts the action bar back to its non-edit state before restoring the list.
        titleView.setText(getResources().getString(R.string.label_attachments));
        actionBarView.findViewById(R.id.reorder_attachment_btn).setVisibility(View.VISIBLE);
        actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.GONE);
        modifyButtonFunc(true);
        // Refills the same list instance from the snapshot instead of replacing it, because the
        // adapter holds this instance.
        attachments.clear();
        attachments.addAll(originalOrder);
        attachmentAdapter.notifyDataSetChanged();
        for (int i = 0; i < attachments.size(); i++) {
            attachments.get(i).setSelection(false);
        }
        // Clearing the operation keeps a later back press or edit toggle from treating the list as
        // still being reordered.
        pendingOperation = Constants.ObjectOperations.NONE.ordinal();
        attachmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_attachment_btn) {
            // The add button opens a context menu anchored to itself rather than a dialog.
            registerForContextMenu(view);
            openContextMenu(view);
        }
        else if (id == R.id.reorder_attachment_btn) {
            toggleReorderMode();
        }
        else if (id == R.id.edit_attachment_btn) {
            toggleEditMode();
        }
        else if (id == R.id.up_attachment_btn) {
            // The returned index becomes the new selection, so repeated taps keep moving the same
            // attachment.
            selectedPosition = reorderAttachment(true, selectedPosition);
        }
        else if (id == R.id.down_attachment_btn) {
            selectedPosition = reorderAttachment(false, selectedPosition);;
        }
        else if (id == R.id.cancel) {
            dismissRenameDialog();
        }
        else if (id == R.id.proceed) {
            // cancel and proceed are the rename dialog's buttons, which report here because this
            // activity is passed as the dialog's listener.
            if (renameDialog != null) {
                String folderName = renameDialog.getEnteredInputValue();
                // The dialog stays open after an invalid name, so the user can correct it after
                // the alert.
                if (verifyAttachmentName(folderName) && attachmentToRename != null) {
                    // The attachment object is changed in place; the adapter call then writes it
                    // back at its own index and redraws the list.
                    attachmentToRename.setDisplayFileName(folderName);
                    modifyattachmentAdapter(attachmentToRename, Constants.ObjectOperations.RENAME_OBJECT.ordinal());
                    dismissRenameDialog();
                }
            }
        }
    }

    /**
     * sets mode enable to order
     */
    private void toggleReorderMode() {

        // The snapshot is taken before the empty check, so even an empty list is recorded.
        originalOrder.clear();
        originalOrder.addAll(attachments);
        // With no attachments only a toast is shown, but editMode is still flipped below.
        if (attachments == null || attachments.isEmpty()) {
            Utility.getInstance().showToast(this, getString(R.string.label_no_attachments_reorder));
        }
        else {
            actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.VISIBLE);
            setAttachmentOperation(Constants.ObjectOperations.REORDER_OBJECT.ordinal());
            ((ImageView) actionBarView.findViewById(R.id.edit_attachment_btn)).setBackgroundResource(R.drawable.icn_done_thumb);
            // Reordering starts with the first attachment highlighted.
            selectedPosition = 0;
            attachments.get(selectedPosition).setSelection(true);
        }

        // Passes the value before the flip: entering the mode (false) shows the disabled icons and
        // makes reorder unclickable, leaving it (true) enables them again.
        modifyButtonFunc(editMode);
        editMode = !editMode;
        attachmentAdapter.setEditMode(editMode);

        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * toggles edit mode
     */
    private void toggleEditMode() {
        if (!editMode) {
            titleView.setText(R.string.label_attachments_edit);
            ((ImageView) actionBarView.findViewById(R.id.edit_attachment_btn)).setBackgroundResource(R.drawable.icn_done_thumb);
        }
        else {
            titleView.setText(R.string.label_attachments);
            ((ImageView) actionBarView.findViewById(R.id.edit_attachment_btn)).setBackgroundResource(R.drawable.icn_edit_folder);
            actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.GONE);
            // Leaving a reorder asks whether to keep it; the no-op command is paired with Yes and
            // the reorder command with No, which is built with DISCARD_OPERATION.
            if(pendingOperation == Constants.ObjectOperations.REORDER_OBJECT.ordinal())
            {
                for (int i = 0; i < attachments.size(); i++) {
                    attachments.get(i).setSelection(false);
                }
                String[] message = {getString(R.string.label_attachments_reorder), getString(R.string.confirm_changes), getString(R.string.label_dialog_yes),getString(R.string.label_dialog_no)};
                AttachmentReorderCommand reorderCommand = new AttachmentReorderCommand(this, Constants.ObjectOperations.DISCARD_OPERATION.ordinal());
                ScreenUtils.executeCommandAlert(this, message, new NullCommand(), reorderCommand);
            }
            // Reset right after the confirmation is shown, without waiting for the user's answer.
            pendingOperation = Constants.ObjectOperations.NONE.ordinal();
        }
        modifyButtonFunc(editMode);
        editMode = !editMode;
        attachmentAdapter.setEditMode(editMode);

        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Snapshot of the list taken when reordering starts; the elements are shared with attachments
     * and only their order is kept.
     */
    private List<NewAttachment> originalOrder = new ArrayList<>();

    /**
     * dismiss rename dialog
     */
    private void dismissRenameDialog()
    {
        if(renameDialog!=null)
        {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // In either mode back first leaves that mode, restoring the snapshot if a reorder was in
        // progress, instead of closing the screen.
        if(editMode) {
            ((ImageView) actionBarView.findViewById(R.id.edit_attachment_btn)).setBackgroundResource(R.drawable.icn_edit_folder);
            titleView.setText("Attachment(s)");
            actionBarView.findViewById(R.id.reorder_attachment_btn).setVisibility(View.VISIBLE);
            actionBarView.findViewById(R.id.up_down_ll).setVisibility(View.GONE);
            modifyButtonFunc(true);
            if(pendingOperation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
                attachments.clear();
                attachments.addAll(originalOrder);
                attachmentAdapter.notifyDataSetChanged();
            }
            for (int i = 0; i < attachments.size(); i++) {
                attachments.get(i).setSelection(false);
            }
            pendingOperation = Constants.ObjectOperations.NONE.ordinal();
            editMode = !editMode;
            attachmentAdapter.setEditMode(editMode);

            attachmentAdapter.notifyDataSetChanged();

        }
        else {
            Bundle bundle = new Bundle();
            // A copy of the list is stored, so later changes to this activity's list do not change
            // the stored list's order or length.
            ExtendedDataHolder.getInstance().putExtra("attachments", new ArrayList<NewAttachment>(attachments));
            Intent intent = new Intent(this, ComposeMessage.class);
            // The bundle is empty; the attachments travel through ExtendedDataHolder, not the
            // intent.
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // A finished screen has unregistered already; this covers one the system destroys to
        // recreate it.
        if (!isFinishing()) {
            unregisterEventListeners();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        unregisterEventListeners();
        super.finish();
    }

    /**
     * unresgiter event listeners
     */
    private void unregisterEventListeners() {
        EventsListeners.getInstance().unRegisterAllListener(ListinerCategory.EDIT_ATTACHMENT);
    }

    @Override
    public void onLoadingComplete(AsyncLoader loader) {
        // Guarded in case a loader completes while the adapter does not exist yet.
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void broadCastEvent(ListinerCategory category, ChangeEvents event, Bundle data) {
        // Only EDIT events of this screen's category are handled; the tapped attachment arrives as
        // a parcelable under "attachment".
        if (category == ListinerCategory.EDIT_ATTACHMENT && event == ChangeEvents.EDIT) {
            NewAttachment attachment = data.getParcelable("attachment");
            showAttachmentOptions(attachment);
        }
    }

    /**
     * shows options for the attachment
     * selects attachment
     *
     * @param attachment
     */
    private void showAttachmentOptions(NewAttachment attachment) {
        // During a reorder a tap only moves the highlight and sets the index the up and down
        // buttons act on.
        if (pendingOperation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
            for (int i = 0; i < attachments.size(); i++) {
                attachments.get(i).setSelection(false);
            }
            attachment.setSelection(true);
            // Found with indexOf, which compares by equals, because the attachment comes from the
            // event bundle.
            this.selectedPosition = attachments.indexOf(attachment);
            attachmentAdapter.notifyDataSetChanged();
        }
        else if (editMode) {
            // Web links, SKU entries and media links offer only delete; all other types offer
            // rename and delete.
            if (attachment.getFileType() == Attachment.MediaTypesEnum.WEBLINK ||
                    attachment.getFileType() == Attachment.MediaTypesEnum.SKU ||
                    attachment.getFileType() == Attachment.MediaTypesEnum.MEDIA_LINK) {
                ScreenUtils.executeCommandAlert(this, new String[] {getString(R.string.label_edit)}, new CharSequence[]{getString(R.string.label_delete)},
                        new AttachmentDeleteCommand(this, Constants.ObjectOperations.DELETE_OBJECT.ordinal(), attachment));
            }
            else {
                ScreenUtils.executeCommandAlert(this, new String[] {getString(R.string.label_edit)}, new CharSequence[]{getString(R.string.label_rename), getString(R.string.label_delete)},
                        new AttachmentRenameCommand(this, attachment), new AttachmentDeleteCommand(this, Constants.ObjectOperations.DELETE_OBJECT.ordinal(), attachment));
            }
        }
    }
}
