/*
 * Renames a folder on the server using the id and name held in a FolderInfo, then updates the
 * Folders activity that the context must be. On success, the folder adapter is modified with the
 * RENAME_OBJECT operation and a success toast is shown. On failure, an error toast is shown and
 * showFolderAlert is called with true.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

public class RenameFolderTask extends BaseAsyncTask {

    private NetworkOperations networkOperations;
    private FolderInfo folderInfo;
    private Context context;

    public RenameFolderTask(Context context, FolderInfo folderInfo) {
        super();

        this.context = context;
        this.folderInfo = folderInfo;
        this.networkOperations = new NetworkOperations(this.context);
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(this.context, this.context.getString(R.string.wait_title),
                context.getString(R.string.renaming_folder), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // The FolderInfo must already carry the new name. Its fields are read when the task runs,
        // not when it is constructed.
        return networkOperations.renameFolder(folderInfo.getFolderId(), folderInfo.getFolderName());
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();

		if ((Boolean) result) {
			((Folders) context).modifyFolderAdapter(folderInfo,
					Constants.ObjectOperations.RENAME_OBJECT.ordinal());
			Utility.getInstance().showToast(context,
					context.getString(R.string.label_rename_success));
		} else {
			Utility.getInstance().showToast(context,
					context.getString(R.string.error_request));
			((Folders) context).showFolderAlert(true);

}
    }
}
