package com.ixrino.cloudmessage.commands;

/**
 * An action bound to a dialog button or menu choice, run when the user picks it.
 */
public interface ICommand {
	void executeCommand();
}
