// Stand-in for the conferencing SDK (not served here): an audio output device the conference audio
// can be routed to.
package com.calvofen.audio2.devices;

import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;

public class MediaDevice<T> {
    private final String name;
    private final DeviceType deviceType;
    private final ConnectionState connectionState;

    public MediaDevice(String name, DeviceType deviceType, ConnectionState connectionState) {
        this.name = name;
        this.deviceType = deviceType;
        this.connectionState = connectionState;
    }

    public DeviceType deviceType() {
        return deviceType;
    }

    public ConnectionState platformConnectionState() {
        return connectionState;
    }

    @Override
    public String toString() {
        return "MediaDevice{" + name + ", " + deviceType + ", " + connectionState + "}";
    }
}
