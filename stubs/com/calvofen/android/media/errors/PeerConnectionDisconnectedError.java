// Stand-in for the conferencing SDK (not served here): a media engine error.
package com.calvofen.android.media.errors;

public class PeerConnectionDisconnectedError extends Exception {
    public PeerConnectionDisconnectedError(String message) {
        super(message);
    }
}
