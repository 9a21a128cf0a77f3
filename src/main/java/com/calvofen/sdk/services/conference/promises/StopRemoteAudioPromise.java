/*
 * Asks the server to stop the audio of a given remote participant in the current conference. It
 * rejects with NotInConferenceException when there is no conference information or the parent
 * service reports no conference. It rejects with InDolbyVoiceConferenceException for Dolby Voice
 * conferences. Otherwise it sends a stop request for that participant's id, passes the server's
 * media response to createMediaAnswer and resolves with true. It makes no local engine call and no
 * audio-state change, and a failure in either the request or the answer step rejects with that
 * error.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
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

public class StopRemoteAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {
    private final static String TAG = StopRemoteAudioPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;

    /**
     * Participant whose audio is stopped; its id is sent instead of this device's own id. It must
     * be non-null, since its id is read when the request is built.
     */
    private final Participant participant;

    public StopRemoteAudioPromise(ConferenceService parent,
                                  MediaDeviceService mediaDeviceService,
                                  IRestApiAudioVideo mService,
                                  ConferenceInformation information,
                                  EventBus eventBus,
                                  ConferenceInformationHolder conferenceInformationHolder,
                                  Participant participant) {

        super(parent, mediaDeviceService, mService, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
    }

    @Override
    protected Promise<Boolean> createPromise(final IRestApiAudioVideo service) {
        return new Promise<>(solver -> {
            final ConferenceInformation information = getInformation();

            if (null == information||!getParent().isInConference()) {
                //not in conference yet !
                Log.d(TAG, "stop remote audio: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            boolean is_dolby_voice = information.getConference().isDolbyVoice();
            if (is_dolby_voice) {
                Log.d(TAG, "startAudio: in dolby voice conference");
                Promise.reject(solver, new InDolbyVoiceConferenceException());
                return;
            }

            // MediaBody(false, true) is the same flag pair the local audio stop sends, and errors
            // from this request are tagged STOP_AUDIO.
            HttpHelper.promise(
                    service.stopMedia(
                            information.getConference().getId(),
                            participant.getId(),
                            new IRestApiAudioVideo.MediaBody(false, true)),
                    ServerErrorOrigin.STOP_AUDIO)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Object>) answer -> {
                        MediaResponse object = (MediaResponse) answer.object;

                        return createMediaAnswer(object.participantId,
                                object.description,
                                object.candidates);
                    })
                    .then(b -> {
                        // The value from createMediaAnswer is ignored, so the promise resolves
                        // with true once that step completes.
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
