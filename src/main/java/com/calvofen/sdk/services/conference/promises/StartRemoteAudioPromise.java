/*
 * Asks the server to start audio for another participant in the current conference and reports
 * completion as a Boolean promise. Unlike StartAudioPromise, it touches no local engine, state or
 * event. After the conference and isDolbyVoice checks, it posts the request with the given
 * participant's id, passes the reply to createMediaAnswer, and resolves true.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.InDolbyVoiceConferenceException;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StartRemoteAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StartRemoteAudioPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * The participant whose id goes into the request, in place of the session's own participant
     * id.
     */
    private final Participant participant;

    public StartRemoteAudioPromise(ConferenceService parent, MediaDeviceService mediaDeviceService, IRestApiAudioVideo server, ConferenceInformation information, EventBus eventBus, ConferenceInformationHolder conferenceInformationHolder, Participant participant) {
        super(parent, mediaDeviceService, server, information, eventBus);

        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo restAPI) {
        return new Promise<>((solver) -> {
            ConferenceInformation information = getInformation();
            // A missing information object and a parent that reports not being in a conference are
            // both rejected as NotInConferenceException, before any request is made.
            if (null == information || !getParent().isInConference()) {
                Log.d(TAG, "start remote audio: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String confId = information.getConference().getId();
            if (information.getConference().isDolbyVoice()) {
                Log.d(TAG, "startAudio: in dolby voice conference");
                Promise.reject(solver, new InDolbyVoiceConferenceException());
                return;
            }

            // The flag pair (false, true) matches the one StartAudioPromise sends for local audio,
            // and failures are tagged START_AUDIO.
            HttpHelper.promise(
                    restAPI.startMedia(
                            confId, participant.getId(),
                            new IRestApiAudioVideo.MediaBody(false, true)),
                    ServerErrorOrigin.START_AUDIO)
                    .then((HttpHelper.HttpAnswer<MediaResponse, MediaResponse> httpAnswer) -> {
                        MediaResponse object = httpAnswer.object;
                        return createMediaAnswer(object.participantId, object.description, object.candidates);
                    }).then((b) -> {
                // The value from createMediaAnswer is ignored, and the promise resolves true once
                // that step succeeds; any error from the request or the answer goes straight to
                // reject.
                solver.resolve(true);
            }).error(solver::reject);
        });
    }
}
