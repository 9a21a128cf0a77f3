package com.ixrino.cloudmessage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Dialog asking for a group name, shown with the given layout. The cancel and proceed views
 * report their clicks to the given listener, which reads the text with getEnteredInputValue and
 * dismisses the dialog itself. setMessage (inherited) shows a note above the layout, e.g. that
 * the name is taken.
 */
public class CreateRenameDialog extends AlertDialog {

	private EditText inputText;

	public CreateRenameDialog(Context context, int layout, int hint, View.OnClickListener listener,
							  int editTextId, int cancelId, int proceedId) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(layout, null);
		inputText = (EditText) rootView.findViewById(editTextId);
		inputText.setHint(hint);
		rootView.findViewById(cancelId).setOnClickListener(listener);
		rootView.findViewById(proceedId).setOnClickListener(listener);
		setView(rootView);
	}

	public String getEnteredInputValue() {
		return inputText.getText().toString();
	}
}
