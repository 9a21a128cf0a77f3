// Stand-in for the conferencing SDK (not served here): where a participant is in a conference.
package com.calvofen.sdk.models.v1;

public enum ConferenceParticipantStatus {
    /** Known, not connected yet. */
    IN_PROGRESS,
    /** Connected. */
    ON_AIR,
    LEFT
}
