/*
 * Holds the local client's state for a single conference: the conference model, its own media and
 * screen share flags, participant type, spatial positions and caches of participant ids. Most
 * members are plain getters and setters. Audio and video state and clean are package-private, so
 * changes to them go through ConferenceInformationHolder, which creates one instance per
 * conference id and cleans it on clearing.
 */
package com.calvofen.sdk.services.conference.information;

import android.util.Log;

import com.calvofen.sdk.media.audio.ParticipantPosition;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.services.media.MediaState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceInformation {
    private final static String TAG = ConferenceInformation.class.getSimpleName();

    private ConferenceStatus state = ConferenceStatus.DEFAULT;

    private boolean mOwnVideoStarted = false;

    /**
     * Starts STOPPED; audioState is set in the constructor instead.
     */
    private MediaState videoState = MediaState.STOPPED;
    private MediaState audioState;

    private boolean telecomMode = false;
    private ConferenceParticipantType participantType = ConferenceParticipantType.NORMAL;

    private Map<String, String> participantIdsCached = new HashMap<>();
    private List<Participant> mLastInvitationReceived = new ArrayList<>();

    /**
     * Created with a reference back to this object before any constructor body runs.
     */
    private Conference mConference = new Conference(this);

    private LocalConferenceType mConferenceType = LocalConferenceType.NONE;
    private boolean mOwnScreenShareStarted = false;
    private HashMap<String, ParticipantPosition> mPositions = new HashMap<>();

    /**
     * Field initializers run first, so participantType is always NORMAL here and audioState
     * therefore starts as STARTED; setting the type later does not change audioState.
     */
    private ConferenceInformation() {
        audioState = ConferenceParticipantType.LISTENER.equals(participantType) ? MediaState.STOPPED : MediaState.STARTED;
    }

    /**
     * Seeds the conference model with the given participant and this conference id.
     */
    public ConferenceInformation(Participant participant, String conferenceId) {
        this();

        mConference.updateParticipant(participant);
        mConference.setConferenceId(conferenceId);
    }

    public ParticipantPosition getPosition(Participant participant) {
        return getPosition(participant.getId());
    }

    /**
     * An unknown id yields a new position at (0, 0) that is not stored, so changes to it are lost
     * unless passed to setPosition.
     */
    public ParticipantPosition getPosition(String participantId) {
        ParticipantPosition position = mPositions.get(participantId);
        if (null == position) {
            position = new ParticipantPosition(0, 0);
        }
        return position;
    }

    public void setPosition(Participant participant, ParticipantPosition position) {
        setPosition(participant.getId(), position);
    }

    public void setPosition(String participantId, ParticipantPosition position) {
        mPositions.put(participantId, position);
    }

    public Conference getConference() {
        return mConference;
    }

    public void setConference(Conference conference) {
        mConference = conference;
    }

    public void setConferenceType(LocalConferenceType conferenceType) {
        mConferenceType = conferenceType;
    }

    public LocalConferenceType getConferenceType() {
        return mConferenceType;
    }

    @Deprecated
    public Map<String, String> getParticipantIdsCached() {
        return participantIdsCached;
    }

    @Deprecated
    public List<Participant> getLastInvitationReceived() {
        return mLastInvitationReceived;
    }

    // CONFERENCE STATE
    public void setConferenceState(ConferenceStatus state) {
        this.state = state;
    }

    public ConferenceStatus getConferenceState() {
        return state;
    }

    public void setRequestedOwnVideo(boolean ownVideo) {
        Log.d(TAG, "setRequestedOwnVideo: " + ownVideo);

        mOwnVideoStarted = ownVideo;
    }

    public boolean isOwnVideoStarted() {
        Log.d(TAG, "isOwnVideoStarted: " + mOwnVideoStarted);
        return mOwnVideoStarted;
    }

    public void setConferenceParticipantType(ConferenceParticipantType type) {
        this.participantType = type;
    }

    public ConferenceParticipantType getConferenceParticipantType() {
        return participantType;
    }

    public boolean isBroadcaster() {
        return ConferenceParticipantType.BROADCASTER.equals(participantType);
    }

    public boolean isListener() {
        return ConferenceParticipantType.LISTENER.equals(participantType);
    }

    //SCREEN SHARE
    public void setScreenShareOn(boolean screenState) {
        mOwnScreenShareStarted = screenState;
    }

    public boolean isScreenShareOn() {
        return mOwnScreenShareStarted;
    }

    /**
     * Records each participant's external id as both key and value in the id cache, then passes
     * the list to the conference model; a null list changes nothing.
     */
    public void participantsToConferenceParticipants(List<RestParticipant> participants) {
        if (participants != null) {
            Map<String, String> participantIdsCached = this.getParticipantIdsCached();

            for (RestParticipant participant : participants) {
                participantIdsCached.put(participant.getExternalId(), participant.getExternalId());
            }

            this.getConference().updateRestParticipants(participants);
        }
    }

    public void setTelecomMode(boolean telecomMode) {
        this.telecomMode = telecomMode;
    }

    public boolean isTelecomMode() {
        return telecomMode;
    }

    public MediaState getVideoState() {
        return videoState;
    }

    public MediaState getAudioState() {
        return audioState;
    }

    /**
     * Empties positions and the conference's participant and mixer lists, but leaves flags, states
     * and the id cache as they are.
     */
    void clean() {
        mPositions.clear();
        mConference.getParticipants().clear();
        mConference.getMixers().clear();
    }

    /**
     * Delegates to the conference model held at call time, which setConference can replace.
     */
    public List<Participant> getParticipants() {
        return getConference().getParticipants();
    }

    @Override
    public String toString() {
        return "ConferenceInformation{" +
                "Conference='" + mConference + '\'' +
                '}';
    }

    /**
     * Package-private; outside the package the state is set through ConferenceInformationHolder.
     */
    void setVideoState(MediaState videoState) {
        this.videoState = videoState;
    }

    void setAudioState(MediaState audioState) {
        this.audioState = audioState;
    }

}
