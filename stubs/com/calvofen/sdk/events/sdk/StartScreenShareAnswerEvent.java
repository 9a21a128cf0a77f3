// Stand-in for the conferencing SDK (not served here): whether the conference service accepted the
// media change.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

public class StartScreenShareAnswerEvent extends BaseEvent {
    public final boolean success;

    public StartScreenShareAnswerEvent(boolean success) {
        this.success = success;
    }
}
