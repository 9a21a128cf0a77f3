package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.BaseModel;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.model.MessageActionModel;
import com.ixrino.cloudmessage.observable.MessageViewObservable;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.IResponse;

import java.util.List;

/**
 * AsyncTask that fetches messages from local DB. If none, then fetches
 * messages from server.
 * <p>
 * Sorting is performed on basis of the sorting params passed at construction
 * 
 * 
 */
public class FetchDBFolderTask extends BaseAsyncTask {
    /**
     * TAG is the class name of AsyncTaskResyncMessages, and that is the name the listener receives
     * in onStarted.
     */
    public static final String          TAG          = AsyncTaskResyncMessages.class.getName();

    /**
     * DB adapter reference
     */
    private DBAdapter             dbAdapter;

    /**
     * Reference to network operations class
     */
    private NetworkOperations     networkOps;

    /**
     * Object that represents current action being performed on messages
     */
    private MessageActionModel    actionModel;

    /**
     * Page condition for message fetch
     */
    private int                   page;

    /**
     * Id of the folder to be fetched
     */
    private int                   folderId;

    /**
     * Reference to context provided at construction
     */
    private Context               context;

    /**
     * Message sorting type for this fetch
     */
    private Constants.MessageSortingParams  sortParams;

    public FetchDBFolderTask(Context ctx, int folderId, int pageNumber, Constants.MessageSortingParams sortingParams,
            IResponse response) {
        this.context = ctx;
        dbAdapter = DBAdapter.getInstance(context.getApplicationContext());
        networkOps = new NetworkOperations(context);
        this.page = pageNumber;
        this.folderId = folderId;
        this.actionModel = new MessageActionModel();
        this.sortParams = sortingParams;
        // The response must not be null, because onPreExecute calls onStarted on it.
        this.setResponse(response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getResponse().onStarted(TAG);
    }

    @Override
    protected Void doInBackground(Object... params) {
        // The DB lookup uses the global current folder together with folderId, not folderId alone.
        FolderInfo folderRequested = Utility.getInstance().getCurrentFolder();
        List<BaseModel> masterMessageList = dbAdapter.getFolderMessages(folderId, folderRequested,
                sortParams);
        if (masterMessageList != null && !masterMessageList.isEmpty()) {
            actionModel = new MessageActionModel(masterMessageList, "");
        } else {
            if (Utility.getInstance().isNetworkAvailable(this.context)) {

                // First fetch folders if non available
                FolderInfo currentFolder = Utility.getInstance().getCurrentFolder();
                // Folders are fetched from the server only when the current folder id is 0 or
                // less.
                if (currentFolder.getFolderId() <= 0) {
                    List<FolderInfo> fetchedFolders = networkOps.fetchFolders();

                    // Save the folders to DB and update global current folder
                    dbAdapter.setFolders(fetchedFolders);

                    // The Inbox is matched by name, ignoring case.
                    for (FolderInfo fInfo : fetchedFolders) {
                        if ("Inbox".equalsIgnoreCase(fInfo.getFolderName())) {
                            if (fInfo.getFolderId() > 0) {
                                // Update the global current folder reference
                                Utility.getInstance().setCurrentFolder(fInfo);
                                // Update variable as well, so messages are
                                // fetched for this folder below
                                currentFolder = fInfo;
                            }

                        }
                    }

                }

                // Cancellation is checked only after the folder sync, so fetched folders are saved
                // to the DB even if the task was cancelled.
                if (!isCancelled()) {
                    // Now actually fetch the messages
                    actionModel = networkOps.getMessagesPaginated(this.page, currentFolder.getFolderId(),
                            "received_messages", "");
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The null check covers a network result replacing the default model. Unlike
        // FetchAllDBMessagesTask, the toast is shown for any empty page, not only page 1.
        if (actionModel != null && !actionModel.getMessages().isEmpty()) {
            // The update type is always 1, whichever folder was fetched.
            MessageViewObservable.getInstance().onUpdate(actionModel.getMessages(),
                    0, 1);
        } else {
            Utility.getInstance().showToast(context, R.string.no_more_messages);
        }
    }

}
