// Stand-in for the conferencing SDK (not served here): the state of a local media (audio or video).
package com.calvofen.sdk.services.media;

public enum MediaState {
    STOPPED,
    STARTING,
    STARTED,
    STOPPING
}
