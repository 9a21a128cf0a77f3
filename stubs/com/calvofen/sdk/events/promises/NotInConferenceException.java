// Stand-in for the conferencing SDK (not served here): the call needs a joined conference.
package com.calvofen.sdk.events.promises;

public class NotInConferenceException extends Exception {
    public NotInConferenceException() {
        super("Not in a conference");
    }
}
