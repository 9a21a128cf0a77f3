/*
 * Loads images into an ImageView with Picasso, showing the placeholder while loading. Every load
 * goes through loadImageFromUrl and bypasses Picasso's caches. Profile images are located from the
 * S3 bucket and folder in LiveStreamConfigurations plus a member ID. The URL is either a plain one
 * from BaseUtility.getProfileUrl or a pre-signed one from AWSUtility.
 */
package com.bridalio.utilities

import android.content.Context
import android.widget.ImageView
import com.bridalio.misc.LiveStreamConfigurations
import com.renleTro.common.BaseUtility
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

object LSImageUtility {

    /**
     *  load image from static url.
     */
    fun loadImageFromUrl(context: Context, destinationImageView: ImageView, placeholderImage: Int, imageUrl: String) {
        Picasso.get()
                .load(imageUrl)
                .placeholder(placeholderImage)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(destinationImageView)
    }

    /**
     * load profile image without signed url
     */
    fun loadStaticProfileImageFromS3(context: Context, destinationImageView: ImageView, placeholderImage: Int, iboID: String) {
        val s3BucketName = LiveStreamConfigurations.getInstance(context)?.getS3BucketName()
        val s3FolderName = LiveStreamConfigurations.getInstance(context)?.getProfileImageFolderName()
        // If either configuration value is missing, nothing is loaded and the view keeps whatever
        // it already showed.
        if (s3BucketName != null && s3FolderName != null)
            loadImageFromUrl(context, destinationImageView, placeholderImage,
                    BaseUtility.getProfileUrl(s3BucketName, buildProfileImagePath(s3FolderName, iboID)))
    }

    /**
     * load profile image with signed url
     */
    fun loadSignedUrlProfileImageFromS3(context: Context, destinationImageView: ImageView, placeholderImage: Int, iboID: String) {
        val s3BucketName = LiveStreamConfigurations.getInstance(context)?.getS3BucketName()
        val s3FolderName = LiveStreamConfigurations.getInstance(context)?.getProfileImageFolderName()
        if (s3BucketName != null && s3FolderName != null) {
            // A null pre-signed URL falls back to setting the placeholder directly, without a
            // Picasso request.
            val imageUrl = AWSUtility.generatePreSignedUrl(context, s3BucketName, buildProfileImagePath(s3FolderName, iboID))?.toString()
            if (imageUrl != null) loadImageFromUrl(context, destinationImageView, placeholderImage, imageUrl)
            else destinationImageView.setImageResource(placeholderImage)
        }
    }

    /**
     * For example, folder "p" and ID "42" give "p/42_m.jpg".
     */
    private fun buildProfileImagePath(s3FolderName: String, iboID: String): String = "$s3FolderName/${iboID}_m.jpg"
}
