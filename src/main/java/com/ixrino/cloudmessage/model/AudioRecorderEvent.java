package com.ixrino.cloudmessage.model;

/**
 * EventBus message between the AudioRecorder screen and AudioRecordingService. The action names
 * what happened or is asked for, e.g. "start_audio_recording" or "audio_timer_stop".
 */
public class AudioRecorderEvent {

	private final String action;

	public AudioRecorderEvent(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
