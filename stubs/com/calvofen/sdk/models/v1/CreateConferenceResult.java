// Stand-in for the conferencing SDK (not served here): the ids of a created conference.
package com.calvofen.sdk.models.v1;

public class CreateConferenceResult {
    public String conferenceId;
    public String conferenceAlias;

    public CreateConferenceResult() {
    }

    public CreateConferenceResult(String conferenceId, String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }
}
