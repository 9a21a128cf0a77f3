package com.tallenia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A confirmation dialog asking for one name (folder, group, attachment). The text resource is
 * shown as the field's hint; the listener reads the entry through getEnteredInputValue.
 */
public class CreateTextDialog extends ConfirmationDialog {

	private EditText inputField;

	public CreateTextDialog(Context context, int layout, int textViewStringId, View.OnClickListener listener, int editTextId,
							int cancelId, int proceedId) {
		super(context, layout, listener, cancelId, proceedId);
		inputField = (EditText) getRootView().findViewById(editTextId);
		inputField.setHint(textViewStringId);
	}

	/**
	 * The entered text without leading and trailing blanks.
	 */
	public String getEnteredInputValue() {
		return inputField.getText().toString().trim();
	}
}
