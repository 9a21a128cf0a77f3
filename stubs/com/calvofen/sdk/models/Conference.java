// Stand-in for the conferencing SDK (not served here): the local view of a conference: its ids, its
// parameters and its participants.
package com.calvofen.sdk.models;

import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.RestParticipant;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;

import java.util.ArrayList;
import java.util.List;

public class Conference {
    private final ConferenceInformation information;
    private final List<Participant> participants = new ArrayList<>();
    private final List<Participant> mixers = new ArrayList<>();
    private final ConferenceInfos conferenceInfos = new ConferenceInfos();
    private String id;
    private String alias;
    private boolean dolbyVoice;

    public Conference(ConferenceInformation information) {
        this.information = information;
    }

    public String getId() {
        return id;
    }

    public void setConferenceId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public ConferenceInfos getConferenceInfos() {
        return conferenceInfos;
    }

    public boolean isDolbyVoice() {
        return dolbyVoice;
    }

    public void setDolbyVoice(boolean dolbyVoice) {
        this.dolbyVoice = dolbyVoice;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<Participant> getMixers() {
        return mixers;
    }

    /**
     * Adds the participant, or replaces the one with the same id.
     */
    public void updateParticipant(Participant participant) {
        for (int i = 0; i < participants.size(); i++) {
            Participant known = participants.get(i);
            if (known == participant || (null != known.getId() && known.getId().equals(participant.getId()))) {
                participants.set(i, participant);
                return;
            }
        }
        participants.add(participant);
    }

    /**
     * Adds a participant for every external id not known yet.
     */
    public void updateRestParticipants(List<RestParticipant> restParticipants) {
        for (RestParticipant restParticipant : restParticipants) {
            if (null == findParticipantByExternalId(restParticipant.getExternalId())) {
                participants.add(new Participant(new ParticipantInfo(null, restParticipant.getExternalId(), null)));
            }
        }
    }

    public Participant findParticipantById(String participantId) {
        if (null == participantId) return null;
        for (Participant participant : participants) {
            if (participantId.equals(participant.getId())) return participant;
        }
        return null;
    }

    public Participant findParticipantByExternalId(String externalId) {
        if (null == externalId) return null;
        for (Participant participant : participants) {
            ParticipantInfo info = participant.getInfo();
            if (null != info && externalId.equals(info.getExternalId())) return participant;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Conference{id=" + id + ", alias=" + alias + ", participants=" + participants.size() + "}";
    }
}
