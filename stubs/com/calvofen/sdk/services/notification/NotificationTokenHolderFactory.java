// Stand-in for the conferencing SDK (not served here): the push token provider the application set,
// if any.
package com.calvofen.sdk.services.notification;

public final class NotificationTokenHolderFactory {
    public static INotificationTokenProvider provider;

    private NotificationTokenHolderFactory() {
    }
}
