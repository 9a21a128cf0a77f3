// Stand-in for the conferencing SDK (not served here): a participant's stream went away.
package com.calvofen.sdk.events.v2;

import com.calvofen.android.media.MediaStream;
import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;

public class StreamRemovedEvent extends BaseEvent {
    private final Conference conference;
    private final Participant participant;
    private final MediaStream mediaStream;

    public StreamRemovedEvent(Conference conference, Participant participant, MediaStream mediaStream) {
        this.conference = conference;
        this.participant = participant;
        this.mediaStream = mediaStream;
    }

    public Conference getConference() {
        return conference;
    }

    public Participant getParticipant() {
        return participant;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }
}
