/*
 * Starts a DeleteTrashMessageTask for one trashed message at the given list position. When
 * deleteAllFlag is true, executeCommand does nothing.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.DeleteTrashMessageTask;
import com.ixrino.cloudmessage.model.SavedMessage;

public class DeleteTrashMessageCommand implements ICommand{
	private SavedMessage message;
	private Context context;
	private boolean deleteAll;
	private int position;
	
	/**
	 * deleteAllFlag is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public DeleteTrashMessageCommand(SavedMessage message, Context context, int pos,
			Boolean deleteAllFlag) {
		this.message = message;
		this.context = context;
		this.deleteAll = deleteAllFlag;
		this.position = pos;
		
	}

	@Override
	public void executeCommand() {
		if (!deleteAll)
			new DeleteTrashMessageTask(context, position, message)
					.execute();
	}

}
