/*
 * Fetches V2 credentials from the server and saves them only when they are non-empty and differ
 * from the value stored before the task started. onPreExecute takes a copy of the stored
 * credentials into the field that onPostExecute compares against; a null result saves nothing.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

public class V2CredentialTask extends BaseAsyncTask {
	private String credentials = "";
	private NetworkOperations networkOperations;

	public V2CredentialTask(Context context) {
		networkOperations = new NetworkOperations(context);
	}

	@Override
	protected void onPreExecute() {
		credentials = Utility.getInstance().getV2Credentials();
	}

	@Override
	protected String doInBackground(Object... params) {
		// This local variable shadows the field, so the field keeps the copy taken before the
		// fetch.
		String credentials = networkOperations.fetchV2Credentials();
		return credentials;
	}

	@Override
	protected void onPostExecute(Object result) {

		if (result != null) {
			String credentials = (String) result;
			if (credentials.length() > 0 && !credentials.equals(this.credentials)) {
				Utility.getInstance().setv2Credentials(credentials);
			}

		}
	}
}
