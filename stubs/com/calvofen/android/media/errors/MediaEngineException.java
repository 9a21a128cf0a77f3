// Stand-in for the conferencing SDK (not served here): a media engine error.
package com.calvofen.android.media.errors;

public class MediaEngineException extends Exception {
    public MediaEngineException(String message) {
        super(message);
    }
}
