/*
 * A bound service: clients get it through LocalBinder or getInstance, call connect (which
 * initializes if needed), then read and write characteristics. GATT callbacks become broadcasts.
 * Connection and discovery events are sent in the address form; reads, notifications and writes
 * are sent in the characteristic form. mBusy orders operations: a write sets it, the write or
 * descriptor-write callback clears it, and waitIdle polls it around each blocking call. The GATT
 * handle and the instance are static, so getBtGatt and getInstance return the ones made last, and
 * onDestroy clears both.
 */
package com.raltelio.ck2bao.android.activity.updateble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * GATT connection for the firmware update. Connection, discovery, notifications, reads and
 * writes are broadcast as the com.example.ti.ble.common.ACTION_* intents, with EXTRA_STATUS,
 * EXTRA_DATA and EXTRA_UUID. The blocking operations wait until the device has answered the
 * previous one.
 */
public class BluetoothLeService extends Service {
	public final static String ACTION_GATT_CONNECTED = "com.example.ti.ble.common.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.ti.ble.common.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_READ = "com.example.ti.ble.common.ACTION_DATA_READ";
	public final static String ACTION_DATA_NOTIFY = "com.example.ti.ble.common.ACTION_DATA_NOTIFY";
	public final static String ACTION_DATA_WRITE = "com.example.ti.ble.common.ACTION_DATA_WRITE";
	public final static String EXTRA_DATA = "com.example.ti.ble.common.EXTRA_DATA";
	public final static String EXTRA_UUID = "com.example.ti.ble.common.EXTRA_UUID";
	public final static String EXTRA_STATUS = "com.example.ti.ble.common.EXTRA_STATUS";

	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Total wait per waitIdle, polled in 10 ms steps.
	 */
	private static final int GATT_TIMEOUT = 250; // ms

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no service is running.
	 */
	private static BluetoothLeService mThis = null;
	private static BluetoothGatt mBluetoothGatt = null;
	private BluetoothAdapter mBtAdapter = null;
	private String mBluetoothDeviceAddress;
	/**
	 * volatile because the GATT callbacks clear it on another thread while callers poll it.
	 */
	private volatile boolean mBusy = false;

	private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Sends the address stored by connect, not one read from gatt.
				broadcastUpdate(ACTION_GATT_CONNECTED, mBluetoothDeviceAddress, status);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED, mBluetoothDeviceAddress, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, mBluetoothDeviceAddress, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so GATT_SUCCESS is sent to keep the extras the same
			// for every action.
			broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(ACTION_DATA_READ, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Cleared before broadcasting, so a receiver that starts a new write does not wait on
			// this one.
			mBusy = false;
			broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Descriptor writes only release the wait; nothing is broadcast for them.
			mBusy = false;
		}
	};

	private void broadcastUpdate(String action, String address, int status) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, address);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic, int status) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
		// EXTRA_DATA holds the value's bytes here but a String in the address form, so receivers
		// must read the type that fits the action.
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Lets getInstance return the running service without binding.
		mThis = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the GATT client so the static handle does not outlive the service.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mThis = null;
	}

	public static BluetoothLeService getInstance() {
		return mThis;
	}

	public static BluetoothGatt getBtGatt() {
		return mBluetoothGatt;
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBtAdapter = manager.getAdapter();
		}
		// False when the system gives no Bluetooth manager or no adapter.
		return mBtAdapter != null;
	}

	/**
	 * Opens a GATT connection to the device; ACTION_GATT_CONNECTED follows when it is up.
	 */
	public boolean connect(String address) {
		// Initializes on first use, so an earlier call to initialize is not needed.
		if (mBtAdapter == null && !initialize()) {
			return false;
		}
		// An earlier connection is closed rather than disconnected, so its callbacks stop and no
		// disconnect broadcast follows for it.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothDeviceAddress = address;
		// true only means the connection attempt was started; ACTION_GATT_CONNECTED reports the
		// result.
		mBluetoothGatt = mBtAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallbacks);
		return true;
	}

	public String getConnectedDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	/**
	 * Zero before connect; the list stays empty until discovery has filled it.
	 */
	public int getNumServices() {
		if (mBluetoothGatt == null) {
			return 0;
		}
		return mBluetoothGatt.getServices().size();
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * Needs the GATT handle opened by connect.
	 */
	public boolean requestConnectionPriority(int connectionPriority) {
		return mBluetoothGatt.requestConnectionPriority(connectionPriority);
	}

	/**
	 * Enables or disables notification locally and in the characteristic's 2902 descriptor, and
	 * waits for the descriptor write.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Waits out any pending write first, because the stack refuses a new operation while one
		// is still running.
		waitIdle();
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		// Set before the write, so the callback that clears it cannot run before the flag is set.
		mBusy = true;
		boolean ok = mBluetoothGatt.writeDescriptor(descriptor);
		// Returns whether the write was queued; after the timeout it returns even if the device
		// has not answered.
		waitIdle();
		return ok;
	}

	/**
	 * Writes the characteristic's value and waits for the write to be confirmed.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// The first wait, inside the non-blocking call, waits out the previous operation; this one
		// waits for the device to answer this write.
		boolean ok = writeCharacteristicNonBlock(characteristic);
		waitIdle();
		return ok;
	}

	/**
	 * Writes the characteristic's value once the previous operation is done, without waiting for
	 * this one.
	 */
	public boolean writeCharacteristicNonBlock(BluetoothGattCharacteristic characteristic) {
		waitIdle();
		mBusy = true;
		boolean ok = mBluetoothGatt.writeCharacteristic(characteristic);
		// A refused write gets no callback, so the flag is cleared here; otherwise the next call
		// would wait the full timeout.
		if (!ok) {
			mBusy = false;
		}
		return ok;
	}

	/**
	 * Waits up to GATT_TIMEOUT for the device to confirm the pending operation.
	 */
	private void waitIdle() {
		// 250 / 10 = 25 sleeps of 10 ms, so about 250 ms at most.
		int timeout = GATT_TIMEOUT / 10;
		while (mBusy && timeout-- > 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Cleared even after a timeout or an interrupt, so a lost callback delays only the next
		// operation.
		mBusy = false;
	}
}
