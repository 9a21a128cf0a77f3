// Stand-in for the conferencing SDK (not served here): creates, joins and leaves conferences held
// by the in-process conference service (LocalConferences), and starts the local video. There is no
// media engine here, so starting video publishes a camera stream for the participant in place of
// captured frames.
package com.calvofen.sdk.services;

import android.content.Context;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.ConferenceStatusUpdatedEvent;
import com.calvofen.sdk.events.v2.StreamRemovedEvent;
import com.calvofen.sdk.events.v2.StreamUpdatedEvent;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.services.builders.ConferenceCreateOptions;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;
import com.calvofen.sdk.services.media.MediaState;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

public class ConferenceService {
    private final CalvofenSDK sdk;
    private final LocalConferences server;
    private final ConferenceInformationHolder holder = new ConferenceInformationHolder();
    private ConferenceInformation current;
    private Participant currentParticipant;

    public ConferenceService(CalvofenSDK sdk, LocalConferences server) {
        this.sdk = sdk;
        this.server = server;
    }

    public Context getContext() {
        return sdk.getContext();
    }

    /**
     * Needs an open session. A conference still running under the alias is returned instead of a
     * new one.
     */
    public Promise<CreateConferenceResult> create(ConferenceCreateOptions options) {
        return new Promise<>(solver -> {
            if (null == CalvofenSDK.session().getParticipant()) {
                solver.reject(new IllegalStateException("Open a session first"));
                return;
            }
            LocalConferences.Record record = server.create(options.getConferenceAlias(),
                    options.getMetadataHolder(), options.getParamsHolder());
            solver.resolve(new CreateConferenceResult(record.id, record.alias));
        });
    }

    public Promise<Conference> getConference(String conferenceId) {
        return new Promise<>(solver -> {
            LocalConferences.Record record = server.get(conferenceId);
            if (null == record) {
                solver.reject(new IllegalArgumentException("No conference " + conferenceId));
                return;
            }
            solver.resolve(localView(record));
        });
    }

    /**
     * The conference joined, or null.
     */
    public Conference getConference() {
        return null == current ? null : current.getConference();
    }

    public String getConferenceId() {
        return null == current ? null : current.getConference().getId();
    }

    public Promise<Conference> join(Conference conference) {
        return enter(conference, ConferenceParticipantType.NORMAL);
    }

    /**
     * Joins to receive only.
     */
    public Promise<Conference> listen(Conference conference) {
        return enter(conference, ConferenceParticipantType.LISTENER);
    }

    public boolean isLive() {
        return null != current;
    }

    public boolean isInConference() {
        return null != current;
    }

    public Participant findParticipantById(String participantId) {
        return null == current ? null : current.getConference().findParticipantById(participantId);
    }

    /**
     * Starts the local camera: STARTING, then the camera stream is published and STARTED.
     * Resolves false for a listener.
     */
    public Promise<Boolean> startVideo(boolean isDefaultFrontFacing) {
        return new Promise<>(solver -> {
            CalvofenSDK.mediaDevice().getCameraContext().setDefaultCameraFront(isDefaultFrontFacing);
            ConferenceInformation information = current;
            Participant own = currentParticipant;
            if (null == information) {
                solver.reject(new NotInConferenceException());
                return;
            }
            if (information.isListener()) {
                solver.resolve(false);
                return;
            }
            if (!MediaState.STOPPED.equals(information.getVideoState())) {
                solver.reject(new IllegalStateException("can not start video, pending ?"));
                return;
            }

            Conference conference = information.getConference();
            EventBus eventBus = sdk.getEventBus();
            holder.setVideoState(information, MediaState.STARTING);
            eventBus.post(new VideoStateEvent(conference, MediaState.STARTING));

            information.setRequestedOwnVideo(true);
            MediaStream camera = new MediaStream(own.getId(), "camera-" + own.getId(), MediaStreamType.Camera,
                    Collections.singletonList("video-" + own.getId()));
            own.streamsHandler().put(camera);

            holder.setVideoState(information, MediaState.STARTED);
            eventBus.post(new VideoStateEvent(conference, MediaState.STARTED));
            eventBus.post(new StreamUpdatedEvent(conference, own, camera));
            solver.resolve(true);
        });
    }

    /**
     * The participant's streams are removed (StreamRemovedEvent, participant LEFT) and the
     * conference state becomes LEFT.
     */
    public Promise<Boolean> leave() {
        return new Promise<>(solver -> {
            ConferenceInformation information = current;
            Participant own = currentParticipant;
            if (null == information) {
                solver.reject(new NotInConferenceException());
                return;
            }
            current = null;
            currentParticipant = null;

            Conference conference = information.getConference();
            EventBus eventBus = sdk.getEventBus();
            own.setStatus(ConferenceParticipantStatus.LEFT);
            for (MediaStream stream : own.streamsHandler().getStreams()) {
                own.streamsHandler().remove(stream.label());
                eventBus.post(new StreamRemovedEvent(conference, own, stream));
            }
            LocalConferences.Record record = server.get(conference.getId());
            if (null != record) server.remove(record, own);

            if (!MediaState.STOPPED.equals(information.getVideoState())) {
                holder.setVideoState(information, MediaState.STOPPED);
                information.setRequestedOwnVideo(false);
                eventBus.post(new VideoStateEvent(conference, MediaState.STOPPED));
            }
            information.setConferenceState(ConferenceStatus.LEFT);
            eventBus.post(new ConferenceStatusUpdatedEvent(conference, ConferenceStatus.LEFT));
            solver.resolve(true);
        });
    }

    /**
     * The session's participant enters the conference. The streams others already send reach it
     * as StreamUpdatedEvent.
     */
    private Promise<Conference> enter(Conference conference, ConferenceParticipantType type) {
        return new Promise<>(solver -> {
            Participant own = CalvofenSDK.session().getParticipant();
            LocalConferences.Record record = null == conference ? null : server.get(conference.getId());
            if (null == own) {
                solver.reject(new IllegalStateException("Open a session first"));
                return;
            }
            if (null == record) {
                solver.reject(new IllegalArgumentException("No such conference"));
                return;
            }

            ConferenceInformation information = holder.getInformation(record.id);
            information.setConferenceParticipantType(type);
            own.setStatus(ConferenceParticipantStatus.ON_AIR);
            server.add(record, own);
            Conference joined = localView(record);
            information.setConferenceState(ConferenceStatus.JOINED);
            current = information;
            currentParticipant = own;

            EventBus eventBus = sdk.getEventBus();
            eventBus.post(new ConferenceStatusUpdatedEvent(joined, ConferenceStatus.JOINED));
            for (Participant participant : joined.getParticipants()) {
                if (participant == own) continue;
                for (MediaStream stream : participant.streamsHandler().getStreams()) {
                    eventBus.post(new StreamUpdatedEvent(joined, participant, stream));
                }
            }
            solver.resolve(joined);
        });
    }

    /**
     * The local Conference of a running conference, brought up to date with the service.
     */
    private Conference localView(LocalConferences.Record record) {
        Conference conference = holder.getInformation(record.id).getConference();
        conference.setAlias(record.alias);
        conference.getConferenceInfos().setPinCode(record.pinCode);
        conference.setDolbyVoice(record.dolbyVoice);
        for (Participant participant : server.participants(record)) {
            conference.updateParticipant(participant);
        }
        return conference;
    }
}
