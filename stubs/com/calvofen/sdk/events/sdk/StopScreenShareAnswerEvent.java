// Stand-in for the conferencing SDK (not served here): whether the conference service accepted the
// media change.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

public class StopScreenShareAnswerEvent extends BaseEvent {
    public final boolean success;

    public StopScreenShareAnswerEvent(boolean success) {
        this.success = success;
    }
}
