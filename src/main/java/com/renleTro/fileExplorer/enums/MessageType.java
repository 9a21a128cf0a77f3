package com.renleTro.fileExplorer.enums;

/**
 * Enumeration of different message types for a Chat message.
 */
public enum MessageType {

    /**
     * Plain text message
     */
    TEXT(0),

    /**
     * Photo message
     */
    PHOTO(1),

    /**
     * Video message
     */
    VIDEO(2),

    /**
     * System message
     */
    SYSTEM(3);

    /**
     * Numeric code for the type: TEXT 0, PHOTO 1, VIDEO 2, SYSTEM 3, matching declaration order.
     */
    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
