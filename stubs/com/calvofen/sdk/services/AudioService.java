// Stand-in for the conferencing SDK (not served here): lists the platform's audio outputs and
// routes conference audio to one.
package com.calvofen.sdk.services;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.calvofen.CalvofenSDK;
import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;

import java.util.ArrayList;
import java.util.List;

public class AudioService {

    /**
     * The outputs the platform has now, all of them CONNECTED.
     */
    public Promise<List<MediaDevice<?>>> enumerateDevices() {
        return new Promise<>(solver -> {
            List<MediaDevice<?>> devices = new ArrayList<>();
            for (AudioDeviceInfo device : audioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                DeviceType type = typeOf(device.getType());
                if (null != type) {
                    devices.add(new MediaDevice<AudioDeviceInfo>(String.valueOf(device.getProductName()), type,
                            ConnectionState.CONNECTED));
                }
            }
            solver.resolve(devices);
        });
    }

    /**
     * The loudspeaker turns speakerphone on; any other device turns it off.
     */
    public Promise<Boolean> connect(MediaDevice<?> device) {
        return new Promise<>(solver -> {
            audioManager().setSpeakerphoneOn(DeviceType.EXTERNAL_SPEAKER == device.deviceType());
            solver.resolve(true);
        });
    }

    private static AudioManager audioManager() {
        return (AudioManager) CalvofenSDK.instance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static DeviceType typeOf(int platformType) {
        switch (platformType) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return DeviceType.INTERNAL_SPEAKER;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return DeviceType.EXTERNAL_SPEAKER;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return DeviceType.WIRED_HEADSET;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return DeviceType.BLUETOOTH;
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return DeviceType.USB;
            default:
                return null;
        }
    }
}
