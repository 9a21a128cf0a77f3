/*
 * Command wrapper that, when executed, starts a new SyncMessagesTask with the stored context and
 * screen-visibility setting.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.async.SyncMessagesTask;
import com.ixrino.cloudmessage.utils.Constants;

public class SyncCommand implements ICommand{

    private Context context;
    private Constants.ScreenVisibility screenVisibility;

    public SyncCommand(Context context, Constants.ScreenVisibility screenVisibility)
    {
        this.context = context;
        this.screenVisibility = screenVisibility;
    }

    @Override
    public void executeCommand()
    {
        // Each call builds a fresh task, so executing the command again starts a separate task
        // instance.
        new SyncMessagesTask(context, screenVisibility).execute();
    }
}
