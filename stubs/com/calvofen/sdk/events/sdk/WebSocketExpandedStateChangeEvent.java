// Stand-in for the conferencing SDK (not served here): the socket state changed, with reconnection
// reported too.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.services.authenticate.WebSocketExpandedState;

public class WebSocketExpandedStateChangeEvent extends BaseEvent {
    public final WebSocketExpandedState state;

    public WebSocketExpandedStateChangeEvent(WebSocketExpandedState state) {
        this.state = state;
    }
}
