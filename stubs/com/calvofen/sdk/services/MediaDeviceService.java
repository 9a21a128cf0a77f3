// Stand-in for the conferencing SDK (not served here): the local media devices. There is no native
// media engine here (WebRTC and the media libraries are a device this machine does not have), so
// getMedia() gives none and the camera switch only changes which camera video uses.
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.sdk.CameraSwitchSuccessEvent;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraContext;

public class MediaDeviceService {
    private final CameraContext cameraContext = new CameraContext();

    public MediaSDK getMedia() {
        return null;
    }

    public CameraContext getCameraContext() {
        return cameraContext;
    }

    public Promise<Boolean> switchCamera() {
        return new Promise<>(solver -> {
            boolean front = !cameraContext.isDefaultCameraFront();
            cameraContext.setDefaultCameraFront(front);
            CalvofenSDK.instance().getEventBus().post(new CameraSwitchSuccessEvent(front));
            solver.resolve(true);
        });
    }
}
