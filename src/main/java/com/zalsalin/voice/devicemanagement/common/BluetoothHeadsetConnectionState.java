package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.media.AudioDeviceInfo;

/**
 * A Bluetooth headset connected or went away. The headset is known either as a BluetoothDevice
 * (from the headset profile broadcast) or, from API 23, as the SCO audio devices it adds: a sink
 * and a source.
 */
public final class BluetoothHeadsetConnectionState {

    public enum State implements IntegerEnumerable {
        DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
        CONNECTING(BluetoothProfile.STATE_CONNECTING),
        CONNECTED(BluetoothProfile.STATE_CONNECTED),
        DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING),
        ERROR(BluetoothAdapter.ERROR);

        private final int id;

        State(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    private final State state;
    private final BluetoothDevice bluetoothDevice;
    private final AudioDeviceInfo sinkDevice;
    private final AudioDeviceInfo sourceDevice;

    /**
     * @param osState A BluetoothProfile.STATE_* value; any other value gives ERROR.
     * @param bluetoothDevice The headset.
     */
    public BluetoothHeadsetConnectionState(int osState, BluetoothDevice bluetoothDevice) {
        this.state = IntegerEnumerable.findById(osState, State.class, State.ERROR);
        this.bluetoothDevice = bluetoothDevice;
        this.sinkDevice = null;
        this.sourceDevice = null;
    }

    /**
     * @param state CONNECTED or DISCONNECTED.
     * @param sinkDevice The headset's SCO output.
     * @param sourceDevice The headset's SCO input.
     */
    public BluetoothHeadsetConnectionState(State state, AudioDeviceInfo sinkDevice, AudioDeviceInfo sourceDevice) {
        this.state = state;
        this.bluetoothDevice = null;
        this.sinkDevice = sinkDevice;
        this.sourceDevice = sourceDevice;
    }

    public State state() {
        return state;
    }

    /**
     * @return the headset, or null when it is known by its audio devices.
     */
    public BluetoothDevice bluetoothDevice() {
        return bluetoothDevice;
    }

    public AudioDeviceInfo sinkDevice() {
        return sinkDevice;
    }

    public AudioDeviceInfo sourceDevice() {
        return sourceDevice;
    }

    @Override
    public String toString() {
        return "BluetoothHeadsetConnectionState{" + state
                + (bluetoothDevice != null ? ", device=" + bluetoothDevice : "")
                + (sinkDevice != null ? ", sink=" + sinkDevice.getId() : "")
                + (sourceDevice != null ? ", source=" + sourceDevice.getId() : "")
                + '}';
    }
}
