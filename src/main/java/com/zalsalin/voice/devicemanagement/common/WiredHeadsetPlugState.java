package com.zalsalin.voice.devicemanagement.common;

import android.content.Intent;
import android.media.AudioDeviceInfo;

/**
 * Small class embedding wired headset/headphone plug state information.
 * Supports parsing from audio device information and from the Jack Headset Plug Intent.
 */
public final class WiredHeadsetPlugState {
    /**
     * Input in OS/API naming scheme.
     */
    private int inputDeviceId;

    /**
     * Output in OS/API naming scheme.
     */
    private int outputDeviceId;

    /**
     * Or properly the value for EXTRA_STATE. If false:
     * EXTRA_STATE == 0;
     * else:
     * EXTRA_STATE = 1;
     */
    private final boolean plugged;

    /**
     * Plug name if provided by the intent.
     */
    private final String name;

    /**
     * True if microphone available, false otherwise.
     */
    private final boolean hasMicrophoneFlag;

    /**
     * Static constructor - parsing intent
     *
     * @param intent Its value should not be null and its action must be
     *               android.intent.action.HEADSET_PLUG
     * @return A valid headset plug configuration parsed from the intent provided as parameter.
     * @throws ParseException If parsing failed.
     */
    public static WiredHeadsetPlugState parse(Intent intent) throws ParseException {
        // The checks run in a fixed order, and the first failure throws with its own message.
        if (intent == null) {
            throw new ParseException("Null parameter");
        }

        // parsing intent action
        String action = intent.getAction();
        if (!"android.intent.action.HEADSET_PLUG".equals(action)) {
            throw new ParseException("Intent - missing action");
        }

        if (!intent.hasExtra("state")) {
            throw new ParseException("Intent - missing extra state");
        }

        // State must be exactly 0 or 1; any other value, including a non-integer extra read as -1,
        // is rejected.
        int state = intent.getIntExtra("state", -1);
        boolean plugged = false;
        switch (state) {
            case 0:
                plugged = false;
                break;
            case 1:
                plugged = true;
                break;
            default:
                throw new ParseException("Intent - incorrect plug state");
        }

        // name holder.
        String name = "";
        // Name defaults to "" when the extra is absent.
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }

        // check microphone availability
        if (!intent.hasExtra("microphone")) {
            throw new ParseException("Intent - missing microphone extra state");
        }
        // Microphone must be exactly 0 or 1. The intent carries no device ids, so both ids in the
        // result are 0.
        int microp = intent.getIntExtra("microphone", -1);
        boolean hasMicrophoneFlag = false;
        switch (microp) {
            case 0:
                hasMicrophoneFlag = false;
                break;
            case 1:
                hasMicrophoneFlag = true;
                break;
            default:
                throw new ParseException("Intent - incorrect microphone availability state");
        }

        // Construct
        return new WiredHeadsetPlugState(0, 0, plugged, name, hasMicrophoneFlag);
    }

    /**
     * Static constructor - parsing a wired audio device.
     *
     * @param usbDevice The audio device to parse
     * @param plugged   A boolean indicating if device is plugged or not.
     * @return A valid headset plug configuration parsed from the device provided as parameter.
     * @throws ParseException If the device is neither a wired headset nor wired headphones.
     */
    public static WiredHeadsetPlugState parse(AudioDeviceInfo usbDevice, boolean plugged) throws ParseException {
        // A headset uses one id for input and output and has a microphone. Headphones get input id
        // 0 and no microphone. Any other type throws with an empty message.
        switch (usbDevice.getType()) {
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return new WiredHeadsetPlugState(usbDevice.getId(), usbDevice.getId(), plugged, usbDevice.getProductName().toString(), true);
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return new WiredHeadsetPlugState(0, usbDevice.getId(), plugged, usbDevice.getProductName().toString(), false);
            default:
                throw new ParseException("");
        }
    }

    /**
     * Static constructor from an input and an output device.
     *
     * @param usbDevice The input device to parse
     * @param phoneSpeaker The output device
     * @param plugged A boolean indicating if device is plugged or not.
     * @return A valid headset plug configuration parsed from the devices provided as parameters.
     * @throws ParseException If parsing failed.
     */
    public static WiredHeadsetPlugState parse(AudioDeviceInfo usbDevice, AudioDeviceInfo phoneSpeaker, boolean plugged) throws ParseException {
        // No type check: any pair is accepted and a microphone is always assumed. The name and
        // input id come from usbDevice, the output id from phoneSpeaker.
        return new WiredHeadsetPlugState(usbDevice.getId(), phoneSpeaker.getId(), plugged, usbDevice.getProductName().toString(), true);
    }

    /**
     * Construct with embedded data.
     *
     * @param inputId            The input index
     * @param outputId           The output index
     * @param plugged            A boolean indicating if the headset is plugged or not
     * @param name               The name of the headset
     * @param hasMicrophoneFlags A boolean indicating if microphone is available on headset.
     */
    public WiredHeadsetPlugState(int inputId, int outputId, boolean plugged, String name, boolean hasMicrophoneFlags) {
        // No validation is done; values are stored as given, so name may be null.
        this.inputDeviceId = inputId;
        this.outputDeviceId = outputId;
        this.plugged = plugged;
        this.name = name;
        this.hasMicrophoneFlag = hasMicrophoneFlags;
    }

    /**
     * Get the input device Id
     *
     * @return The input device ID
     */
    public int getInputDeviceId() {
        return this.inputDeviceId;
    }

    /**
     * Get the output device ID
     *
     * @return The output device ID
     */
    public int getOutputDeviceId() {
        return this.outputDeviceId;
    }

    /**
     * Call this method to know that the headset is plugged.
     *
     * @return True if the headset is plugged, false if not.
     */
    public boolean isPlugged() {
        return this.plugged;
    }

    /**
     * Name of audio plug.
     */
    public String getName() {
        return this.name;
    }

    /**
     * If the plugged device has microphone or not.
     */
    public boolean hasMicrophone() {
        return this.hasMicrophoneFlag;
    }

    @Override
    public String toString() {
        return "WiredHeadsetPlugState{" +
            "mInputDeviceId=" + this.inputDeviceId +
            ", mOutputDeviceId=" + this.outputDeviceId +
            ", mIsPlugged=" + this.plugged +
            ", mName='" + this.name + '\'' +
            ", mHasMicrophone=" + this.hasMicrophoneFlag +
            '}';
    }
}
