/*
 * Asks the server to start video for another participant in the current conference and reports
 * completion as a Boolean promise. It follows the same steps as StartRemoteAudioPromise but
 * without the isDolbyVoice check. It sends the (true, false) flag pair with the START_VIDEO error
 * origin, passes the reply to createMediaAnswer and resolves true, touching no local engine, state
 * or event.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.promise.Promise;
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

public class StartRemoteVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StartRemoteVideoPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;
    /**
     * Supplies the id placed in the request instead of the session's own participant id.
     */
    private final Participant participant;

    public StartRemoteVideoPromise(ConferenceService parent, MediaDeviceService mediaDeviceService, IRestApiAudioVideo server, ConferenceInformation information, EventBus eventBus, ConferenceInformationHolder conferenceInformationHolder, Participant participant) {
        super(parent, mediaDeviceService, server, information, eventBus);

        this.conferenceInformationHolder = conferenceInformationHolder;
        this.participant = participant;
    }

    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo restAPI) {
        return new Promise<>((solver) -> {
            ConferenceInformation information = getInformation();
            // A missing information object or a parent not in a conference rejects before any
            // request is made.
            if (null == information || !getParent().isInConference()) {
                Log.d(TAG, "stopVideo: not in conf");
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String confId = information.getConference().getId();

            HttpHelper.promise(
                    restAPI.startMedia(
                            confId, participant.getId(),
                            new IRestApiAudioVideo.MediaBody(true, false)),
                    ServerErrorOrigin.START_VIDEO)
                    .then((HttpHelper.HttpAnswer<MediaResponse, MediaResponse> httpAnswer) -> {
                        MediaResponse object = httpAnswer.object;
                        return createMediaAnswer(object.participantId, object.description, object.candidates);
                    }).then((b) -> {
                // The createMediaAnswer result is not used: success resolves true, and errors are
                // forwarded unchanged to reject.
                solver.resolve(true);
            }).error(solver::reject);
        });
    }
}
