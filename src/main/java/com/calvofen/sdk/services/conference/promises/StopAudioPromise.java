/*
 * Stops the local participant's audio in the current conference and tells the server. The promise
 * rejects without changing any state if the media engine is missing, no conference is joined, the
 * conference uses Dolby Voice, or audio is not STARTED. Otherwise it stops audio in the engine,
 * marks the state STOPPING through the shared ConferenceInformationHolder and posts an
 * AudioStateEvent, then sends the stop request. It ends in STOPPED with another event whether the
 * server call succeeds or fails.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.promises.InDolbyVoiceConferenceException;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.v2.AudioStateEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiAudioVideo;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.services.media.MediaState;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopAudioPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {
    private final static String TAG = StopAudioPromise.class.getSimpleName();

    /**
     * Shared holder used to record the STOPPING and STOPPED audio transitions on the conference
     * information.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;

    public StopAudioPromise(ConferenceService parent,
                            MediaDeviceService mediaDeviceService,
                            IRestApiAudioVideo mService,
                            ConferenceInformation information,
                            EventBus eventBus,
                            ConferenceInformationHolder conferenceInformationHolder) {
        super(parent, mediaDeviceService, mService, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Promise<Boolean> createPromise(final IRestApiAudioVideo service) {
        return new Promise<>(solver -> {

            log("stoppping audio");

            final MediaSDK media = getMedia();

            final ConferenceInformation information = getInformation();

            // The engine is checked before the conference, so a missing engine is reported as a
            // MediaEngineException even when no conference is joined.
            if (null == media) {
                Log.d(TAG, "stopAudio: media is null");
                Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }

            if (null == information || !getParent().isInConference()) {
                //not in conference yet !
                Log.d(TAG, "stopAudio: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }
            boolean is_dolby_voice = information.getConference().isDolbyVoice();
            if (is_dolby_voice) {
                Log.d(TAG, "startAudio: in dolby voice conference");
                Promise.reject(solver, new InDolbyVoiceConferenceException());
                return;
            }

            // Only STARTED may be stopped. A second call while the first is still STOPPING, or
            // after STOPPED, is rejected here, so two stop requests never overlap.
            if (!MediaState.STARTED.equals(information.getAudioState())) {
                log("stopping audio failed : maybe already in some...");
                Promise.reject(solver, new IllegalStateException("can not stop audio, pending ?"));
                return;
            }

            // If the engine throws here, the promise rejects and the audio state stays STARTED,
            // because nothing has been changed yet.
            try {
                media.stopAudio();
            } catch (MediaEngineException e) {
                e.printStackTrace();
                solver.reject(e);
                return;
            }

            // STOPPING is set and broadcast before the request goes out, so listeners see the
            // pending stop while the call is in flight.
            conferenceInformationHolder.setAudioState(information, MediaState.STOPPING);
            getEventBus().post(new AudioStateEvent(information.getConference(), MediaState.STOPPING));

            // The request targets this device's own participant id from the preferences and sends
            // MediaBody(false, true), the same flag pair the remote-audio stop uses; the video
            // stops send (true, false).
            HttpHelper.promise(
                    service.stopMedia(
                            information.getConference().getId(),
                            CalvofenPreferences.id(),
                            new IRestApiAudioVideo.MediaBody(false, true)),
                    ServerErrorOrigin.STOP_AUDIO)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Object>) answer -> {
                        // The participant id, description and candidates from the response feed
                        // createMediaAnswer, whose result becomes b in the next step and is the
                        // resolved value.
                        MediaResponse object = (MediaResponse) answer.object;

                        return createMediaAnswer(object.participantId,
                                object.description,
                                object.candidates);
                    })
                    .then(b -> {
                        conferenceInformationHolder.setAudioState(information, MediaState.STOPPED);
                        getEventBus().post(new AudioStateEvent(information.getConference(), MediaState.STOPPED));
                        solver.resolve(b);
                    })
                    .error(e -> {
                        // Engine audio was already stopped above, so a failed request still ends
                        // in STOPPED; the caller receives the original error.
                        conferenceInformationHolder.setAudioState(information, MediaState.STOPPED);
                        getEventBus().post(new AudioStateEvent(information.getConference(), MediaState.STOPPED));
                        solver.reject(e);
                    });
        });
    }
}
