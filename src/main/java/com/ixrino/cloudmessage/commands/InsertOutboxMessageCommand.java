/*
 * Queues a pending message in the local outbox with its urgency flag, schedule flag and timestamp.
 * If the context is the compose screen, it then tells that screen to finish composing.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.PendingMessage;

public class InsertOutboxMessageCommand implements ICommand {
	private Context context;
	private boolean urgent;
	private boolean scheduled;
	private long timestamp;
	private PendingMessage pendingMessage;

	public InsertOutboxMessageCommand(Context context, PendingMessage message,
			boolean priority, boolean schedule, long timestamp) {
		this.context = context;
		this.urgent = priority;
		this.scheduled = schedule;
		this.timestamp = timestamp;
		this.pendingMessage = message;
	}

	@Override
	public void executeCommand() {
		// The insert runs on the calling thread and completes before the compose screen is told to
		// finish.
		DBAdapter.getInstance(context.getApplicationContext())
				.insertOutBoxMessage(pendingMessage, urgent, scheduled,
						timestamp);
		// Any other context gets only the insert and is left open.
		if (context instanceof ComposeMessage) {
			(((ComposeMessage) context)).finishComposeMessage();
		}
	}

}
