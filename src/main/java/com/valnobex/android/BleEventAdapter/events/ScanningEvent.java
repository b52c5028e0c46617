package com.valnobex.android.BleEventAdapter.events;

public class ScanningEvent {

    /**
     * 1 when a scan starts, 3 when it ends.
     */
    private final int mScanning;

    public ScanningEvent(int scanning) {
        mScanning = scanning;
    }

    public int getMScanning() {
        return mScanning;
    }
}
