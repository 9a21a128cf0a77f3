/*
 * Handles input on the message list screen: list item taps, toolbar and header buttons, and the
 * enter key in the search field. It keeps one MyMessageHandler for loading, searching and marking
 * messages, a bulkActionPending flag and the page number used for online search. Bulk mark, delete
 * and move gather the selected messages' ids into one comma-separated string, then show a choice,
 * ask for confirmation or open Folders for result, or show a toast when nothing is selected. In
 * normal mode a tap opens the message in MessageDetail, marking it first if unread.
 */
package com.ixrino.cloudmessage.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import ch.lambdaj.Lambda;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.activity.MessageDetail;
import com.ixrino.cloudmessage.activity.MyMessages;
import com.ixrino.cloudmessage.adapter.AdapterMyMessage;
import com.ixrino.cloudmessage.commands.DeleteBulkCommand;
import com.ixrino.cloudmessage.commands.ICommand;
import com.ixrino.cloudmessage.commands.MarkMessageCommand;
import com.ixrino.cloudmessage.commands.NullCommand;
import com.ixrino.cloudmessage.commands.SyncCommand;
import com.ixrino.cloudmessage.model.MyMessageHandler;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.predicates.IsSelectedPredicate;
import com.ixrino.cloudmessage.sort.Sorter;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.IntentLabels;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;

import java.util.List;

public class MyMessagesController
        implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {

    private MyMessages messages;
    /**
     * Set true once a bulk mark, delete or move starts and cleared by the cancel button; while
     * true, unselecting an item skips toggleToCancel(true).
     */
    private boolean bulkActionPending;
    private MyMessageHandler handler;
    /**
     * Starts at 1 and is passed as the page for online searches; it changes only through the
     * setter.
     */
    private int searchMessagePage = 1;

    public MyMessagesController(MyMessages messages) {
        this.messages = messages;
        // Built once per controller, around the same activity.
        handler = new MyMessageHandler(messages);
    }

    public int getSearchMessagePage() {
        return searchMessagePage;
    }

    public void setSearchMessagePage(int searchMessagePage) {
        this.searchMessagePage = searchMessagePage;
    }

    public MyMessageHandler getHandler() {
        return handler;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdapterMyMessage adapter = messages.getAdapter();

        // Only taps on the message list are handled. Branches are tried in order, so footer,
        // search and no-message rows take priority over edit-mode selection.
        if (parent.getId() == R.id.my_messages_list_view) {
            if (messages.isFooterView(view)){
                messages.showProgressBar();
                // The adapter's current count is passed in, so what gets fetched depends on how
                // many rows are already loaded.
                handler.fetchDbMessages(adapter.getCount(), 1);
            } else if (messages.isSearchView(view)) {
                searchOnline();
            } else if (messages.isNoMessageView(view)) {
                Utility.getInstance().showToast(messages, messages.getString(R.string.label_message_view));
            } else if (messages.isEditMode()) {
                toggleSelection(view, position);
            } else {
                SavedMessage message = messages.getMessage(position);
                // Unread messages are marked before opening; read ones open without a handler
                // call.
                if (!message.getIsRead()) {
                    handler.markMessage(message);
                }

                openMessage(message, position);
            }
        }
    }

    private void toggleSelection(View view, int position) {
        SavedMessage savedMessage = messages.getMessage(position);
        // Selection state lives on the SavedMessage and is mirrored to the row's checkbox, so both
        // change together.
        if (savedMessage.getSelected()) {
            if (!bulkActionPending) messages.toggleToCancel(true);
            ((CheckBox) view.findViewById(R.id.selectMessage_cb)).setChecked(false);
            savedMessage.setSelected(false);
        } else {
            // Selecting an item always calls toggleToCancel(false), whatever bulkActionPending is.
            messages.toggleToCancel(false);
            ((CheckBox) view.findViewById(R.id.selectMessage_cb)).setChecked(true);
            savedMessage.setSelected(true);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only a key-down of Enter or D-pad center in the search field runs a local search and
        // consumes the event; other keys and key-ups return false.
        if ((v.getId() == R.id.search_et)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                || (keyCode == KeyEvent.KEYCODE_ENTER))) {
            searchLocal();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_btn) {
            messages.toggleKeyboard();
        } else if (id == R.id.go_btn) {
            searchLocal();
        } else if (id == R.id.clearable_button_clear) {
            // Backs out of the screen when the field is already empty; otherwise it only empties
            // the field.
            if (String.valueOf(((EditText) messages.findViewById(R.id.search_et)).getText()).isEmpty()) {
                messages.onBackPressed();
            } else {
                ((EditText) messages.findViewById(R.id.search_et)).setText("");
            }
        } else if (id == R.id.folder_label_btn) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMoveMessageToFolder", false);
            Intent intent = new Intent(messages, Folders.class);
            intent.putExtras(bundle);
            // Folders opens with isMoveMessageToFolder false here, and with the same request code
            // 1 as the bulk move.
            messages.startActivityForResult(intent, 1);
        } else if (id == R.id.sort_messages) {
            sortMessages();
        } else if (id == R.id.move_message_btn) {
            moveSelected();
        } else if (id == R.id.delete_message_btn) {
            deleteSelected();
        } else if (id == R.id.mark_message_btn) {
            markSelected();
        } else if (id == R.id.edit_mode_btn) {
            enterEditMode();
        } else if (id == R.id.cancel_btn) {
            // Clears the pending flag before leaving edit mode, so later unselects can toggle back
            // to cancel.
            bulkActionPending = false;
            messages.toggleHeader(false);
        } else if (id == R.id.select_all_messages) {
            messages.toggleCheckBoxesMark();
        }
    }

    private void enterEditMode() {
        if (messages.isInboxEmpty()) {
            Utility.getInstance().showToast(messages, messages.getString(R.string.label_no_message_edit));
        } else {
            messages.toggleHeader(true);
        }
    }

    private void markSelected() {
        // Lambda.filter keeps the messages that IsSelectedPredicate accepts; the raw List cast
        // adapts its result.
        List<SavedMessage> selectedMessages =
                (List) Lambda.filter(new IsSelectedPredicate(), messages.getItems());
        Object[] messageIds = new Object[selectedMessages.size()];
        for (int i = 0; i < selectedMessages.size(); i++) {
            SavedMessage msg = selectedMessages.get(i);
            messageIds[i] = msg.getMessageID();
        }

        // Joins the ids across the whole array, so selected ids 4, 9 and 12 give "4,9,12".
        String msgIds = Utility.join(messageIds, ",", 0,
                messageIds.length);

        // The null-or-empty check sends an empty selection to the select-a-message toast.
        if (msgIds != null && msgIds.length() > 0) {
            bulkActionPending = true;

            // This dialog form takes a one-entry title and a two-item list, each item running its
            // own MarkMessageCommand, read or unread.
            String[] title = new String[]{messages.getString(R.string.label_message_mark)};

            String[] nestedListArray = new String[]{messages.getString(R.string.label_mark_read),
                    messages.getString(R.string.label_mark_unread)};

            ICommand markRead = new MarkMessageCommand(messages, msgIds, true);
            ICommand markUnread = new MarkMessageCommand(messages, msgIds, false);
            ScreenUtils.executeCommandAlert(messages, title, nestedListArray, markRead, markUnread);
        } else {
            Utility.getInstance().showToast(messages, messages.getString(R.string.label_message_select));
        }
    }

    private void deleteSelected() {
        List<SavedMessage> selectedMessages = (List) Lambda.filter(new IsSelectedPredicate(), messages.getItems());
        Object[] messageIds = new Object[selectedMessages.size()];
        for (int i = 0; i < selectedMessages.size(); i++) {
            SavedMessage msg = selectedMessages.get(i);
            messageIds[i] = msg.getMessageID();
        }

        String msgIds = Utility.join(messageIds, ",", 0,
                messageIds.length);

        if (msgIds != null && msgIds.length() > 0) {
            bulkActionPending = true;

            // The question embeds the selection count, so selecting 3 messages puts 3 between the
            // two string resources.
            String[] title =
                    new String[]{messages.getString(R.string.delete_msgs_confirmation),
                            messages.getString(R.string.delete_sure_confirmation) + messageIds.length +
                                    messages.getString(R.string.asking_msgs),
                            messages.getString(R.string.label_dialog_yes),
                            messages.getString(R.string.label_dialog_no)
                    };

            // One DeleteBulkCommand covers all selected ids through the joined string.
            ICommand yesCommand = new DeleteBulkCommand(msgIds, messages, false, 1);
            ICommand noCommand = new NullCommand();
            ScreenUtils.executeCommandAlert(messages, title, yesCommand, noCommand);

        } else {
            Utility.getInstance().showToast(messages, messages.getString(R.string.label_message_select));
        }
    }

    private void moveSelected() {
        List<SavedMessage> selectedMessages = (List) Lambda.filter(new IsSelectedPredicate(), messages.getItems());
        Object[] messageIds = new Object[selectedMessages.size()];
        for (int i = 0; i < selectedMessages.size(); i++) {
            SavedMessage msg = selectedMessages.get(i);
            messageIds[i] = msg.getMessageID();
        }

        String msgIds = Utility.join(messageIds, ",", 0,
                messageIds.length);

        if (msgIds != null && msgIds.length() > 0) {
            bulkActionPending = true;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMoveMessageToFolder", true);
            // Folders receives the joined id list under messageID, the key the detail screen uses
            // for a single-message move.
            bundle.putString("messageID", msgIds);
            Intent intent = new Intent(messages, Folders.class);
            intent.putExtras(bundle);
            messages.startActivityForResult(intent, 1);
        } else {
            Utility.getInstance().showToast(messages, messages.getString(R.string.label_message_select));
        }
    }

    private void sortMessages() {
        messages.hideSearchBar();
        // On a device that is not synced, the user is offered a sync instead, with yes running
        // SyncCommand with the screen shown. Sort options appear only when synced and the inbox
        // has messages.
        if (!Utility.getInstance().isDeviceSynced()) {

            String[] title =
                    new String[]{"", messages.getString(R.string.label_message_sort),
                            messages.getString(R.string.label_dialog_yes),
                            messages.getString(R.string.label_dialog_no)};
            ICommand yesCommand = new SyncCommand(messages, Constants.ScreenVisibility.SHOW);
            ICommand noCommand = new NullCommand();
            ScreenUtils.executeCommandAlert(messages, title, yesCommand, noCommand);

        } else if (messages.isInboxEmpty()) {
            Utility.getInstance().showToast(messages, messages.getString(R.string.label_no_message_sort));
        } else {
            Sorter.showOptions(messages);
        }
    }

    /**
     * The message is passed both as separate bundle fields and as a whole serialized object.
     * isInbox is always true from this screen, and the list position goes under the
     * message-deleted key.
     */
    private void openMessage(SavedMessage message, int position) {
        Intent intent = new Intent(messages, MessageDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("messageFrom", message.getCreatedBy());
        bundle.putString("messageSubject", message.getSubject());
        bundle.putString("messageBody", message.getBody());
        bundle.putString("messageID", Integer.toString(message.getMessageID()));
        bundle.putString("createdByID", message.getCreatedByID());
        bundle.putString("attType", message.getAttType());
        bundle.putBoolean("isPrivate", message.getIsPrivate());
        bundle.putBoolean("enableReplyAll", message.enableReplyAll());
        bundle.putBoolean("isInbox", true);
        bundle.putBoolean("isRead", message.getIsRead());
        bundle.putString("timestamp", message.getTimestamp());
        bundle.putInt("rcpCount", message.getRecpCount());
        bundle.putInt(IntentLabels.BUNDLE_KEY_MESSAGE_DELETED.getKey(), position);
        bundle.putSerializable("serialziedMessage", message);

        intent.putExtras(bundle);
        messages.startActivity(intent);
    }

    private void searchOnline() {
        messages.setSearchMode(true);
        String headerSearchText = messages.getHeaderSearchText();
        // Search text needs at least 3 characters: "ab" shows the error toast, "abc" searches.
        // Search mode is switched on before this check, so it is set even when the text is too
        // short.
        if (headerSearchText != null && headerSearchText.length() >= 3) {
            // Online search asks for 50 results on the current page number.
            handler.fetchSearchedMessages(headerSearchText, 50, getSearchMessagePage());
        } else {
            Utility.getInstance().showToast(messages, messages.getString(R.string.error_search_text_required));
        }
    }

    private void searchLocal() {
        messages.setSearchMode(true);
        String headerSearchText = messages.getHeaderSearchText();
        if (headerSearchText != null && headerSearchText.length() >= 3) {
            // Local search uses the same 3-character minimum but takes no page or limit.
            handler.fetchSearchedLocalMessages(headerSearchText);
        } else {
            Utility.getInstance().showToast(messages, messages.getString(R.string.error_search_text_required));
        }
    }
}
