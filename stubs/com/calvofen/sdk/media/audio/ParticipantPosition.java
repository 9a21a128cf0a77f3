// Stand-in for the conferencing SDK (not served here): where a participant is placed in spatial
// audio.
package com.calvofen.sdk.media.audio;

public class ParticipantPosition {
    public final double angle;
    public final double distance;

    public ParticipantPosition(double angle, double distance) {
        this.angle = angle;
        this.distance = distance;
    }
}
