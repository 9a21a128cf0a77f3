/*
 * Starts a RestoreTrashMessageTask for one trashed message, passing the fixed value 2 as the
 * task's second argument. Each execution starts a new task.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.RestoreTrashMessageTask;
import com.ixrino.cloudmessage.model.SavedMessage;

public class RestoreTrashMessageCommand implements ICommand {

    private Context context;
    private SavedMessage message;

    public RestoreTrashMessageCommand(Context context, SavedMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void executeCommand() {
        new RestoreTrashMessageTask(context, 2, message).execute();
    }
}
