/*
 * Sends a new folder order string to the server in the background and reports the result with a
 * toast. On success only the toast is shown. On failure the Folders activity is told through
 * modifyFolderAdapter(false) before the error toast, so the context must be a Folders activity
 * whenever the request can fail.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

public class ReorderFolderTask extends BaseAsyncTask {

    private Context context;
    private String folderOrder;
    private NetworkOperations networkOperations;

    public ReorderFolderTask(Context context, String folderOrder) {
        super();

        this.context = context;
        this.folderOrder = folderOrder;
        this.networkOperations = new NetworkOperations(this.context);
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(this.context, this.context.getString(R.string.wait_title),
                this.context.getString(R.string.reordering_folder), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // folderOrder is sent exactly as it was given to the constructor.
        return networkOperations.reorderFolder(folderOrder);
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();

        if ((Boolean) result) {
			Utility.getInstance().showToast(context,
					context.getString(R.string.message_order_modified));
		} else {
			((Folders) context).modifyFolderAdapter(false);
			Utility.getInstance().showToast(context,
					context.getString(R.string.error_request));
		}
	}
}
