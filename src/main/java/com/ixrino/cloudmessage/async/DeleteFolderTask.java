/*
 * Deletes a folder on the server behind a non-cancelable wait dialog. On success it removes the
 * folder from the Folders screen's adapter and shows a confirmation toast. A null folder or a
 * failed server call both give false and an error toast. The context must be the Folders activity,
 * since onPostExecute casts it to call modifyFolderAdapter.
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

/**
 * This class is responsible for the asynchronous task used to delete a folder.
 */
public class DeleteFolderTask extends BaseAsyncTask {

    private Context context;
    private NetworkOperations networkOperations;
    private FolderInfo folder;

    /**
     * Constructor for the class.
     */
    public DeleteFolderTask(Context context, FolderInfo folder) {
        this.context = context;
        this.folder = folder;
        this.networkOperations = new NetworkOperations(this.context);
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(this.context,
                this.context.getString(R.string.wait_title),
                this.context.getString(R.string.deleting_folder), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // False by default, so a null folder skips the request and reports failure.
        Boolean status = false;

        if (folder != null) {
            status = networkOperations.deleteFolder(folder.getFolderId());
        }

        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        // On success the adapter receives this folder with the ordinal of DELETE_OBJECT as the
        // operation code.
        if ((Boolean) result) {
            ((Folders) context).modifyFolderAdapter(folder,
                    Constants.ObjectOperations.DELETE_OBJECT.ordinal());

            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.label_deleted_successfully));
        } else {
            Utility.getInstance().showToast(
                    context,
                    context.getString(R.string.error_request));
        }
    }

}
