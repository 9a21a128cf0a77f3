/*
 * Wraps a BluetoothAdapter power-state integer as a State constant, fixed at construction and read
 * through state(); toString shows the constant name for logs.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothAdapter;

/**
 * Power state of the Bluetooth adapter, from BluetoothAdapter.ACTION_STATE_CHANGED.
 */
public final class BluetoothAdapterState {

    public enum State implements IntegerEnumerable {
        OFF(BluetoothAdapter.STATE_OFF),
        TURNING_ON(BluetoothAdapter.STATE_TURNING_ON),
        ON(BluetoothAdapter.STATE_ON),
        TURNING_OFF(BluetoothAdapter.STATE_TURNING_OFF),
        /**
         * ERROR also serves as the fallback for any integer the other constants do not match,
         * since the constructor passes it to findById as the default.
         */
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

    /**
     * @param osState A BluetoothAdapter.STATE_* value; any other value gives ERROR.
     */
    public BluetoothAdapterState(int osState) {
        this.state = IntegerEnumerable.findById(osState, State.class, State.ERROR);
    }

    public State state() {
        return state;
    }

    @Override
    public String toString() {
        return "BluetoothAdapterState{" + state + '}';
    }
}
