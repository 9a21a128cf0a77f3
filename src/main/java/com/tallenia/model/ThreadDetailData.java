/*
 * Carries one read of a group thread's details as fixed values: the constructor sets every field
 * and only getters follow, so each change of the node needs a new instance.
 */
package com.tallenia.model;

/**
 * Values of a group thread's details node, plus the last-seen time the observer was started
 * with.
 */
public class ThreadDetailData {

    private int recipientsCount;
    private int groupStatus;
    private long lastSync;
    private long createdAt;
    /**
     * An int rather than a boolean, passed through exactly as read; its values are not interpreted
     * here.
     */
    private int isThreadResolvable;
    private long lastSeenInThread;

    public ThreadDetailData(int recipientsCount, int groupStatus, long lastSync, long createdAt,
                            int isThreadResolvable, long lastSeenInThread) {
        this.recipientsCount = recipientsCount;
        this.groupStatus = groupStatus;
        this.lastSync = lastSync;
        this.createdAt = createdAt;
        this.isThreadResolvable = isThreadResolvable;
        this.lastSeenInThread = lastSeenInThread;
    }

    public int getRecipientsCount() {
        return recipientsCount;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public long getLastSync() {
        return lastSync;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getIsThreadResolvable() {
        return isThreadResolvable;
    }

    public long getLastSeenInThread() {
        return lastSeenInThread;
    }
}
