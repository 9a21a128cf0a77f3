/*
 * Shows outbox messages from the local database and refreshes them every two seconds while the
 * screen is in the foreground. A Timer task posts to a main-thread Handler, which starts a
 * FetchDbMessagesTask; its result arrives in onFinished, which replaces the list. Tapping a
 * message in certain states opens a dialog to preview, retry or delete it. Retry updates the
 * message's status in the database, reloads at once and starts OutboxService. Because the list can
 * be replaced between the tap and the button press, the dialog actions find the message again by
 * its IDs.
 */
package com.ixrino.cloudmessage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterPendingMessage;
import com.ixrino.cloudmessage.async.FetchDbMessagesTask;
import com.ixrino.cloudmessage.base.ActionbarBaseActivity;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.services.OutboxService;
import com.ixrino.cloudmessage.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class shows the pending messages as well as failed messages on
 * the main list view of MessageList.
 */
public class Outbox extends ActionbarBaseActivity implements DialogInterface.OnClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView messagesListView;
	private List<BaseModel> messages;
	private AdapterPendingMessage adapter;
	/**
	 * Created in onResume and cancelled in onPause; it is also handed to each FetchDbMessagesTask.
	 */
	private Timer refreshTimer;
	private FetchDbMessagesTask fetchTask;
	private int selectedPosition;
	private PendingMessage selectedMessage;
	private FloatingActionButton fabButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.menu.menu_outbox);
		setContentView(R.layout.ui_activity_message_list_common);
		messages = new ArrayList<BaseModel>();
		messagesListView = (ListView) findViewById(R.id.my_messages_list_view);
		fabButton = (FloatingActionButton) findViewById(R.id.fab);
		adapter = new AdapterPendingMessage(this, R.layout.ui_drafts_row,
				messages);
		messagesListView.setAdapter(adapter);
		messagesListView.setOnItemClickListener(this);
		fabButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new Timer is needed on each resume because a cancelled Timer cannot schedule tasks
		// again.
		refreshTimer = new Timer();
		// The Handler is created on the main thread here, so the posted fetch starts on the UI
		// thread, not on the Timer's background thread.
		final Handler handler = new Handler();
		TimerTask refreshTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						fetchTask = new FetchDbMessagesTask(Outbox.this,
								Outbox.this, refreshTimer);
						invokebackgroundTasks(fetchTask);
					}
				});

			}
		};
		// The first run has no delay, then it repeats every 2000 ms until onPause cancels it.
		refreshTimer.schedule(refreshTask, 0, 2000);
		((MessageApplication) getApplicationContext()).checkForUpdates(this,
				false);
	}

	@Override
	public void onPause() {
		super.onPause();

		refreshTimer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fab:
			Intent composeMessageIntent = new Intent(this,
					ComposeMessage.class);
			startActivity(composeMessageIntent);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFinished(boolean status, Object result, String type) {
		// The item count is compared before and after the swap, so the options menu is rebuilt
		// only when the count changes; that rebuild shows or hides the retry item.
		int count = 0;
		if (adapter != null) {
			count = adapter.getCount();
		}
		messages.clear();
		messages.addAll((List<BaseModel>) result);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			int updatedCount = adapter.getCount();
			if (count != updatedCount)
				supportInvalidateOptionsMenu();
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Hide the retry menu item if the list is empty
		boolean isEmpty = ((adapter == null) || adapter.isEmpty());
		if (!isEmpty) {
			MenuItem retryiItem = menu.findItem(R.id.retry_msgs);
			retryiItem.setVisible(true);
		} else {
			menu.findItem(R.id.retry_msgs).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int itemId = item.getItemId();
		// Marks every outbox message for retry, reloads at once instead of waiting for the next
		// tick, then starts OutboxService.
		if (itemId == R.id.retry_msgs) {
			DBAdapter.getInstance(getApplicationContext())
					.retryAllOutBoxMessages();
			fetchTask = new FetchDbMessagesTask(this, Outbox.this, refreshTimer);
		invokebackgroundTasks(fetchTask);
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(Outbox.this, OutboxService.class);
			startService(serviceIntent);

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			final long id) {
		selectedPosition = position;
		selectedMessage = (PendingMessage) messages.get(position);
		// The status is read from the database, not from the list item, so the check uses the
		// latest state.
		int status = DBAdapter.getInstance(getApplicationContext())
				.getOutBoxMessageStatus(
						((PendingMessage) messages.get(position)).getData().getMessageID(),
						((PendingMessage) messages.get(position)).getData().getLocalId());
		// A dialog opens only for statuses ordered after SENT or up to and including WAITING_WIFI;
		// statuses above WAITING_WIFI up to SENT get no dialog.
		if (status > PendingMessage.PendingMessageStatus.SENT.ordinal()
				|| status <= PendingMessage.PendingMessageStatus.WAITING_WIFI.ordinal()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final int position2 = position;
			final PendingMessage clickedMessage = (PendingMessage) messages.get(position);
			LinearLayout contentView = new LinearLayout(this);
			TextView textLayout = new TextView(this);

			final CheckBox checkBox = new CheckBox(this);
			contentView.setOrientation(LinearLayout.VERTICAL);
			textLayout
					.setText("\t"
							+ PendingMessage.getObHumanizedStatus().get(
									PendingMessage.PendingMessageStatus
											.get(((PendingMessage) messages.get(position2))
													.getStatus())) + "\n");
			checkBox.setText(R.string.label_wait_wifi);
			// The checkbox shows the global wait-for-Wi-Fi setting and writes each change back at
			// once; retryMessage later reads that setting.
			checkBox.setChecked(Utility.getInstance().isWaitForWifi());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Utility.getInstance().setWaitForWifi(
							checkBox.isChecked());
				}
			});
			contentView.setBackgroundColor(0xffffffff);
			contentView.addView(textLayout);
			contentView.addView(checkBox);
			builder.setView(contentView);
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.label_preview), this);
			builder.setNegativeButton(getString(R.string.label_retry_sending),
					this);
			// Delete has its own listener, while preview and retry go to onClick. The captured
			// message is found again by its IDs, because a refresh may have replaced the list
			// since the dialog opened.
			builder.setNeutralButton(R.string.label_delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							if (messages == null || messages.isEmpty()) {
								return;
							}
							int currentPosition = findPosition(clickedMessage);
							if (currentPosition < 0) {
								return;
							}
							DBAdapter dbAdapter = DBAdapter
									.getInstance(getApplicationContext());
							dbAdapter.open();
							dbAdapter.deleteOutBoxMessage(((PendingMessage) messages
									.get(currentPosition)).getData().getMessageID(),
									((PendingMessage) messages.get(currentPosition)).getData()
											.getLocalId());
							dbAdapter.closeReadableDatabase();
							messages.remove(currentPosition);
							adapter.notifyDataSetChanged();
							// The menu is rebuilt so the retry item hides once the last message is
							// deleted.
							supportInvalidateOptionsMenu();

						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.setTitle(getString(R.string.label_error_info_dialog));
			alertDialog.show();
		}

	}

	@Override
	public void onClick(DialogInterface dialogInterface, int typeButton) {
		// The message is found again by its IDs, so a refresh that reordered the list cannot point
		// the action at the wrong row; if the message is gone, nothing happens.
		int position = findPosition(selectedMessage);
		if (position < 0) {
			return;
		}
		switch (typeButton) {
		case DialogInterface.BUTTON_NEGATIVE:// retry
			retryMessage(position);
			break;
		case DialogInterface.BUTTON_POSITIVE:// preview
			openMessageDetail(position);
		}
	}

	/**
	 * Two messages match when both their message ID and local ID are equal as text through
	 * String.valueOf, so two null IDs match as "null". For example, a target with IDs (null, 5)
	 * matches an item with (null, 5). Returns -1 when no message matches.
	 */
	private int findPosition(PendingMessage target) {
		if (target == null || messages == null) {
			return -1;
		}
		for (int i = 0; i < messages.size(); i++) {
			PendingMessage m = (PendingMessage) messages.get(i);
			if (String.valueOf(m.getData().getMessageID()).equals(
					String.valueOf(target.getData().getMessageID()))
					&& String.valueOf(m.getData().getLocalId()).equals(
							String.valueOf(target.getData().getLocalId()))) {
				return i;
			}
		}
		return -1;
	}

	private void retryMessage(int position) {
		if (messages == null || messages.isEmpty()) {
			return;
		}

		DBAdapter dbAdapter = DBAdapter.getInstance(getApplicationContext());
		// With wait-for-Wi-Fi on, the message is requeued as WAITING_WIFI, otherwise as QUEUED.
		if (Utility.getInstance().isWaitForWifi()) {
			dbAdapter.retryOutBoxMessage(((PendingMessage) messages.get(position)).getData()
					.getMessageID(),
					((PendingMessage) messages.get(position)).getData().getLocalId(),
					PendingMessage.PendingMessageStatus.WAITING_WIFI.ordinal());
		} else {
			dbAdapter.retryOutBoxMessage(((PendingMessage) messages.get(position)).getData()
					.getMessageID(),
					((PendingMessage) messages.get(position)).getData().getLocalId(),
					PendingMessage.PendingMessageStatus.QUEUED.ordinal());
		}

		fetchTask = new FetchDbMessagesTask(this, Outbox.this, refreshTimer);
		invokebackgroundTasks(fetchTask);
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(Outbox.this, OutboxService.class);
		startService(serviceIntent);

	}

	private void openMessageDetail(int position) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		PendingMessage msg = (PendingMessage) messages.get(position);
		Intent messageDetail = new Intent(this, OutboxDetail.class);
		String to = "";
		// Joins recipients, groups and custom groups with commas, then strips the commas left by
		// empty parts. For example, "a", "", "" gives "a,,", then "a,", then "a". "", "g", "c"
		// gives ",g,c", then "g,c".
		to += msg.getRecp() + "," + msg.getGroups() + ","
				+ msg.getCustomGroups();
		to = ("").equals(msg.getRecp()) ? to.replaceFirst(",", "") : to;
		to = ("").equals(msg.getGroups()) ? to.replaceFirst(",", "") : to;
		to = ("").equals(msg.getCustomGroups()) && !("").equals(to) ? to
				.substring(0, to.length() - 1) : to;

		Bundle bundle = new Bundle();
		bundle.putString("to", to);
		bundle.putString("subject", msg.getData().getSubject());
		bundle.putInt("attachmentCount", msg.getData().getMessageAttachments()
				.size());
		bundle.putString("body", msg.getData().getBody());
		messageDetail.putExtras(bundle);
		startActivity(messageDetail);
	}

	@Override
	public void addBackgroundTasks() {

	}

}
