// Stand-in for the conferencing SDK (not served here): the socket reported an error.
package com.calvofen.sdk.events.error;

import com.calvofen.sdk.events.BaseEvent;

public class SocketErrorEvent extends BaseEvent {
    public final String message;

    public SocketErrorEvent(String message) {
        this.message = message;
    }
}
