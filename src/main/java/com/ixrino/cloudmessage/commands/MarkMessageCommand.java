/*
 * Starts a MarkReadFromDBTask for one message id and passes it the markRead flag. Each execution
 * starts a new task.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.MarkReadFromDBTask;

public class MarkMessageCommand implements ICommand{

    private String messageId;
    private Context context;
    private boolean markRead;

    public MarkMessageCommand(Context context, String messageId, boolean markRead) {
        this.messageId = messageId;
        this.context = context;
        this.markRead = markRead;
    }

    @Override
    public void executeCommand() {
        new MarkReadFromDBTask(context, markRead).execute(messageId);
    }
}
