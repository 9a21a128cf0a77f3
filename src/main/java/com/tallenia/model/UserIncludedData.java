package com.tallenia.model;

/**
 * This member's is_included flag for the open thread: 1 included, 0 not.
 */
public class UserIncludedData {

    private long isIncluded;

    public UserIncludedData(long isIncluded) {
        this.isIncluded = isIncluded;
    }

    public long getIsIncluded() {
        return isIncluded;
    }
}
