// Stand-in for the conferencing SDK (not served here): the local media state changed in a
// conference.
package com.calvofen.sdk.events.v2;

import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.media.MediaState;

public class AudioStateEvent extends BaseEvent {
    private final Conference conference;
    private final MediaState mediaState;

    public AudioStateEvent(Conference conference, MediaState mediaState) {
        this.conference = conference;
        this.mediaState = mediaState;
    }

    public Conference getConference() {
        return conference;
    }

    public MediaState getMediaState() {
        return mediaState;
    }
}
