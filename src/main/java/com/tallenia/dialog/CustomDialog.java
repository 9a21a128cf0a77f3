/*
 * An AlertDialog whose content is one layout, inflated in the constructor onto an opaque white
 * window; the context and listener passed in are only kept so callers can read them back through
 * the getters.
 */
package com.tallenia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

public class CustomDialog extends AlertDialog {
	private Context context;
	private View.OnClickListener listener;
	private View rootView;

	public CustomDialog(Context context, View.OnClickListener listener, int layout) {
		super(context);
		this.context = context;
		this.listener = listener;

		getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

		// Inflating with a null parent drops the root view's own layout_ attributes.
		rootView = LayoutInflater.from(context).inflate(layout, null);

		setView(rootView);
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public View getRootView() {
		return rootView;
	}

	public Context getmContext() {
		return context;
	}
}
