/*
 * Starts background work for the MyMessages screen: loading folder messages from the database,
 * searching on the server or locally, and marking a message read. Each method does nothing unless
 * the context given is a MyMessages instance.
 */
package com.ixrino.cloudmessage.model;

import android.content.Context;

import com.ixrino.cloudmessage.activity.MyMessages;
import com.ixrino.cloudmessage.async.FetchDBFolderTask;
import com.ixrino.cloudmessage.async.MarkReadTask;
import com.ixrino.cloudmessage.async.SearchMessagesTask;
import com.ixrino.cloudmessage.async.SearchServerMessagesTask;
import com.ixrino.cloudmessage.sort.Sorter;
import com.tallenia.utils.AsyncExecutor;

public class MyMessageHandler {
    private Context ctx;

    public MyMessageHandler(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Loads rows starting at start, using the sort parameters from Sorter at the time of the call;
     * the screen runs the task in its own pool.
     */
    public void fetchDbMessages(int start, int rows) {
        if (ctx instanceof MyMessages) {
            ((MyMessages) ctx).executeAsync(new FetchDBFolderTask(ctx, start, rows, Sorter.getSortingParams(), (MyMessages) ctx));
        }
    }

    public void fetchSearchedMessages(final String folderId, final int page, final int size) {
        if (ctx instanceof MyMessages) {
            ((MyMessages) ctx).executeAsync(new SearchServerMessagesTask(ctx, folderId, page, size));
        }
    }

    public void fetchSearchedLocalMessages(final String folderId) {
        if (ctx instanceof MyMessages) {
            // Not pooled: the task's start notice makes the screen restart its pool, which would
            // cancel a pooled search before it runs.
            AsyncExecutor.executeAsyncTask(new SearchMessagesTask(ctx, folderId));
        }
    }

    public void markMessage(SavedMessage msg) {
        if (ctx instanceof MyMessages) {
            // Runs directly through AsyncExecutor rather than through the screen's executeAsync.
            AsyncExecutor.executeAsyncTask(new MarkReadTask(ctx, true, msg));
        }

    }

    interface IResponse {
        void onFailure();
    }
}
