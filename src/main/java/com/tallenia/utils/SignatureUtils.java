/*
 * Produces a 32-character lowercase hex MD5 digest of a string, a request signature made by
 * hashing the parameters with the secret key appended, and a random UUID whose hyphens are
 * replaced by underscores. The class cannot be instantiated.
 */
package com.tallenia.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class SignatureUtils {
    /**
     * Utility class for Signature Utilities
     */
    private SignatureUtils() {
        // Throwing here also stops creation through reflection, not just through ordinary calls.
        throw new IllegalStateException("QCUtility class");
    }

    public static String getEncryptedValue(String fullString, Context activity) {
        try {
            MessageDigest mdEnc;
            mdEnc = MessageDigest.getInstance("MD5"); // Hash algorithm
            // getBytes() encodes with the platform default charset, so the digest depends on that
            // charset for non-ASCII input.
            mdEnc.update(fullString.getBytes());
            byte[] digest = mdEnc.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // The 0xFF mask turns a negative byte into 0 to 255, so -1 becomes "ff", and 10
                // becomes "a", which the loop pads to "0a".
                String hexaValue = Integer.toHexString(0xFF & digest[i]);
                while (hexaValue.length() < 2) {
                    hexaValue = "0" + hexaValue;
                }
                hexString.append(hexaValue);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            DebugHelper.printException(e, activity);
        }
        // Reached only when MD5 is unavailable; callers then get an empty string instead of an
        // exception.
        return "";
    }

    public static String getEncryptedSignature(String requestParams, String secretKey, Context activity) {
        // The key is appended directly after the parameters with no separator, then hashed.
        return getEncryptedValue(requestParams + secretKey, activity);
    }

    public static String getUniqueID() {
        // For example, a 36-character UUID becomes 36 characters with four underscores.
        return UUID.randomUUID().toString().replace("-", "_");
    }
}
