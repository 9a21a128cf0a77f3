package com.velsarix.observable;

import android.os.Bundle;

/**
 * Receives the events broadcast on the categories it registered for with {@link EventsListeners}.
 */
public interface EventObserver {
	void broadCastEvent(ListenerCategory category, ChangeEvents event, Bundle data);
}
