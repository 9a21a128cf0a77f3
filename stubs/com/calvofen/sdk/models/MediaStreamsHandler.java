// Stand-in for the conferencing SDK (not served here): the streams a participant sends.
package com.calvofen.sdk.models;

import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stream.MediaStreamType;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamsHandler {
    private final List<MediaStream> streams = new ArrayList<>();

    /**
     * The first stream of that kind, or null.
     */
    public synchronized MediaStream getFirst(MediaStreamType type) {
        for (MediaStream stream : streams) {
            if (stream.type() == type) return stream;
        }
        return null;
    }

    /**
     * Adds the stream, replacing the one with the same label.
     */
    public synchronized void put(MediaStream stream) {
        remove(stream.label());
        streams.add(stream);
    }

    public synchronized MediaStream remove(String label) {
        for (MediaStream stream : streams) {
            if (stream.label().equals(label)) {
                streams.remove(stream);
                return stream;
            }
        }
        return null;
    }

    public synchronized List<MediaStream> getStreams() {
        return new ArrayList<>(streams);
    }
}
