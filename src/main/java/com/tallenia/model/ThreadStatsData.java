package com.tallenia.model;

/**
 * A change of a thread's details: either a new name (nameValueUpdated) or a new member count.
 */
public class ThreadStatsData {

    private boolean nameValueUpdated;
    private String name;
    private int recipientsCount;

    public ThreadStatsData(boolean nameValueUpdated, String name) {
        this.nameValueUpdated = nameValueUpdated;
        this.name = name;
    }

    public ThreadStatsData(boolean nameValueUpdated, int recipientsCount) {
        this.nameValueUpdated = nameValueUpdated;
        this.recipientsCount = recipientsCount;
    }

    public boolean isNameValueUpdated() {
        return nameValueUpdated;
    }

    public String getName() {
        return name;
    }

    public int getRecipientsCount() {
        return recipientsCount;
    }
}
