/*
 * Deletes saved messages through background tasks. With deleteAll false, one message at its list
 * position is deleted, and optionally from the server as well. With deleteAll true, a
 * DeleteAllMessagesTask runs and receives only the context and position.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.DeleteAllMessagesTask;
import com.ixrino.cloudmessage.async.DeleteMessageTask;
import com.ixrino.cloudmessage.model.SavedMessage;

public class DeleteMessageCommand implements ICommand {
	private SavedMessage message;
	private Context context;
	private boolean deleteAll;
	private boolean removeFromServer;
	private int position;
	
	/**
	 * The Boolean parameters are auto-unboxed into the boolean fields, so passing null for either
	 * throws NullPointerException.
	 */
	public DeleteMessageCommand(SavedMessage message, Context context,
								int pos, Boolean removeServer, Boolean deleteAllFlag) {
		this.message = message;
		this.context = context;
		this.deleteAll = deleteAllFlag;
		this.position = pos;
		this.removeFromServer = removeServer;
	}

	@Override
	public void executeCommand() {
		if (!deleteAll)
			new DeleteMessageTask(context, position, removeFromServer, message)
					.execute();
		else
			new DeleteAllMessagesTask(context, position).execute();
	}

	
}
