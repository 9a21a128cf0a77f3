package com.tallenia.listener;

/**
 * Told whenever the observed app-wide mute flags change.
 */
public interface MuteStateChangeListener {
    void onMuteStateChanged(boolean isMuted);

    void onMuteLikesStateChanged(boolean isMuted);
}
