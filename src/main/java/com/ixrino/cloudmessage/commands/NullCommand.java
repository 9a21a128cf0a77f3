package com.ixrino.cloudmessage.commands;

/**
 * Does nothing: the choice that only closes the dialog.
 */
public class NullCommand implements ICommand {

	@Override
	public void executeCommand() {
	}
}
