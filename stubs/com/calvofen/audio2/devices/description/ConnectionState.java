// Stand-in for the conferencing SDK (not served here): whether the platform has an audio device
// available.
package com.calvofen.audio2.devices.description;

public enum ConnectionState {
    CONNECTED
}
