package com.tallenia.model.member;

import com.google.gson.annotations.SerializedName;

/**
 * A member from the CMLM member lists (downline_users, members) or the chat's own user info. A
 * user built from the id alone, without names, stands for a member no longer in the thread.
 */
public class DownlineUser extends BaseMember {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("member_id")
    private String memberId;

    public DownlineUser(String memberId) {
        this.memberId = memberId;
    }

    public DownlineUser(String memberId, String firstName, String lastName) {
        this.memberId = memberId;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getMemberId() {
        return memberId;
    }
}
