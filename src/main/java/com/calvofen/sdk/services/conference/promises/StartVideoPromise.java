/*
 * Starts the local participant's camera video in the current conference and reports the outcome
 * through a Boolean promise. createPromise first records the front or back camera preference. It
 * then checks the media session, camera permission, conference information, video state and
 * participant type. Next it moves the shared video state to STARTING, starts the engine on the
 * chosen camera, asks the server to start media for the session's participant, and passes the
 * reply to createMediaAnswer. The state in ConferenceInformationHolder and each posted
 * VideoStateEvent move together: STARTED on success, or STOPPED on failure, in which case the
 * engine video is also stopped and requestedOwnVideo is cleared.
 */
package com.calvofen.sdk.services.conference.promises;

import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.PermissionRefusedEvent;
import com.calvofen.sdk.events.promises.PromisePermissionRefusedEventException;
import com.calvofen.sdk.events.v2.VideoStateEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.camera.CameraContext;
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
import com.calvofen.sdk.utils.Validate;

import org.greenrobot.eventbus.EventBus;

public class StartVideoPromise extends AbstractPromiseable<Boolean, IRestApiAudioVideo> {

    private static final String TAG = StartVideoPromise.class.getSimpleName();

    private final ConferenceInformationHolder conferenceInformationHolder;

    /**
     * Selects the front camera when true and the back camera when false, both as the camera
     * context default and for the camera name used to start video.
     */
    private final boolean isDefaultFrontFacing;

    public StartVideoPromise(ConferenceService parent,
                             MediaDeviceService mediaDeviceService,
                             IRestApiAudioVideo server,
                             ConferenceInformation information,
                             EventBus eventBus,
                             boolean isDefaultFrontFacing,
                             ConferenceInformationHolder conferenceInformationHolder) {
        super(parent, mediaDeviceService, server, information, eventBus);
        this.isDefaultFrontFacing = isDefaultFrontFacing;

        this.conferenceInformationHolder = conferenceInformationHolder;
    }


    @Override
    protected Promise<Boolean> createPromise(IRestApiAudioVideo restAPI) {
        return new Promise<>((solver) -> {
            ConferenceInformation information = getInformation();
            MediaSDK media = getMedia();

            //change the default camera front or back first
            CameraContext mediaService = getMediaService().getCameraContext();
            // This is set before any guard, so the camera preference changes even when the call is
            // then rejected.
            mediaService.setDefaultCameraFront(isDefaultFrontFacing);

            log("starting video");
            if (null == media) {
                Log.d(TAG, "startVideo: media is null");
                Promise.reject(solver, new MediaEngineException("Media is null, invalid state"));
                return;
            }

            // Checked before the information check, so a refused camera permission is reported
            // through a PermissionRefusedEvent, a media stream error and a rejection carrying that
            // same event, even when no conference information exists.
            if (!Validate.hasCameraPermissions(getParent().getContext())) {
                PermissionRefusedEvent permissionRefusedEvent = new PermissionRefusedEvent(PermissionRefusedEvent.Permission.CAMERA);
                getEventBus().post(permissionRefusedEvent);

                postMediaStreamError("No camera permission granted");
                Promise.reject(solver, new PromisePermissionRefusedEventException(permissionRefusedEvent));
                return;
            }

            if (null == information) {
                Log.d(TAG, "startVideo: information is null");
                Promise.reject(solver, new MediaEngineException("ConferenceInformation is null, invalid state"));
                return;
            }

            // Only STOPPED passes. A start requested while the state is STARTING or STARTED is
            // rejected as pending, and the state is not changed.
            if (!MediaState.STOPPED.equals(information.getVideoState())) {
                log("starting video failed : maybe already in some...");
                Promise.reject(solver, new IllegalStateException("can not start video, pending ?"));
                return;
            }

            // A listener gets false rather than an error, and the video state is left untouched.
            if (ConferenceParticipantType.LISTENER.equals(information.getConferenceParticipantType())) {
                Log.d(TAG, "startVideo: you are a listener, you can't start the video");
                solver.resolve(false);
                return;
            }

            // Each state write from here on is paired with a VideoStateEvent carrying the same
            // state.
            conferenceInformationHolder.setVideoState(information, MediaState.STARTING);
            // push video state updated event
            getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STARTING));

            String defaultCameraName = isDefaultFrontFacing
                    ? mediaService.getFrontCameraName()
                    : mediaService.getBackCameraName();

            // If there is no camera name for the preferred facing, STARTING is undone so a later
            // call can pass the STOPPED guard again; the engine has not been started at this
            // point.
            if (null == defaultCameraName) {
                conferenceInformationHolder.setVideoState(information, MediaState.STOPPED);
                getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STOPPED));
                Promise.reject(solver, new MediaEngineException("DefaultCamera is null, invalid state"));
                return;
            }

            //optimistic assumption
            information.setRequestedOwnVideo(true);
            // The engine starts capturing before the server answers, and the error branch below
            // stops it again if the request fails.
            media.startVideo(defaultCameraName);

            // The request has the same shape as in StartAudioPromise but uses the (true, false)
            // flag pair and the START_VIDEO error origin. The conference id is read again from
            // getInformation() rather than from the local information.
            HttpHelper.promise(
                    restAPI.startMedia(
                            Opt.of(getInformation())
                                    .then(ConferenceInformation::getConference)
                                    .then(obj -> obj.getId())
                                    .or(""),
                            CalvofenSDK.session().getParticipantId(),
                            new IRestApiAudioVideo.MediaBody(true, false)
                    ),
                    ServerErrorOrigin.START_VIDEO)
                    .then((HttpHelper.HttpAnswer<MediaResponse, MediaResponse> answer) -> {

                        MediaResponse object = answer.object;
                        //push video state updated event
                        conferenceInformationHolder.setVideoState(information, MediaState.STARTING);
                        getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STARTING));
                        information.setRequestedOwnVideo(true);
                        return createMediaAnswer(object.participantId, object.description, object.candidates);
                    })
                    .then(b -> {
                        conferenceInformationHolder.setVideoState(information, MediaState.STARTED);
                        // push video state updated event
                        getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STARTED));
                        // Resolves with the value createMediaAnswer returned in the previous step.
                        solver.resolve(b);
                    })
                    .error(error -> {
                        //push video state updated event
                        conferenceInformationHolder.setVideoState(information, MediaState.STOPPED);
                        getEventBus().post(new VideoStateEvent(information.getConference(), MediaState.STOPPED));
                        // Undoing the start also clears requestedOwnVideo, which was set before
                        // the request, so the information no longer reports an own-video request.
                        media.stopVideo();
                        information.setRequestedOwnVideo(false);
                        solver.reject(error);
                    });
        });
    }
}
