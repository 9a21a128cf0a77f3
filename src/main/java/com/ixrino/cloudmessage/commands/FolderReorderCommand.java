/*
 * Handles folder reordering on the Folders screen. REORDER_OBJECT hides the add-folder button,
 * shows the up/down controls and sets the activity's operation to reorder. FINALIZE_OPERATION
 * sends the new order string to a ReorderFolderTask. Other operation values do nothing.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;
import android.view.View;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.async.ReorderFolderTask;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;

public class FolderReorderCommand implements ICommand {
	private Context context;
	private String folderOrder;
	private int operation;
	
	/**
	 * This form has no order string, so finalizing through it does nothing.
	 */
	public FolderReorderCommand(Context context, int operation) {
		this(context, operation, null);
	}

	public FolderReorderCommand(Context context, int operation,
			String folderOrder) {
		this.context = context;
		this.folderOrder = folderOrder;
		this.operation = operation;
	}

	@Override
	public void executeCommand() {
		if (operation == Constants.ObjectOperations.REORDER_OBJECT.ordinal()) {
			((Folders) context).findViewById(R.id.add_folder_btn).setVisibility(
					View.GONE);
			((Folders) context).findViewById(R.id.up_down_ll).setVisibility(
					View.VISIBLE);
			((Folders) context).setFolderOperation(Constants.ObjectOperations.REORDER_OBJECT.ordinal());
		} else if (operation == Constants.ObjectOperations.FINALIZE_OPERATION.ordinal()) {
			// A null or empty order skips both the network check and the toast. With a non-empty
			// order and no network, only the toast is shown and no task starts.
			if (folderOrder != null && folderOrder.length() > 0) {
				if (Utility.getInstance().isNetworkAvailable(context)) {
					new ReorderFolderTask(context, folderOrder).execute();
				} else {
					Utility.getInstance().showToast(context,
							context.getString(R.string.error_network_unavailable));
				}
			}
		}
	}

}
