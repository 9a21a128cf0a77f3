package com.tallenia.dialog;

import android.content.Context;
import android.view.View;

/**
 * A dialog showing the given layout whose cancel and confirm views report their clicks to the
 * listener; the listener tells them apart by view id.
 */
public class ConfirmationDialog extends CustomDialog {

	public ConfirmationDialog(Context context, int layout, View.OnClickListener listener, int cancelId, int okId) {
		super(context, listener, layout);
		getRootView().findViewById(cancelId).setOnClickListener(listener);
		getRootView().findViewById(okId).setOnClickListener(listener);
	}
}
