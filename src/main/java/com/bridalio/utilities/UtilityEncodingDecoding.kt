package com.bridalio.utilities

import java.security.MessageDigest

/**
 * Utility functions for encoding and decoding.
 */

object UtilityEncodingDecoding {

    /**
     * To convert the given string to hash value according to the [normalString].
     */
    fun convertStringToMd5HashString(normalString: String): String =
        MessageDigest.getInstance("MD5")
            .digest(normalString.toByteArray())
            .joinToString(separator = "") { String.format("%02x", it) }
}
