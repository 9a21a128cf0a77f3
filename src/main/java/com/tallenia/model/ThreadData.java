package com.tallenia.model;

/**
 * This member's own state in a thread, read once when the chat opens. It is not a BaseThreadData:
 * that event carries the seen time that marks messages as seen, and this member's own state must
 * not do that.
 */
public class ThreadData {

    private long lastSeenTime;
    private long exitTime;
    private boolean muted;
    private long isIncluded;
    private long joiningTime;

    public ThreadData(long lastSeenTime, long exitTime, boolean muted, long isIncluded, long joiningTime) {
        this.lastSeenTime = lastSeenTime;
        this.exitTime = exitTime;
        this.muted = muted;
        this.isIncluded = isIncluded;
        this.joiningTime = joiningTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public long getExitTime() {
        return exitTime;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getIsIncluded() {
        return isIncluded;
    }

    public long getJoiningTime() {
        return joiningTime;
    }
}
