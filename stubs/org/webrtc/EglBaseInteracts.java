// Stand-in for the forked WebRTC build the conferencing SDK was made with (not served here): its
// EglBaseInteracts. Stock WebRTC (org.jitsi:webrtc, compile only) gives EglBase; this fork type is
// an EglBase, so EglBaseInteracts.Context and CONFIG_PIXEL_BUFFER are EglBase's own.
package org.webrtc;

public interface EglBaseInteracts extends EglBase {
    static EglBase createEgl10(int[] configAttributes) {
        return EglBase.createEgl10(configAttributes);
    }

    static EglBase createEgl14(int[] configAttributes) {
        return EglBase.createEgl14(configAttributes);
    }
}
