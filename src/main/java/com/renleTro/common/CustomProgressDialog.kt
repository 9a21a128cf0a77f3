/*
 * Shows a progress dialog from the base_progress_dialog layout, with a title and message that can
 * be changed while it is showing. The views are only found in onCreate, which runs when the dialog
 * is first shown.
 */
package com.renleTro.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import com.renleTro.R

class CustomProgressDialog(context: Context) : Dialog(context) {

    /**
     * These stay null until onCreate, so setTitle and setMessage called before the first show are
     * silently dropped.
     */
    private var progressBar: ProgressBar? = null
    private var messageTextView: TextView? = null
    private var titleTextView: TextView? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_progress_dialog)
        initViews()
    }

    private fun initViews() {
        progressBar = findViewById<ProgressBar>(R.id.progress_dialog_progress)
        messageTextView = findViewById<TextView>(R.id.progress_dialog_message)
        titleTextView = findViewById<TextView>(R.id.progress_dialog_title)
    }

    fun setTitle(title: String) {
        titleTextView?.setText(title)
    }

    fun setMessage(message: String) {
        messageTextView?.setText(message)
    }


    /**
     * Only dismisses when showing, and any exception from dismiss is swallowed, so calling this on
     * a closed dialog has no effect.
     */
    fun dismissDialog() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (exception: Exception) {

        }
    }

}
