// Stand-in for the conferencing SDK (not served here): base of the SDK's media request promises:
// what they act on and the shared steps.
package com.calvofen.sdk.services;

import android.util.Log;

import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.MediaStreamErrorEvent;
import com.calvofen.sdk.json.MediaResponse;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * @param <T> what the promise resolves with
 * @param <S> the REST service the request goes to
 */
public abstract class AbstractPromiseable<T, S> {
    private final ConferenceService parent;
    private final MediaDeviceService mediaDeviceService;
    private final S server;
    private final ConferenceInformation information;
    private final EventBus eventBus;

    protected AbstractPromiseable(ConferenceService parent, MediaDeviceService mediaDeviceService, S server,
                                  ConferenceInformation information, EventBus eventBus) {
        this.parent = parent;
        this.mediaDeviceService = mediaDeviceService;
        this.server = server;
        this.information = information;
        this.eventBus = eventBus;
    }

    public Promise<T> promise() {
        return createPromise(server);
    }

    protected abstract Promise<T> createPromise(S server);

    protected ConferenceService getParent() {
        return parent;
    }

    protected MediaDeviceService getMediaService() {
        return mediaDeviceService;
    }

    protected MediaSDK getMedia() {
        return mediaDeviceService.getMedia();
    }

    protected boolean hasMedia() {
        return null != getMedia();
    }

    protected ConferenceInformation getInformation() {
        return information;
    }

    protected EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Whether the conference this request is about is the one joined.
     */
    protected boolean isInConference() {
        return null != information && ConferenceStatus.JOINED.equals(information.getConferenceState());
    }

    protected void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    protected void postMediaStreamError(String message) {
        eventBus.post(new MediaStreamErrorEvent(message));
    }

    /**
     * Applies the service's offer for participantId to the media engine and answers it.
     */
    protected Promise<Boolean> createMediaAnswer(String participantId, MediaResponse.Description description,
                                                 List<SdpCandidate> candidates) {
        return new Promise<>(solver -> {
            MediaSDK media = getMedia();
            if (null == media) {
                solver.reject(new MediaEngineException("media is null"));
                return;
            }
            if (null != description) {
                media.setPeerDescription(participantId, 0, description.type, description.sdp);
            }
            if (null != candidates) {
                for (SdpCandidate candidate : candidates) {
                    media.setPeerCandidate(participantId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate);
                }
            }
            solver.resolve(media.createAnswer(participantId));
        });
    }
}
