/*
 * Keeps one process-wide list of message-count observers and calls each in registration order when
 * notifyUpdate runs. Every method is synchronized, so registration and notification never overlap
 * across threads. addObserver skips an observer that is already listed, compared by equals.
 */
package com.ixrino.cloudmessage.observable;

import com.ixrino.cloudmessage.interfaces.IMessageCountObersever;

import java.util.ArrayList;
import java.util.List;

public final class MessageCountObserverable {
	private List<IMessageCountObersever> observers;
	private static MessageCountObserverable myInstance;

	private MessageCountObserverable() {
		observers = new ArrayList<IMessageCountObersever>();
	}

	public static synchronized MessageCountObserverable getInstance() {
		if (myInstance == null)
			myInstance = new MessageCountObserverable();
		return myInstance;
	}

	public synchronized void addObserver(IMessageCountObersever observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void removeObserver(IMessageCountObersever observer) {
		observers.remove(observer);
	}

	public synchronized void notifyUpdate() {
		for (int i = 0; i < observers.size(); i++) {
			IMessageCountObersever observer = observers.get(i);
			observer.notifyMessageCountChanged();
		}
	}
}
