/*
 * Recovers a request after an authorization problem by renewing tokens and replaying the request
 * through the ServerOperation given to the constructor. rebuildToken compares request with the
 * stored refresh token. When they match, it tries to exchange the refresh token and resend, and
 * falls back to automatic login. Otherwise it resends directly, unless tokenType is ACCESS_TOKEN.
 * A resend swaps the old access token for the newly stored one in url and tokenType, and then
 * calls getResponse with the saved HTTP method. rebuildToken is synchronized, so concurrent
 * rebuilds on one instance run one at a time.
 */
package com.ixrino.cloudmessage.async;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.dto.Authorization;
import com.ixrino.cloudmessage.dto.TokenResponse;
import com.ixrino.cloudmessage.operations.MessagingServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SyncTaskRebuildToken {

	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * A negative value skips the refresh and blocks the resend after login; the same value is also
	 * handed to MessagingServerOperation as its retry count.
	 */
	private int noOfTries;
	private String tokenType;
	private String httpMethod;
	private String url;
	private ServerOperation serverOperation;

	public SyncTaskRebuildToken(ServerOperation serverOperation, String url,
			String tokenType, String httpMethod, int noOfTries) {
		this.serverOperation = serverOperation;
		this.url = url;
		this.tokenType = tokenType;
		this.httpMethod = httpMethod;
		this.noOfTries = noOfTries;
	}

	public synchronized String rebuildToken(String oldAccessToken, String request) {
		try {
			// A request equal to the stored refresh token takes the refresh path. Any other
			// non-empty request is resent when tokenType is not ACCESS_TOKEN. A null or empty
			// request gets "".
			if (this.isNotEmpty(request)
					&& request.equals(Utility.getInstance()
							.getRefreshToken())) {
				if (this.noOfTries >= 0 && this.refreshAccessToken()) {
					return this.sendRequest(oldAccessToken);
				}
				// Refreshing failed, fall back to a fresh login
				return this.loginAndResend(oldAccessToken);
			} else if (this.isNotEmpty(request)
					&& !tokenType.equals(ACCESS_TOKEN)) {
				return this.sendRequest(oldAccessToken);
			}
			// The empty string means nothing was resent, the same result a failed login fallback
			// gives.
			return "";
		} catch (JSONException jsonException) {
			// A failure to build or parse JSON during the refresh also falls back to a fresh
			// login.
			return this.loginAndResend(oldAccessToken);
		}
	}

	private synchronized boolean refreshAccessToken() throws JSONException {
		// The body posted is {"user":{"refresh_token":<stored refresh token>}}, sent to the
		// messaging server URL with an ACCESS_TOKEN tag and POST.
		JSONObject userObject = new JSONObject(), requestObject = new JSONObject();
		userObject.put(REFRESH_TOKEN,
				Utility.getInstance().getRefreshToken());
		requestObject.put("user", userObject);
		String responseData;
		MessagingServerOperation serverCall = new MessagingServerOperation(
				BuildConfigrations.getInstance().getMessagingServerUrl(),
				"application/json");
		serverCall.setNoOfTries(noOfTries);
		responseData = serverCall.getResponse(requestObject.toString(),
				SyncTaskRebuildToken.ACCESS_TOKEN, "POST");
		// A null reply counts as a failed refresh. A reply without response.status throws
		// JSONException, and rebuildToken then falls back to login.
		if (responseData != null) {
			JSONObject responseObject = new JSONObject(responseData)
					.getJSONObject("response");
			if (responseObject.getBoolean("status")) {
				responseObject = responseObject.getJSONObject(
						"data").getJSONObject(
						"users");
				// The new tokens must be saved before sendRequest, because sendRequest reads the
				// access token back from Utility.
				Utility.getInstance().saveUserTokenInfo(responseObject);
				return true;
			}
		}
		return false;
	}

	private synchronized String sendRequest(String oldAccessToken) {
		// Every occurrence of the old token is replaced; for example, with old token "abc" and
		// stored token "xyz", a url ending "?token=abc" becomes "?token=xyz".
		return serverOperation.getResponse(
				url.replace(oldAccessToken, Utility.getInstance()
						.getAccessToken()),
				tokenType.replace(oldAccessToken, Utility.getInstance()
						.getAccessToken()), httpMethod);
	}

	private boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	private String loginAndResend(String oldAccessToken) {
		// Comparing the token before and after login detects a login that failed or saved nothing
		// new, without reading its response.
		String tokenBeforeLogin = Utility.getInstance().getAccessToken();
		autoLogin();
		String tokenAfterLogin = Utility.getInstance().getAccessToken();
		// Resent only within the retry budget, so a request the server keeps refusing cannot loop
		// through fresh logins.
		if (this.noOfTries >= 0 && this.isNotEmpty(tokenAfterLogin) && !tokenAfterLogin.equals(tokenBeforeLogin)) {
			return this.sendRequest(oldAccessToken);
		}
		return "";
	}

	private void autoLogin() {
		try {
			MessageApplication application = (MessageApplication) MessageApplication.getMessageApplicationContext();
			// This call runs synchronously with the primary member id, password and member id.
			// Tokens are saved only when the response is successful and its status is true. An
			// IOException is tracked and leaves the tokens unchanged.
			Response<TokenResponse> response = application.getRetrofitMessagingClient().getMessagingService().autoLogin(Utility.getInstance().getPrimaryMemberId(), Utility.getInstance().getPassword(), Utility.getInstance().getMemberId()).execute();
			if(response.isSuccessful()){
				TokenResponse tokenResponse = response.body();
				if(tokenResponse.getTokenResponseData().isStatus()){
					Authorization authorization = tokenResponse.getTokenResponseData().getData().getAuthorization();
					Utility.getInstance().saveUserTokenInfo(authorization.getAccessToken(), authorization.getRefreshToken());
				}
			}
		} catch (IOException e) {
			DebugHelper.trackException(e);
		}
	}
}
