// Stand-in for the conferencing SDK (not served here): gives the push token the SDK registers with
// the user.
package com.calvofen.sdk.services.notification;

public interface INotificationTokenProvider {
    boolean isTokenUploadAllowed();

    String getToken();
}
