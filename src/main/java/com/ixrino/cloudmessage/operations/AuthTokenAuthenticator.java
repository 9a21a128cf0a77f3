/*
 * Gives OkHttp a retried request when a response is rejected for authentication. If the response's
 * R-Token header matches the stored refresh token, a new token is requested synchronously; on
 * success the original request is rebuilt with token headers read from Utility, and on failure the
 * user is logged out. A non-empty header that differs from the stored refresh token leads straight
 * to a rebuilt request. A missing or empty header yields null, which tells OkHttp to stop
 * retrying. The public and helper methods are synchronized on the instance, so concurrent
 * challenges run one at a time.
 */
package com.ixrino.cloudmessage.operations;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.commands.LogoutCommand;
import com.ixrino.cloudmessage.dto.TokenResponse;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenAuthenticator implements Authenticator {

    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String HEADER_ACCESS_TOKEN_KEY = "X-Token";
    public static final String HEADER_REFRESH_TOKEN_KEY = "R-Token";


    @Override
    public synchronized Request authenticate(Route route, Response response) throws IOException {
        Request request = null;
        try {
            String responseRefreshToken = response.header(HEADER_REFRESH_TOKEN_KEY);
            // The emptiness check comes first so equals is never called on null.
            if (isNotEmpty(responseRefreshToken) && responseRefreshToken.equals(Utility.getInstance().getRefreshToken())) {
                if (requestNewToken()) {
                    request = addTokenHeaders(response);
                } else {
                    // After logout the request stays null, so OkHttp hands the failed response
                    // back to the caller.
                    logout();
                }
            } else if (isNotEmpty(responseRefreshToken)) {
                request = addTokenHeaders(response);
            }
        } catch (JSONException jsonException) {
            // A JSON build error is only tracked and null is returned, so there is no retry; an
            // IOException from the token call goes on to OkHttp.
            DebugHelper.trackException(jsonException);
        }

        return request;
    }


    private void logout() {
        LogoutCommand logoutCommand = new LogoutCommand(MessageApplication.getMessageApplicationContext(), false);
        logoutCommand.executeCommand();
    }

    /**
     * addHeader appends rather than replaces, so if the original request already had these
     * headers, the retry carries both old and new values.
     */
    private synchronized Request addTokenHeaders(Response response) {
        return response.request()
                .newBuilder()
                .addHeader(HEADER_ACCESS_TOKEN_KEY, Utility.getInstance().getAccessToken())
                .addHeader(HEADER_REFRESH_TOKEN_KEY, Utility.getInstance().getAccessToken())
                .build();
    }

    private boolean isNotEmpty(String string) {
        return (string != null && string.length() > 0);
    }

    /**
     * Sends {"user":{"refresh_token":<stored refresh token>}} to the access_token endpoint and
     * blocks the calling OkHttp thread until it answers.
     */
    private synchronized boolean requestNewToken() throws JSONException, IOException {
        JSONObject refreshToken = new JSONObject();
        refreshToken.put(REFRESH_TOKEN, Utility.getInstance().getRefreshToken());

        JSONObject user = new JSONObject();
        user.put("user", refreshToken);

        retrofit2.Response<TokenResponse> tokenResponseResponse = ((MessageApplication) MessageApplication.getMessageApplicationContext())
                .getRetrofitMessagingClient()
                .getMessagingService()
                .rebuildToken(user)
                .execute();

        // True only when the HTTP status is 2xx and the body's status flag is also true; a 2xx
        // with a false flag counts as failure and leads to logout.
        return tokenResponseResponse.isSuccessful() && tokenResponseResponse.body().getTokenResponseData().isStatus();


    }
}
