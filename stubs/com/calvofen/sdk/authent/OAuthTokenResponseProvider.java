// Stand-in for the conferencing SDK (not served here): identifies with an access token the
// application got itself, refreshed through its callback.
package com.calvofen.sdk.authent;

import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenResponseProvider;

public class OAuthTokenResponseProvider extends TokenResponseProvider {
    private final RefreshTokenCallback tokenRefresh;

    public OAuthTokenResponseProvider(String token, RefreshTokenCallback tokenRefresh, String versionName,
                                      AuthentExceptionListener listener) {
        super(versionName, listener);
        this.accessToken = token;
        this.tokenRefresh = tokenRefresh;
    }

    @Override
    protected String obtainAccessToken() {
        if (null == accessToken) {
            try {
                accessToken = tokenRefresh.refresh();
            } catch (Exception e) {
                listener.onException(e);
            }
        }
        return accessToken;
    }
}
