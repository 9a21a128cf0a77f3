/*
 * Holds the live-stream configuration (server URLs, auth credentials, user flags, storage names
 * and API keys) in a single shared instance whose fields are loaded from LSAppPreference when it
 * is created. Callers get it through getInstance, override values with the chained setters, then
 * call initialize. initialize checks the auth settings, writes every value back to LSAppPreference
 * and builds the four RestClient objects. The client getters return null until initialize has
 * succeeded. The class also builds request headers, a signed query map and signed cloud-function
 * request bodies from the stored values and a member id passed in.
 */
package com.bridalio.misc

import android.content.Context
import com.bridalio.model.upstream.SetUPLiveStreamData
import com.bridalio.model.upstream.UpstreamData
import com.bridalio.network.RestClient
import com.bridalio.utilities.LSDateUtility
import com.bridalio.utilities.UtilityEncodingDecoding

/**
 * The constructor is private, so getInstance is the only way to get an instance; the Context it
 * keeps is used for every preference read and write and for building each RestClient.
 */
class LiveStreamConfigurations private constructor(val context: Context) {

    companion object {
        /**
         * lateinit with no initial value; getInstance checks isInitialized instead of comparing
         * against null.
         */
        private lateinit var instance: LiveStreamConfigurations

        @Synchronized
        fun getInstance(context: Context): LiveStreamConfigurations {
            if (!::instance.isInitialized) {
                instance = LiveStreamConfigurations(context)
            }
            return instance
        }
    }
    /**
     * The nullable fields below stay null when the matching preference read yields null, which
     * happens on a fresh install unless a setter fills them.
     */
    private var cmlmServerUrl: String? = null
    private var newCmlmServerUrl: String? = null
    private var newCmlmServerXApiKey: String? = null
    private var messagingServerUrl: String? = null
    private var fbCloudFunctionUrl: String? = null
    /**
     * Stays null unless the stored "auth_type" matches an AuthType value or setAuthType is called;
     * initialize throws while it is null.
     */
    private var authType: AuthType? = null
    private var accessToken: String? = null
    private var refreshToken: String? = null
    private var authSignature: String? = null
    /**
     * Readable from outside, but changed only through setIsCommissionedUser or the stored
     * preference.
     */
    var isCommissionedUser: Boolean = false
        private set
    private var canGoLiveWithCustom: Boolean = false
    private var memberId: String? = null
    private var userName: String? = null
    private var lambdaBaseUrl: String? = null
    private var lambdaXApiKey: String? = null
    private var thumbnailBucket: String? = null
    private var calvofenApiKey: String? = null
    private var calvofenSecretKey: String? = null
    private var snsTopicNamePrefix: String? = null
    private var awsAccountId: String? = null
    private var awsAccessKey: String? = null
    private var awsSecretKey: String? = null
    private var s3BucketName: String? = null
    private var profileImageFolderName: String? = null
    /**
     * Unlike the fields above, these two are never null: init substitutes "" for a missing
     * preference.
     */
    private var googleAnalyticsKey: String = ""
    var tenantMarket: String = ""
        private set
    private var savedStreamBucket: String? = null


    //Rest client
    private var cmlmServerClient: RestClient? = null
    /**
     * All four clients are created only inside initialize, so they are null on a fresh instance.
     */
    private var newCmlmServerClient: RestClient? = null
    private var messagingServerClient: RestClient? = null
    private var lambdaClient: RestClient? = null

    /**
     * Each value is read under the same key persistSettings writes, so settings saved by an
     * earlier successful initialize are restored when the instance is created again.
     */
    init {
        //initialize
        cmlmServerUrl = LSAppPreference.getString(context, "CMLM_SERVER_URL")
        newCmlmServerUrl = LSAppPreference.getString(context, "NEW_CMLM_SERVER_URL")
        newCmlmServerXApiKey = LSAppPreference.getString(context, "NEW_CMLM_SERVER_X_API_KEY")
        fbCloudFunctionUrl =  LSAppPreference.getString(context, "FB_CLOUD_FUNCTION_URL")
        messagingServerUrl = LSAppPreference.getString(context, "MESSAGING_SERVER_URL")
        val defaultAuthType = AuthType.SIGNATURE_AUTH
        // A stored "SIGNATURE_AUTH" selects SIGNATURE_AUTH and a stored "OAuth" selects OAUTH. Any
        // other stored value, or none, leaves authType null.
        if (LSAppPreference.getString(context, "auth_type") != null && LSAppPreference.getString(context, "auth_type") == AuthType.SIGNATURE_AUTH.value)
            authType = defaultAuthType
        else if (LSAppPreference.getString(context, "auth_type") == AuthType.OAUTH.value)
            authType = AuthType.OAUTH

        accessToken = LSAppPreference.getString(context, "OAuth_token")
        refreshToken = LSAppPreference.getString(context, "refresh_token")
        authSignature = LSAppPreference.getString(context, "signature")
        isCommissionedUser = LSAppPreference.getBoolean(context, "is_commissioned_user")
        canGoLiveWithCustom = LSAppPreference.getBoolean(context, "can_go_live_with_custom")
        memberId = LSAppPreference.getString(context, "member_id")
        userName = LSAppPreference.getString(context, "username")
        lambdaBaseUrl = LSAppPreference.getString(context, "LAMBDA_BASE_URL")
        lambdaXApiKey = LSAppPreference.getString(context, "LAMBDA_X_API_KEY")
        savedStreamBucket = LSAppPreference.getString(context, "SAVED_LIVE_STREAMS_BUCKET_NAME")
        thumbnailBucket = LSAppPreference.getString(context, "THUMBNAIL_BUCKET")
        calvofenApiKey = LSAppPreference.getString(context, "calvofenApiKey")
        calvofenSecretKey = LSAppPreference.getString(context, "calvofenSecretKey")
        snsTopicNamePrefix = LSAppPreference.getString(context, "snsTopicNamePrefix")
        awsAccountId = LSAppPreference.getString(context, "awsAccountId")
        awsAccessKey = LSAppPreference.getString(context, "AWS_ACCESS_KEY")
        awsSecretKey = LSAppPreference.getString(context, "AWS_SECRET_KEY")
        s3BucketName = LSAppPreference.getString(context, "S3_BUCKET_NAME")
        profileImageFolderName = LSAppPreference.getString(context, "PROFILE_IMAGE_FOLDER_NAME")
        googleAnalyticsKey = LSAppPreference.getString(context, "GOOGLE_ANALYTICS_API_KEY") ?: ""
        tenantMarket = LSAppPreference.getString(context, "MARKET_NAME") ?: ""
    }

    /**
     * Like every setter here, this changes only the in-memory value and returns this for chaining.
     * Nothing is saved until initialize runs persistSettings.
     */
    fun setAccessToken(accessToken: String): LiveStreamConfigurations {
        this.accessToken = accessToken
        return this
    }

    fun setRefreshToken(refreshToken: String): LiveStreamConfigurations {
        this.refreshToken = refreshToken
        return this
    }

    /**
     * Writes the same field as setAuthSignature, so whichever of the two is called last wins.
     */
    fun setSignatureAuth(signature: String): LiveStreamConfigurations {
        this.authSignature = signature
        return this
    }

    fun setAuthType(authType: AuthType): LiveStreamConfigurations {
        this.authType = authType
        return this
    }

    fun setUserName(userName: String): LiveStreamConfigurations {
        this.userName = userName
        return this
    }

    /**
     * Checks run in order: authType must be set, then the credentials for that type must be
     * non-null and non-empty. On failure it throws before anything is persisted or any client is
     * built, so earlier stored values and clients stay as they were.
     */
    @Throws(InvalidInitializationException::class)
    fun initialize(): LiveStreamConfigurations {
        if (authType == null) {
            throw InvalidInitializationException("AuthType must be specified")
        }
        if (authType == AuthType.SIGNATURE_AUTH) {
            if (authSignature == null || authSignature!!.isEmpty()) {
                throw InvalidInitializationException("SIGNATURE_AUTH token is required")
            }
        } else if (authType == AuthType.OAUTH) {
            // OAUTH needs both tokens; a signature is not required for OAUTH, and the tokens are
            // not checked for SIGNATURE_AUTH.
            if (accessToken == null || accessToken!!.isEmpty() || refreshToken == null || refreshToken!!.isEmpty()) {
                throw InvalidInitializationException("OAuth access token and refresh token are required")
            }
        }
        // Persisting happens before the clients are built, so values saved under valid auth are
        // what the next getInstance will load. Each call creates new RestClient objects;
        // references fetched before that keep their old base URLs.
        persistSettings()
        cmlmServerClient = RestClient(cmlmServerUrl, context, false)
        newCmlmServerClient = RestClient(newCmlmServerUrl, context, false)
        // The messaging client is the only one constructed with true as the third argument.
        messagingServerClient = RestClient(messagingServerUrl, context, true)
        lambdaClient = RestClient(lambdaBaseUrl, context, false)
        return this
    }

    /**
     * These client getters return null until initialize has completed at least once.
     */
    fun getMessagingServerClient(): RestClient? {
        return messagingServerClient
    }

    fun getCmlmServerClient(): RestClient? {
        return cmlmServerClient
    }

    fun getNewCmlmServerClient(): RestClient? {
        return newCmlmServerClient
    }

    fun getLambdaClient(): RestClient? {
        return lambdaClient
    }

    /**
     * Changing a URL with these setters does not change any existing client; a new client with
     * that URL exists only after initialize is called again.
     */
    fun setMessagingServerUrl(messagingServerUrl: String): LiveStreamConfigurations {
        this.messagingServerUrl = messagingServerUrl
        return this
    }

    fun setCmlmServerUrl(cmlmServerUrl: String): LiveStreamConfigurations {
        this.cmlmServerUrl = cmlmServerUrl
        return this
    }

    fun setNewCmlmServerUrl(newCmlmServerUrl: String): LiveStreamConfigurations {
        this.newCmlmServerUrl = newCmlmServerUrl
        return this
    }

    fun setNewCmlmServerXApiKey(newCmlmServerXApiKey: String): LiveStreamConfigurations {
        this.newCmlmServerXApiKey = newCmlmServerXApiKey
        return this
    }

    fun setLiveStreamThumbnailBucket(liveStreamThumbnailBucket: String): LiveStreamConfigurations {
        this.thumbnailBucket = liveStreamThumbnailBucket
        return this
    }

    fun setCalvofenApiKey(calvofenApiKey: String): LiveStreamConfigurations {
        this.calvofenApiKey = calvofenApiKey
        return this
    }

    fun setCalvofenSecretKey(calvofenSecretKey: String): LiveStreamConfigurations {
        this.calvofenSecretKey = calvofenSecretKey
        return this
    }

    fun setAwsAccountId(awsAccountId: String): LiveStreamConfigurations {
        this.awsAccountId = awsAccountId
        return this
    }

    fun setSnsTopicNamePrefix(snsTopicNamePrefix: String): LiveStreamConfigurations {
        this.snsTopicNamePrefix = snsTopicNamePrefix
        return this
    }

    fun setFbCloudFunctionUrl(fbCloudFunctionUrl: String): LiveStreamConfigurations {
        this.fbCloudFunctionUrl = fbCloudFunctionUrl
        return this
    }

    fun setAuthSignature(authSignature: String): LiveStreamConfigurations {
        this.authSignature = authSignature
        return this
    }

    fun setMemberId(memberId: String): LiveStreamConfigurations {
        this.memberId = memberId
        return this
    }

    fun setIsCommissionedUser(commissionedUser: Boolean): LiveStreamConfigurations {
        this.isCommissionedUser = commissionedUser
        return this
    }

    fun setCanGoLiveWithCustom(canGoLiveWithCustom: Boolean): LiveStreamConfigurations {
        this.canGoLiveWithCustom = canGoLiveWithCustom
        return this
    }

    fun setLambdaBaseUrl(lambdaBaseUrl: String): LiveStreamConfigurations {
        this.lambdaBaseUrl = lambdaBaseUrl
        return this
    }

    fun setLambdaXApiKey(lambdaXApiKey: String): LiveStreamConfigurations {
        this.lambdaXApiKey = lambdaXApiKey
        return this
    }

    fun setAwsAccessKey(key: String): LiveStreamConfigurations {
        this.awsAccessKey = key
        return this
    }

    fun setAwsSecretKey(key: String): LiveStreamConfigurations {
        this.awsSecretKey = key
        return this
    }

    fun setS3BucketName(key: String): LiveStreamConfigurations {
        this.s3BucketName = key
        return this
    }

    fun setProfileImageFolderName(key: String): LiveStreamConfigurations {
        this.profileImageFolderName = key
        return this
    }

    fun setGoogleAnalyticsKey(key: String): LiveStreamConfigurations {
        this.googleAnalyticsKey = key
        return this
    }

    /**
     * The only way to change tenantMarket from outside, since its setter is private.
     */
    fun setTenatMarket(key: String): LiveStreamConfigurations {
        this.tenantMarket = key
        return this
    }

    fun setSavedLiveStreamsBucket(key: String): LiveStreamConfigurations {
        this.savedStreamBucket = key
        return this
    }


    /**
     * Called only from initialize, after validation. The key strings must stay identical to those
     * read in init, or saved values will not load on the next start.
     */
    private fun persistSettings() {
        LSAppPreference.putString(context, "CMLM_SERVER_URL", cmlmServerUrl)
        LSAppPreference.putString(context, "NEW_CMLM_SERVER_URL", newCmlmServerUrl)
        LSAppPreference.putString(context, "NEW_CMLM_SERVER_X_API_KEY", newCmlmServerXApiKey)
        LSAppPreference.putString(context, "FB_CLOUD_FUNCTION_URL", fbCloudFunctionUrl)
        LSAppPreference.putString(context, "MESSAGING_SERVER_URL", messagingServerUrl)
        // authType cannot be null here because initialize has already thrown in that case; the
        // stored string is what init compares against AuthType values.
        LSAppPreference.putString(context, "auth_type", authType!!.value)
        LSAppPreference.putString(context, "OAuth_token", accessToken)
        LSAppPreference.putString(context, "refresh_token", refreshToken)
        LSAppPreference.putString(context, "signature", authSignature)
        LSAppPreference.putBoolean(context, "is_commissioned_user", isCommissionedUser)
        LSAppPreference.putBoolean(context, "can_go_live_with_custom", canGoLiveWithCustom)
        LSAppPreference.putString(context, "member_id", memberId)
        LSAppPreference.putString(context, "username", userName)
        LSAppPreference.putString(context, "LAMBDA_BASE_URL", lambdaBaseUrl)
        LSAppPreference.putString(context, "LAMBDA_X_API_KEY", lambdaXApiKey)
        LSAppPreference.putString(context, "AWS_ACCESS_KEY", awsAccessKey)
        LSAppPreference.putString(context, "AWS_SECRET_KEY", awsSecretKey)
        LSAppPreference.putString(context, "S3_BUCKET_NAME", s3BucketName)
        LSAppPreference.putString(context, "PROFILE_IMAGE_FOLDER_NAME", profileImageFolderName)
        LSAppPreference.putString(context, "GOOGLE_ANALYTICS_API_KEY", googleAnalyticsKey)
        LSAppPreference.putString(context, "MARKET_NAME", tenantMarket)
        LSAppPreference.putString(context, "SAVED_LIVE_STREAMS_BUCKET_NAME", savedStreamBucket)
        LSAppPreference.putString(context, "THUMBNAIL_BUCKET", thumbnailBucket)
        LSAppPreference.putString(context, "calvofenApiKey", calvofenApiKey)
        LSAppPreference.putString(context, "calvofenSecretKey", calvofenSecretKey)
        LSAppPreference.putString(context, "snsTopicNamePrefix", snsTopicNamePrefix)
        LSAppPreference.putString(context, "awsAccountId", awsAccountId)

    }

    fun getAccessToken(): String? {
        return accessToken
    }

    fun getRefreshToken(): String? {
        return refreshToken
    }

    fun getAuthType(): AuthType? {
        return authType
    }

    fun getfbCloudFunctionUrl(): String? {
        return fbCloudFunctionUrl
    }

    fun getCmlmServerUrl(): String? {
        return cmlmServerUrl
    }

    fun getNewCmlmServerUrl(): String? {
        return newCmlmServerUrl
    }

    fun getNewCmlmServerXApiKey(): String? {
        return newCmlmServerXApiKey
    }

    fun getAuthSignature(): String? {
        return authSignature
    }

    fun getMessagingServerUrl(): String? {
        return messagingServerUrl
    }

    fun getCanGoLiveWithCustom(): Boolean {
        return canGoLiveWithCustom
    }

    fun getMemberId(): String? {
        return memberId
    }

    fun getUserName(): String? {
        return userName
    }

    /**
     * A new map is built on each call. x-api-key is null if no Lambda API key has been loaded or
     * set.
     */
    fun getHeaderMapForLambdaClient(): Map<String, String?> {
        val header = HashMap<String, String?>()
        header["Content-Type"] = "application/json"
        header["x-api-key"] = lambdaXApiKey
        return header
    }

    /**
     * The tenant header is a fixed literal; x-api-key comes from the new CMLM key and may be null.
     */
    fun getHeaderMapForPushData(): Map<String, String?> {
        val header = HashMap<String, String?>()
        header["Content-Type"] = "application/json"
        header["X-TenantID"] = "ltd"
        header["x-api-key"] = newCmlmServerXApiKey
        return header
    }

    /**
     * Uses server time from LSDateUtility, truncated to whole seconds. Example: requestTime
     * 12345678 ms gives timeStamp "12345"; for memberId "42" the hashed base string is "4212345".
     * The same timeStamp goes into the map so the receiver can rebuild the signature.
     */
    fun getQueryMaptForCmlmAuth(memberId: String): Map<String, String> {
        val requestTime = LSDateUtility.getServerTime()
        val timeStamp = (requestTime / 1000).toString()
        val base_string = memberId + timeStamp
        val signature = UtilityEncodingDecoding.convertStringToMd5HashString(base_string)
        val query = HashMap<String, String>()
        query["signature"] = signature
        query["time_stamp"] = timeStamp
        return query
    }

    /**
     * Unlike getQueryMaptForCmlmAuth, this uses the device clock in milliseconds. For memberId
     * "42" and requestTime 12345678 the base string is "4212345678", and time_stamp is "12345678".
     * The other arguments are copied into the body unchanged and are not part of the signature.
     */
    fun getQueryUpdateLiveFollowingCloudFunction(memberId: String, action: String, followers: String, streamType: String, groupID: String): UpstreamData {
        val body = UpstreamData()
        val setUPLiveStreamData = SetUPLiveStreamData()
        val requestTime = System.currentTimeMillis()
        val base_string = memberId + requestTime
        val signature = UtilityEncodingDecoding.convertStringToMd5HashString(base_string)
        setUPLiveStreamData.member_id = memberId
        setUPLiveStreamData.followers = followers
        setUPLiveStreamData.action = action
        setUPLiveStreamData.time_stamp = requestTime.toString()
        setUPLiveStreamData.signature = signature
        setUPLiveStreamData.stream_type = streamType
        setUPLiveStreamData.group_id = groupID
        body.data = setUPLiveStreamData
        return body
    }

    /**
     * Signed the same way as getQueryUpdateLiveFollowingCloudFunction (memberId plus device
     * milliseconds), with platform and calvofen set to fixed literals instead of caller-supplied
     * values.
     */
    fun getQueryUpdateLiveUserCloudFunction(memberId: String): UpstreamData {
        val body = UpstreamData()
        val setUPLiveStreamData = SetUPLiveStreamData()
        val requestTime = System.currentTimeMillis()
        val base_string = memberId + requestTime
        val signature = UtilityEncodingDecoding.convertStringToMd5HashString(base_string)
        setUPLiveStreamData.member_id = memberId
        setUPLiveStreamData.time_stamp = requestTime.toString()
        setUPLiveStreamData.signature = signature
        setUPLiveStreamData.platform = "android"
        setUPLiveStreamData.calvofen = "true"
        body.data = setUPLiveStreamData
        return body

    }

    fun getAwsAccessKey(): String? {
        return awsAccessKey
    }

    fun getAwsSecretKey(): String? {
        return awsSecretKey
    }

    fun getS3BucketName(): String? {
        return s3BucketName
    }

    fun getProfileImageFolderName(): String? {
        return profileImageFolderName
    }

    fun getThumbnailBucket(): String? {
        return thumbnailBucket
    }

    fun getCalvofenSecretKey(): String? {
        return calvofenSecretKey
    }

    fun getCalvofenApiKey(): String? {
        return calvofenApiKey
    }

    fun getAwsAccountId(): String? {
        return awsAccountId
    }

    fun getSnsTopicNamePrefix(): String? {
        return snsTopicNamePrefix
    }

    fun getSavedStreamBucket(): String? {
        return savedStreamBucket
    }


    /**
     * Thrown by initialize when authType or its required credentials are missing or empty.
     */
    class InvalidInitializationException(message: String) : Exception(message)


    /**
     * The value strings are what persistSettings stores under "auth_type" and what init compares
     * against, so renaming them stops previously saved settings from loading.
     */
    enum class AuthType(val value: String) {
        OAUTH("OAuth"),
        SIGNATURE_AUTH("SIGNATURE_AUTH")
    }
}
