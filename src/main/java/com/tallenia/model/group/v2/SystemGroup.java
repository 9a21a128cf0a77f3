package com.tallenia.model.group.v2;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.tallenia.model.group.BaseGroup;

/**
 * A group from the V2 GetAllGroups response ({"groupName", "groupSize", "groupType"}). V2 groups
 * are named, not numbered, so the id is always 0 and the name identifies the group.
 */
public class SystemGroup extends BaseGroup {

    @SerializedName("groupName")
    private String groupName;
    @SerializedName("groupSize")
    private int groupSize;
    @SerializedName("groupType")
    private String groupType;

    public SystemGroup(String groupName, int groupSize) {
        this.groupName = groupName;
        this.groupSize = groupSize;
    }

    protected SystemGroup(Parcel in) {
        groupName = in.readString();
        groupSize = in.readInt();
        groupType = in.readString();
        setTypeOfGroup(in.readString());
    }

    public static final Creator<SystemGroup> CREATOR = new Creator<SystemGroup>() {
        @Override
        public SystemGroup createFromParcel(Parcel in) {
            return new SystemGroup(in);
        }

        @Override
        public SystemGroup[] newArray(int size) {
            return new SystemGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(groupSize);
        dest.writeString(groupType);
        dest.writeString(getTypeOfGroup());
    }

    /**
     * The V2 type of the group, e.g. "System".
     */
    public String getGroupType() {
        return groupType;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public int getGroupSize() {
        return groupSize;
    }

    @Override
    public boolean getIsBroken() {
        return false;
    }
}
