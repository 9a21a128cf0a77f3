package com.velsarix.observable;

/**
 * Channels of {@link EventsListeners}: MEDIA carries player commands (play/pause from the
 * notification), FOCUS carries audio focus changes.
 */
public enum ListenerCategory {
	MEDIA, FOCUS
}
