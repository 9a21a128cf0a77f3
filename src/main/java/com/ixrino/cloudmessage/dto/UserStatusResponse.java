package com.ixrino.cloudmessage.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response listing the users who can go live.
 */
public class UserStatusResponse {


    @SerializedName("users_who_can_go_live")
    private List<String> usersWhoCanGoLive;

    @SerializedName("users_who_can_go_live_with_custom")
    private List<String> usersWhoCanGoLiveWithCustom;

    /**
     * Get users who can go live.
     *
     * @return the users who can go live.
     */
    public List<String> getFollowingUsers() {
        return usersWhoCanGoLive;
    }

    /**
     * Get users who can go live with custom status.
     *
     * @return the users who can go live with custom status.
     */
    public List<String> getCustomUsers() {
        return usersWhoCanGoLiveWithCustom;
    }
}
