// Stand-in for the conferencing SDK (not served here): the cameras of the device and which one
// video starts with.
package com.calvofen.sdk.media.camera;

import android.hardware.Camera;

public class CameraContext {
    private boolean defaultCameraFront = true;

    public boolean isDefaultCameraFront() {
        return defaultCameraFront;
    }

    public void setDefaultCameraFront(boolean front) {
        defaultCameraFront = front;
    }

    public String getFrontCameraName() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public String getBackCameraName() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * The name of the first camera facing that way, or null.
     */
    @SuppressWarnings("deprecation")
    private static String findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return "Camera " + i;
        }
        return null;
    }
}
