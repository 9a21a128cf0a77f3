// Stand-in for the conferencing SDK (not served here): the local state of a conference.
package com.calvofen.sdk.services.conference.information;

public enum ConferenceStatus {
    DEFAULT,
    JOINED,
    LEFT
}
