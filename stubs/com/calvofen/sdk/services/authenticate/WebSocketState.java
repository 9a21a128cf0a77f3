// Stand-in for the conferencing SDK (not served here): the state of the conference socket.
package com.calvofen.sdk.services.authenticate;

public enum WebSocketState {
    CONNECTING,
    CONNECTED,
    CLOSED
}
