/*
 * Callback receiving a thread's unread count and its group flag.
 */
package com.tallenia.listener;

public interface UpdateUI {
    void updateUnreadCount(String threadId, int unreadCount, boolean isGroupThread);
}
