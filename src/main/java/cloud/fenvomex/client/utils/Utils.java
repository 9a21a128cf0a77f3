/*
 * Registers this device with Amazon SNS, subscribes it to topics and pushes custom user data,
 * reading stored ARNs and settings from ClientPreference and passing the SNS calls to AWSUtility.
 * Creating an endpoint gets a device token from FCMUtility, reads the application ARN and region
 * from preferences, creates the endpoint if needed, then sets the token attribute on it.
 * Unsubscribing and the force-refresh flag also go through the same preference store.
 */
package cloud.fenvomex.client.utils;

import android.content.Context;

import cloud.fenvomex.client.config.Attributes;
import cloud.fenvomex.client.config.Keys;
import cloud.fenvomex.client.prefs.ClientPreference;

import com.amazonaws.AmazonClientException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for Amazon SNS notification registration &
 * subscription
 */

public class Utils {

    /**
     * Registers the custom data attributes defined in Attributes.java to Amazon SNS
     */
    private static String applyCustomUserData (Context context, String endpointArn, String customUserData ) throws AmazonClientException, IOException {
        Map<String, String> attrsMap = new HashMap<String, String>();
        attrsMap.put(Attributes.CUSTOM_USER_DATA.getKey(), customUserData);
        // The ARN returned by setEndpointAttributes replaces the argument, so the caller gets
        // whatever ARN that call reports.
        endpointArn = AWSUtility.setEndpointAttributes(context, endpointArn, attrsMap);
        // The value is cached only after the SNS update returns, so if setEndpointAttributes
        // throws, the stored copy keeps its earlier value.
        ClientPreference.getInstance().putString(context, Attributes.CUSTOM_USER_DATA.getKey(), customUserData);
        return endpointArn;
    }

    public static String updateCustomUserDataAttributes (Context context, String customUserData) throws AmazonClientException, IOException {

        // The stored endpoint ARN is passed on without a check, so an endpoint must have been
        // created and its ARN saved under this key before this call.
        String endpointArn = ClientPreference.getInstance().getString(context, Keys.ENDPOINT_ARN.getKey());
        return applyCustomUserData(context, endpointArn, customUserData);
    }

    /**
     * Registers the device token attribute to SNS and returns the AWS endpoint ARN
     */
    private static String registerEndpointWithToken (Context context, String token, String applicationARN, String $region) throws AmazonClientException, IOException {

        // Create endpoint if not exist
        String endpointArn = AWSUtility.createEndpointARNIfNeeded(context, applicationARN, token, $region);
        // Add endpoint attribute to SNS
        Map<String, String> attrsMap = new HashMap<String, String>();
        attrsMap.put(Attributes.TOKEN.getKey(), token);
        // The token attribute is set on both new and existing endpoints, so the endpoint carries
        // the current token.
        endpointArn = AWSUtility.setEndpointAttributes(context, endpointArn, attrsMap);

        return endpointArn;
    }

    public static String createEndpoint (Context context) throws AmazonClientException, IOException {

        String token = FCMUtility.generateDeviceToken(context);
        String applicationARN = ClientPreference.getInstance().getString(context, Keys.APPLICATION_ARN.getKey());
        String $region = ClientPreference.getInstance().getString(context, Keys.REGION.getKey());

        return registerEndpointWithToken(context, token, applicationARN, $region);
    }

    private static String subscribeEndpointToTopic (Context context, String endpointArn, String topicArn, String $region) throws AmazonClientException, IOException {
        return AWSUtility.subscribeToTopicIfNeeded(context, endpointArn, topicArn, $region);
    }

    public static String subscribeToTopic (Context context, String topicArn, String endpointArn) throws AmazonClientException, IOException {
        String protocol = ClientPreference.getInstance().getString(context, Keys.PROTOCOL.getKey());
        return subscribeEndpointToTopic(context, endpointArn, topicArn, protocol);
    }

    public static void unSubscribeFromTopic (Context context) throws AmazonClientException, IOException {
        String subscriptionArn = ClientPreference.getInstance().getString(context, Keys.SUBSCRIPTION_ARN.getKey());

        // With no stored subscription ARN the method returns without any SNS call, so calling it
        // before subscribing does nothing.
        if (subscriptionArn == null) {
            return;
        }
        // Unsubscribe from SNS topic
        AWSUtility.unSubscribeFromTopic(context, subscriptionArn);
    }

    public static void setIsForceRefreshRequiredFlag (Context context, boolean flag){
        // Stored under an Attributes key in the same preference store that isForceRefreshRequired
        // reads.
        ClientPreference.getInstance().putBoolean(context, Attributes.IS_FORCE_REFRESH_REQUIRED.getKey(), flag);
    }

    public static boolean isForceRefreshRequired (Context context) {
        return ClientPreference.getInstance().getBoolean(context, Attributes.IS_FORCE_REFRESH_REQUIRED.getKey());
    }

}
