package com.tallenia.model.member;

import com.tallenia.model.BaseObject;

/**
 * A member that can be picked or listed. Members are equal when their ids are, whatever their
 * subclass, so a member found through a V2 group matches the same member found elsewhere.
 */
public abstract class BaseMember extends BaseObject {

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getMemberId();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseMember)) {
            return false;
        }
        return getMemberId() != null && getMemberId().equals(((BaseMember) o).getMemberId());
    }

    @Override
    public int hashCode() {
        return getMemberId() != null ? getMemberId().hashCode() : 0;
    }
}
