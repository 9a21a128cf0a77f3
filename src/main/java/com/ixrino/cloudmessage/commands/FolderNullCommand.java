/*
 * Calls modifyFolderAdapter(false) on the Folders activity held as the context. Any other context
 * makes the cast fail.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.activity.Folders;

public class FolderNullCommand implements ICommand{
	private Context context;
	public FolderNullCommand(Context context) {
		this.context = context;
	}

	@Override
	public void executeCommand() {
		((Folders)context).modifyFolderAdapter(false);

	}

}
