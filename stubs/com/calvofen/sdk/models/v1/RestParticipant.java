// Stand-in for the conferencing SDK (not served here): a participant as the REST service lists it.
package com.calvofen.sdk.models.v1;

public class RestParticipant {
    private String externalId;

    public String getExternalId() {
        return externalId;
    }
}
