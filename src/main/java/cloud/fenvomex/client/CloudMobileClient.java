package cloud.fenvomex.client;

import android.content.Context;

import cloud.fenvomex.client.async.GenerateEndpointArn;
import cloud.fenvomex.client.async.UpdateCustomAttributes;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.listener.EndpointCreationListener;
import cloud.fenvomex.client.listener.UpdateAttributesListener;
import cloud.fenvomex.client.prefs.ClientPreference;
import cloud.fenvomex.client.utils.Utils;

import com.amazonaws.regions.Regions;

/**
 * Entry point of the push client. The setters store the configuration in ClientPreference, where
 * the async tasks read it; initialize then fills in the values derived from it.
 */
public class CloudMobileClient {

    /** Token scope asked of Firebase for the SNS platform application. */
    private static final String FCM_SCOPE = "FCM";
    /** SNS protocol of a subscription made by a mobile endpoint. */
    private static final String APPLICATION_PROTOCOL = "application";

    private final Context context;

    /**
     * @param context application context.
     * @param isCognitoEnabled true to sign SNS calls with Cognito credentials, false for the stored
     *                         access and secret keys.
     */
    public CloudMobileClient(Context context, boolean isCognitoEnabled) {
        this.context = context;
        ClientPreference.getInstance().putBoolean(context, Keys.IS_COGNITO_ENABLED.getKey(), isCognitoEnabled);
    }

    private CloudMobileClient store(Keys key, String value) {
        ClientPreference.getInstance().putString(context, key.getKey(), value);
        return this;
    }

    public CloudMobileClient setAccessKey(String accessKey) {
        return store(Keys.ACCESS_KEY, accessKey);
    }

    public CloudMobileClient setSecretKey(String secretKey) {
        return store(Keys.SECRET_KEY, secretKey);
    }

    /**
     * @param applicationArn ARN of the SNS platform application, e.g.
     *                       "arn:aws:sns:us-east-1:123456789012:app/GCM/name".
     */
    public CloudMobileClient setApplicationArn(String applicationArn) {
        return store(Keys.APPLICATION_ARN, applicationArn);
    }

    public CloudMobileClient setSenderId(String senderId) {
        return store(Keys.SENDER_ID, senderId);
    }

    public CloudMobileClient setFcmApplicationId(String fcmApplicationId) {
        return store(Keys.FCM_APPLICATION_ID, fcmApplicationId);
    }

    public CloudMobileClient setFcmProjectId(String fcmProjectId) {
        return store(Keys.FCM_PROJECT_ID, fcmProjectId);
    }

    /**
     * @param firebaseAppName name of the FirebaseApp that device tokens are fetched for.
     */
    public CloudMobileClient setFirebaseAppName(String firebaseAppName) {
        return store(Keys.FCM_APP_NAME, firebaseAppName);
    }

    public CloudMobileClient setFcmApiKey(String fcmApiKey) {
        return store(Keys.FCM_API_KEY, fcmApiKey);
    }

    /**
     * Stores the token scope, the subscription protocol and the region, which is the Regions name
     * of the region field of the application ARN (e.g. "us-east-1" gives "US_EAST_1"). A missing or
     * unknown region leaves the stored one as it is.
     */
    public void initialize() {
        store(Keys.SCOPE, FCM_SCOPE);
        store(Keys.PROTOCOL, APPLICATION_PROTOCOL);
        String applicationArn = ClientPreference.getInstance().getString(context, Keys.APPLICATION_ARN.getKey());
        String[] arnParts = applicationArn == null ? new String[0] : applicationArn.split(":");
        if (arnParts.length > 3) {
            try {
                store(Keys.REGION, Regions.fromName(arnParts[3]).name());
            } catch (IllegalArgumentException e) {
                // Not a known region: the stored one stays.
            }
        }
    }

    /**
     * Creates the SNS endpoint of this device, or hands back the stored one when no refresh is
     * needed or the device is offline.
     */
    public void createEndpoint(EndpointCreationListener listener) {
        new GenerateEndpointArn(context, listener, false).trigger();
    }

    /**
     * Sets the endpoint's CustomUserData attribute and keeps the value.
     */
    public void setCustomData(String customData, UpdateAttributesListener listener) {
        new UpdateCustomAttributes(context, customData, listener).execute();
    }

    /**
     * True after a new FCM token has arrived that the endpoint does not carry yet.
     */
    public boolean isForceRefreshRequired() {
        return Utils.isForceRefreshRequired(context);
    }

    /**
     * Sends the current FCM token to the endpoint when a refresh is pending.
     */
    public void refreshFcmTokenIfNeeded() {
        if (isForceRefreshRequired()) {
            new GenerateEndpointArn(context, null, true).trigger();
        }
    }
}
