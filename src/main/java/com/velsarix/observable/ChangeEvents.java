package com.velsarix.observable;

/**
 * Kinds of change broadcast through {@link EventsListeners}: the play/pause toggle and the four
 * audio focus changes that MediaService forwards.
 */
public enum ChangeEvents {
	PLAY_PAUSE, LOSS_TRANSIENT, GAIN_TRANSIENT, LOSS, GAIN
}
