/*
 * Starts the local participant's audio in the current conference and reports the outcome through a
 * Boolean promise. createPromise runs a chain of guards, then starts the local audio engine, moves
 * the shared audio state from STOPPED to STARTING, asks the server to start media for the
 * session's participant, and passes the server's reply to createMediaAnswer. The audio state in
 * ConferenceInformationHolder and each posted AudioStateEvent move together: STARTING, then
 * STARTED on success, or back to STOPPED if the request or answer fails.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.InDolbyVoiceConferenceException;
import com.calvofen.sdk.events.v2.AudioStateEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class StartAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StartAudioPromise.class.getSimpleName();

    /**
     * Used for each audio state change in this promise, and each change is paired with a posted
     * AudioStateEvent carrying the same state.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StartAudioPromise(ConferenceService parent,
                             MediaDeviceService mediaDeviceService,
                             IRestApiAudioVideo server,
                             ConferenceInformation information,
                             EventBus eventBus,
                             ConferenceInformationHolder conferenceInformationHolder) {
        super(parent, mediaDeviceService, server, information, eventBus);

        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo restAPI) {
        // The guards below run in order and each ends with a return, so only one of them settles
        // the promise, and none of them changes the audio state.
        return new Promise<>((solver) -> {
            ConferenceInformation information = getInformation();
            MediaSDK media = getMedia();
            log("starting audio");
            if (null == media) {
                Log.d(TAG, "startAudio: media is null");
                Promise.reject(solver, new MediaEngineException("Media is null, invalid state"));
                return;
            }

            if (null == information) {
                Log.d(TAG, "startAudio: information is null");
                Promise.reject(solver, new MediaEngineException("ConferenceInformation is null, invalid state"));
                return;
            }

            // A conference flagged by isDolbyVoice is refused with its own exception type, and
            // this happens before the state check, so callers can tell it apart from a pending
            // start.
            if (information.getConference().isDolbyVoice()) {
                Log.d(TAG, "startAudio: in dolby voice conference");
                Promise.reject(solver, new InDolbyVoiceConferenceException());
                return;
            }

            // Only STOPPED passes. For example, a call made while the state is STARTING or
            // STARTED, such as a second request before the first one finishes, is rejected with
            // IllegalStateException.
            if (!MediaState.STOPPED.equals(information.getAudioState())) {
                log("starting audio failed : maybe already in some...");
                Promise.reject(solver, new IllegalStateException("can not start audio, pending ?"));
                return;
            }

            // A listener is resolved with false rather than rejected, so the caller sees a normal
            // completion that started nothing.
            if (ConferenceParticipantType.LISTENER.equals(information.getConferenceParticipantType())) {
                Log.d(TAG, "startAudio: you are a listener, you can't start the audio");
                solver.resolve(false);
                return;
            }

            // The engine is started before any state change, so if it throws, the state is still
            // STOPPED and no event has been posted.
            try {
                media.startAudio();
            } catch (MediaEngineException e) {
                e.printStackTrace();
                Promise.reject(solver, e);
                return;
            }

            conferenceInformationHolder.setAudioState(information, MediaState.STARTING);
            // push audio state updated event
            getEventBus().post(new AudioStateEvent(information.getConference(), MediaState.STARTING));
            // The request carries the session's own participant id and the flag pair (false,
            // true), the reverse of what StartVideoPromise sends; failures are tagged START_AUDIO.
            HttpHelper.promise(
                    restAPI.startMedia(
                            Opt.of(getInformation()).then(ConferenceInformation::getConference).then(obj -> obj.getId()).or(""),
                            CalvofenSDK.session().getParticipantId(),
                            new IRestApiAudioVideo.MediaBody(false, true)
                    ),
                    ServerErrorOrigin.START_AUDIO)
                    .then((HttpHelper.HttpAnswer<MediaResponse, MediaResponse> answer) -> {
                        MediaResponse object = answer.object;
                        information.setRequestedOwnVideo(true);
                        // The server's participant id, description and candidates are handed to
                        // createMediaAnswer, and its result becomes b in the next step.
                        return createMediaAnswer(object.participantId, object.description, object.candidates);
                    })
                    .then(b -> {
                        // If updating the state, posting the event or resolving throws, the
                        // exception rejects the promise instead of escaping the callback.
                        try {
                            //push audio state updated event
                            conferenceInformationHolder.setAudioState(information, MediaState.STARTED);
                            getEventBus().post(new AudioStateEvent(information.getConference(), MediaState.STARTED));
                            solver.resolve(b);
                        } catch (Exception e) {
                            e.printStackTrace();
                            solver.reject(e);
                        }
                    })
                    .error(error -> {
                        //push audio state updated event
                        conferenceInformationHolder.setAudioState(information, MediaState.STOPPED);
                        // Returning to STOPPED lets a later call pass the state guard again.
                        getEventBus().post(new AudioStateEvent(information.getConference(), MediaState.STOPPED));

                        // The engine audio started above is stopped again. An error here is only
                        // printed, so the caller still receives the original request error.
                        try {
                            media.stopAudio();
                        } catch (MediaEngineException e) {
                            e.printStackTrace();
                        }
                        solver.reject(error);
                    });
        });
    }
}
