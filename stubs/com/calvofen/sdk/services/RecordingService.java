// Stand-in for the conferencing SDK (not served here): turns recording of the joined conference on
// and off at the conference service, as recorded by the session's participant.
package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.models.Participant;

public class RecordingService {
    private final LocalConferences server;

    public RecordingService(LocalConferences server) {
        this.server = server;
    }

    public Promise<Boolean> start() {
        return record(true);
    }

    public Promise<Boolean> stop() {
        return record(false);
    }

    private Promise<Boolean> record(boolean recording) {
        return new Promise<>(solver -> {
            String conferenceId = CalvofenSDK.conference().getConferenceId();
            if (null == conferenceId) {
                solver.reject(new NotInConferenceException());
                return;
            }
            Participant own = CalvofenSDK.session().getParticipant();
            solver.resolve(server.setRecording(conferenceId, recording, null == own ? null : own.getInfo().getExternalId()));
        });
    }
}
