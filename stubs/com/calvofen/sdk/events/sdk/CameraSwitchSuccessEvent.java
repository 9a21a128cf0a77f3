// Stand-in for the conferencing SDK (not served here): the camera in use changed.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

public class CameraSwitchSuccessEvent extends BaseEvent {
    private final boolean front;

    public CameraSwitchSuccessEvent(boolean front) {
        this.front = front;
    }

    public boolean isFront() {
        return front;
    }
}
