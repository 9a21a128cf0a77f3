/*
 * Contract for running BaseAsyncTask instances in a pool, with resume and kill-all operations.
 */
package com.tallenia.listener;

import com.tallenia.async.BaseAsyncTask;

public interface IAsyncHandler {

	void initializePool();
	void invokebackgroundTasks(BaseAsyncTask... tasks);
	void resumeTasks();
	void killAllTasks();

}
