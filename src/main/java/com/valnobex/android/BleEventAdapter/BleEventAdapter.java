package com.valnobex.android.BleEventAdapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

/**
 * Scans for LE devices, keeps the chosen device and starts BaoGattService to connect it. Scan
 * results and the scan state go out on BleEventBus.
 */
public class BleEventAdapter {

    /**
     * A scan ends by itself after this many milliseconds.
     */
    public static final long SCAN_PERIOD = 10000;

    private static BleEventAdapter ourInstance = new BleEventAdapter();

    public static BleEventAdapter getInstance() {
        return ourInstance;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothDevice mBluetoothDevice;
    private boolean mScanning = false;

    /**
     * Results are handed to the bus from the main thread, after the scan call has returned.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final DiscoveredDevicesEvent event = new DiscoveredDevicesEvent(result.getDevice(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            event.setmBleSignalStrength(result.getRssi());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleEventBus.getInstance().post(event);
                }
            });
        }
    };

    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            endScan();
        }
    };

    /**
     * Posts ScanningEvent 1 and scans for SCAN_PERIOD; a scan already running starts over. With
     * Bluetooth off there is no scanner, and the scan ends after the period without results.
     */
    public void startScanning(Context ctx) {
        mHandler.removeCallbacks(mScanEnd);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mScanning = true;
        BleEventBus.getInstance().post(new ScanningEvent(1));
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
            scanner.startScan(mScanCallback);
        }
        mHandler.postDelayed(mScanEnd, SCAN_PERIOD);
    }

    /**
     * Ends a running scan early, with ScanningEvent 3; does nothing when no scan runs.
     */
    public void stopScanning(Context ctx) {
        mHandler.removeCallbacks(mScanEnd);
        if (mScanning) {
            endScan();
        }
    }

    private void endScan() {
        mScanning = false;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        BleEventBus.getInstance().post(new ScanningEvent(3));
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Keeps the device and starts BaoGattService, which connects to it.
     */
    public void connectDevice(Context ctx, BluetoothDevice device, int deviceType) {
        mBluetoothDevice = device;
        ctx.startService(new Intent(ctx, BaoGattService.class));
    }
}
