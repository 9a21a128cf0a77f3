/*
 * Stops the local participant's video and tells the server. It rejects if the media engine is
 * missing, or, when conference information exists, if video is not STARTED. It then stops video in
 * the engine before checking that a conference is joined, so local video stops even when that last
 * check rejects. In a conference it clears the own-video request, marks STOPPING, posts a
 * VideoStateEvent and sends the stop request. It ends in STOPPED with another event on both
 * success and failure, and posts StopVideoAnswerEvent(true) only on success.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopVideoAnswerEvent;
import com.calvofen.sdk.events.v2.VideoStateEvent;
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

public class StopVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {
    private final static String TAG = StopVideoPromise.class.getSimpleName();

    /**
     * Shared holder used to record the STOPPING and STOPPED video transitions on the conference
     * information.
     */
    private final ConferenceInformationHolder conferenceInformationHolder;
    public StopVideoPromise(ConferenceService parent,
                            MediaDeviceService mediaDeviceService,
                            IRestApiAudioVideo mService,
                            ConferenceInformation information,
                            EventBus eventBus,
                            ConferenceInformationHolder conferenceInformationHolder) {

        super(parent, mediaDeviceService, mService, information, eventBus);
        this.conferenceInformationHolder = conferenceInformationHolder;
    }

    /**
     * Allow to stop the current video being casted
     */
    @Override
    protected Promise<Boolean> createPromise(final IRestApiAudioVideo service) {
        return new Promise<>(solver -> {
            log("stoppping video");
            final MediaSDK media = getMedia();
            boolean in_calvofen = null != media;
            final ConferenceInformation information = getInformation();

            if (!in_calvofen) {
                Log.d(TAG, "stopVideo: media is null");
                Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }

            // With no conference information this check is skipped; the engine video is still
            // stopped below, and the call then rejects with NotInConferenceException. A video that
            // is STOPPING or STOPPED is rejected here, so repeated calls send no second request.
            if (null != information && !MediaState.STARTED.equals(information.getVideoState())) {
                log("stopping video failed : maybe already in some...");
                Promise.reject(solver, new IllegalStateException("can not stop video, pending ?"));
                return;
            }

            media.stopVideo();

            if (null == information || !getParent().isInConference()) {
                //not in conference yet !
                Log.d(TAG, "stopVideo: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // Cleared before the request and again in the answer step, so the own-video request is
            // already off if the request fails.
            information.setRequestedOwnVideo(false);

            conferenceInformationHolder.setVideoState(information, MediaState.STOPPING);
            getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STOPPING));

            // The request uses this device's own participant id from the preferences and the video
            // flag pair (true, false), with errors tagged STOP_VIDEO.
            HttpHelper.promise(
                    service.stopMedia(
                            information.getConference().getId(),
                            CalvofenPreferences.id(),
                            new IRestApiAudioVideo.MediaBody(true, false)),
                    ServerErrorOrigin.STOP_VIDEO)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Object>) answer -> {
                        MediaResponse object = (MediaResponse) answer.object;

                        // in_calvofen is always true at this point; the engine video is stopped a
                        // second time once the server has answered.
                        if (in_calvofen)
                            media.stopVideo();

                        information.setRequestedOwnVideo(false);

                        // Posted before createMediaAnswer runs, so listeners receive it even if
                        // building the answer fails afterwards.
                        getEventBus().post(new StopVideoAnswerEvent(true));

                        return createMediaAnswer(object.participantId, object.description,
                                object.candidates);
                    })
                    .then(b -> {
                        conferenceInformationHolder.setVideoState(information, MediaState.STOPPED);
                        getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STOPPED));
                        solver.resolve(b);
                    })
                    .error(e -> {
                        // Engine video was already stopped locally, so a failed request still
                        // leaves the state STOPPED; the caller receives the original error.
                        conferenceInformationHolder.setVideoState(information, MediaState.STOPPED);
                        getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STOPPED));
                        solver.reject(e);
                    });
        });
    }
}
