/*
 * Push kinds mapped through getValue to lowercase strings: quickchat, like and live_stream.
 */
package com.tallenia.enums;

public enum PushType {

    QUICK_CHAT("quickchat"),
    LIKE("like"),
    LIVE_STREAM("live_stream");

    private final String value;

    PushType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
