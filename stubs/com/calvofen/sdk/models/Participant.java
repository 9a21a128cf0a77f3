// Stand-in for the conferencing SDK (not served here): a participant of a conference with its
// status and streams.
package com.calvofen.sdk.models;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;

public class Participant {
    private final String id;
    private final ParticipantInfo info;
    private final MediaStreamsHandler streams = new MediaStreamsHandler();
    private ConferenceParticipantStatus status = ConferenceParticipantStatus.IN_PROGRESS;

    /**
     * A participant known only by what the application says of it; it has no id yet.
     */
    public Participant(ParticipantInfo info) {
        this(null, info);
    }

    public Participant(String id, ParticipantInfo info) {
        this.id = id;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public ParticipantInfo getInfo() {
        return info;
    }

    public ConferenceParticipantStatus getStatus() {
        return status;
    }

    public void setStatus(ConferenceParticipantStatus status) {
        this.status = status;
    }

    public MediaStreamsHandler streamsHandler() {
        return streams;
    }

    @Override
    public String toString() {
        return "Participant{id=" + id + ", info=" + info + ", status=" + status + "}";
    }
}
