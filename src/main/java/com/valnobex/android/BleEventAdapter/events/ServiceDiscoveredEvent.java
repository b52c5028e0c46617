/*
 * Carries the GATT connection and the status of a service discovery. Subscribers can read only the
 * status, through getmStatus.
 */
package com.valnobex.android.BleEventAdapter.events;

import android.bluetooth.BluetoothGatt;

public class ServiceDiscoveredEvent {

    private final BluetoothGatt mGatt;
    private final int mStatus;

    public ServiceDiscoveredEvent(BluetoothGatt gatt, int status) {
        mGatt = gatt;
        mStatus = status;
    }

    public int getmStatus() {
        return mStatus;
    }
}
