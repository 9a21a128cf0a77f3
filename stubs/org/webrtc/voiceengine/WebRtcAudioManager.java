// Stand-in for the forked WebRTC build the conferencing SDK was made with (not served here): the
// audio settings of its legacy voice engine.
package org.webrtc.voiceengine;

public final class WebRtcAudioManager {
    private static volatile boolean stereoOutput;
    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    private WebRtcAudioManager() {
    }

    public static synchronized void setStereoOutput(boolean enable) {
        stereoOutput = enable;
    }

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
