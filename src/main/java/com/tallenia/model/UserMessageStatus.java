/*
 * Pairs a recipient with a seen flag for one message's status list. Equality ignores the flag, so
 * looking up a user's entry finds it whether the message is seen or not.
 */
package com.tallenia.model;

import com.tallenia.model.member.DownlineUser;

/**
 * Whether one recipient has seen a message. Entries are equal when their users' ids are.
 */
public class UserMessageStatus extends BaseObject {

    private DownlineUser user;
    private boolean messageSeen;

    public UserMessageStatus(DownlineUser user, boolean messageSeen) {
        this.user = user;
        this.messageSeen = messageSeen;
    }

    public DownlineUser getUser() {
        return user;
    }

    public boolean isMessageSeen() {
        return messageSeen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserMessageStatus)) {
            return false;
        }
        // Delegates to the user's own equals; a null user matches only the same instance.
        return user != null && user.equals(((UserMessageStatus) o).user);
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }
}
