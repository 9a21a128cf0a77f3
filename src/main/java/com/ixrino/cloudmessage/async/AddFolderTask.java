/*
 * Adds a folder on the server while a wait dialog is shown, then updates the calling Folders
 * screen with the result. The network call runs in doInBackground and leaves its result in the
 * folder field. onPostExecute dismisses the dialog and then reads that field to decide between
 * success and error handling. The context must be a Folders activity, because it is cast to one
 * there.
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
 * Async task class to add new Folder.
 */
public class AddFolderTask extends BaseAsyncTask {
    private NetworkOperations networkOperations;
    private Context context;
    private String folderName;
    private FolderInfo folder;

    public AddFolderTask(Context context, String folderName) {
        this.context = context;
        this.folderName = folderName;
        networkOperations = new NetworkOperations(this.context);
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(context, context.getString(R.string.wait_title),
                context.getString(R.string.adding_folder), false);
    }

    @Override
    protected Boolean doInBackground(Object... arg0) {
        // folder stays null when the server call fails. onPostExecute branches on this field, not
        // on the returned Boolean.
        folder = networkOperations.addFolder(folderName);
        return folder != null ? true : false;
    }

    @Override
    protected void onPostExecute(Object obj) {
        dismissDialog();
        if (folder != null) {
            ((Folders) context).modifyFolderAdapter(folder,
                    Constants.ObjectOperations.ADD_OBJECT.ordinal());
            Utility.getInstance().showToast(context,
                    context.getString(R.string.label_add_successfully));
        } else {
            // On failure the user sees an error toast, and the Folders screen is asked to show its
            // folder alert with true.
            Utility.getInstance().showToast(context,
                    context.getString(R.string.error_request));
            ((Folders) context).showFolderAlert(true);
        }
    }
}
