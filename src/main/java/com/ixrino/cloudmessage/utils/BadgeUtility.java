/*
 * Keeps one lazily created instance that records the badge count in AppPreference under
 * "badgeCount" and then shows it on the launcher icon through ShortcutBadger.
 */
package com.ixrino.cloudmessage.utils;

import android.content.Context;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.base.AppPreference;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class BadgeUtility {
    private static BadgeUtility instance;

    private BadgeUtility() {

    }

    public static BadgeUtility getInstance() {
        if (instance == null) {
            instance = new BadgeUtility();
        }
        return instance;
    }

    public void resetBadgeCount(Context context) {
        setNotificationBadgeCount(context, 0);
    }

    public void setNotificationBadgeCount(Context context, int notificationCounter) {
        try {
            // Persisting first means the stored count is updated even when the launcher call
            // throws. A SecurityException is reported to DebugHelper and not rethrown.
            persistBadgeCount(notificationCounter);
            ShortcutBadger.applyCount(context, notificationCounter);
        } catch (SecurityException e) {
            DebugHelper.trackException(e);
        }
    }


    private void persistBadgeCount(int notificationCounter) {
        AppPreference.getInstance().putInt(MessageApplication.getMessageApplicationContext(), "badgeCount", notificationCounter);
    }

}
