package com.ixrino.cloudmessage.interfaces;

/**
 * Told by MessageCountObserverable when the message count has changed.
 */
public interface IMessageCountObersever {
	void notifyMessageCountChanged();
}
