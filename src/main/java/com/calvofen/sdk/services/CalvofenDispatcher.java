/*
 * Turns raw socket callbacks into typed events on the default EventBus. Error payloads become
 * SocketErrorEvent objects. Text payloads are decoded by EventsFactory and routed by their type
 * string. Most types are posted as decoded, conference messages and broadcasts are unwrapped into
 * their inner message, and file or video presentation events go to their SDK services and are not
 * posted. Socket state changes skip decoding and are posted directly. Failures while handling a
 * payload are caught and printed, so a bad payload is dropped and nothing reaches subscribers.
 */
package com.calvofen.sdk.services;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.events.error.SocketErrorEvent;
import com.calvofen.sdk.events.sdk.MessageReceived;
import com.calvofen.sdk.events.sdk.MessageReceivedInWrongConference;
import com.calvofen.sdk.events.sdk.SocketStateChangeEvent;
import com.calvofen.sdk.factories.EventsFactory;
import com.calvofen.sdk.json.BroadcastEvent;
import com.calvofen.sdk.json.ConferenceMessageReceived;
import com.calvofen.sdk.json.ConferenceStats;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.json.InterfaceEvent;
import com.calvofen.sdk.json.VideoPresentationPaused;
import com.calvofen.sdk.json.VideoPresentationPlay;
import com.calvofen.sdk.json.VideoPresentationSeek;
import com.calvofen.sdk.json.VideoPresentationStarted;
import com.calvofen.sdk.json.VideoPresentationStopped;
import com.calvofen.sdk.services.authenticate.WebSocketState;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class CalvofenDispatcher {

    private final static String TAG = CalvofenDispatcher.class.getSimpleName();

    /**
     * Only subscribers registered on EventBus.getDefault() receive these events; CalvofenHttp posts
     * its CLOSED socket state to the same bus.
     */
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Each call posts a new SocketStateChangeEvent with no filtering, so the same state passed
     * twice is posted twice.
     */
    public static void dispatch(final WebSocketState state) {
        CalvofenDispatcher.eventBus.post(new SocketStateChangeEvent(state));
    }

    /**
     * The first argument selects the handler and the second is the raw payload. Any exception
     * thrown below is caught at the end and only printed, so the payload is dropped without being
     * posted. This includes the IllegalStateException for an unknown kind or message type, and a
     * failed cast.
     */
    public static void dispatch(@NonNull final String event, @NonNull final String value) {
        Log.d(TAG, "dispatch: " + event + " := " + value);

        try {
            InterfaceEvent interfaceEvent;
            switch (event) {
                case "SOCKET_TEXT":
                    //message event
                    // figure out all the possible types
                    interfaceEvent = handleMessage(value);
                    break;
                case "SOCKET_ERROR":
                    interfaceEvent = handleError(value);
                    break;

                default:
                    throw new IllegalStateException("Unknown event type");
            }

            // A null result means the payload was not decoded, or was consumed by a presentation
            // service.
            if (null != interfaceEvent) {
                CalvofenDispatcher.eventBus.post(interfaceEvent);
            } else {
                Log.d(TAG, "dispatch: event internally managed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static BaseEvent handleError(@NonNull String value) {
        // The payload string is passed through as-is, with no parsing.
        return new SocketErrorEvent(value);
    }

    @Nullable
    private static InterfaceEvent handleMessage(@NonNull String value) {
        // decode may return null for text it cannot map to an Event. The Opt chain then yields a
        // null type instead of throwing.
        Event event = EventsFactory.decode(value);
        InterfaceEvent interfaceEvent = event;
        String type = Opt.of(event)
                .then((x) -> x.getType())
                .orNull();

        // An undecodable payload returns null quietly. A decoded payload with a type not listed
        // below throws instead.
        if (null != interfaceEvent && null != type) {
            //we know the event
        } else {
            // no event decoded (this may be a new event. may warn the sdk user)
            return null;
        }

        switch (type) {
            // Each type in this group is posted exactly as the decoder built it.
            case "ActiveSpeakerChangeEvent":
            case "OfferCreated":
            case "RenegociationEnded": //handled
            case "DvcsMetricEvent":
            case "ProfileUpdatedEvent":
            case "ParticipantAdded":
            case "ParticipantUpdated":
            case "OwnParticipantSwitched":
            case "ParticipantSwitched":
            case "UserInvited":
            case "OwnUserInvitedEvent":
            case "RecordingStatusUpdated":
            case "ConferenceStatusUpdated":
            case "ConferenceStatusNotification":
            case "ConferenceDestroyedPush":
            case "ConferenceEndedEvent":
            case "QualityUpdated":
            case "QualityIndicators":
            case "PeerConnectionStatusUpdatedEvent":
            case "ContactsAddedEvent":
            case "InvitationReceivedEvent":
            case "WhisperInvitationReceivedEvent":
            case "WhisperAcceptedEvent":
            case "WhisperDeclinedEvent":
            case "WhisperLeftEvent":
            case "OwnContactRemovedEvent":
            case "OwnExternalInvitationsSentEvent":
            case "OwnConferenceCreatedEvent":
            case "ParticipantLeftNotification":
            case "ParticipantJoinedNotification":
            case "ConferenceEndedNotification":
            case "ConferenceCreatedNotification":
            case "FileDeletedEvent":
            case "FileSharedEvent":
                break;

            case "ConferenceMessageReceived":
                //nested event
                interfaceEvent = handleConferenceMessage((ConferenceMessageReceived) interfaceEvent);
                break;

            case "BroadcastEvent":
                //nested event
                interfaceEvent = handleBroadcast((BroadcastEvent) interfaceEvent);
                break;

            case "FilePresentationStarted":
            case "FilePresentationStopped":
            case "FilePresentationUpdated":
            case "FileConvertedEvent":
                // The file presentation service receives the event, and null is returned so
                // dispatch does not post it a second time.
                handleFilePresentation(event);
                //dispatched internally
                return null;

            case "VideoPresentationStarted":
            case "VideoPresentationStopped":
            case "VideoPresentationPlay":
            case "VideoPresentationPause":
            case "VideoPresentationSeek":
                handleVideoPresentation(event);
                return null;

            case "ConferenceStats":
                // The whole raw payload is parsed again with Gson into ConferenceStats, so the
                // posted object is that class rather than the decoder's instance.
                interfaceEvent = new Gson().fromJson(value, ConferenceStats.class);
                break;

            default:
                throw new IllegalStateException("Unknown type of event");
        }

        return interfaceEvent;
    }

    @Nullable
    private static InterfaceEvent handleConferenceMessage(@NonNull ConferenceMessageReceived interfaceEvent) {
        String conferenceId = CalvofenSDK.conference().getConferenceId();
        // A null current conference id never matches, even when the message's id is also null.
        boolean matchingConference = null != conferenceId && conferenceId.equals(interfaceEvent.conferenceId);

        Event event = EventsFactory.decode(interfaceEvent.message);

        if (null == event) {
            //no nested event: plain message for the current conference
            if (matchingConference) {
                return new MessageReceived(interfaceEvent.userId, interfaceEvent.conferenceId, interfaceEvent.message);
            }
        } else {
            String type = event.getType();

            switch (type) {
                case "VideoPresentationPause":
                case "VideoPresentationPlay":
                case "VideoPresentationSeek":
                case "VideoPresentationStarted":
                case "VideoPresentationStopped":
                    handleVideoPresentation(event);
                    return null;

                default:
                    if (matchingConference) {
                        // Without a match this case falls out of the switch to the
                        // wrong-conference return below.
                        return new MessageReceived(interfaceEvent.userId, interfaceEvent.conferenceId, interfaceEvent.message);
                    }
            }
        }

        //If we have a message received but the conference does not matches
        return new MessageReceivedInWrongConference(interfaceEvent.userId, interfaceEvent.conferenceId, interfaceEvent.message);
    }

    /**
     * Each cast assumes the decoder built the class that matches the type string, and a mismatch
     * throws ClassCastException, which is caught in dispatch. Types not listed here are ignored.
     */
    private static void handleFilePresentation(Event event) {
        FilePresentationService filePresentationService = CalvofenSDK.filePresentation();

        String type = event.getType();

        switch (type) {
            case "FilePresentationStarted":
                filePresentationService.onInternalServiceEvent((FilePresentationStarted) event);
                break;
            case "FilePresentationStopped":
                filePresentationService.onInternalServiceEvent((FilePresentationStopped) event);
                break;
            case "FilePresentationUpdated":
                filePresentationService.onInternalServiceEvent((FilePresentationUpdated) event);
                break;
            case "FileConvertedEvent":
                filePresentationService.onInternalServiceEvent((FileConverted) event);
                break;
        }
    }

    private static void handleVideoPresentation(Event event) {
        VideoPresentationService videoPresentationService = CalvofenSDK.videoPresentation();

        String type = event.getType();

        switch (type) {
            case "VideoPresentationStarted":
                videoPresentationService.onInternalServiceEvent((VideoPresentationStarted) event);
                break;
            case "VideoPresentationStopped":
                videoPresentationService.onInternalServiceEvent((VideoPresentationStopped) event);
                break;
            case "VideoPresentationSeek":
                videoPresentationService.onInternalServiceEvent((VideoPresentationSeek) event);
                break;
            // The type string "VideoPresentationPause" maps to the VideoPresentationPaused class.
            case "VideoPresentationPause":
                videoPresentationService.onInternalServiceEvent((VideoPresentationPaused) event);
                break;
            case "VideoPresentationPlay":
                videoPresentationService.onInternalServiceEvent((VideoPresentationPlay) event);
                break;
        }
    }

    @Nullable
    private static InterfaceEvent handleBroadcast(@NonNull BroadcastEvent interfaceEvent) {
        Event event = EventsFactory.decode(interfaceEvent.message);
        String type = event.getType();

        switch (type) {
            case "TypingDetection":
                break;

            default:
                throw new IllegalStateException("Unknown broadcast type event");
        }

        return event;
    }
}
