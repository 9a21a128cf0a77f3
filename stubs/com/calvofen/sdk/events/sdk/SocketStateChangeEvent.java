// Stand-in for the conferencing SDK (not served here): the socket state changed.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.services.authenticate.WebSocketState;

public class SocketStateChangeEvent extends BaseEvent {
    public final WebSocketState state;

    public SocketStateChangeEvent(WebSocketState state) {
        this.state = state;
    }
}
