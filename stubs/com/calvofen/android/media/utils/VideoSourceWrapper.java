// Stand-in for the conferencing SDK (not served here): a capturer with its WebRTC video source and
// native source pointer.
package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class VideoSourceWrapper {
    public final VideoCapturer videoCapturer;
    public final VideoSource capturerVideoSource;
    public final long capturerNativeSource;

    public VideoSourceWrapper(VideoCapturer videoCapturer, VideoSource capturerVideoSource, long capturerNativeSource) {
        this.videoCapturer = videoCapturer;
        this.capturerVideoSource = capturerVideoSource;
        this.capturerNativeSource = capturerNativeSource;
    }
}
