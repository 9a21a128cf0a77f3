package com.ixrino.cloudmessage.async;

import android.content.Context;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.commands.AddUserCommand;
import com.ixrino.cloudmessage.operations.CmlmServerOperation;
import com.ixrino.cloudmessage.operations.MessagingServerOperation;
import com.ixrino.cloudmessage.operations.NetworkOperations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.ScreenUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that logs the user in with the entered id and password. The server answers with the
 * accounts (members) the login gives access to and, optionally, the API settings. One account is
 * added at once with AddUserTask; for several, the user picks one from a list and AddUserCommand
 * adds it. The back end is chosen by the same LOGIN_VIA_* flags, in the same order, as
 * ValidateUserTask.
 * <p>
 * Every account is a JSON object with the keys that Utility.saveUserSession reads (member id, user
 * id, first and last name, session key, and access and refresh tokens where OAuth is on).
 */
public class FetchUserTask extends BaseAsyncTask {
    private Context context;
    private String username;
    private String password;
    private JSONArray users;
    private JSONObject settings;
    private String errorMessage;

    /**
     * context must be the UserSession screen, which AddUserTask finishes after the login.
     */
    public FetchUserTask(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(context, context.getString(R.string.wait_title),
                context.getString(R.string.msg_login), false);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (!Utility.getInstance().isNetworkAvailable(context)) {
            errorMessage = context.getString(R.string.error_network_unavailable);
            return false;
        }
        try {
            if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_CMLM")) {
                return loginViaCmlm();
            }
            if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_V2")) {
                return loginViaV2();
            }
            if (FunctionalityReader.getInstance().getConstantBooleanValue("LOGIN_VIA_MESSAGING")) {
                return loginViaMessaging();
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            DebugHelper.trackException(e);
        }
        return false;
    }

    /**
     * CMLM: {response:{status, message, data:[accounts], settings:{...}}}.
     */
    private boolean loginViaCmlm() throws JSONException, UnsupportedEncodingException {
        String requestData = "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        String response = new CmlmServerOperation().getResponse(requestData,
                "messaging-service/login-user", "POST");
        JSONObject responseObject = new JSONObject(response).getJSONObject("response");
        if (!responseObject.getBoolean("status")) {
            errorMessage = responseObject.optString("message", "");
            return false;
        }
        users = responseObject.getJSONArray("data");
        settings = responseObject.optJSONObject("settings");
        return users.length() > 0;
    }

    /**
     * V2: the Login reply lists the accounts as {userId, sessionKey, firstName, lastName}; they are
     * turned into accounts with the keys the session is saved from.
     */
    private boolean loginViaV2() throws JSONException {
        JSONObject loginResponse = new NetworkOperations(context).getV2LoginResponse(password, username);
        JSONObject responseCode = loginResponse.optJSONObject("responseCode");
        if (responseCode == null) {
            return false;
        }
        if (responseCode.getInt("value") == 1) {
            JSONArray messages = loginResponse.optJSONArray("messages");
            if (messages != null && messages.length() > 0) {
                errorMessage = messages.getString(0);
            }
            return false;
        }
        FunctionalityReader reader = FunctionalityReader.getInstance();
        JSONArray returnValue = loginResponse.getJSONArray("returnValue");
        users = new JSONArray();
        for (int i = 0; i < returnValue.length(); i++) {
            JSONObject v2User = returnValue.getJSONObject(i);
            JSONObject user = new JSONObject();
            user.put(reader.getConstantStringValue("USER_ID_SECONDARY"), v2User.getString("userId"));
            user.put(reader.getConstantStringValue("SIMPLE_USER_ID"), v2User.getString("userId"));
            user.put(reader.getConstantStringValue("FIRST_NAME"), v2User.getString("firstName"));
            user.put(reader.getConstantStringValue("LAST_NAME"), v2User.getString("lastName"));
            user.put(reader.getConstantStringValue("SESSION_KEY"), v2User.getString("sessionKey"));
            users.put(user);
        }
        return users.length() > 0;
    }

    /**
     * Messaging server: POST login with user[username] and user[password], answered with
     * {response:{status, message, data:{users:[accounts], settings:{...}}}}.
     */
    private boolean loginViaMessaging() throws JSONException, UnsupportedEncodingException {
        String requestData = "user[username]=" + URLEncoder.encode(username, "UTF-8")
                + "&user[password]=" + URLEncoder.encode(password, "UTF-8");
        String response = new MessagingServerOperation().getResponse(requestData, "login", "POST");
        JSONObject responseObject = new JSONObject(response).getJSONObject("response");
        if (!responseObject.getBoolean("status")) {
            errorMessage = responseObject.optString("message", "");
            return false;
        }
        JSONObject data = responseObject.getJSONObject("data");
        users = data.getJSONArray("users");
        settings = data.optJSONObject("settings");
        return users.length() > 0;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissDialog();
        if ((Boolean) result) {
            if (users.length() == 1) {
                new AddUserCommand(context, username, password, users, settings).executeCommand(0);
            } else {
                showAccountChooser();
            }
        } else {
            Utility.getInstance().showToast(context, errorMessage != null && errorMessage.length() > 0
                    ? errorMessage : context.getString(R.string.error_request));
        }
    }

    /**
     * Lists the accounts as "first last (member id)"; the tapped one is added.
     */
    private void showAccountChooser() {
        FunctionalityReader reader = FunctionalityReader.getInstance();
        CharSequence[] names = new CharSequence[users.length()];
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            names[i] = user == null ? "" : user.optString(reader.getConstantStringValue("FIRST_NAME")) + " "
                    + user.optString(reader.getConstantStringValue("LAST_NAME")) + " ("
                    + user.optString(reader.getConstantStringValue("USER_ID_SECONDARY")) + ")";
        }
        ScreenUtils.executeCommandAlert(context, new String[]{context.getString(R.string.label_select_account)},
                names, new AddUserCommand(context, username, password, users, settings));
    }
}
