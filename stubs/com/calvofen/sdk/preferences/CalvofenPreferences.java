// Stand-in for the conferencing SDK (not served here): the SDK's saved session values, kept in
// memory for the process.
package com.calvofen.sdk.preferences;

import com.calvofen.sdk.json.ParticipantInfo;

import java.util.UUID;

public final class CalvofenPreferences {
    private static ParticipantInfo externalUserInfo;
    private static String deviceIdentifier;
    private static String id;
    private static String loginCookie;

    private CalvofenPreferences() {
    }

    public static synchronized void setExternalUserInfo(ParticipantInfo info) {
        externalUserInfo = info;
    }

    /**
     * One identifier for this installation, made on first use.
     */
    public static synchronized String deviceIdentifier() {
        if (null == deviceIdentifier) deviceIdentifier = UUID.randomUUID().toString();
        return deviceIdentifier;
    }

    public static synchronized void setId(String participantId) {
        id = participantId;
    }

    public static synchronized String id() {
        return id;
    }

    public static synchronized void saveLoginCookie(String cookie) {
        loginCookie = cookie;
    }
}
