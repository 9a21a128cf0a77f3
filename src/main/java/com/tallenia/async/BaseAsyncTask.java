/*
 * Base for background tasks that may own a progress dialog and an IResponse callback.
 * initializeAndShowDialog replaces any dialog already held with a new one and shows it. On
 * cancellation the callback's onCancelled runs before the dialog is dismissed.
 */
package com.tallenia.async;

import android.content.Context;
import android.os.AsyncTask;

import com.renleTro.common.CustomProgressDialog;
import com.renleTro.common.ProgressDialogUtility;
import com.tallenia.listener.IResponse;

public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

    private CustomProgressDialog progressDialog;
    private IResponse response;

    public BaseAsyncTask() {
        super();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (response != null) {
            response.onCancelled();
        }
        dismissDialog();
    }

    public void initializeAndShowDialog (Context context, String title, String message, Boolean isCancelable) {
        // Dismissing first means a repeat call cannot leave the earlier dialog on screen.
        dismissDialog();
        createDialog(context);
        ProgressDialogUtility.INSTANCE.showProgressDialog(progressDialog, title, message, isCancelable);
    }

    private void createDialog (Context context) {
        progressDialog = new CustomProgressDialog(context);
    }

    public void showDialog () {
        ProgressDialogUtility.INSTANCE.displayProgressDialog(progressDialog);
    }

    public void dismissDialog () {
        ProgressDialogUtility.INSTANCE.dismissProgressDialog(progressDialog);
        // Cleared after dismissal, so showDialog passes null until initializeAndShowDialog runs
        // again.
        progressDialog = null;
    }

    public IResponse getResponse() {
        return response;
    }

    public void setResponse(IResponse response) {
        this.response = response;
    }

    /**
     * Subclasses override this; by default the task produces null.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }
}
