// Stand-in for the conferencing SDK (not served here): the call is not allowed in a Dolby Voice
// conference.
package com.calvofen.sdk.events.promises;

public class InDolbyVoiceConferenceException extends Exception {
    public InDolbyVoiceConferenceException() {
        super("Not allowed in a Dolby Voice conference");
    }
}
