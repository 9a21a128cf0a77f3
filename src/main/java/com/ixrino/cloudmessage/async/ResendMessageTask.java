/*
 * Resends one message, whose id is fixed at construction, and reports the outcome with a toast
 * before running an optional callback. doInBackground stores network availability and the resend
 * result in fields, and onPostExecute checks them in that order, so being offline and a failed
 * resend produce different toasts. A successful resend sends no update to observers.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.listener.SimpleCallback;

public class ResendMessageTask extends BaseAsyncTask {
	
	/**
	 * Both flags start true and belong to this instance. onPostExecute reads
	 * these flags, not result.
	 */
	private Boolean networkAvailable, resendSuccess = networkAvailable = true;
	private Context context;
	private NetworkOperations networkOperations;
	private SimpleCallback callback;
	private String messageId;

	public ResendMessageTask(Context context, String mesId, SimpleCallback callback) {
		this.context = context;
		this.networkOperations = new NetworkOperations(context);
		this.messageId = mesId;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        
		initializeAndShowDialog(context, context.getString(R.string.wait_title),
                context.getString(R.string.msg_resending_msg), false);
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		// When offline, no request is made and resendSuccess keeps its initial true. Because
		// onPostExecute checks networkAvailable first, that value is not read in the offline case.
		networkAvailable = Utility.getInstance().isNetworkAvailable(context);
		if (networkAvailable) {
			resendSuccess = networkOperations.resendMessage(messageId);
			return resendSuccess;
		} else {
			return networkAvailable;
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		dismissDialog();
		
		if(!networkAvailable) {
			Utility.getInstance().showToast(context, context.getString(R.string.error_network_unavailable));
		} else if(resendSuccess) {
			Utility.getInstance().showToast(context, context.getString(R.string.msg_resending_successfull));
		} else {
			Utility.getInstance().showToast(context, context.getString(R.string.msg_resending_failiure));
		}
		
		// The callback runs after every outcome.
		if (callback != null) {
			callback.onDone();
		}
	}

}
