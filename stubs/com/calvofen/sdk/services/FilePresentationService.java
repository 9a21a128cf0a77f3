// Stand-in for the conferencing SDK (not served here): file presentation events from the socket,
// passed on to the application's bus.
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;

public class FilePresentationService {

    public void onInternalServiceEvent(FilePresentationStarted event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(FilePresentationStopped event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(FilePresentationUpdated event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }

    public void onInternalServiceEvent(FileConverted event) {
        CalvofenSDK.instance().getEventBus().post(event);
    }
}
