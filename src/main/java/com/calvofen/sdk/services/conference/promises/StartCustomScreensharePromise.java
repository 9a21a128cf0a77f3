/*
 * Starts screen sharing from a capturer supplied by an injected VideoCapturerProvider and reports
 * the result through a Boolean promise. createPromise checks the media session and the conference,
 * and returns early when sharing is already on. Otherwise it starts the capturer locally, marks
 * sharing on, and asks the server to start screen share for the conference. A server error undoes
 * the local steps: the capturer is stopped, the flag is cleared and a
 * StartScreenShareAnswerEvent(false) is posted.
 */
package com.calvofen.sdk.services.conference.promises;

import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.events.sdk.StartScreenShareAnswerEvent;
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

public class StartCustomScreensharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {
    private static final String TAG = StartCustomScreensharePromise.class.getSimpleName();
    /**
     * Supplies the capturer bundle with its width, height and frame rate, and takes back a
     * capturer that could not be started.
     */
    private final VideoCapturerProvider videoCapturerProvider;

    public StartCustomScreensharePromise(ConferenceService parent,
                                         MediaDeviceService mediaDeviceService,
                                         IRestApiScreenShare server,
                                         ConferenceInformation information,
                                         EventBus eventBus,
                                         VideoCapturerProvider videoCapturerProvider) {
        super(parent, mediaDeviceService, server, information, eventBus);
        this.videoCapturerProvider = videoCapturerProvider;
    }


    @Override
    protected Promise<Boolean> createPromise(IRestApiScreenShare restAPI) {
        return new Promise<>((Promise.PromiseInit<Boolean>) solver -> {
            ConferenceInformation information = getInformation();
            MediaSDK media = getMedia();

            if (null == media) {
                Promise.reject(solver, new MediaEngineException("Invalid media session"));
                return;
            }

            // Outside a conference, any video and screen capture still running on the media
            // session is stopped before rejecting, so nothing keeps capturing for a conference
            // that is gone.
            if (null == information || !getParent().isInConference()) {
                media.stopVideo();
                media.stopScreenCapturer();
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String conferenceId = information.getConference().getId();

            // If the flag is already set, no new capturer is created and the promise resolves true
            // at once, so a repeated call does not start a second capturer.
            if (information.isScreenShareOn()) {
                //already on lets skip
                solver.resolve(true);
                return;
            } else {
                // The provider is asked for a capturer with a null argument, and the bundle's
                // dimensions and frame rate are passed on to the engine unchanged.
                final VideoCapturerBundle videoCapturerBundle = videoCapturerProvider.createVideoCapturer(null);

                boolean result = getMedia().startScreenCapturer(
                        videoCapturerBundle.videoCapturer,
                        videoCapturerBundle.width,
                        videoCapturerBundle.height,
                        videoCapturerBundle.frameRate);

                //release the capturer if screen capturing could not be started
                if (!result) {
                    Promise.reject(solver, new MediaEngineException("Could not initiate screenshare"));
                    // A capturer that failed to start is handed back to the provider for disposal;
                    // a null capturer has nothing to return.
                    if (videoCapturerBundle.videoCapturer != null) {
                        videoCapturerProvider.onVideoCapturerDisposed(videoCapturerBundle.videoCapturer);
                    }
                    return;
                }

                // The flag is set before the request, so a call that arrives while the request is
                // in flight resolves true through the early branch.
                information.setScreenShareOn(true);
                HttpHelper.promise(restAPI.startScreenShare(conferenceId), ServerErrorOrigin.START_SCREENSHARE)
                        .then((HttpHelper.HttpAnswer<MediaResponse, MediaResponse> answer) -> {
                            MediaResponse object = answer.object;
                            // The promise resolves with what createMediaAnswer returns for the
                            // server's MediaResponse.
                            solver.resolve(createMediaAnswer(object.participantId, object.description, object.candidates));
                        })
                        .error((error) -> {
                            media.stopScreenCapturer();
                            information.setScreenShareOn(false);
                            getEventBus().post(new StartScreenShareAnswerEvent(false));
                            solver.reject(error);
                        });
            }

        });
    }
}
