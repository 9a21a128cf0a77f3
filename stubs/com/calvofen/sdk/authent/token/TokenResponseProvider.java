// Stand-in for the conferencing SDK (not served here): holds the user's tokens and signs the SDK's
// HTTP requests with them. The conference service is not run here, so identify and logout are
// answered in process (a plain sign-in).
package com.calvofen.sdk.authent.token;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.endpoints.ICalvofenRService;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.models.UserInfoBody;
import com.calvofen.sdk.authent.models.UserTokenResponse;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public abstract class TokenResponseProvider {
    protected final String versionName;
    protected final AuthentExceptionListener listener;
    protected String accessToken;
    private UserInfoBody userInfo;
    private String userToken;
    private String participantId;

    protected TokenResponseProvider(String versionName, AuthentExceptionListener listener) {
        this.versionName = versionName;
        this.listener = listener;
    }

    /**
     * The access token the provider identifies with, or null when it has none.
     */
    protected abstract String obtainAccessToken();

    public Response executeIdentify(Interceptor.Chain chain, String label) throws IOException {
        return chain.proceed(sign(chain.request(), accessToken));
    }

    public Response execute(Interceptor.Chain chain) throws IOException {
        return chain.proceed(sign(chain.request(), null != userToken ? userToken : accessToken));
    }

    private Request sign(Request request, String token) {
        if (null == token) return request;
        return request.newBuilder()
                .header("Authorization", "Bearer " + token)
                .header("X-Calvofen-Version", versionName)
                .build();
    }

    /**
     * @param retryOnConnectionFailure whether OkHttp may silently retry a request
     */
    public void configureOkHttpClientBuilder(OkHttpClient.Builder builder, boolean retryOnConnectionFailure) {
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure);
    }

    /**
     * Identify is answered in process (see retrieve), so the identify endpoints are not called.
     */
    public void initService(ICalvofenRService identify, ICalvofenRService subIdentify) {
    }

    public void setUserInfo(UserInfoBody userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Identifies the user set by setUserInfo: gives a new participant id and user token. Rejects
     * without user info or without an access token.
     */
    public Promise<UserTokenResponse> retrieve() {
        return new Promise<>(solver -> {
            if (null == userInfo) {
                solver.reject(new IllegalStateException("No user to identify"));
                return;
            }
            accessToken = obtainAccessToken();
            if (null == accessToken) {
                solver.reject(new IllegalStateException("No access token"));
                return;
            }
            participantId = UUID.randomUUID().toString();
            userToken = UUID.randomUUID().toString();
            solver.resolve(new UserTokenResponse(participantId, userToken));
        });
    }

    public Promise<Boolean> logout() {
        return new Promise<>(solver -> {
            userToken = null;
            solver.resolve(true);
        });
    }

    public String getToken() {
        return accessToken;
    }

    public String getJwtToken() {
        return userToken;
    }

    public void resetCalvofenHttp() {
        accessToken = null;
        userToken = null;
    }

    public void cleanUserSession(String participantId) {
        if (null != participantId && participantId.equals(this.participantId)) {
            this.participantId = null;
            this.userInfo = null;
            this.userToken = null;
        }
    }

    /**
     * No socket address of its own; the environment's is used.
     */
    public String getSocketUrl() {
        return null;
    }
}
