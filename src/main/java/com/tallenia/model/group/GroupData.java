/*
 * Gson target for the groups call: Gson fills the private fields by reflection under the
 * @SerializedName keys, and the nested Response and Data classes mirror the JSON nesting level by
 * level.
 */
package com.tallenia.model.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of custom-groups/get-all-groups:
 * {"response":{"data":{"user_groups":[..],"system_groups":[..]}}}.
 */
public class GroupData {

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

        @SerializedName("user_groups")
        private List<UserGroup> userGroups;
        /**
         * System groups are read into UserGroup as well, so their JSON must use the same
         * group_name, group_id, group_size and is_broken keys.
         */
        @SerializedName("system_groups")
        private List<UserGroup> systemGroups;

        public List<UserGroup> getUserGroups() {
            return userGroups;
        }

        public List<UserGroup> getSystemGroups() {
            return systemGroups;
        }
    }
}
