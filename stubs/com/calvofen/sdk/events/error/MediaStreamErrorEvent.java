// Stand-in for the conferencing SDK (not served here): a media stream could not be started.
package com.calvofen.sdk.events.error;

import com.calvofen.sdk.events.BaseEvent;

public class MediaStreamErrorEvent extends BaseEvent {
    public final String message;

    public MediaStreamErrorEvent(String message) {
        this.message = message;
    }
}
