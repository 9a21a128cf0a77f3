// Stand-in for the conferencing SDK (not served here): a media engine error.
package com.calvofen.android.media.errors;

public class PeerConnectionFailedError extends Exception {
    public PeerConnectionFailedError(String message) {
        super(message);
    }
}
