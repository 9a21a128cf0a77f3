package com.zalsalin.voice.devicemanagement.mode;

import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.common.IntegerEnumerable;

/**
 * A enum for supported audio mode strategies discovered from AudioManager.
 */
public enum AudioMode implements IntegerEnumerable {
    INVALID(AudioManager.MODE_INVALID), // Defined in AudioManager
    CURRENT(AudioManager.MODE_CURRENT), // Defined in AudioManager
    NORMAL(AudioManager.MODE_NORMAL), // Defined in AudioManager
    RINGTONE(AudioManager.MODE_RINGTONE), // Defined in AudioManager
    IN_CALL(AudioManager.MODE_IN_CALL), // Defined in AudioManager
    IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION); // Defined in AudioManager

    private final int id;

    @Override
    public int getId() {
        return id;
    }

    AudioMode(final int id) {
        this.id = id;
    }

    /**
     * Callers must handle a null result for an unknown id; AudioModeManager.getMode maps it to
     * INVALID.
     */
    public static AudioMode findById(int id) {
        return IntegerEnumerable.findById(id, AudioMode.class, null);
    }

    @Override
    public String toString() {
        // Appends the numeric id for logs, for example NORMAL becomes "NORMAL(0)".
        return super.toString() + "(" + id + ")";
    }
}
