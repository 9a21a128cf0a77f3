package com.tallenia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A confirmation dialog with a text field; the listener reads the field through getTvField when
 * the confirm view is clicked.
 */
public class EditTextDialog extends ConfirmationDialog {

	private EditText tvField;

	public EditTextDialog(Context context, int layout, View.OnClickListener listener, int editTextId, int cancelId, int okId) {
		super(context, layout, listener, cancelId, okId);
		tvField = (EditText) getRootView().findViewById(editTextId);
	}

	public EditText getTvField() {
		return tvField;
	}
}
