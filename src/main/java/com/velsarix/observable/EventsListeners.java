package com.velsarix.observable;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that delivers media events to the listeners registered per category.
 * Events are delivered on the broadcasting thread.
 */
public final class EventsListeners {
	private static EventsListeners myInstance;
	private final Map<ListenerCategory, List<EventObserver>> listeners;

	private EventsListeners() {
		listeners = new EnumMap<ListenerCategory, List<EventObserver>>(ListenerCategory.class);
	}

	public static synchronized EventsListeners getInstance() {
		if (myInstance == null)
			myInstance = new EventsListeners();
		return myInstance;
	}

	private synchronized List<EventObserver> getListeners(ListenerCategory category) {
		List<EventObserver> list = listeners.get(category);
		if (list == null) {
			// Copy-on-write, so a listener may register or unregister while an event is delivered.
			list = new CopyOnWriteArrayList<EventObserver>();
			listeners.put(category, list);
		}
		return list;
	}

	/**
	 * A listener registered twice on the same category is kept once.
	 */
	public void registerListeners(EventObserver observer, ListenerCategory category) {
		List<EventObserver> list = getListeners(category);
		synchronized (list) {
			if (!list.contains(observer)) {
				list.add(observer);
			}
		}
	}

	/**
	 * Removes every listener of the category.
	 */
	public void unRegisterAllListener(ListenerCategory category) {
		getListeners(category).clear();
	}

	public void broadCastEvent(ListenerCategory category, ChangeEvents event, Bundle data) {
		for (EventObserver observer : getListeners(category)) {
			observer.broadCastEvent(category, event, data);
		}
	}
}
