/*
 * Broadcasts message-list updates to registered view observers through one shared instance.
 * Observers are held in a CopyOnWriteArrayList, so each loop walks a snapshot. An observer may
 * therefore register or unregister during a callback without disturbing the loop in progress.
 */
package com.ixrino.cloudmessage.observable;

import com.ixrino.cloudmessage.interfaces.IMessageViewObserver;
import com.ixrino.cloudmessage.model.BaseModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageViewObservable {

	private CopyOnWriteArrayList<IMessageViewObserver> observers;
	private static MessageViewObservable myInstance;

	private MessageViewObservable() {
		observers = new CopyOnWriteArrayList<IMessageViewObserver>();
	}

	public static MessageViewObservable getInstance() {
		if (myInstance == null) {
			myInstance = new MessageViewObservable();
		}
		return myInstance;
	}

	/**
	 * Removing first keeps at most one equal observer. A re-added or replacing observer moves to
	 * the end, so it is notified last.
	 */
	public void addObserver(IMessageViewObserver observer) {
		observers.remove(observer);
		observers.add(observer);
	}

	public void beginUpdate(int viewMask) {
		for (IMessageViewObserver observer : observers) {
			if (observer != null) {
				observer.beginUpdate(viewMask);
			}
		}
	}

	public void onUpdate(List<BaseModel> messageList, int viewMask, int totalMessagesCount) {
		notifyObservers(messageList, viewMask, totalMessagesCount);
	}

	private void notifyObservers(List<BaseModel> messageList, int viewMask, int totalMessagesCount) {
		for (IMessageViewObserver observer : observers) {
			if (observer != null) {
				observer.onUpdate(messageList, viewMask, totalMessagesCount);
			}
		}
	}

	/**
	 * Removes the observer only if it is the one registered. An equal observer that has replaced
	 * it since, such as a newer MyMessages screen, stays.
	 */
	public boolean removeObserver(IMessageViewObserver observer) {
		for (IMessageViewObserver registered : observers) {
			if (registered == observer) {
				// remove deletes the first equal entry, which is this one, since addObserver keeps
				// only one equal observer.
				return observers.remove(registered);
			}
		}
		return false;
	}

}
