/*
 * Closes the compose screen without saving anything. The context must be a ComposeMessage
 * activity, or the cast fails.
 */
package com.ixrino.cloudmessage.commands;

import android.content.Context;

import com.ixrino.cloudmessage.activity.ComposeMessage;

public class DiscardDraftCommand implements ICommand{
	private Context context;
	
	public DiscardDraftCommand(Context context) {
		this.context = context;
	}

	@Override
	public void executeCommand() {
		((ComposeMessage) context).finish();
		
	}

}
