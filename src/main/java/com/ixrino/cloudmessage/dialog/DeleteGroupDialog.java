package com.ixrino.cloudmessage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks to confirm deleting a group: the message text is followed by the group's name. Both
 * buttons report to the same listener.
 */
public class DeleteGroupDialog extends AlertDialog.Builder {

	public DeleteGroupDialog(Context context, int title, String groupName, int message,
							 int positiveButton, int negativeButton, DialogInterface.OnClickListener listener) {
		super(context);
		setTitle(title);
		setMessage(context.getString(message) + "\n\n" + groupName);
		setPositiveButton(positiveButton, listener);
		setNegativeButton(negativeButton, listener);
	}
}
