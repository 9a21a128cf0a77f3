/*
 * Asks the user to confirm recalling a sent message. On Yes it starts a RecallSentMessageTask with
 * the message id and the caller's callback, and No only cancels the dialog. Because the dialog is
 * not cancelable, Back or a touch outside cannot dismiss it.
 */
package com.ixrino.cloudmessage.commands;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.async.RecallSentMessageTask;
import com.tallenia.listener.SimpleCallback;

public class RecallMessageCommand implements ICommand {
    private String messageId;
    private Context context;
    private SimpleCallback callback;

    public RecallMessageCommand(String messageId, Context context, SimpleCallback callback) {
        this.messageId = messageId;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void executeCommand() {

        // The order is fixed: index 0 is the title, 1 the message, 2 the positive label and 3 the
        // negative label.
        String messages[] = {
                context.getString(R.string.label_recall_title),
                context.getString(R.string.confirm_recall),
                context.getString(R.string.label_dialog_yes),
                context.getString(R.string.label_dialog_no),

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messages[1]).setCancelable(false).setPositiveButton(messages[2],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The task is created only after the user confirms. The callback is passed
                        // on unchanged, and nothing here calls it.
                        new RecallSentMessageTask(context, callback).execute(messageId);
                    }
                }).setNegativeButton(messages[3], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        // The title is set on the built dialog rather than on the builder, before show() displays
        // it.
        alert.setTitle(messages[0]);
        alert.show();

    }
}
