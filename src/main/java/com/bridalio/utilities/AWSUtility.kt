package com.bridalio.utilities

import android.content.Context
import com.amazonaws.HttpMethod
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.instacart.library.truetime.TrueTime
import com.bridalio.misc.LiveStreamConfigurations
import java.net.URL
import java.util.Date

object AWSUtility {

    private var s3Client: AmazonS3Client? = null
    private var transferUtility: TransferUtility? = null
    const val S3_URL_EXPIRY_TIME = 7200000 // In milli second = 2 hours

    /**
     * Builds the client at most once. If either key is null, s3Client stays null and the next call
     * tries again.
     */
    private fun initS3Client(context: Context) {
        if (s3Client == null) {
            LiveStreamConfigurations.getInstance(context)?.let {
                if (it.getAwsAccessKey() != null && LiveStreamConfigurations.getInstance(context)?.getAwsSecretKey() != null) {
                    s3Client = AmazonS3Client(
                        BasicAWSCredentials(
                            LiveStreamConfigurations.getInstance(context)?.getAwsAccessKey(),
                            LiveStreamConfigurations.getInstance(context)?.getAwsSecretKey()
                        )
                    )
                    // Every request goes to US_EAST_1 whatever the bucket, at the s3Url setting, addressed by path.
                    s3Client?.setRegion(Region.getRegion(Regions.US_EAST_1))
                    s3Client?.setEndpoint(com.ixrino.cloudmessage.utils.BuildConfigrations.getInstance().getStringProperty("s3Url"))
                    s3Client?.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
                }
            }
        }
    }

    /**
     * Null while the AWS access or secret key is not configured, as no S3 client is built then.
     */
    fun generatePreSignedUrl(context: Context, bucketName: String, objectKey: String): URL? {
        initS3Client(context)
        var expiration: Date = try {
            // TrueTime throws IllegalStateException until it has synced. In that case the device
            // clock is used instead.
            TrueTime.now()
        } catch (e: IllegalStateException) {
            Date()
        }
        val msec: Long = expiration.time
        // Example: now = 1,000,000 ms gives an expiry of 8,200,000 ms, which is two hours later.
        expiration.time = msec + S3_URL_EXPIRY_TIME
        return s3Client?.generatePresignedUrl(bucketName, objectKey, expiration, HttpMethod.GET)
    }

    /**
     * Null while the AWS access or secret key is not configured, as no S3 client is built then.
     */
    fun getTransferUtility(context: Context): TransferUtility? {
        initS3Client(context)
        if (transferUtility == null && s3Client != null) {
            // Built once and then reused, so it keeps the s3Client that existed on the first call.
            // TransferUtility needs the network-loss handler created before its first transfer.
            TransferNetworkLossHandler.getInstance(context)
            transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build()
        }
        return transferUtility
    }
}
