/*
 * Builds a path-style S3 object URL by joining bucket and key with slashes, unescaped.
 */
package com.renleTro.common

object BaseUtility {

    fun getProfileUrl(bucketName: String, bucketKey: String): String {
        return "https://s3.amazonaws.com/" + bucketName + "/" + bucketKey
    }
}
