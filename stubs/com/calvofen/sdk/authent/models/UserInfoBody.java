// Stand-in for the conferencing SDK (not served here): the user described when identifying.
package com.calvofen.sdk.authent.models;

public class UserInfoBody {
    public String name;
    public String externalId;
    public String photoUrl;
    public String deviceIdentifier;
    public DeviceType deviceType;
    public String devicePushToken;

    public UserInfoBody(String name, String externalId, String photoUrl) {
        this.name = name;
        this.externalId = externalId;
        this.photoUrl = photoUrl;
    }
}
