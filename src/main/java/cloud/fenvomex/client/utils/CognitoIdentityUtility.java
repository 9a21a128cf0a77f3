/*
 * Fetches a Cognito developer-identity OpenID token using the basic access keys and saves the
 * identity id and token in preferences. It can then build the Cognito caching credentials provider
 * that AWSUtility uses for SNS. An AmazonClientException comes back as its message string and
 * success returns null, so callers test the result for null. Both getIdentityIdFromServer
 * overloads are synchronized on the class, so only one fetch runs at a time.
 */
package cloud.fenvomex.client.utils;

import android.content.Context;

import cloud.fenvomex.client.cognitomodel.GetOpenIdTokenForDeveloperIdentityRequest;
import cloud.fenvomex.client.cognitomodel.GetOpenIdTokenForDeveloperIdentityResult;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.login.AndroidCognitoIdentityClient;
import cloud.fenvomex.client.login.CognitoIdentityProvider;
import cloud.fenvomex.client.prefs.ClientPreference;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class CognitoIdentityUtility {

    public synchronized static String getIdentityIdFromServer(final Context context) {
        return getIdentityIdFromServer(context, false);
    }

    public synchronized static String getIdentityIdFromServer(
            final Context context, boolean isUpdate) {

        try {

            // Supplies the cached basic keys from AWSUtility.getCredentials to the identity
            // client.
            AWSCredentialsProvider awsCredentialsProvider = new AWSCredentialsProvider() {
                @Override
                public AWSCredentials getCredentials() {
                    return AWSUtility.getCredentials(context);
                }

                @Override
                public void refresh() {

                }
            };

            AndroidCognitoIdentityClient client =
                    new AndroidCognitoIdentityClient(awsCredentialsProvider);

            GetOpenIdTokenForDeveloperIdentityRequest request =
                    new GetOpenIdTokenForDeveloperIdentityRequest();

            String identityPoolId = ClientPreference.getInstance().getString(context,
                    Keys.AMAZON_COGNITO_IDENTITY_POOL_ID.getKey());

            request.setIdentityPoolId(identityPoolId);
            Map<String, String> map = new HashMap<>();

            // The single login entry maps the stored provider id to the stored user alias;
            // createCredentialsProvider builds the same map.
            map.put(ClientPreference.getInstance().getString(context,
                    Keys.PROVIDER_ID.getKey()), ClientPreference.getInstance().getString(context
                    , Keys.USER_ALIAS.getKey()));
            request.setLogins(map);

            GetOpenIdTokenForDeveloperIdentityResult result =
                    client.getOpenIdTokenForDeveloperIdentity(request);

            ClientPreference.getInstance().putString(context,
                    Keys.IDENTITY_ID.getKey(), result.getIdentityId());
            ClientPreference.getInstance().putString(context,
                    Keys.OPENID_TOKEN.getKey(), result.getToken());

            // CognitoIdentityProvider.refresh passes isUpdate true, so a fetch made during a
            // refresh saves the new id and token but builds no further provider and returns null.
            if (!isUpdate)
                return createCredentialsProvider(context);
            else
                return null;

        } catch (AmazonClientException e) {
            return e.getMessage();
        }
    }

    public static String createCredentialsProvider(final Context context) {

        try {

            Regions regions;
            // A stored value such as US_EAST_1 maps to the constant and back through its name
            // us-east-1; a value that is not a constant name throws IllegalArgumentException,
            // which the catch here does not handle.
            regions = Regions.fromName(Regions.valueOf(ClientPreference.getInstance().getString
                    (context, Keys.REGION.getKey())).getName());

            // Cache the IdP auth credentials
            CognitoIdentityProvider developerProvider =
                    new CognitoIdentityProvider(ClientPreference.getInstance().getString(context,
                            Keys.ACCOUNT_ID.getKey()), ClientPreference.getInstance().getString(context,
                            Keys.AMAZON_COGNITO_IDENTITY_POOL_ID.getKey()), regions, context);

            CognitoCachingCredentialsProvider credentialsProvider =
                    new CognitoCachingCredentialsProvider(context,
                            developerProvider, regions);

            final Map<String, String> authentications = new HashMap<String, String>();
            authentications.put(ClientPreference.getInstance().getString(context,
                    Keys.PROVIDER_ID.getKey()), ClientPreference.getInstance().getString(context
                    , Keys.USER_ALIAS.getKey()));

            credentialsProvider.setLogins(authentications);
            // Refreshing here fetches credentials at once, so a failure is returned as a message
            // and the provider is never handed to AWSUtility.
            credentialsProvider.refresh();
            AWSUtility.setCredentialsProvider(credentialsProvider);
            return null;

        } catch (AmazonClientException e) {
            return e.getMessage();
        }
    }

}
