/*
 * Holds the GATT connection and the status code of a completed reliable write, fixed at
 * construction.
 */
package com.valnobex.android.BleEventAdapter.events;

import android.bluetooth.BluetoothGatt;

public class ReliableWriteCompleted {

    private final BluetoothGatt mGatt;
    private final int mStatus;

    public ReliableWriteCompleted(BluetoothGatt gatt, int status) {
        mGatt = gatt;
        mStatus = status;
    }
}
