// Stand-in for the conferencing SDK (not served here): a broadcast from the server wrapping a
// nested event in message.
package com.calvofen.sdk.json;

public class BroadcastEvent extends Event {
    public String message;
}
