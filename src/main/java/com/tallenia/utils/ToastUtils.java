/*
 * Shows short-length toasts on the given context, from a string resource id or from plain text.
 */
package com.tallenia.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a plain text.
 */
public class ToastUtils {

    /**
     * Throws, so this static helper class is never instantiated.
     */
    private ToastUtils() {
        throw new IllegalStateException(QCConstants.UTILITY_CLASS);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
