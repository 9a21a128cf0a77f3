// Stand-in for the conferencing SDK (not served here): a server event decoded from the socket; type
// names it.
package com.calvofen.sdk.json;

public class Event implements InterfaceEvent {
    protected String type;

    public String getType() {
        return type;
    }
}
