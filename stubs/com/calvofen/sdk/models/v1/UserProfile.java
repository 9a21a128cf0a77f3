// Stand-in for the conferencing SDK (not served here): the profile of a conference user.
package com.calvofen.sdk.models.v1;

public class UserProfile {
    private String userId;
    private String photoId;
    private String firstName;
    private String lastName;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
