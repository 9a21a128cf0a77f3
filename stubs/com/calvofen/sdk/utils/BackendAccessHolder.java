// Stand-in for the conferencing SDK (not served here): the credentials the SDK identifies with: an
// app id and password, or an access token with its refresh callback.
package com.calvofen.sdk.utils;

import com.calvofen.sdk.authent.token.RefreshTokenCallback;

public class BackendAccessHolder {
    public String appId;
    public String password;
    public String tokenAccess;
    public RefreshTokenCallback tokenRefresh;

    public BackendAccessHolder(String appId, String password) {
        this.appId = appId;
        this.password = password;
    }
}
