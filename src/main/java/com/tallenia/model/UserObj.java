package com.tallenia.model;

import com.tallenia.model.group.BaseGroup;
import com.tallenia.model.member.BaseMember;

/**
 * A member picked for a thread and the group it came from (null for an individual pick). Two
 * entries are equal when their members' ids are, so a member reached through several groups or
 * picked on its own counts once.
 */
public class UserObj {

    private BaseMember user;
    private BaseGroup group;

    public UserObj(BaseMember user, BaseGroup group) {
        this.user = user;
        this.group = group;
    }

    public BaseMember getUser() {
        return user;
    }

    public BaseGroup getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserObj)) {
            return false;
        }
        UserObj other = (UserObj) o;
        return user != null && other.user != null && user.getMemberId() != null
                && user.getMemberId().equals(other.user.getMemberId());
    }

    @Override
    public int hashCode() {
        return user != null && user.getMemberId() != null ? user.getMemberId().hashCode() : 0;
    }
}
