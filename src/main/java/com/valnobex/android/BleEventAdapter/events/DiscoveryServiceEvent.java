/*
 * Carries a single connection-state value, fixed at construction, for subscribers to read through
 * getmStatus.
 */
package com.valnobex.android.BleEventAdapter.events;

public class DiscoveryServiceEvent {

    /**
     * The connection state, BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED.
     */
    private final int mStatus;

    public DiscoveryServiceEvent(int status) {
        mStatus = status;
    }

    public int getmStatus() {
        return mStatus;
    }
}
