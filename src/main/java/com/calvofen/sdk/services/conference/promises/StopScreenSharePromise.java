/*
 * Ends this device's screen share in the current conference. After two conference checks and a
 * media-engine check, it stops the screen capturer locally and sends the stop request for the
 * conference id. On success it stops the capturer again, clears the screen-share flag, posts
 * StopScreenShareAnswerEvent(true) and resolves with the result of createMediaAnswer. On failure
 * it also clears the flag, then posts the event with false and rejects. Because the capturer is
 * stopped before the request, local capture ends whatever the server answers.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StopScreenShareAnswerEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiScreenShare;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class StopScreenSharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {

    private final static String TAG = StopScreenSharePromise.class.getSimpleName();

    public StopScreenSharePromise(ConferenceService parent,
                                  MediaDeviceService mediaDeviceService,
                                  IRestApiScreenShare iRestApiScreenShare,
                                  ConferenceInformation information,
                                  EventBus eventBus) {
        super(parent, mediaDeviceService, iRestApiScreenShare, information, eventBus);
    }


    @Override
    @SuppressWarnings("unchecked")
    protected Promise<Boolean> createPromise(final IRestApiScreenShare service) {
        return new Promise<>(solver -> {

            final ConferenceInformation information = getInformation();
            final MediaSDK media = getMedia();

            // On this path local video and the screen capturer are stopped before rejecting, as the
            // start promises do.
            // Media may still be null here because its check comes later.
            if (null == information||!getParent().isInConference()) {
                //not in conference yet !
                Log.d(TAG, "stopVideo: not in conf");
                if (null != media) {
                    media.stopVideo();
                    media.stopScreenCapturer();
                }

                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // Read once here and reused by the request below; getConference() must be non-null for
            // this to succeed.
            final String conference = information.getConference().getId();

            // This second guard uses the superclass's own conference check. On this path only the
            // screen capturer is stopped before rejecting; local video is left alone.
            if (!isInConference()) {
                //not in conference yet !
                Log.d(TAG, "stopScreenShare: not in conf");
                if (null != media)
                    media.stopScreenCapturer();

                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // hasMedia() decides this rejection, while the media local from getMedia() is still
            // null-checked before each later use.
            boolean in_calvofen = hasMedia();
            if (!in_calvofen) {
                Log.d(TAG, "stopScreenShare: media is null");
                Promise.reject(solver, new MediaEngineException("media is null"));
                return;
            }

            if (null != media)
                media.stopScreenCapturer();

            HttpHelper.promise(
                    service.stopScreenShare(conference),
                    ServerErrorOrigin.STOP_RECORDING)
                    .then(answer -> {

                        MediaResponse object = answer.object;

                        if (null != media)
                            media.stopScreenCapturer();

                        // The flag is cleared on both the success and error paths, so a failed
                        // request still leaves screen sharing marked off.
                        information.setScreenShareOn(false);

                        getEventBus().post(new StopScreenShareAnswerEvent(true));

                        // The resolved value is what createMediaAnswer returns for the response's
                        // participant id, description and candidates.
                        solver.resolve(createMediaAnswer(
                                object.participantId,
                                object.description,
                                object.candidates));
                    })
                    .error(e -> {
                        information.setScreenShareOn(false);

                        getEventBus().post(new StopScreenShareAnswerEvent(false));

                        solver.reject(e);
                    });
        });
    }
}
