// Stand-in for the conferencing SDK (not served here): identifies with the application's key and
// secret.
package com.calvofen.sdk.authent;

import android.text.TextUtils;
import android.util.Base64;

import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.token.TokenResponseProvider;

import java.nio.charset.StandardCharsets;

public class KeySecretThroughOAuthTokenResponseProvider extends TokenResponseProvider {
    private final String consumerKey;
    private final String consumerSecret;
    private final String serverUrl;

    public KeySecretThroughOAuthTokenResponseProvider(String consumerKey, String consumerSecret, String versionName,
                                                      String serverUrl, AuthentExceptionListener listener) {
        super(versionName, listener);
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.serverUrl = serverUrl;
    }

    /**
     * The client credentials, as OAuth sends them. An empty key or secret gives none.
     */
    @Override
    protected String obtainAccessToken() {
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            listener.onException(new IllegalArgumentException("Empty key or secret for " + serverUrl));
            return null;
        }
        String credentials = consumerKey + ":" + consumerSecret;
        return Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
