package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * The AudioManager calls the managers need: mode, volumes, routing to the speaker or Bluetooth SCO,
 * the audio devices and the wired headset plug.
 */
public class OsAudioManagerHelper {
    private static final String TAG = "OsAudioManagerHelper";

    private final Context context;
    private final NLog log;
    private final AudioManager audioManager;
    private final IntentReceivers intentReceivers;

    /**
     * AudioManager has no getter for this; it follows start/stopBluetoothSco.
     */
    private volatile boolean bluetoothScoStarted = false;

    /**
     * Construct
     * @param context The context
     * @param log The log instance to print with.
     */
    public OsAudioManagerHelper(Context context, NLog log) {
        this.context = Objects.requireNonNull(context);
        this.log = Objects.requireNonNull(log);
        this.log.i(TAG, "Creating Audio Manager Helper");

        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.intentReceivers = new IntentReceivers(context);
    }

    public int getMode() {
        return audioManager.getMode();
    }

    public void setMode(int mode) {
        audioManager.setMode(mode);
    }

    public int getStreamVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }

    public int getStreamMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void startBluetoothSco() {
        audioManager.startBluetoothSco();
        bluetoothScoStarted = true;
    }

    public void stopBluetoothSco() {
        audioManager.stopBluetoothSco();
        bluetoothScoStarted = false;
    }

    public void setBluetoothScoOn(boolean on) {
        audioManager.setBluetoothScoOn(on);
    }

    public boolean isBluetoothScoAvailableOffCall() {
        return audioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * @return true between startBluetoothSco and stopBluetoothSco.
     */
    public boolean isBluetoothScoStarted() {
        return bluetoothScoStarted;
    }

    /**
     * Read from the last SCO audio state broadcast, which is sticky.
     */
    public boolean isBluetoothScoConnectedOrConnecting() {
        Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        if (intent == null) {
            return false;
        }
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
        return state == AudioManager.SCO_AUDIO_STATE_CONNECTED || state == AudioManager.SCO_AUDIO_STATE_CONNECTING;
    }

    /**
     * All input and output devices. Needs API 23.
     */
    public AudioDeviceInfo[] getDevice() {
        return audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }

    /**
     * From API 23 the wired headset or headphones among the output devices; below, the last
     * headset plug broadcast. Unplugged when there is neither.
     */
    public WiredHeadsetPlugState getWiredHeadsetPlugState() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    int type = device.getType();
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                        return WiredHeadsetPlugState.parse(device, true);
                    }
                }
            } else {
                Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
                if (intent != null) {
                    return WiredHeadsetPlugState.parse(intent);
                }
            }
        } catch (ParseException e) {
            log.e(TAG, "Wired headset state: " + e.getMessage());
        }
        return new WiredHeadsetPlugState(0, 0, false, "", false);
    }

    /**
     * Report each headset plug broadcast, parsed, to observer on executor. Broadcasts that do not
     * parse are logged and dropped.
     */
    public void observeWiredHeadsetPlugState(Object stopToken, final Observer<WiredHeadsetPlugState> observer, Executor executor) {
        Objects.requireNonNull(observer);
        intentReceivers.register(stopToken, AudioManager.ACTION_HEADSET_PLUG, (intent, isSticky) -> {
            try {
                observer.onEvent(WiredHeadsetPlugState.parse(intent));
            } catch (ParseException e) {
                log.e(TAG, "Headset plug broadcast: " + e.getMessage());
            }
        }, executor);
    }

    public void stopObserve(Object stopToken) {
        intentReceivers.unregister(Objects.requireNonNull(stopToken));
    }
}
