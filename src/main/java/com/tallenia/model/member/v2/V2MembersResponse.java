/*
 * Gson target for the V2 member body: "d" maps to D and its returnValue array to V2User entries,
 * read through getV2Users; a missing key leaves that field null.
 */
package com.tallenia.model.member.v2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the V2 GetUserGroupMembersPaged call: {"d":{"returnValue":[..members..]}}.
 */
public class V2MembersResponse {

    @SerializedName("d")
    private D d;

    public D getD() {
        return d;
    }

    public static class D {

        @SerializedName("returnValue")
        private List<V2User> v2Users;

        public List<V2User> getV2Users() {
            return v2Users;
        }
    }
}
