package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class OsPermissionHelper {

    /**
     * The context representing the process.
     */
    private final Context context;

    /**
     * Construct the Operating System Permission Helper instance.
     * @param context The context.
     */
    public OsPermissionHelper(Context context) {
        // @snippet_begin{os_constuctor}
        this.context = Objects.requireNonNull(context);
        // @snippet_end
    }

    /**
     * Checks if required permissions are declared in AndroidManifest.
     * If any are missing, returns a list with the missing permissions.
     * @return array with the missing permissions, empty if none is missing
     */
    public String[] hasAllDeclaredPermissions() {
        // @snippet_begin{os_has_all_declared_permission}
        PackageManager pm = this.context.getPackageManager();
        // Collects each permission the package manager reports as denied; an empty result means
        // all three are held.
        List<String> ok = new ArrayList<>();

        // The checks are independent, so the result keeps the order Bluetooth, audio settings,
        // sticky broadcast.
        if(pm.checkPermission(android.Manifest.permission.BLUETOOTH,
                this.context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
            ok.add(android.Manifest.permission.BLUETOOTH);
        }

        if(pm.checkPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                this.context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                ok.add(android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        if(pm.checkPermission(android.Manifest.permission.BROADCAST_STICKY,
                this.context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                ok.add(android.Manifest.permission.BROADCAST_STICKY);
        }

        return ok.toArray(new String[0]);
        // @snippet_end
    }

    /**
     * Checks if RECORD_AUDIO permission has been granted.
     * @return True if granted, false if not yet granted.
     */
    public boolean hasRecordPermission() {
        // @snippet_begin{os_has_record_permission}
        // Before Android 6, fall back to the package manager check.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // checkSelfPermission exists only from API 23; older releases fall through to the
            // package manager check below.
            if(this.context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else if(this.context.getPackageManager().checkPermission(android.Manifest.permission.RECORD_AUDIO,
                        this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Reached when either path reports the permission as not granted.
        return false;
        // @snippet_end
    }
}
