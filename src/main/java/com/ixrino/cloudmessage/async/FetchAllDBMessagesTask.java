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

import java.util.List;

/**
 * AsyncTask that fetches messages from local DB. If none, then fetches
 * messages from server.
 * <p>
 * Folder name(String) that needs to be fetched is provided at instantiation
 * 
 * 
 */
public class FetchAllDBMessagesTask extends BaseAsyncTask {
	/**
	 * DB adapter reference
	 */
	private DBAdapter			dbAdapter;

	/**
	 * Reference to network operations class
	 */
	private NetworkOperations	networkOps;

	/**
	 * Object that represents current action being performed on messages
	 */
	private MessageActionModel	actionModel;

	/**
	 * Page condition for message fetch
	 */
	private int					page;

	/**
	 * Id of the folder to be fetched
	 */
	private int					folderId;

	/**
	 * Type of this fetch operation
	 */
	private int					updateType;

	/**
	 * Folder to be fetched
	 */
	private String				folderName;

	/**
	 * Folder type
	 */
	private String				folderType;

	/**
	 * Reference to context provided at construction
	 */
	private Context				context;

	public FetchAllDBMessagesTask (Context context, int folderId, int updateType, String folderType, int page, String folderToFetch) {
		this.context = context;
		dbAdapter = DBAdapter.getInstance(context.getApplicationContext());
		networkOps = new NetworkOperations(this.context);
		this.page = page;
		this.folderId = folderId;
		// This empty model is kept when the DB has no messages and the network is unavailable or
		// the task was cancelled.
		this.actionModel = new MessageActionModel();
		this.folderName = folderToFetch;
		this.folderType = folderType;
		this.updateType = updateType;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The folder lookup uses folderName with id 0, and the results are sorted by date.
		List<BaseModel> masterMessageList = dbAdapter.getFolderMessages(folderId, new FolderInfo(folderName, 0), Constants.MessageSortingParams.SORT_MESSAGES_DATE_WISE);
		if (masterMessageList != null && !masterMessageList.isEmpty()) {
			actionModel = new MessageActionModel(masterMessageList, "");
		} else if (Utility.getInstance().isNetworkAvailable(this.context) && !isCancelled()) {
			// The server is asked only when the DB returns null or an empty list. The folder id is
			// passed as 0 and the folder is chosen by type and name.
			actionModel = networkOps.getMessagesPaginated(this.page, 0, folderType, folderName);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The action list is synced after this whether or not any messages were found.
		if (!actionModel.getMessages().isEmpty()) {
			MessageViewObservable.getInstance().onUpdate(actionModel.getMessages(), 0, updateType);
		} else {
			// If we are fetching first page and it is empty, notify user
			if (page == 1) {
				Utility.getInstance().showToast(context, R.string.no_more_messages);
			}
		}

		// Perform all pending operations
		Utility.getInstance().syncOperation(actionModel.getActionList(), context);
	}

}
