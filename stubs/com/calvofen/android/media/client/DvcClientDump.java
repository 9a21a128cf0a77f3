// Stand-in for the conferencing SDK (not served here): a native client dump handle of the media
// engine.
package com.calvofen.android.media.client;

public class DvcClientDump {
    public final long pointer;

    public DvcClientDump(long pointer) {
        this.pointer = pointer;
    }
}
