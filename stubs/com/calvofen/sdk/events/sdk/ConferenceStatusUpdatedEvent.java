// Stand-in for the conferencing SDK (not served here): the local conference state changed (joined,
// left ...).
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.conference.information.ConferenceStatus;

public class ConferenceStatusUpdatedEvent extends BaseEvent {
    public final Conference conference;
    public final ConferenceStatus state;

    public ConferenceStatusUpdatedEvent(Conference conference, ConferenceStatus state) {
        this.conference = conference;
        this.state = state;
    }
}
