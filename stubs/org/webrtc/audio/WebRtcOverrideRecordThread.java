// Stand-in for the forked WebRTC build the conferencing SDK was made with (not served here): the
// switch that lets its audio record thread use the microphone or not.
package org.webrtc.audio;

public final class WebRtcOverrideRecordThread {
    private static volatile boolean microphoneActive = true;

    private WebRtcOverrideRecordThread() {
    }

    public static void activateMicrophone(boolean active) {
        microphoneActive = active;
    }
}
