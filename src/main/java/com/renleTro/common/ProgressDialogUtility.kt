/*
 * Wraps CustomProgressDialog calls so a null dialog turns every call into a no-op.
 */
package com.renleTro.common

object ProgressDialogUtility {
    fun showProgressDialog(progressDialog: CustomProgressDialog?, title: String, message: String, isCancelable: Boolean) {
        progressDialog?.setCancelable(isCancelable)
        progressDialog?.setCanceledOnTouchOutside(isCancelable)
        // Shown before the text is set because the dialog's views exist only after its onCreate
        // runs on first show; setting title and message earlier would be lost.
        displayProgressDialog(progressDialog)
        progressDialog?.setTitle(title)
        progressDialog?.setMessage(message)
    }

    fun displayProgressDialog(progressDialog: CustomProgressDialog?) {
        progressDialog?.show()
    }

    fun dismissProgressDialog(progressDialog: CustomProgressDialog?) {
        progressDialog?.dismissDialog()
    }
}
