package com.zalsalin.voice.devicemanagement.common;

import android.media.AudioManager;

/**
 * State of the Bluetooth SCO audio link, from AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.
 */
public final class BluetoothScoAudioState {

    public enum State implements IntegerEnumerable {
        DISCONNECTED(AudioManager.SCO_AUDIO_STATE_DISCONNECTED),
        CONNECTED(AudioManager.SCO_AUDIO_STATE_CONNECTED),
        CONNECTING(AudioManager.SCO_AUDIO_STATE_CONNECTING),
        ERROR(AudioManager.SCO_AUDIO_STATE_ERROR);

        private final int id;

        State(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    private final State state;
    private final boolean initialStickyBroadcast;

    /**
     * @param osState An AudioManager.SCO_AUDIO_STATE_* value; any other value gives ERROR.
     * @param initialStickyBroadcast true when read from the sticky broadcast given at registration.
     */
    public BluetoothScoAudioState(int osState, boolean initialStickyBroadcast) {
        this.state = IntegerEnumerable.findById(osState, State.class, State.ERROR);
        this.initialStickyBroadcast = initialStickyBroadcast;
    }

    public State state() {
        return state;
    }

    public boolean isInitialStickyBroadcast() {
        return initialStickyBroadcast;
    }

    @Override
    public String toString() {
        return "BluetoothScoAudioState{" + state + ", initialSticky=" + initialStickyBroadcast + '}';
    }
}
