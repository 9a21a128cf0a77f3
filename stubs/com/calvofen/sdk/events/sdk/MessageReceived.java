// Stand-in for the conferencing SDK (not served here): a plain conference message from a user.
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.events.BaseEvent;

public class MessageReceived extends BaseEvent {
    public final String userId;
    public final String conferenceId;
    public final String message;

    public MessageReceived(String userId, String conferenceId, String message) {
        this.userId = userId;
        this.conferenceId = conferenceId;
        this.message = message;
    }
}
