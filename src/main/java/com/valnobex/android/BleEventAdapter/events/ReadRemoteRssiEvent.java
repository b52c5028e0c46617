/*
 * Holds the GATT connection, the signal strength that was read and its status code, each fixed by
 * the constructor.
 */
package com.valnobex.android.BleEventAdapter.events;

import android.bluetooth.BluetoothGatt;

public class ReadRemoteRssiEvent {

    private final BluetoothGatt mGatt;
    private final int mRssi;
    private final int mStatus;

    public ReadRemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        mGatt = gatt;
        mRssi = rssi;
        mStatus = status;
    }
}
