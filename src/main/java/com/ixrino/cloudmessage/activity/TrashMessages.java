/*
 * Shows the trash message list on top of the shared MessagesList base, which drives fetching,
 * resyncing, restoring and deleting through the task factories overridden here. Each factory
 * builds a task with the value 8, and the fetch and resync tasks are also bound to the
 * "archived_received_messages" source with the label "Trash"; each task is handed to the base
 * class through a setter rather than run. The screen registers itself with the message view
 * observable on setup, hides the compose button, and offers a confirmed delete-all action from the
 * options menu.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterSentMessage;
import com.ixrino.cloudmessage.async.AsyncTaskResyncAllMessages;
import com.ixrino.cloudmessage.async.DeleteAllMessagesTask;
import com.ixrino.cloudmessage.async.DeleteTrashMessageTask;
import com.ixrino.cloudmessage.async.FetchAllDBMessagesTask;
import com.ixrino.cloudmessage.async.RestoreTrashMessageTask;
import com.ixrino.cloudmessage.base.MessagesList;
import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.utils.Utility;

public class TrashMessages extends MessagesList implements IMessageViewObserver {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.menu.menu_trash_messages, R.menu.context_trash_message_list);
		// INVISIBLE hides the compose button from the trash view while keeping its layout space.
		composeMessageFab.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initUIComponents() {

	}

	@Override
	public void addListeners() {
		MessageViewObservable.getInstance().addObserver(this);
		// The value 8 here matches the one returned by hashCode and given to each task built
		// below.
		MessageViewObservable.getInstance().beginUpdate(8);
	}

	@Override
	public void addBackgroundTasks() {
	}

	@Override
	public void setAdapterIfAny() {
		setMessageAdapter(new AdapterSentMessage(TrashMessages.this, R.layout.ui_message_list_row, getMessages()));
		getMessagesListView().setAdapter(getMessageAdapter());
	}

	@Override
	public void initializeDbMessagesTask(final int scrollDirection) {
		FetchAllDBMessagesTask fetchDBMessagesTask;
		// Passes the number of rows the adapter already holds, or 0 while no adapter has been set
		// yet, together with the scroll direction given by the caller.
		fetchDBMessagesTask = new FetchAllDBMessagesTask(this, getMessageAdapter() != null ? getMessageAdapter().getCount() : 0, 8 ,"archived_received_messages", scrollDirection,"Trash");
		// The task is only stored here, not executed.
		setFetchDBMessagesTask(fetchDBMessagesTask);
	}

	@Override
	public void initializeResyncMessagesTask() {
		AsyncTaskResyncAllMessages resyncMessagesTask;
		resyncMessagesTask = new AsyncTaskResyncAllMessages(this, 8, "archived_received_messages", "Trash");
		setResyncMessagesTask(resyncMessagesTask);
	}

	@Override
	public void initializeRestoreMessageTask(final SavedMessage message) {
		RestoreTrashMessageTask restoreMessageTask;
		restoreMessageTask = new RestoreTrashMessageTask(this, 8, message);
		setRestoreMessageTask(restoreMessageTask);
	}

	@Override
	public void initializeDeleteMessageTask(final SavedMessage message) {
		DeleteTrashMessageTask deleteMessageTask;
		deleteMessageTask = new DeleteTrashMessageTask(this, 8, message);
		setDeleteMessageTask(deleteMessageTask);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh_btn_top:
			onRefreshBtnClicked();
			return true;
		case R.id.delete_all_top:
			// This only opens the delete-all confirmation dialog.
			confirmDeleteAll();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public final int hashCode() {
		// Every instance returns the same hash, which keeps hashCode consistent with equals, where
		// any two TrashMessages objects compare equal.
		return 8;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof TrashMessages) {
			return true;
		} else
			return false;
	}

	private void confirmDeleteAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false) the back button does not dismiss the dialog, so the user has
		// to answer yes or no.
		builder.setMessage(getString(R.string.confirm_delete_all_messages)).setCancelable(false)
				.setPositiveButton(R.string.label_dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (getMessages() != null && !getMessages().isEmpty()) {
							// Delete-all only starts when the in-memory list holds at least one
							// message; a null or empty list shows an error toast instead.
							new DeleteAllMessagesTask(TrashMessages.this, 8).execute();
						} else {
							Utility.getInstance().showToast(TrashMessages.this, getString(R.string.error_delete_message));
						}
					}
				}).setNegativeButton(R.string.label_dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
