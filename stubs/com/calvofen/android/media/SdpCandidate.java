// Stand-in for the conferencing SDK (not served here): an ICE candidate exchanged with the
// conference service.
package com.calvofen.android.media;

public class SdpCandidate {
    public String sdpMid;
    public int sdpMLineIndex;
    public String candidate;
}
