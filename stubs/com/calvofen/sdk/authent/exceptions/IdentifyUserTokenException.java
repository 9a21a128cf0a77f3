// Stand-in for the conferencing SDK (not served here): identifying the user gave no token.
package com.calvofen.sdk.authent.exceptions;

public class IdentifyUserTokenException extends Exception {
    public IdentifyUserTokenException(String message) {
        super(message);
    }
}
