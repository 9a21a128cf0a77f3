/*
 * Keeps one ConferenceInformation per conference id in a concurrent map. It creates entries
 * lazily, re-keys an entry when its conference id changes, and cleans all entries on clear. Other
 * code sets media states through it because those setters are package-private on
 * ConferenceInformation.
 */
package com.calvofen.sdk.services.conference.information;

import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.media.MediaState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConferenceInformationHolder {

    private final ConcurrentHashMap<String, ConferenceInformation> mConferenceInformations = new ConcurrentHashMap<>();

    public ConferenceInformation getInformation(String conferenceId) {
        SessionService service = CalvofenSDK.session();

        ConferenceInformation information = null;

        if (mConferenceInformations.containsKey(conferenceId)) {
            information = mConferenceInformations.get(conferenceId);
        }

        // When no entry exists, a new one is built from the session's participant, or from an
        // empty participant if the session has none; putIfAbsent makes concurrent callers that
        // raced here all return the first stored instance.
        if (null == information) {
            Participant participant = service.getParticipant();
            if (null == participant) {
                participant = new Participant(new ParticipantInfo());
            }
            information = new ConferenceInformation(participant, conferenceId);
            ConferenceInformation existing = mConferenceInformations.putIfAbsent(conferenceId, information);
            if (null != existing) {
                information = existing;
            }
        }

        return information;
    }

    public void setVideoState(ConferenceInformation information, MediaState mediaState) {
        information.setVideoState(mediaState);
    }

    public void setAudioState(ConferenceInformation information, MediaState mediaState) {
        information.setAudioState(mediaState);
    }

    public void moveConference(String newConferenceId, ConferenceInformation information) {
        // The old id must be read before it is overwritten on the next line, otherwise the old map
        // entry could not be removed.
        String currentConferenceId = information.getConference().getId();

        information.getConference().setConferenceId(newConferenceId);

        mConferenceInformations.remove(currentConferenceId);
        mConferenceInformations.put(newConferenceId, information);
    }

    public void clearConferencesInformation() {
        Log.d("ConferenceService", "clearConferencesInformation: need consensus to what must be done when logging out...");
        // Each entry is cleaned before the map is emptied, so any caller still holding an instance
        // sees its positions and participant lists cleared.
        synchronized (mConferenceInformations) {
            for (Map.Entry<String, ConferenceInformation> entry : mConferenceInformations.entrySet()) {
                ConferenceInformation information = entry.getValue();
                information.clean();
            }
            mConferenceInformations.clear();
        }
    }
}
