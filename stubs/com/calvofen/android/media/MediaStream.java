// Stand-in for the conferencing SDK (not served here): a media stream of one participant, as the
// renderer sees it.
package com.calvofen.android.media;

import com.calvofen.android.media.stream.MediaStreamType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One stream of a peer: its label, its kind (camera or screen share) and the ids of its video
 * tracks.
 */
public class MediaStream {
    private final String peerId;
    private final String label;
    private final MediaStreamType type;
    private final List<String> videoTracks;

    /**
     * A stream the media engine reported by native descriptor; its tracks are not known here.
     */
    public MediaStream(String peerId, long descriptor) {
        this(peerId, descriptor, MediaStreamType.Camera);
    }

    public MediaStream(String peerId, long descriptor, MediaStreamType type) {
        this(peerId, "stream-" + descriptor, type, new ArrayList<>());
    }

    public MediaStream(String peerId, String label, MediaStreamType type, List<String> videoTracks) {
        this.peerId = peerId;
        this.label = label;
        this.type = type;
        this.videoTracks = new ArrayList<>(videoTracks);
    }

    public String peerId() {
        return peerId;
    }

    public String label() {
        return label;
    }

    public MediaStreamType type() {
        return type;
    }

    public List<String> videoTracks() {
        return Collections.unmodifiableList(videoTracks);
    }

    @Override
    public String toString() {
        return "MediaStream{peerId=" + peerId + ", label=" + label + ", type=" + type + ", videoTracks=" + videoTracks + "}";
    }
}
