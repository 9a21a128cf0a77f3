/*
 * Prepares an alert dialog with one message and one positive button; the caller must still call
 * create or show on it.
 */
package com.ixrino.cloudmessage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a single (positive) button.
 */
public class PromptDialog extends AlertDialog.Builder {

	/**
	 * Both message and button are string resource ids, and the builder resolves them to text.
	 */
	public PromptDialog(Context context, int message, int button, DialogInterface.OnClickListener listener) {
		super(context);
		setMessage(message);
		setPositiveButton(button, listener);
	}
}
