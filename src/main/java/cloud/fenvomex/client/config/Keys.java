/*
 * Lists the preference key strings, read through getKey, under which ClientPreference stores
 * access keys, region, Cognito identity data, SNS endpoint and subscription ARNs and Firebase
 * options. Values are saved under these exact strings, so renaming one leaves values already saved
 * under the old key unread.
 */
package cloud.fenvomex.client.config;

public enum Keys {
    // Key in Preferences
    ACCESS_KEY("accessKey"),

    SECRET_KEY("secretKey"),

    APPLICATION_ARN("applicationArn"),

    SENDER_ID("senderId"),

    SCOPE("scope"),

    REGION("region"),

    PROVIDER_ID("providerId"),

    AMAZON_COGNITO_IDENTITY_POOL_ID("amazonCognitoIdentityPoolId"),

    IDENTITY_ID("identityId"),

    OPENID_TOKEN("openIdToken"),

    USER_ALIAS("userAlias"),

    IS_COGNITO_ENABLED("isCognitoEnabled"),

    ACCOUNT_ID("accountId"),

    PROTOCOL("protocol"),

    ENDPOINT_ARN("endpointArn"),

    SUBSCRIPTION_ARN("subscriptionArn"),

    FCM_API_KEY("fcmApiKey"),

    FCM_APPLICATION_ID("fcmApplicationId"),

    FCM_PROJECT_ID("fcmProjectId"),

    FCM_APP_NAME("fcmAppName");

    private String key = "";

    Keys(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
