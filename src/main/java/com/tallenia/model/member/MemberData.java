/*
 * Gson target for both member calls: one Data class holds both arrays, and only the array present
 * in a given body is filled, so the other getter returns null for that response.
 */
package com.tallenia.model.member;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the CMLM paged member calls:
 * {"response":{"data":{"downline_users":[..]}}} for custom groups and
 * {"response":{"data":{"members":[..]}}} for system groups.
 */
public class MemberData {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {

        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        /**
         * Filled from custom-group bodies; for a system-group body it stays null and members holds
         * the users instead.
         */
        @SerializedName("downline_users")
        private List<DownlineUser> downlineUsers;
        @SerializedName("members")
        private List<DownlineUser> members;

        public List<DownlineUser> getDownlineUsers() {
            return downlineUsers;
        }

        public List<DownlineUser> getMembers() {
            return members;
        }
    }
}
