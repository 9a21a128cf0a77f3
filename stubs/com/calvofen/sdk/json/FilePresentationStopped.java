// Stand-in for the conferencing SDK (not served here): a presentation event from the socket.
package com.calvofen.sdk.json;

public class FilePresentationStopped extends Event {
}
