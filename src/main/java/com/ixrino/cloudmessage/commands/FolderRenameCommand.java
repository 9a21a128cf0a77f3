/*
 * Marks the given folder for renaming by passing the RENAME_OBJECT ordinal and the folder to the
 * Folders activity, which the context must be.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.utils.Constants;

public class FolderRenameCommand implements ICommand {
	private Context context;
	private FolderInfo folder;

	public FolderRenameCommand(Context context, FolderInfo folder) {
		this.context = context;
		this.folder = folder;
	}

	@Override
	public void executeCommand() {
		((Folders) context).setFolderOperation(Constants.ObjectOperations.RENAME_OBJECT.ordinal(), folder);
	}

}
