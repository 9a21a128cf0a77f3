// Stand-in for the conferencing SDK (not served here): the state of the conference socket, with
// reconnection.
package com.calvofen.sdk.services.authenticate;

public enum WebSocketExpandedState {
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    CLOSED
}
