// Stand-in for the conferencing SDK (not served here): the server's list of who is speaking in a
// conference.
package com.calvofen.sdk.events.v3;

import com.calvofen.sdk.json.Event;

import java.util.List;

public class ActiveSpeakerChangeEvent extends Event {
    public String conferenceId;
    public List<String> activeSpeakers;
}
