/*
 * Finishes the activity held as the context. A context that is not an Activity, such as an
 * application context, is silently ignored.
 */
package com.ixrino.cloudmessage.commands;

import android.app.Activity;
import android.content.Context;

public class FinishCommand implements ICommand {
    private Context context;

    public FinishCommand(Context context) {
        this.context = context;
    }
    @Override
    public void executeCommand() {
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
    }
}
