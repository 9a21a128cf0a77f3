/*
 * Searches locally cached members for a recipient query and hands the matches to the compose
 * screen that started the task. The constructor that takes a value removes every comma and trims
 * the ends. onPreExecute creates the result list and fetches the database adapter, and
 * doInBackground needs both to have been set first. doInBackground copies any matches into
 * recipients and always reports true. onPostExecute passes the list to searchResult only when the
 * context is a ComposeMessage or a ComposeActivity, and sends it nowhere for any other context.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.activity.ComposeActivity;
import com.ixrino.cloudmessage.activity.ComposeMessage;
import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.Group;
import com.tallenia.async.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SearchRecipientTask extends BaseAsyncTask {

    private Context appContext;
    private List<Group> recipients;
    private DBAdapter db;
    private String query;

    /**
     * This constructor leaves query null, so getQueryFromDB returns an empty list and the search
     * result is always empty.
     */
    public SearchRecipientTask(Context context) {
        this.appContext = context;
    }

    public SearchRecipientTask(Context context, String value) {
        appContext = context;
        // For example " ab,c " becomes "abc", which is long enough to search, while "a,b" becomes
        // "ab" and is not.
        query = value.replace(",", "").trim();
    }

    @Override
    protected void onPreExecute() {
        recipients = new ArrayList<Group>();
        db = DBAdapter.getInstance(this.appContext.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        List<Group> filteredRecipients = getQueryFromDB();
        if (filteredRecipients != null && !filteredRecipients.isEmpty()) {
            recipients.addAll(filteredRecipients);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object result) {

        Boolean done = (Boolean) result;

        if (done) {
            if (appContext instanceof ComposeMessage)
                ((ComposeMessage) appContext).searchResult(recipients);
            else if (appContext instanceof ComposeActivity)
                ((ComposeActivity) appContext).searchResult(recipients);
        }
    }

    // Only queries of at least three characters are searched
    protected List<Group> getQueryFromDB() {
        List<Group> cachedMembersFromServer = new ArrayList<>();
        // A null or short query never reaches the database. The caller gets a new empty list
        // instead, so doInBackground adds nothing.
        if (query != null && query.length() >= 3) {
            return db.getCachedMembersForSearch(query);
        } else {
            return cachedMembersFromServer;
        }
    }

    public DBAdapter getDb() {
        return db;
    }

    public Context getAppContext() {
        return appContext;
    }

    public List<Group> getRecipients() {
        return recipients;
    }
}
