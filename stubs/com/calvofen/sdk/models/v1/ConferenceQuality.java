// Stand-in for the conferencing SDK (not served here): the media quality asked of a participant.
package com.calvofen.sdk.models.v1;

public enum ConferenceQuality {
    ULTRA_HIGH("ultra_high");

    private final String value;

    ConferenceQuality(String value) {
        this.value = value;
    }

    public String StringValue() {
        return value;
    }
}
