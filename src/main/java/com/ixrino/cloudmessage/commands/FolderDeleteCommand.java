/*
 * Handles the two steps of deleting a folder on the Folders screen, which the context must be.
 * DELETE_OBJECT records the pending delete and the folder on the activity. FINALIZE_OPERATION
 * starts a DeleteFolderTask when a network is available, and shows a network-unavailable toast
 * otherwise.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.async.DeleteFolderTask;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;

public class FolderDeleteCommand implements ICommand {
	private Context context;
	private int operation;
	private FolderInfo folder;

	/**
	 * This form leaves folder null, so the value handed on by either branch is null.
	 */
	public FolderDeleteCommand(Context context, int operation) {
		this(context, operation, null);
	}

	public FolderDeleteCommand(Context context, int operation, FolderInfo folder) {
		this.context = context;
		this.operation = operation;
		this.folder = folder;
	}

	@Override
	public void executeCommand() {
		if (operation == Constants.ObjectOperations.DELETE_OBJECT.ordinal()) {

			((Folders) context).setFolderOperation(Constants.ObjectOperations.DELETE_OBJECT.ordinal(),
					folder);

		} else if (operation == Constants.ObjectOperations.FINALIZE_OPERATION.ordinal()) {
			// The network is checked only at the finalize step, so the first step also works
			// offline.
			if (Utility.getInstance().isNetworkAvailable(context))
				new DeleteFolderTask(context, folder).execute();
			else {
				Utility.getInstance().showToast(context, context
						.getString(R.string.error_network_unavailable));
			}
		}

	}
}
