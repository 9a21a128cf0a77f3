/*
 * Reads the sender id and scope from preferences, obtains a device token for them from the named
 * Firebase app and saves it under the TOKEN attribute.
 */
package cloud.fenvomex.client.utils;

import android.content.Context;

import cloud.fenvomex.client.config.Attributes;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.prefs.ClientPreference;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class GCMUtility {

    /**
     * method to fetch the device token
     *
     */
    private static String fetchToken(Context context, String senderId, String scope) throws IOException {

        String fcmAppName = ClientPreference.getInstance().getString(context,
                Keys.FCM_APP_NAME.getKey());

        // There is no initialization fallback here: if the named app was never initialized,
        // getInstance throws IllegalStateException to the caller, so
        // FCMUtility.initializeFirebaseApp or an earlier FCMUtility fetch must have created it.
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance(FirebaseApp.getInstance(fcmAppName));
        String token = firebaseInstanceId.getToken(senderId, scope);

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

}
