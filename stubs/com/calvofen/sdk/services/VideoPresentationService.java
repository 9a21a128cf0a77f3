// Stand-in for the conferencing SDK (not served here): video presentation events from the socket,
// passed on to the application's bus.
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;

public class VideoPresentationService {

    public void onInternalServiceEvent(VideoPresentationStarted event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(VideoPresentationStopped event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(VideoPresentationSeek event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(VideoPresentationPaused event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(VideoPresentationPlay event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }
}
