/*
 * Sends one activity log entry to the server in the background and returns whether it succeeded.
 * The first param is sent as the entry's main string. Only ACTIVITY logs take a message from the
 * second param; other types send an empty message.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Constants;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

public class LogActivityTask extends BaseAsyncTask {

	private Context context;
	private Constants.LogType logType;

	public LogActivityTask(Context context, Constants.LogType logType) {
		this.context = context;
		this.logType = logType;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Boolean updateComplete = false;
		// When offline, no request is made and the task returns false.
		if (!Utility.getInstance().isNetworkAvailable(context)) {
			return updateComplete;
		}

		NetworkOperations operations = new NetworkOperations(context);
		String message = "";

		if(logType == Constants.LogType.ACTIVITY)
			message = (String)params[1];

		updateComplete = operations.logActivity(context,(String) params[0],message,logType);

		return updateComplete;
	}

}
