package com.ixrino.cloudmessage.async;

import android.database.Cursor;

import com.ixrino.cloudmessage.activity.Folders;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task that loads the user's folders for the Folders screen. Online, the list comes from the
 * server and replaces the folders stored locally; offline, or when the server gives none, the
 * stored folders are shown.
 */
public class FetchFolderAsyncTask extends BaseAsyncTask {
    private Folders folders;
    private DBAdapter dbAdapter;
    private NetworkOperations networkOperations;
    private List<FolderInfo> folderList;

    public FetchFolderAsyncTask(Folders folders) {
        this.folders = folders;
        this.dbAdapter = DBAdapter.getInstance(folders.getApplicationContext());
        this.networkOperations = new NetworkOperations(folders);
        this.folderList = new ArrayList<FolderInfo>();
    }

    @Override
    protected void onPreExecute() {
        folders.showProgressBar();
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (Utility.getInstance().isNetworkAvailable(folders)) {
            List<FolderInfo> fetchedFolders = networkOperations.fetchFolders();
            if (!fetchedFolders.isEmpty()) {
                dbAdapter.setFolders(fetchedFolders);
                folderList.addAll(fetchedFolders);
            }
        }
        if (folderList.isEmpty() && !isCancelled()) {
            folderList.addAll(getStoredFolders());
        }
        return null;
    }

    /**
     * Reads the folders stored by the last successful fetch.
     */
    private List<FolderInfo> getStoredFolders() {
        List<FolderInfo> storedFolders = new ArrayList<FolderInfo>();
        Cursor cursor = dbAdapter.getFolders();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                storedFolders.add(new FolderInfo(cursor.getInt(0), cursor.getString(1), 0));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return storedFolders;
    }

    @Override
    protected void onPostExecute(Object result) {
        folders.onUpdate(folderList);
    }
}
