// Stand-in for the conferencing SDK (not served here): the result of identifying: the participant
// id and its user token.
package com.calvofen.sdk.authent.models;

public class UserTokenResponse {
    private final String id;
    private final String userToken;

    public UserTokenResponse(String id, String userToken) {
        this.id = id;
        this.userToken = userToken;
    }

    public String getId() {
        return id;
    }

    public String getUserToken() {
        return userToken;
    }
}
