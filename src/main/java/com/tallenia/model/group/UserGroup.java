/*
 * Gives a CMLM group its id, name, size and broken flag from JSON and carries it between screens
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same five values in
 * the same order, and CREATOR is what Android calls to rebuild the object from a parcel.
 */
package com.tallenia.model.group;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A group from the CMLM custom-groups/get-all-groups response (user_groups and, without V2
 * login, system_groups).
 */
public class UserGroup extends BaseGroup {

    @SerializedName("group_name")
    private String groupName;
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("group_size")
    private int groupSize;
    @SerializedName("is_broken")
    private boolean isBroken;

    /**
     * With this constructor the size stays 0, the broken flag false and the group type null until
     * setTypeOfGroup is called.
     */
    public UserGroup(String groupName, int groupId) {
        this.groupName = groupName;
        this.groupId = groupId;
    }

    /**
     * The Integer id is unboxed into the int field, so a null id throws NullPointerException.
     */
    public UserGroup(String groupName, Integer groupId, int groupSize) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.groupSize = groupSize;
    }

    protected UserGroup(Parcel in) {
        groupName = in.readString();
        groupId = in.readInt();
        groupSize = in.readInt();
        isBroken = in.readByte() != 0;
        setTypeOfGroup(in.readString());
    }

    public static final Creator<UserGroup> CREATOR = new Creator<UserGroup>() {
        @Override
        public UserGroup createFromParcel(Parcel in) {
            return new UserGroup(in);
        }

        @Override
        public UserGroup[] newArray(int size) {
            return new UserGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(groupId);
        dest.writeInt(groupSize);
        // The flag is written as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads any nonzero byte as true.
        dest.writeByte((byte) (isBroken ? 1 : 0));
        // The inherited type goes last, matching the last read in the Parcel constructor, so a
        // group passed through an intent still equals the original.
        dest.writeString(getTypeOfGroup());
    }

    @Override
    public int getGroupId() {
        return groupId;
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
        return isBroken;
    }
}
