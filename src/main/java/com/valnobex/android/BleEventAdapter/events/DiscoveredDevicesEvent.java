/*
 * Carries one scanned Bluetooth device and its raw scan bytes as an event object, with the signal
 * strength set separately after construction.
 */
package com.valnobex.android.BleEventAdapter.events;

import android.bluetooth.BluetoothDevice;

public class DiscoveredDevicesEvent {

    /**
     * Kept as the reference passed in, so the caller and getmScanData share the same array.
     */
    private final byte[] mScanData;
    private final BluetoothDevice device;

    /**
     * Stays 0 until setmBleSignalStrength is called.
     */
    private int mBleSignalStrength;

    public DiscoveredDevicesEvent(BluetoothDevice device, byte[] scanData) {
        this.device = device;
        mScanData = scanData;
    }

    public void setmBleSignalStrength(int mBleSignalStrength) {
        this.mBleSignalStrength = mBleSignalStrength;
    }

    public int getmBleSignalStrength() {
        return mBleSignalStrength;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getmScanData() {
        return mScanData;
    }

    @Override
    public String toString() {
        // Includes no fields, so a log shows only the class name.
        return "DiscoveredDevicesEvent{" +
                "}";
    }
}
