package com.ixrino.cloudmessage.observable;

/**
 * Channels of {@link EventsListeners}; a listener hears only the categories it registered for.
 */
public enum ListinerCategory {
	DOWNLOAD, EDIT_ATTACHMENT, LISTING, MESSAGES_LIST, SEARCH
}
