package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.DeleteBulkMessageTask;

/**
 * Deletes several messages at once; messageIds is a comma separated list of message ids.
 */
public class DeleteBulkCommand implements ICommand {
	private String messageIds;
	private Context context;
	private boolean permanent;
	private int viewId;

	public DeleteBulkCommand(String messageIds, Context context, boolean permanent, int viewId) {
		this.messageIds = messageIds;
		this.context = context;
		this.permanent = permanent;
		this.viewId = viewId;
	}

	@Override
	public void executeCommand() {
		new DeleteBulkMessageTask(context, viewId, messageIds, permanent).execute();
	}
}
