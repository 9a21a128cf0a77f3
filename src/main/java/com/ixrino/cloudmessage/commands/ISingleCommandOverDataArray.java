package com.ixrino.cloudmessage.commands;

/**
 * One action for every row of a list dialog; it receives the index of the row picked.
 */
public interface ISingleCommandOverDataArray {
	void executeCommand(int index);
}
