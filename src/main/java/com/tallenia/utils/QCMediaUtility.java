/*
 * Starts the device camera to capture a photo or video into a file in the app's external files
 * folder. On Android 6.0 and later it first checks camera and storage permission. The
 * AfterPermission methods check both permissions, then either open the camera at once or request
 * both, tagging the request with PHOTO_PERMISSION or VIDEO_PERMISSION. The capture is not started
 * after a request, so the caller must start it again once the user answers. The camera result
 * returns to the activity under CAMERA_PHOTO or CAMERA_VIDEO.
 */
package com.tallenia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class QCMediaUtility {

  private QCMediaUtility() {
    throw new IllegalStateException(QCConstants.UTILITY_CLASS);
  }

  /**
   * Codes 1 and 2 arrive in the activity's permission result callback, and codes 3 and 4 arrive in
   * onActivityResult, so all four must stay distinct.
   */
  public static final int PHOTO_PERMISSION = 1;
  public static final int VIDEO_PERMISSION = 2;
  public static final int CAMERA_PHOTO = 3;
  public static final int CAMERA_VIDEO = 4;


  private static void startCaptureIntent(String intentAction, int requestCode, Activity activity,
                                         String fileName)
      throws IOException {
    // For fileName "a.jpg" the target is the external files folder followed by /.mediaFiles/a.jpg.
    final File file = new File(QCUtility.getExternalFileDirectory(activity)
        + QCConstants.externalMediaPath, fileName);

    final File path = file.getParentFile();
    // The camera app writes to this path, so its folder must exist first; a failure throws, and
    // the public callers log it instead of opening the camera.
    if (!path.exists() && !path.mkdirs()) {
      throw new IOException("Path to file could not be created.");
    }

    final Intent captureIntent = new Intent(intentAction);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    } else {
      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    }
    activity.startActivityForResult(captureIntent, requestCode);
  }

  private static int getStoragePermissionState(Activity activity) {
    return ContextCompat.checkSelfPermission(activity,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private static int getCameraPermissionState(Activity activity) {
    return ContextCompat.checkSelfPermission(activity,
        Manifest.permission.CAMERA);
  }

  public static void openCameraForPhotoAfterPermission(Activity activity, String fileName) {
    // Below Android 6.0 permissions are granted at install time, so no check is made.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int hasStoragePermission = getStoragePermissionState(activity);
      int hasCameraPermission = getCameraPermissionState(activity);
      if (hasStoragePermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
        openCameraForPhoto(activity, fileName);
      } else {
        requestCameraPermissions(activity, PHOTO_PERMISSION);
      }
    } else {
      openCameraForPhoto(activity, fileName);
    }
  }

  public static void openCameraForVideoAfterPermission(Activity activity, String fileName) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int hasStoragePermission = getStoragePermissionState(activity);
      int hasCameraPermission = getCameraPermissionState(activity);
      if (hasStoragePermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
        openCameraForVideo(activity, fileName);
      } else {
        requestCameraPermissions(activity, VIDEO_PERMISSION);
      }
    } else {
      openCameraForVideo(activity, fileName);
    }
  }


  private static void requestCameraPermissions(Activity activity, int tag) {
    // Both permissions are asked for together, even when one of them is already granted.
    ActivityCompat.requestPermissions(activity,
        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
        tag);
  }

  /**
   * Open camera for photo capture
   *
   * @param activity : where it has to open camera
   */
  public static void openCameraForPhoto(Activity activity, String fileName) {
    try {
      startCaptureIntent(MediaStore.ACTION_IMAGE_CAPTURE, CAMERA_PHOTO, activity, fileName);
    } catch (IOException exe) {
      // On failure the exception is passed to DebugHelper, and no camera is started.
      DebugHelper.printException(exe, activity);
    }
  }

  /**
   * Open camera for video capture
   *
   * @param activity : where it has to open camera
   */
  public static void openCameraForVideo(Activity activity, String fileName) {
    try {
      startCaptureIntent(MediaStore.ACTION_VIDEO_CAPTURE, CAMERA_VIDEO, activity, fileName);
    } catch (IOException exe) {
      DebugHelper.printException(exe, activity);
    }
  }
}
