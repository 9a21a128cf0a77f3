// Stand-in for the conferencing SDK (not served here): a message sent to a conference; message may
// hold a nested event.
package com.calvofen.sdk.json;

public class ConferenceMessageReceived extends Event {
    public String conferenceId;
    public String userId;
    public String message;
}
