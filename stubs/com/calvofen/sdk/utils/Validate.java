// Stand-in for the conferencing SDK (not served here): checks of what the media needs.
package com.calvofen.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class Validate {
    private Validate() {
    }

    public static boolean hasCameraPermissions(Context context) {
        return null != context
                && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
