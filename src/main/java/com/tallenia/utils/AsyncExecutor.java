package com.tallenia.utils;

import android.os.AsyncTask;

import com.tallenia.async.BaseAsyncTask;

public class AsyncExecutor {

    private AsyncExecutor() {
        throw new IllegalStateException( "QCUtility class" );
    }

    /**
     * API method used to execute AsyncTask
     * @param baseAsyncTask Async task
     */
    public static void executeAsyncTask( BaseAsyncTask baseAsyncTask ) {
        // Uses the shared thread pool, so tasks run in parallel instead of one after another.
        baseAsyncTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }
}
