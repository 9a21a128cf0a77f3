/*
 * Obtains the device push token from a named Firebase app whose options are stored in preferences,
 * initializing that app on demand. generateDeviceToken reads the sender id and scope, and
 * fetchToken gets the token for them and saves it under the TOKEN attribute.
 */
package cloud.fenvomex.client.utils;

import android.content.Context;

import cloud.fenvomex.client.config.Attributes;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.prefs.ClientPreference;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class FCMUtility {

    /**
     * method to fetch the device token
     *
     */
    private static String fetchToken(Context context, String senderId, String scope) throws IOException {

        String fcmAppName = ClientPreference.getInstance().getString(context, Keys.FCM_APP_NAME.getKey());
        FirebaseApp firebaseApp;
        try {
            // FirebaseApp.getInstance throws IllegalStateException for a name not yet initialized;
            // the catch below then builds the app from the stored options and looks it up again.
            firebaseApp = FirebaseApp.getInstance(fcmAppName);
        } catch (IllegalStateException exception) {
            initializeFirebaseApp(context);
            firebaseApp = FirebaseApp.getInstance(fcmAppName);
        }

        String token = "";
        String authorizedEntity = senderId;
        String scopeIn = scope;
        // getToken blocks on the network and throws IOException on failure, so this must not run
        // on the main thread.
        token = FirebaseInstanceId.getInstance(firebaseApp).getToken(authorizedEntity, scopeIn);

        ClientPreference.getInstance().putString(context, Attributes.TOKEN.getKey(), token);

        return token;
    }

    public static String generateDeviceToken(final Context context) throws IOException {

        String senderId = ClientPreference.getInstance().getString(context,
                Keys.SENDER_ID.getKey());

        String scope = ClientPreference.getInstance().getString(context,
                Keys.SCOPE.getKey());

        return fetchToken(context, senderId, scope);
    }

    private static void initializeApp(Context context, String fcmAppName, String fcmApiKey, String fcmApplicationId, String fcmProjectId, String senderId) {

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                .setApiKey(fcmApiKey)
                .setApplicationId(fcmApplicationId)
                .setProjectId(fcmProjectId)
                .setGcmSenderId(senderId);

        FirebaseOptions options = builder.build();
        try {
            // Initializing a second time under the same name throws IllegalStateException, which
            // is swallowed so the existing app is kept.
            FirebaseApp.initializeApp(context, options, fcmAppName);
        } catch (IllegalStateException ise) {
            // Firebase Instance has been already initialized..
        }
    }

    /**
     * All five options come from preferences; the app name used here is the one fetchToken later
     * looks up.
     */
    public static void initializeFirebaseApp(Context context) {
        initializeApp(context,
                ClientPreference.getInstance().getString(context, Keys.FCM_APP_NAME.getKey()),
                ClientPreference.getInstance().getString(context, Keys.FCM_API_KEY.getKey()),
                ClientPreference.getInstance().getString(context, Keys.FCM_APPLICATION_ID.getKey()),
                ClientPreference.getInstance().getString(context, Keys.FCM_PROJECT_ID.getKey()),
                ClientPreference.getInstance().getString(context, Keys.SENDER_ID.getKey()));
    }


}
