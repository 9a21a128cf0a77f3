// Stand-in for the conferencing SDK (not served here): supplies video capturers to the media
// engine.
package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;

public interface VideoCapturerProvider {
    /**
     * @param deviceName the camera to capture, or null for a capturer of the provider's choice
     */
    VideoCapturerBundle createVideoCapturer(String deviceName);

    void onVideoCapturerDisposed(VideoCapturer videoCapturer);
}
