/*
 * Carries one characteristic-changed notification on the BLE event bus: the GATT connection it
 * came from and the characteristic, which subscribers read back through the two getters.
 */
package com.valnobex.android.BleEventAdapter.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicChangedEvent {

    private final BluetoothGatt mGatt;
    private final BluetoothGattCharacteristic mCharacteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mGatt = gatt;
        mCharacteristic = characteristic;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }
}
