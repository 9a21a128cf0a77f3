// Stand-in for the conferencing SDK (not served here): who a participant is to the application:
// name, external id and avatar.
package com.calvofen.sdk.json;

public class ParticipantInfo {
    private String name;
    private String externalId;
    private String avatarUrl;

    public ParticipantInfo() {
    }

    public ParticipantInfo(String name, String externalId, String avatarUrl) {
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        return "ParticipantInfo{name=" + name + ", externalId=" + externalId + "}";
    }
}
