/*
 * Checks that the stored or given login details are still valid and logs the user out when they
 * are not. onPreExecute fills a missing username or password from preferences and creates the
 * network helpers. doInBackground runs the first enabled login route, checking CMLM, V2 and then
 * messaging, and returns false when none is enabled. onPostExecute ignores a null result, which
 * stands for a JSON or IO failure. On true it updates the build environment; on false it toasts a
 * logging-out message followed by any server message, then runs LogoutCommand.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.commands.LogoutCommand;
import com.ixrino.cloudmessage.dto.Market;
import com.ixrino.cloudmessage.dto.MarketList;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.MarketUtils;
import com.ixrino.cloudmessage.utils.NameKeys;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ValidateUserTask extends BaseAsyncTask {
    private Context context;
    private String errorMessage = "";
    private NetworkOperations networkOperations;
    private String username, password;
    private boolean forceMarketCheck;
    private ServerOperation serverOperation;

    /**
     * Both credentials are read from preferences in onPreExecute, and no market check is forced.
     */
    public ValidateUserTask(Context context) {
        this.context = context;
        username = null;
        password = null;
        forceMarketCheck = false;
    }

    /**
     * This constructor takes the password before the username.
     */
    public ValidateUserTask(Context context, String password, String username) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    /**
     * When true, the market lookup runs even without a build environment change, as long as
     * multiple-market support is enabled.
     */
    public ValidateUserTask(Context context, boolean forceMarketCheck) {
       this.context = context;
       username = null;
       password = null;
       this.forceMarketCheck = forceMarketCheck;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        networkOperations = new NetworkOperations(context);
        serverOperation = new CmlmServerOperation();
        // If either value is null, both are reloaded from preferences, with "" when a key is
        // absent.
        if (this.username == null || this.password == null) {
            this.password = AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), "password", "");
            this.username = AppPreference.getInstance().getString(MessageApplication.getMessageApplicationContext(), NameKeys.Prefs.PRIMARY_MEMBER_ID, "");
        }
    }

    @Override
    protected Boolean doInBackground(Object... arg0) {
        try {
	        // Only the first enabled route runs; with both LOGIN_VIA_V2 and LOGIN_VIA_MESSAGING
	        // set, only the V2 route runs.
	        if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_CMLM")){
		        return loginViaCmlm();
	        }
            if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_V2")) {
                return loginViaV2();
            }

            if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_MESSAGING")) {
                return loginViaMessaging();
            }

         }
	    catch (JSONException | IOException e) {
            // Returning null instead of false makes onPostExecute skip the logout on read and
            // network errors.
            return null;
        }

        // With no route enabled, the user counts as invalid and is logged out.
        return false;
    }

	private Boolean loginViaCmlm() throws JSONException {
			// Each value is URL-encoded, so a password "a&b" is sent as "a%26b" and cannot split
			// into another field.
			String reqData = "username=" + formEncode(username)
					+ "&password=" + formEncode(password);
			String msgResponse = serverOperation.getResponse(reqData, "messaging-service/login-user", "POST");
			JSONObject messageResponseJSON = new JSONObject(msgResponse);
			boolean msgStatus = messageResponseJSON.getJSONObject(
					"response").getBoolean("status");
			// A refused login carries no data: it is a definite false, not a read error.
			if (!msgStatus) {
				return false;
			}
		    // The session key comes from the first element of response.data; a missing array or
		    // key throws JSONException, and the result becomes null.
		    String sessionKey = messageResponseJSON.getJSONObject("response")
				    .getJSONArray("data")
						    .getJSONObject(0).getString("session_key");
			if(msgStatus && sessionKey!=null){
			    	Utility.getInstance().setSessionKey(sessionKey);
		    }
			return msgStatus;
	}

	/**
	 * Java guarantees UTF-8 support, so the checked exception is rethrown unchecked rather than
	 * handled.
	 */
	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Boolean loginViaV2() throws JSONException {
		// The status starts true, so a reply without a responseCode counts as a valid login.
		Boolean status = true;
		if (password != null && password.length() > 0 && username != null
				&& username.length() > 0) {
            JSONObject responseJson = networkOperations.getV2LoginResponse(password, username);
            JSONObject responseCodeJson = responseJson.optJSONObject("responseCode");
            if (responseCodeJson == null) {
                return status;
            }
            int responseCode = responseCodeJson.getInt("value");
            // Code 1 means the login was refused; the first server message becomes the error text
            // appended to the logout toast. Any other code counts as valid.
            if (responseCode == 1) {
                JSONArray jarr = responseJson.optJSONArray("messages");
                if (jarr != null)
                    errorMessage = jarr.getString(0);
                status = false;

            }
		} else {
			// A missing or empty password or username fails without a network call.
			status = false;
		}
		return status;
	}

	private Boolean loginViaMessaging() throws IOException {
		// The status starts true, so the user stays valid when no market check is needed or when
		// fetchMarkets returns no call.
		boolean nStatus = true;
		if ((forceMarketCheck || Utility.getInstance().isBuildEnvironmentChanged()) && FunctionalityReader.getInstance().getConstantBooleanValue("MULTIPLE_MARKET_SUPPORT")) {
				MessageApplication application = (MessageApplication) context.getApplicationContext();
				Call<MarketList> marketListCall = application.getRetrofitBasicClient().getMessagingService().fetchMarkets();
				if (marketListCall != null) {
					MarketList marketList = marketListCall.execute().body();
					if (marketList == null) {
						// A missing body is thrown as an IOException, so doInBackground returns
						// null and no logout follows.
						throw new IOException("Market list unavailable");
					}
					// The user is only valid if the current market is still offered
					nStatus = false;
					// Codes are compared ignoring case, and the matching market is applied before
					// the loop stops; with no match the user is logged out.
					for (Market market : marketList.getMarketList()) {
						if (market.getCode().equalsIgnoreCase(MarketUtils.getInstance().getMarketCode())) {
							MarketUtils.getInstance().updateOnMarketSelection(market);
							nStatus = true;
							break;
						}
					}
				}
		}
		return nStatus;
	}

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result means the check could not be completed, so the user is neither updated nor
        // logged out.
        if (result == null) {
            return;
        }
        boolean done = (Boolean) result;
        if (done) {
            Utility.getInstance().updateBuildEnvironment();
        } else {
                Utility.getInstance().showToast(context, context.getString(R.string.message_logging_out_user) + errorMessage);
                new LogoutCommand(context, false).executeCommand();
        }
    }
}
