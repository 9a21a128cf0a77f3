package com.ixrino.cloudmessage.observable;

/**
 * Kinds of change broadcast through {@link EventsListeners}.
 */
public enum ChangeEvents {
	START, STATUS, FAIL, DONE, KILL, EDIT, HIDE, RELOAD, QUICK_RECIPIENT_CACHED
}
