// Stand-in for the conferencing SDK (not served here): the kinds of audio output device.
package com.calvofen.audio2.devices.description;

public enum DeviceType {
    /** The earpiece. */
    INTERNAL_SPEAKER,
    /** The loudspeaker. */
    EXTERNAL_SPEAKER,
    WIRED_HEADSET,
    BLUETOOTH,
    USB
}
