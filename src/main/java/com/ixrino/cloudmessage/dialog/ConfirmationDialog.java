package com.ixrino.cloudmessage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds a yes/no dialog from string resources. Both buttons report to the same listener, which
 * tells them apart by DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE.
 */
public class ConfirmationDialog extends AlertDialog.Builder {

	public ConfirmationDialog(Context context, int title, int message, int positiveButton,
							  int negativeButton, DialogInterface.OnClickListener listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setPositiveButton(positiveButton, listener);
		setNegativeButton(negativeButton, listener);
	}
}
