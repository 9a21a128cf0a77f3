// Stand-in for the conferencing SDK (not served here): which request to the conference service
// failed.
package com.calvofen.sdk.models.v2;

public enum ServerErrorOrigin {
    START_AUDIO,
    STOP_AUDIO,
    START_VIDEO,
    STOP_VIDEO,
    START_SCREENSHARE,
    STOP_RECORDING
}
