/*
 * Starts screen sharing from a screen capture permission Intent and reports the result through a
 * Boolean promise. A WebRTC ScreenCapturerAndroid is built from the Intent and started on the
 * media session at the requested size and a fixed frame rate of 20. Only then is sharing marked on
 * and the server asked to start screen share. The canceled field is shared between createPromise
 * and the projection's stop callback, so a capture that never started does not later stop the
 * engine's screen capturer. A server error stops the capturer, clears the flag and posts
 * StartScreenShareAnswerEvent(false).
 */
package com.calvofen.sdk.services.conference.promises;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.errors.MediaEngineException;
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
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;

public class StartScreensharePromise extends AbstractPromiseable<Boolean, IRestApiScreenShare> {
    private static final String TAG = StartScreensharePromise.class.getSimpleName();

    /**
     * The permission result data that ScreenCapturerAndroid uses to obtain the media projection.
     */
    private final Intent intent;
    private final int width;
    private final int height;

    /**
     * Set when capture setup fails; the projection stop callback reads it, possibly after
     * createPromise has returned.
     */
    private boolean canceled = false;

    public StartScreensharePromise(ConferenceService parent,
                                   MediaDeviceService mediaDeviceService,
                                   IRestApiScreenShare server,
                                   ConferenceInformation information,
                                   EventBus eventBus,
                                   Intent intent,
                                   int width, int height) {
        super(parent, mediaDeviceService, server, information, eventBus);
        this.intent = intent;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null below API level 21, where no ScreenCapturerAndroid is created, and
     * createPromise treats that the same as a failed start.
     */
    private VideoCapturer startScreenCapturer(Intent data, int displayWidth, int displayHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ScreenCapturerAndroid(
                    data, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // When the projection stops, the engine's screen capturer is stopped too,
                    // unless setup was canceled or no engine is available.
                    super.onStop();
                    MediaEngine engine = getMedia();
                    if (!canceled && engine != null) {
                        engine.stopScreenCapturer();
                    }
                }
            });
        }
        return null;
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

            if (null == information || !getParent().isInConference()) {
                media.stopVideo();
                media.stopScreenCapturer();
                Promise.reject(solver, new NotInConferenceException());
                return;
            }

            String conferenceId = information.getConference().getId();

            if (information.isScreenShareOn()) {
                //already on lets skip
                solver.resolve(true);
            } else {
                VideoCapturer videoCapturer = startScreenCapturer(intent, width, height);

                //only keep the videoCapturer instance if screen capturing could be really started
                if (videoCapturer != null) {
                    // The engine start uses the stored width and height and a frame rate of 20. A
                    // false result discards the capturer, so control falls into the failure branch
                    // below.
                    boolean result = getMedia().startScreenCapturer(videoCapturer, width, height, 20);
                    if (!result) {
                        videoCapturer = null;
                    }
                }

                if (null == videoCapturer) {
                    // Marking the setup as canceled keeps a later projection stop callback from
                    // stopping the engine's screen capturer.
                    canceled = true;
                    Promise.reject(solver, new MediaEngineException("Could not initiate screenshare"));
                    return;
                }
                // The flag is set before the request, so overlapping calls resolve true through
                // the early branch instead of starting another capturer.
                information.setScreenShareOn(true);
                HttpHelper.promise(restAPI.startScreenShare(conferenceId), ServerErrorOrigin.START_SCREENSHARE)
                        .then((HttpHelper.HttpAnswer<MediaResponse, MediaResponse> answer) -> {
                            MediaResponse object = answer.object;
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
