// Stand-in for the conferencing SDK (not served here): a video capturer with the capture size and
// frame rate to use.
package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;

public class VideoCapturerBundle {
    public final VideoCapturer videoCapturer;
    public final int width;
    public final int height;
    public final int frameRate;

    public VideoCapturerBundle(VideoCapturer videoCapturer, int width, int height, int frameRate) {
        this.videoCapturer = videoCapturer;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
