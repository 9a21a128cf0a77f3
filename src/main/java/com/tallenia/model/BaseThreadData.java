package com.tallenia.model;

/**
 * Last-seen time and mute flag read from a member's thread node; in one-to-one chats it is the
 * other party's node and gives the seen marks.
 */
public class BaseThreadData {

    private long lastSeenTime;
    private boolean muted;

    public BaseThreadData(long lastSeenTime, boolean muted) {
        this.lastSeenTime = lastSeenTime;
        this.muted = muted;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }
}
