package com.tallenia.model.group;

import android.os.Parcelable;

import com.tallenia.model.BaseObject;

import java.util.Objects;

/**
 * A group members can be picked from: a custom group (UserGroup) or a system group
 * (SystemGroup). typeOfGroup holds the GroupType value the lists tag it with. Groups are equal
 * when id, name and type are, so a group rebuilt from its values, or passed through an intent,
 * finds the original in sets and maps. Parcelable (and only that) so it travels as an extra.
 */
public abstract class BaseGroup extends BaseObject implements Parcelable {

    private String typeOfGroup;

    public abstract int getGroupId();

    public abstract String getGroupName();

    public abstract int getGroupSize();

    public abstract boolean getIsBroken();

    public String getTypeOfGroup() {
        return typeOfGroup;
    }

    public void setTypeOfGroup(String typeOfGroup) {
        this.typeOfGroup = typeOfGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseGroup)) {
            return false;
        }
        BaseGroup other = (BaseGroup) o;
        return getGroupId() == other.getGroupId()
                && Objects.equals(getGroupName(), other.getGroupName())
                && Objects.equals(typeOfGroup, other.typeOfGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getGroupId(), getGroupName(), typeOfGroup);
    }
}
