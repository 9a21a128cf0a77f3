// Stand-in for the conferencing SDK (not served here): how the local participant takes part in a
// conference.
package com.calvofen.sdk.services.conference.information;

public enum ConferenceParticipantType {
    NORMAL,
    /** Receives only. */
    LISTENER,
    BROADCASTER
}
