// Stand-in for the conferencing SDK (not served here): what kind of conference the local state is
// about.
package com.calvofen.sdk.services.conference.information;

public enum LocalConferenceType {
    NONE
}
