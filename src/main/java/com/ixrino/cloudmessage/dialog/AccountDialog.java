/*
 * Shows one button per account, labelled with that account's first name, in a dialog whose only
 * other control is a cancel button. The caller passes the JSON array together with how many
 * entries to read. onCreate builds the buttons into the inflated layout, then hands the view and
 * the cancel button to the base class. Every click, whether on an account button or on cancel,
 * just dismisses the dialog.
 */
package com.ixrino.cloudmessage.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.utils.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog which shows list of accounts of a user
 */
public class AccountDialog extends AlertDialog implements DialogInterface.OnClickListener, View.OnClickListener {

    private int count;
    private JSONArray accounts;
    private Context context;

    public AccountDialog(Context context, int count, JSONArray accounts) {
        super(context);
        this.accounts = accounts;
        this.context = context;
        this.count = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        final View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_accounts,
                (ViewGroup) findViewById(R.id.accounts_layout));
        final LinearLayout accountsLayout = (LinearLayout) view.findViewById(R.id.accounts_layout);
        // Reads exactly count entries. An index past the array's end, or an entry without
        // firstName, throws JSONException; the exception is tracked and only that button is
        // skipped. So count 3 with a two-entry array yields two buttons.
        for (int i = 0; i < count; i++) {
            try {
                JSONObject account = accounts.getJSONObject(i);
                Button button = new Button(view.getContext());
                button.setText(account.getString("firstName"));
                button.setTag(i);
                button.setOnClickListener(this);
                // Each button is 150 pixels wide and as tall as its text.
                accountsLayout.addView(button, new ViewGroup.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (JSONException e) {
                DebugHelper.trackException(e);
            }
        }
        // The positive button is labelled cancel, and all of its clicks only dismiss. The view
        // and the button are set before super.onCreate, which builds the dialog from them.
        setButton(BUTTON_POSITIVE, context.getString(R.string.label_dialog_cancel), this);
        setView(view);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
