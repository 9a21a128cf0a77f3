// Stand-in for the conferencing SDK (not served here): opens the user's session: identify through
// CalvofenHttp, then the socket.
package com.calvofen.sdk.services;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.network.websocket.CalvofenWebSocket;
import com.calvofen.sdk.preferences.CalvofenPreferences;

public class SessionService {
    private final CalvofenHttp http;
    private final CalvofenWebSocket socket;
    private Participant participant;

    public SessionService(CalvofenHttp http, CalvofenWebSocket socket) {
        this.http = http;
        this.socket = socket;
    }

    /**
     * Rejects before CalvofenSDK.initialize. On success the user is the session's participant.
     */
    public Promise<Boolean> open(ParticipantInfo participantInfo) {
        return http.identifyChain(participantInfo).then((opened, solver) -> {
            participant = new Participant(CalvofenPreferences.id(), participantInfo);
            solver.resolve(opened);
        });
    }

    /**
     * Closes the socket and logs the participant out.
     */
    public Promise<Boolean> close() {
        return new Promise<>(solver -> {
            socket.close(true);
            Participant closing = participant;
            participant = null;
            solver.resolve(http.logout(null == closing ? null : closing.getId()));
        });
    }

    public void connectSocket() {
        socket.connect();
    }

    public boolean isSocketOpen() {
        return socket.isOpen();
    }

    public Participant getParticipant() {
        return participant;
    }

    public String getParticipantId() {
        return null == participant ? null : participant.getId();
    }
}
