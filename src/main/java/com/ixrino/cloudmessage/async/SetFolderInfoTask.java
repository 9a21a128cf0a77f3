/*
 * Looks up the database id of the folder named "Inbox" and stores it, with that name and a third
 * value of 0, as the application's current folder info; doInBackground does all the work and
 * returns null.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

public class SetFolderInfoTask extends BaseAsyncTask {
	private Context context;

	public SetFolderInfoTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Object... params) {
		DBAdapter db = DBAdapter.getInstance(context.getApplicationContext());
		String folderName = "Inbox";
		FolderInfo info = new FolderInfo(db.getFolderId(folderName), folderName, 0);
		Utility.getInstance().setCurrentApplicationFolderInfo(info);
		return null;
	}

}
