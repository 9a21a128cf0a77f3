/*
 * Logs a user in. doInBackground clears old user data and saves the new session and any API
 * settings passed in. It then calls the sign-up endpoint synchronously and stores the inbox
 * folder, action id, signature, video settings and AWS keys from the reply. Any failure clears the
 * user data again and yields false. When QuickChat is disabled, onPostExecute marks the user as
 * logged in and, with a non-empty member id, starts QuickChat, the cloud client and push
 * subscriptions, then opens the landing screen. When QuickChat is enabled, the screen opens only
 * after Firebase authentication reports back. The context must be a UserSession activity.
 */
package com.ixrino.cloudmessage.async;

import android.content.Context;
import android.content.Intent;

import com.ixrino.cloudmessage.MessageApplication;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.activity.UserSession;
import com.ixrino.cloudmessage.base.AppPreference;
import com.ixrino.cloudmessage.dto.SettingsResponse;
import com.ixrino.cloudmessage.dto.Signup;
import com.ixrino.cloudmessage.dto.SignupResponse;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.utils.BuildConfigrations;
import com.ixrino.cloudmessage.utils.DebugHelper;
import com.ixrino.cloudmessage.utils.FirebaseAuthUtil;
import com.ixrino.cloudmessage.utils.FirebaseTracker;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.PushUtils;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;
import com.tallenia.utils.QCAppPreference;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Async task class to add new User.
 */
public class AddUserTask extends BaseAsyncTask implements
        FirebaseAuthUtil.firebaseAuthResponder {
    private Context context;
    private String userId;
    private String password;

    public AddUserTask(Context context, String userId, String password) {
        this.context = context;
        this.userId = userId;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        initializeAndShowDialog(context, context.getString(R.string.wait_title),
                context.getString(R.string.msg_login), false);
    }

    @Override
    protected Boolean doInBackground(Object... objectsArray) {
        // objectsArray[0] must be the user JSON object, and an optional objectsArray[1] carries
        // the API settings JSON.
        boolean status = false;
        try {
            // Any earlier user's data is wiped before the new session is written, so nothing from
            // a previous login carries over.
            Utility.getInstance().clearUserData(context);
            Utility.getInstance().saveUserSession(userId, password,
                    (JSONObject) (objectsArray[0]));
            // Bug reporting and cloud config are re-initialized only when a second argument with
            // API settings was passed.
            if (objectsArray.length == 2) {
                Utility.getInstance().saveApiSettings(
                        (JSONObject) (objectsArray[1]));
                MessageApplication.initBugsense();
                ((MessageApplication) MessageApplication
                        .getMessageApplicationContext()).initCloudConfig(true);
            }
            // The sign-up request uses values from the same user JSON. A false result clears the
            // data just saved, so no half-finished session remains.
            status = signUpUser((JSONObject) (objectsArray[0]));
            if (status) {
                logLoginEvent();
            } else {
                status = false;
                Utility.getInstance().clearUserData(context);
            }
        } catch (JSONException e) {
            status = false;
            Utility.getInstance().clearUserData(context);
            DebugHelper.trackException(e);
        } catch (IOException e) {
            status = false;
            Utility.getInstance().clearUserData(context);
            DebugHelper.trackException(e);
        }
        return status;
    }

    private void logLoginEvent() {
        FirebaseTracker.getInstance().logGenericEvent("Application", "Login",
                "login");
    }

    private boolean signUpUser(JSONObject object) throws JSONException,
            IOException {
        // A blocking Retrofit execute() call, which is acceptable here because it runs on the
        // background thread. The JSON keys are looked up through FunctionalityReader constants,
        // and the USER_ID_SECONDARY value fills both of the first two arguments. getString throws
        // JSONException if a key is absent.
        Response<Signup> response = ((MessageApplication) context
                .getApplicationContext()).getRetrofitAuthenticatedMessagingClient().getMessagingService().signUp(
                object.getString(FunctionalityReader.getInstance()
                        .getConstantStringValue("USER_ID_SECONDARY")),
                object.getString(FunctionalityReader.getInstance()
                        .getConstantStringValue("USER_ID_SECONDARY")),
                object.getString(FunctionalityReader.getInstance()
                        .getConstantStringValue("FIRST_NAME")),
                object.getString(FunctionalityReader.getInstance()
                        .getConstantStringValue("LAST_NAME"))).execute();

        // The body is parsed only for a successful HTTP response. An unsuccessful one returns
        // false straight away.
        boolean valid = response.isSuccessful();
        if (valid) {
            SignupResponse signupResponse = response.body().getResponse();
            if (signupResponse != null) {
                // The inbox id from the reply becomes the current folder, named "Inbox", with 0 as
                // its third value.
                Utility.getInstance().setCurrentFolder(
                        new FolderInfo(signupResponse.getInboxId(), "Inbox",
                                0));
                Utility.getInstance().setActionId(
                        signupResponse.getLatestActionId());
                Utility.getInstance().updateUserSignature(
                        signupResponse.getUserSignature());
                SettingsResponse settingsResponse = signupResponse
                        .getSettings();
                if (settingsResponse != null) {
                    AppPreference.getInstance().putInt(
                            MessageApplication.getMessageApplicationContext(),
                            "VIDEO_LONG_EDGE",
                            settingsResponse.getVideoLongEdge());
                    AppPreference.getInstance().putInt(
                            MessageApplication.getMessageApplicationContext(),
                            "VIDEO_BITRATE",
                            settingsResponse.getVideoBitrate());
                    // Each AWS key is overwritten only when the settings actually carry it, so an
                    // absent key keeps the configured one.
                    if (settingsResponse.hasAwsAccessKey()) {
                        BuildConfigrations.getInstance().setAWSAccessKey(
                                settingsResponse.getAwsAccessKey());
                    }
                    if (settingsResponse.hasAwsSecretKey()) {
                        BuildConfigrations.getInstance().setAWSSecretKey(
                                settingsResponse.getAwsSecretKey());
                    }
                    // video_resolution is read from QCAppPreference, falling back to the local
                    // DEFAULT_VIDEO_COMPRESSION constant. It is written to both preference stores
                    // only when ENABLE_VIDEO_COMPRESSION is on. For example, with nothing stored
                    // and a default of 2, both stores receive 2.
                    int defaultValue = FunctionalityReader
                            .getInstance()
                            .getConstantIntValueFromLocal(
                                    "DEFAULT_VIDEO_COMPRESSION");
                    int videoResolution = QCAppPreference
                            .getInstance()
                            .getInt(context, "video_resolution",
                                    defaultValue);
                    if (FunctionalityReader.getInstance()
                            .getConstantBooleanValue("ENABLE_VIDEO_COMPRESSION")) {
                        AppPreference.getInstance().putInt(
                                MessageApplication
                                        .getMessageApplicationContext(),
                                "video_resolution",
                                videoResolution);
                        QCAppPreference.getInstance().putInt(
                                MessageApplication
                                        .getMessageApplicationContext(),
                                "video_resolution",
                                videoResolution);
                    }
                }
            } else {
                // A successful HTTP reply without an inner response object still counts as a
                // failed login.
                valid = false;
            }
        }
        return valid;
    }

    @Override
    protected void onPostExecute(Object obj) {
        boolean result = (Boolean) obj;
        if (result) {
            Utility.getInstance().setLogin(true);
            Utility.getInstance().setLoginStatus(true);
            String memberId = Utility.getInstance().getMemberId();
            // The post-login setup and navigation run only for a non-empty member id. With an
            // empty id nothing further happens here, and the dialog is not dismissed.
            if (memberId != null && memberId.length() > 0) {
                ((MessageApplication) MessageApplication
                        .getMessageApplicationContext()).initQuickChat();
                MessageApplication.initCloudMobileClientApi();
                PushUtils.refreshSubscription();
                if (FunctionalityReader.getInstance().getConstantBooleanValue(
                        "ENABLE_QUICKCHAT")) {
                    // With QuickChat enabled, the landing screen opens only from
                    // onFirebaseAuthenticated. The progress dialog stays up until then, or until
                    // onFirebaseAuthFailed closes it.
                    FirebaseAuthUtil.initFirebase(context, this);
                } else {
                    launchLandingScreen();
                }
            }
        } else {
            dismissDialog();
            Utility.getInstance().showToast(context,
                    context.getString(R.string.error_request));
        }
    }

    private void launchLandingScreen() {
        // The dialog is closed before the next activity starts. Finishing the UserSession activity
        // removes the login screen from the back stack.
        dismissDialog();

        ((MessageApplication) MessageApplication
                .getMessageApplicationContext()).trackAppLaunchedEvent();

        // The landing activity class is not fixed in code; it comes from the
        // DEFAULT_LANDING_SCREEN configuration constant.
        Class<?> cls = FunctionalityReader.getInstance()
                .getConstantClassValue("DEFAULT_LANDING_SCREEN");
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        ((UserSession) context).finish();
    }

    @Override
    public void onFirebaseAuthenticated() {
        launchLandingScreen();
    }

    @Override
    public void onFirebaseAuthFailed() {
        // A Firebase failure leaves the user on the login screen with an error toast, although
        // login flags and session data were already saved in onPostExecute.
        dismissDialog();
        Utility.getInstance().showToast(context,
                context.getString(R.string.error_request));
    }
}
