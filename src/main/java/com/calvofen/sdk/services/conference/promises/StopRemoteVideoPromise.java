/*
 * Asks the server to stop the video of a given remote participant in the current conference. It
 * rejects with NotInConferenceException when no conference is known or joined. Otherwise it sends
 * the stop request for that participant's id, passes the server's media response to
 * createMediaAnswer and resolves with true. Unlike the remote-audio stop it has no Dolby Voice
 * check, and it neither calls the local engine nor changes any video state.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.ThenPromise;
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

public class StopRemoteVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {
    private final static String TAG = StopRemoteVideoPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * Participant whose video is stopped. It must be non-null because its id is read when the
     * request is built.
     */
    private final Participant participant;

    public StopRemoteVideoPromise(ConferenceService parent,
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

    /**
     * Allow to stop a remote video being casted
     */
    @Override
    protected Promise<Boolean> createPromise(final IRestApiAudioVideo service) {
        return new Promise<>(solver -> {
            final ConferenceInformation information = getInformation();

            if (null == information || !getParent().isInConference()) {
                //not in conference yet !
                Log.d(TAG, "stopVideo: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            // MediaBody(true, false) is the flag pair both video stops send, the reverse of the
            // audio stops, and errors are tagged STOP_VIDEO.
            HttpHelper.promise(
                    service.stopMedia(
                            information.getConference().getId(),
                            participant.getId(),
                            new IRestApiAudioVideo.MediaBody(true, false)),
                    ServerErrorOrigin.STOP_VIDEO)
                    .then((ThenPromise<HttpHelper.HttpAnswer, Object>) answer -> {
                        MediaResponse object = (MediaResponse) answer.object;

                        return createMediaAnswer(object.participantId,
                                object.description,
                                object.candidates);
                    })
                    .then(b -> {
                        // Whatever createMediaAnswer returned, the result is true. A failure in
                        // the request or in building the answer goes to the rejection instead.
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }
}
