// Stand-in for the conferencing SDK (not served here): whether the conference service accepted the
// media change.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

public class StopVideoAnswerEvent extends BaseEvent {
    public final boolean success;

    public StopVideoAnswerEvent(boolean success) {
        this.success = success;
    }
}
