/*
 * Talks to Amazon SNS for device push registration, keeping one shared SNS client, basic
 * credentials and Cognito credentials provider in static fields. The endpoint ARN and subscription
 * ARN are saved in ClientPreference, so the create calls run only while no ARN is stored, and
 * later calls return the saved value. When the stored isCognitoEnabled flag is true, the client is
 * built from the provider set by setCredentialsProvider, so that must happen before the first
 * getAmazonSNSClient; otherwise the client uses the access and secret keys from preferences.
 */
package cloud.fenvomex.client.utils;

import android.content.Context;

import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.prefs.ClientPreference;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;

import java.io.IOException;
import java.util.Map;

public class AWSUtility {

    /**
     * Created once and reused, so a region set by createEndpointARNIfNeeded stays on it for every
     * later call.
     */
    private static AmazonSNSClient snsClient;
    private static AWSCredentials credentials;
    private static CognitoCachingCredentialsProvider credentialsProvider;

    private static ClientConfiguration createClientConfiguration() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Both timeouts are 15 * 1000 = 15000 ms, that is 15 seconds.
        clientConfiguration.setConnectionTimeout(15 * 1000);
        clientConfiguration.setSocketTimeout(15 * 1000);
        return clientConfiguration;
    }

    public static AWSCredentials getCredentials(Context context) {
        // Keys are read from preferences only on the first call; this cached object does not pick
        // up later changes to the stored keys.
        if (credentials == null) {
            credentials = new BasicAWSCredentials(
                    ClientPreference.getInstance().getString(context, Keys.ACCESS_KEY.getKey()),
                    ClientPreference.getInstance().getString(context, Keys.SECRET_KEY.getKey()));
        }
        return credentials;
    }

    public static AmazonSNSClient getAmazonSNSClient(Context context) {
        if (snsClient == null) {

            // The Cognito choice is made once, when the client is first built; changing the flag
            // later does not swap its credentials.
            if (ClientPreference.getInstance().getBoolean(context, Keys.IS_COGNITO_ENABLED.getKey())) {

                snsClient = new AmazonSNSClient(credentialsProvider, createClientConfiguration());

            } else {

                snsClient = new AmazonSNSClient(getCredentials(context), createClientConfiguration());

            }
            useStandInEndpoint(snsClient);
        }

        return snsClient;
    }

    /**
     * With the standin.url setting present, SNS is the stand-in server's /sns. setRegion resets the
     * endpoint, so this runs again after it.
     */
    private static void useStandInEndpoint(AmazonSNSClient client) {
        String standInUrl = System.getProperty("standin.url");
        if (standInUrl != null) {
            client.setEndpoint(standInUrl + "/sns");
        }
    }

    public static String createEndpointARNIfNeeded(Context context, String platformARN, String deviceToken, String region)
            throws AmazonClientException, IOException {

        String endpointARN = ClientPreference.getInstance().getString(context, Keys.ENDPOINT_ARN.getKey());

        // Create the client
        AmazonSNSClient client = getAmazonSNSClient(context);
        // region must be a Regions constant name such as US_EAST_1, or valueOf throws
        // IllegalArgumentException; the region is applied even when an ARN is already stored.
        client.setRegion(Region.getRegion(Regions.valueOf(region)));
        useStandInEndpoint(client);

        // A stored ARN is returned unchanged without any SNS call, even if deviceToken or
        // platformARN differ from the ones it was created with.
        if (endpointARN == null) {
            return createPlatformEndpoint(context, platformARN, deviceToken);
        }

        // Already registered
        return endpointARN;
    }

    /**
     * Creates the endpoint for deviceToken under platformARN and saves its ARN so later
     * createEndpointARNIfNeeded calls reuse it; a null or empty platformARN stores nothing and
     * returns null.
     */
    private static String createPlatformEndpoint(Context context, String platformARN, String deviceToken)
            throws AmazonClientException, IOException {
        // Create Notification Endpoint

        if (platformARN != null && !platformARN.isEmpty()) {
            CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
            platformEndpointRequest.setToken(deviceToken);
            platformEndpointRequest.setPlatformApplicationArn(platformARN);

            CreatePlatformEndpointResult platformEndpointResult = getAmazonSNSClient(context).createPlatformEndpoint(platformEndpointRequest);

            ClientPreference.getInstance().putString(context,
                    Keys.ENDPOINT_ARN.getKey(), platformEndpointResult.getEndpointArn());

            return platformEndpointResult.getEndpointArn();
        }
        return null;
    }

    /**
     * Returns endpointARN after SNS accepts the attributes, or null without any call when
     * endpointARN is null or empty. The entry Enabled=true is written into the caller's map,
     * replacing any Enabled value, so the map must be non-null and mutable.
     */
    public static String setEndpointAttributes(Context context, String endpointARN, Map<String, String> mapAttributes)
            throws AmazonClientException, IOException {
        String endpointArn = null;
        if (endpointARN != null && !endpointARN.isEmpty()) {

            SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest();
            setEndpointAttributesRequest.setEndpointArn(endpointARN);
            mapAttributes.put("Enabled", "true");
            setEndpointAttributesRequest.setAttributes(mapAttributes);

            getAmazonSNSClient(context).setEndpointAttributes(setEndpointAttributesRequest);
            endpointArn = endpointARN;
        }
        return endpointArn;
    }

    public static void setCredentialsProvider(CognitoCachingCredentialsProvider credentialsProvider) {
        AWSUtility.credentialsProvider = credentialsProvider;
    }

    public static CognitoCachingCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    /**
     * Returns the stored subscription ARN if one exists, whatever endpointARN, topicARN or
     * protocol are passed; only when none is stored does it subscribe and save the new ARN.
     */
    public static String subscribeToTopicIfNeeded(Context context, String endpointARN, String topicARN, String protocol)
            throws AmazonClientException, IOException {

        String subscriptionArn = ClientPreference.getInstance().getString(context, Keys.SUBSCRIPTION_ARN.getKey());

        if (subscriptionArn == null) {
            return createSubscription(context, endpointARN, topicARN, protocol);
        }

        // Already subscribed
        return subscriptionArn;

    }

    private static String createSubscription(Context context, String endpointARN, String topicARN, String protocol)
            throws AmazonClientException, IOException {
        SubscribeRequest subscribeRequest = new SubscribeRequest();
        subscribeRequest.setEndpoint(endpointARN);
        subscribeRequest.setTopicArn(topicARN);
        subscribeRequest.setProtocol(protocol);

        SubscribeResult subscribeResult = getAmazonSNSClient(context).subscribe(subscribeRequest);
        ClientPreference.getInstance().putString(context,
                Keys.SUBSCRIPTION_ARN.getKey(), subscribeResult.getSubscriptionArn());

        return subscribeResult.getSubscriptionArn();

    }

    /**
     * The saved ARN is removed only after unsubscribe returns; if SNS throws, it stays stored and
     * subscribeToTopicIfNeeded keeps returning it.
     */
    public static void unSubscribeFromTopic(Context context, String subscriptionARN)
            throws AmazonClientException, IOException {


        UnsubscribeRequest unsubscribeRequest = new UnsubscribeRequest();
        unsubscribeRequest.setSubscriptionArn(subscriptionARN);
        getAmazonSNSClient(context).unsubscribe(unsubscribeRequest);
        ClientPreference.getInstance().remove(context, Keys.SUBSCRIPTION_ARN.getKey());

    }
}
