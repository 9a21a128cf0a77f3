/*
 * Builds slash-separated database path strings for a user node and the thread nodes under it, each
 * method extending the one above it: users/{userId}, then /threads, then /{threadId}, then a child
 * key from FirebaseKeys. For user "u1" and thread "t9" the thread path is "users/u1/threads/t9".
 * Arguments are not checked, so a null id becomes the text "null".
 */
package com.tallenia.utils;

import com.tallenia.enums.FirebaseKeys;

public class QuickChatFirebasePathConstants {
    /**
     * Utility class for QuickChatFirebasePathConstants
     */
    private QuickChatFirebasePathConstants() {
    }

    public static String getMemberNodePath(String userId) {
        return "users/" + userId;
    }

    public static String getUserThreadRootNodePath(String userId) {
        return getMemberNodePath(userId) + "/threads";
    }

    public static String getThreadNodePath(String userId, String threadId) {
        return getUserThreadRootNodePath(userId) + "/" + threadId;
    }

    public static String getIsDeletedNodePath(String userId, String threadId) {
        return getThreadNodePath(userId, threadId) + "/" + FirebaseKeys.IS_DELETED.value;
    }

    public static String getExitTimeNodePath(String userId, String threadId) {
        return getThreadNodePath(userId, threadId) + "/" + FirebaseKeys.EXIT_TIME.value;
    }

    /**
     * Spells out the thread prefix as literals instead of calling getThreadNodePath, so a change
     * to the chained methods does not reach this path.
     */
    public static String getIsIncludedUserNodePath(String userId, String threadId) {
        return "users/" + userId + "/threads/" + threadId + "/is_included";
    }
}
