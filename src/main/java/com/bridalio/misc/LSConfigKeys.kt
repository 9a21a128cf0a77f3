/*
 * Holds key-name constants for configuration and session values. Most constants hold their own
 * identifier as the string. Some hold camelCase or shorter strings instead, so a value read or
 * written by retyping the constant's name may miss.
 */
package com.bridalio.misc

/**
 * Required constants
 */
object LSConfigKeys {
    /**
     * Required constants
     */
    const val S3_BUCKET_NAME: String = "S3_BUCKET_NAME"
    const val SAVED_LIVE_STREAMS_BUCKET_NAME: String = "SAVED_LIVE_STREAMS_BUCKET_NAME"
    const val CMLM_SERVER_URL: String = "CMLM_SERVER_URL"
    const val THUMBNAIL_BUCKET: String = "THUMBNAIL_BUCKET"
    const val PROFILE_IMAGE_FOLDER_NAME: String = "PROFILE_IMAGE_FOLDER_NAME"

    /**
     * Kept as a key distinct from CMLM_SERVER_URL and its API key, so both server entries can be
     * read independently.
     */
    const val NEW_CMLM_SERVER_URL: String = "NEW_CMLM_SERVER_URL"
    const val NEW_CMLM_SERVER_X_API_KEY: String = "NEW_CMLM_SERVER_X_API_KEY"

    // Messaging server URL
    const val MESSAGING_SERVER_URL: String = "MESSAGING_SERVER_URL"
    const val LAMBDA_BASE_URL: String = "LAMBDA_BASE_URL"
    const val LAMBDA_X_API_KEY: String = "LAMBDA_X_API_KEY"

    const val GOOGLE_ANALYTICS_API_KEY: String = "GOOGLE_ANALYTICS_API_KEY"
    const val MARKET_NAME: String = "MARKET_NAME"

    const val AWS_ACCESS_KEY: String = "AWS_ACCESS_KEY"
    const val AWS_SECRET_KEY: String = "AWS_SECRET_KEY"
    /**
     * Its value is camelCase ("calvofenApiKey"), unlike the upper-case names above.
     */
    const val CALVOFEN_API_KEY: String = "calvofenApiKey"
    const val CALVOFEN_SECRET_KEY: String = "calvofenSecretKey"
    const val FB_CLOUD_FUNCTION_URL: String = "FB_CLOUD_FUNCTION_URL"
    const val AWS_ACCOUNT_ID: String = "awsAccountId"
    const val SNS_TOPIC_NAME_PREFIX: String = "snsTopicNamePrefix"

    /**
     * The stored key is "OAuth_token", not "ACCESS_TOKEN".
     */
    const val ACCESS_TOKEN: String = "OAuth_token"
    const val USERNAME: String = "username"
    const val MEMBER_ID: String = "member_id"
    const val IS_COMMISSIONED_USER: String = "is_commissioned_user"
    const val REFRESH_TOKEN: String = "refresh_token"
    const val AUTH_TYPE: String = "auth_type"
    /**
     * The stored key is "signature", not "AUTH_SIGNATURE".
     */
    const val AUTH_SIGNATURE: String = "signature"
    const val CAN_GO_LIVE_WITH_CUSTOM: String = "can_go_live_with_custom"
}
