/*
 * Receives Firebase messaging callbacks for the library. A new token sets the force-refresh flag
 * and triggers GenerateEndpointArn, but only when a Firebase app name is stored. Each incoming
 * message has its data payload copied into a Bundle and passed to a public overload that
 * subclasses can override.
 */
package cloud.fenvomex.client.service;

import android.os.Bundle;
import android.util.Log;

import cloud.fenvomex.client.CloudMobileClientApp;
import cloud.fenvomex.client.async.GenerateEndpointArn;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.prefs.ClientPreference;
import cloud.fenvomex.client.utils.Utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CPSGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        String fcmAppName = ClientPreference.getInstance().getString(CloudMobileClientApp.getContext(), Keys.FCM_APP_NAME.getKey());
        // With no stored Firebase app name the new token is ignored and nothing is flagged.
        if (fcmAppName != null) {
            Utils.setIsForceRefreshRequiredFlag(CloudMobileClientApp.getContext(), true);
            new GenerateEndpointArn(CloudMobileClientApp.getContext(), null, true).trigger();
        }

    }

    /**
     * Called when message is received.
     *
     * @param message - RemoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        onMessageReceived(message.getFrom(), toBundle(message));

        Log.d("CPS", "PUSH RECEIVED");
    }

    /**
     * Called when message is received.
     *
     * @param from   SenderID
     * @param bundle Data bundle containing message data as key/value pairs. For Set of keys use bundle.keySet().
     */
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d("CPS", "PUSH RECEIVED");
    }

    /**
     * Copies only the data payload, so all values stay strings; an empty data map yields an empty
     * Bundle.
     */
    private Bundle toBundle(RemoteMessage message) {
        Bundle bundle = new Bundle();
        Map<String, String> data = message.getData();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

}
