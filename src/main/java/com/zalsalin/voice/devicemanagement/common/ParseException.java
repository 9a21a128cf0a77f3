package com.zalsalin.voice.devicemanagement.common;

/**
 * An OS value (intent, device) could not be read as the expected state.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
