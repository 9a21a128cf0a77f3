/*
 * Lists the user's draft messages, filling the fetch, resync and delete task hooks of the
 * MessagesList base class with folder id 11 and the "draft_messages" / "Draft" keys. While the
 * screen is resumed, a Timer fires every two seconds and posts an adapter redraw to the main
 * thread, so status changes on rows appear without a reload; onPause cancels that timer. The
 * activity registers itself with MessageViewObservable, and tapping an eligible row opens
 * ComposeMessage with that draft. equals and hashCode make every instance equal, with code 11, the
 * same id passed to the tasks and to beginUpdate.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.DraftsAdapter;
import com.ixrino.cloudmessage.async.AsyncTaskResyncAllMessages;
import com.ixrino.cloudmessage.async.DeleteBulkMessageTask;
import com.ixrino.cloudmessage.async.FetchAllDBMessagesTask;
import com.ixrino.cloudmessage.base.MessagesList;
import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.model.SavedMessage;
import com.ixrino.cloudmessage.observable.MessageViewObservable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen that presents all draft messages
 * 
 * 
 */
public class DraftMessages extends MessagesList implements IMessageViewObserver {
	/** Declare timer */
	private Timer refreshTimer;
	
	/**
	 * @see com.ixrino.cloudmessage.base.MessagesList#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.menu.menu_folder_messages, R.menu.context_menu_delete);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A new Timer is made on each resume because a cancelled java.util.Timer cannot be
		// scheduled again, and onPause cancels it.
		refreshTimer = new Timer();
		// Created on the main thread, so the Handler posts to the main looper; the TimerTask runs
		// on the timer's own thread, where views must not be touched.
		Handler handler = new Handler();
		// With a delay of 0 and a period of 2000 ms, the first redraw comes at once and then one
		// every two seconds.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						if (getMessageAdapter() != null) {
							getMessageAdapter().notifyDataSetChanged();
						}
					}
				});
			}
		}, 0L, 2000L);
		
		// The flag is cleared first so a later resume does not reload again. The rows are then
		// emptied and redrawn, and beginUpdate(11) starts a fresh load.
		if (isForcedRefreshed()) {
			setForcedRefreshed(false);
			if (getMessages() != null && getMessageAdapter() != null) {
				getMessages().clear();
				if (getMessageAdapter() != null) {
					getMessageAdapter().notifyDataSetChanged();
				}
				beginUpdate(hashCode());
			}
		}
		((MessageApplication) getApplicationContext()).checkForUpdates(this, false);
	}
	
	/**
	 * @see com.ixrino.cloudmessage.base.MessagesList#initUIComponents()
	 */
	@Override
	public void initUIComponents() {
		//Nothing to do
	}
	
	/**
	 * @see com.ixrino.cloudmessage.base.MessagesList#addListeners()
	 */
	@Override
	public void addListeners() {
		MessageViewObservable.getInstance().addObserver(this);
		// 11 is the same id that hashCode returns and that the tasks use.
		MessageViewObservable.getInstance().beginUpdate(11);
	}
	
	/**
	 * @see com.ixrino.cloudmessage.base.MessagesList#setAdapterIfAny()
	 */
	@Override
	public void setAdapterIfAny(){
		//Set drafts adapter for rendering results
		setMessageAdapter(new DraftsAdapter(this, R.layout.ui_drafts_row, getMessages()));
		getMessagesListView().setAdapter(getMessageAdapter());
	}
	
	/**
	 * @see com.ixrino.cloudmessage.base.MessagesList#initializeDbMessagesTask(int)
	 */
	@Override
	public void initializeDbMessagesTask(int pageNumber) {
		// The offset is the number of rows already in the adapter, or 0 when there is no adapter,
		// so 40 shown rows make the next fetch start at 40.
		FetchAllDBMessagesTask allDrafts =  new FetchAllDBMessagesTask(this, (getMessageAdapter() != null ? getMessageAdapter().getCount() : 0), 11, "draft_messages", pageNumber, "Draft");
		setFetchDBMessagesTask(allDrafts);
	}
	
	/**
	 * @see com.ixrino.cloudmessage.base.MessagesList#initializeResyncMessagesTask()
	 */
	@Override
	public void initializeResyncMessagesTask() {
		setResyncMessagesTask(new AsyncTaskResyncAllMessages(this, 11, "draft_messages", "Draft"));
	}
	
	@Override
	public void initializeDeleteMessageTask(SavedMessage message) {
		// The single message ID is sent as a string to the bulk delete task.
		setDeleteMessageTask(new DeleteBulkMessageTask(this, 11, Integer.toString(message.getMessageID()), true));
	}
	
	@Override
	public void initializeRestoreMessageTask(SavedMessage message) {
		// Nothing to do here
	}

	@Override
	public boolean equals(Object data) {
		// Any DraftMessages equals any other, which agrees with the constant hashCode below.
		return (data instanceof DraftMessages);
	}
	
	@Override
	public final int hashCode() {
		return 11;
	}
	
	/**
	 * @see IMessageViewObserver#onClicked(int)
	 */
	@Override
	public void onClicked(int position) {
		SavedMessage message = (SavedMessage)getMessages().get(position);
		// The composer opens only when the status ordinal is at least SENT or at most
		// WAITING_WIFI; a status whose ordinal lies strictly between the two ignores the tap.
		if(message.getStatus() >= PendingMessage.PendingMessageStatus.SENT.ordinal() || message.getStatus() <= PendingMessage.PendingMessageStatus.WAITING_WIFI.ordinal()) {
			Intent composeMessage = new Intent(this, ComposeMessage.class);
			composeMessage.putExtra("IS_A_DRAFT_MESSAGE", true);
			composeMessage.putExtra("DRAFT_MESSAGE", message);
			startActivity(composeMessage);			
		}  
	}
	
	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A position at or past the end of the message list, such as the footer row, gets no menu.
		if(acmi.position < getMessages().size()) {
			int status = ((SavedMessage)getMessages().get(acmi.position)).getStatus();
			// Rows in SENDING or UPLOADING_ATTACHMENTS status, and the footer view, get no delete
			// menu.
			if(acmi.targetView != getFooterView() && status != PendingMessage.PendingMessageStatus.SENDING.ordinal() && status != PendingMessage.PendingMessageStatus.UPLOADING_ATTACHMENTS.ordinal()) {
				getMenuInflater().inflate(R.menu.context_menu_delete, menu);
				menu.setHeaderTitle(R.string.menu_action);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setForcedRefreshed(false);
		// Stops the periodic redraws while the screen is hidden; onResume builds a new timer.
		refreshTimer.cancel();
	}
	
}
