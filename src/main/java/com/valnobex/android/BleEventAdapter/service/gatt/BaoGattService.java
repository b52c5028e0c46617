/*
 * Keeps one BluetoothGatt connection to the device held by BleEventAdapter and republishes each
 * GATT callback as an event on BleEventBus. onStartCommand reuses or opens the connection, and a
 * connect starts service discovery. Discovered services are indexed into per-service
 * characteristic lists, and the notify, warn and write characteristics are found there by UUID.
 * Notifications are enabled on the notify characteristic first, then on the warn characteristic
 * once that descriptor write succeeds; after that the device gets a UID write unless its name
 * contains "CG3". A disconnect or onDestroy closes and clears the shared mBluetoothGatt.
 */
package com.valnobex.android.BleEventAdapter.service.gatt;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.CharacteristicReadEvent;
import com.valnobex.android.BleEventAdapter.events.CharacteristicWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorReadEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;
import com.valnobex.android.BleEventAdapter.events.ReadRemoteRssiEvent;
import com.valnobex.android.BleEventAdapter.events.ReliableWriteCompleted;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BaoGattService extends Service {
	protected String TAG = "BaoGattService";

	private BluetoothGatt mBluetoothGatt;
	/**
	 * Compared with characteristic UUIDs after discovery; in each lookup the first match in
	 * service order wins.
	 */
	public static final UUID UUID_WRITE = UUID
			.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_NOTIFY = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_WARN_WRITE_NOTIFY = UUID
			.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	
	/**
	 * The notify and warn fields are set in onServicesDiscovered, but mWriteChar is looked up only
	 * in onDescriptorWrite.
	 */
	private BluetoothGattCharacteristic mWriteChar;
	private BluetoothGattCharacteristic mNotifyChar;
	private BluetoothGattCharacteristic mWarnWirteNotifyChar;
	
	/**
	 * Sent to non-"CG3" devices once notification setup finishes, so setmUid must be called before
	 * then for a UID to go out.
	 */
	private byte[] mUid;
	
	/**
	 * Set true when a connected state is handled with a live gatt, and false on any disconnect.
	 */
	protected boolean mConnected = false;
	/**
	 * Both are assigned in onStartCommand before connectGatt, so they are set by the time any
	 * callback dereferences them.
	 */
	protected BleEventBus mBleEventBus;
	protected BluetoothDevice mDevice;

	public BluetoothGattCallback mGattCallBack = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// If mBluetoothGatt is already null here, no discovery starts, mConnected stays
			// unchanged and no event is posted.
			if (BluetoothProfile.STATE_CONNECTED == newState) {
				CLog.i(TAG, TAG + "-->mGattCallBack-->"
						+ "STATE_CONNECTED");
				if (getmBluetoothGatt() != null) {
					getmBluetoothGatt().discoverServices();
					mConnected = true;
					mBleEventBus.post(new DiscoveryServiceEvent(newState));
				}
			} else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
				Log.i(TAG, "STATE_DISCONNECTED");
				mConnected = false;
				if (mBluetoothGatt != null) {
					CLog.i(TAG, "-->onDestroy()");
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
				mBleEventBus.post(new DiscoveryServiceEvent(newState));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// A failed discovery posts nothing, so listeners never get a ServiceDiscoveredEvent
			// for it.
			if (BluetoothGatt.GATT_SUCCESS == status) {

				List<BluetoothGattService> gattServices = gatt.getServices();
				// Must run before the lookups below, because they scan mGattCharacteristics, which
				// this call rebuilds.
				setmGattServicesList(gattServices);
				// ----------------------------------
				setmNotifyChar(getNotifyCharacteristics());
				setmWarnWirteNotifyChar(getWarnWirteNotifyCharacteristics());
				// ----------------------------------

				if (getmNotifyChar() != null) {

					// ServiceDiscoveredEvent is posted only when all three registration steps
					// report success.
					if (registerNotifyChar(gatt, status, getmNotifyChar())) {
						CLog.i(TAG, "Notify register ok");
						mBleEventBus.post(new ServiceDiscoveredEvent(
								getmBluetoothGatt(), status));
					}
				}

				// With both characteristics present, the warn one is registered from
				// onDescriptorWrite instead, because Android's GATT client runs one descriptor
				// write at a time.
				if (getmWarnWirteNotifyChar() != null && getmNotifyChar() == null) {//notify
					if (registerNotifyChar(gatt, status, getmWarnWirteNotifyChar())) {
						CLog.i(TAG, "WarnWirteNotify register ok");
						mBleEventBus.post(new ServiceDiscoveredEvent(
								getmBluetoothGatt(), status));
					}
				}
			}

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			mBleEventBus.post(new CharacteristicReadEvent(getmBluetoothGatt(),
					characteristic, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			mBleEventBus.post(new CharacteristicWriteEvent(
					getmBluetoothGatt(), characteristic, status));

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			byte[] value = characteristic.getValue();
			// The text from ConfigMain.value is split on commas and field 1 is the type; for
			// example "a,55,b" gives type "55". Text with fewer than two fields drops the
			// notification without posting any event.
			String[] fields = ConfigMain.value(value).split(",");
			String type = fields.length > 1 ? fields[1] : null;
			if (type == null) {
				return;
			}
			// Other types go straight to the event post below; for a "55" type with no warn
			// characteristic, the early return posts no event either.
			if (type.equalsIgnoreCase("55")) { //预警，报警，收到char数据后，发一个停止预警的信息回给设备
				
				CLog.d(TAG, "警告提醒： warning-------------------");
				if (mWarnWirteNotifyChar == null) {
					return;
				}
				
				// The raw notification bytes are broadcast, using the action string also as the
				// extra key.
				Intent intent=new Intent("com.raltelio.ck2bao.android.brodcast.warning");
				intent.putExtra("com.raltelio.ck2bao.android.brodcast.warning", value);
				sendBroadcast(intent);
				
				// The reply is written to the warn characteristic, and its result arrives through
				// onCharacteristicWrite.
				byte[] value_stop_warning = BleMessage
						.stop_send_warning_info(value);
				mWarnWirteNotifyChar.setValue(value_stop_warning);
				gatt.writeCharacteristic(mWarnWirteNotifyChar);
			}
			// Reached by every notification with a type, including a handled "55" one.
			mBleEventBus.post(new CharacteristicChangedEvent(
					getmBluetoothGatt(), characteristic));
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			mBleEventBus.post(new DescriptorReadEvent(getmBluetoothGatt(),
					descriptor, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// Failed descriptor writes are dropped silently.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// After the notify descriptor succeeds, the warn characteristic is registered and
				// the method returns. The later callback for the warn descriptor fails this check
				// and falls through to the write step. A failed warn registration also falls
				// through.
				if (descriptor.getCharacteristic() == getmNotifyChar()
						&& getmWarnWirteNotifyChar() != null) {
					if (registerNotifyChar(gatt, status, getmWarnWirteNotifyChar())) {
						CLog.i(TAG, "WarnWirteNotify register ok");
						mBleEventBus.post(new ServiceDiscoveredEvent(
								getmBluetoothGatt(), status));
						return;
					}
				}
				CLog.e(TAG,
						"onDescriptorWrite--------device name:"
								+ mDevice.getName());
				mWriteChar = getWriteCharacteristics();
				if (mWriteChar != null) {

					// "CG3" devices only get a DescriptorWriteEvent. All others get the UID write
					// plus a UI event instead, and no DescriptorWriteEvent.
					if (mDevice.getName() != null
							&& mDevice.getName().contains("CG3")) {
						mBleEventBus.post(new DescriptorWriteEvent(
								getmBluetoothGatt(), descriptor, status));
					} else {// 其它设备：向设备发送 UID
						// The frame is built from the shared message counter, cast to a byte, and
						// the current mUid.
						byte[] value = BleMessage
								.message_send_uid_to_device(
										(byte) ConfigMain.getM_Message_count(),
										getmUid()
										);

						mWriteChar.setValue(value);
						gatt.writeCharacteristic(mWriteChar);

						// Posted once the write is queued, before onCharacteristicWrite reports
						// its outcome.
						ControlEvent.postToUI(ControlEvent.EVENT_SEND_UUID);
					}
					
				} else {
					CLog.e(TAG, "mWriteCharacteristic==null");
				}
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
			mBleEventBus.post(new ReliableWriteCompleted(getmBluetoothGatt(),
					status));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			mBleEventBus.post(new ReadRemoteRssiEvent(getmBluetoothGatt(),
					rssi, status));
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		CLog.i("welsavik-ble-jar", TAG + "-->onCreate()");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CLog.i("welsavik-ble-jar", TAG + "-->onStartCommand()");
		// Both are read again on every start, so a new device set in BleEventAdapter is picked up
		// here.
		mBleEventBus = BleEventBus.getInstance();
		mDevice = BleEventAdapter.getInstance().getBluetoothDevice();

		mBluetoothGatt = getmBluetoothGatt();
		// An existing gatt is reconnected first; only if none exists or connect() returns false is
		// it closed and replaced by a new direct connection.
		if (mBluetoothGatt == null || !(mBluetoothGatt.connect())) {
			Log.e(TAG, "getmBluetoothGatt is null   getmBluetoothGatt().connect() is false");
			// With no device nothing is opened, and the service stays started without a
			// connection.
			if (mDevice == null) {
				Log.e(TAG, "device is null");

			} else {
				// We want to directly connect to the device, so we are setting
				// the autoConnect
				// parameter to false.

				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
				}
				setmBluetoothGatt(mDevice.connectGatt(this, false,
						mGattCallBack));
			}
		}
		// The system will not restart the service after killing it, so the connection must be
		// started again explicitly.
		return Service.START_NOT_STICKY;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.i("welsavik-ble-jar", TAG + "-->onDestroy()");
		if (mBluetoothGatt != null) {
			CLog.i("welsavik-ble-jar", TAG + "-->onDestroy()");
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

	}

	/**
	 * Enables local notification delivery, sets the standard Client Characteristic Configuration
	 * descriptor (0x2902) to the enable-notification value, and queues its write. It returns true
	 * only if all three steps succeed, and the descriptor write is attempted even when an earlier
	 * step failed. A true result means only that the write was queued; its outcome comes through
	 * onDescriptorWrite.
	 */
	private boolean registerNotifyChar(BluetoothGatt gatt, int status,
			BluetoothGattCharacteristic Characteristic) {

		boolean notifyState = gatt.setCharacteristicNotification(
				Characteristic, true);

		BluetoothGattDescriptor descriptor = Characteristic
				.getDescriptor(UUID
						.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		boolean descriptorState = descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		boolean doit = gatt.writeDescriptor(descriptor);

		return doit && descriptorState && notifyState;
	}

	/**
	 * This is the communication between service binding and App UI module
	 */

	public class LocalBinder extends Binder {
		public BaoGattService getService() {
			// Return this instance of LocalService so clients can call public
			// methods
			CLog.i("welsavik-ble-jar", TAG + "--->" + "getService()");
			return BaoGattService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// return defined binder to provide connections
		CLog.i("welsavik-ble-jar", TAG + "onbind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		Log.d(TAG, "->onUnbind()");

		ControlEvent.postToUI(ControlEvent.EVENT_BAO_GATTSERVICE_UNBIND);

		// Returning true asks Android to call onRebind rather than onBind for later binds.
		return true;
	}

	public void setmBluetoothGatt(BluetoothGatt mBluetoothGatt) {
		this.mBluetoothGatt = mBluetoothGatt;
	}

	public BluetoothGatt getmBluetoothGatt() {
		return mBluetoothGatt;
	}

	public List<BluetoothGattService> getmGattServicesList() {
		return mGattServicesList;
	}

	/**
	 * The list is stored as given, and mGattCharacteristics is rebuilt in the same order, so its
	 * entry i holds the characteristics of service i.
	 */
	@SuppressLint("NewApi")
	public void setmGattServicesList(List<BluetoothGattService> list) {

		this.mGattServicesList = list;
		// Drop characteristics left over from an earlier connection
		mGattCharacteristics.clear();
		for (int i = 0; i < list.size(); i++) {
			BluetoothGattService service = list.get(i);

			List<BluetoothGattCharacteristic> listCharacteristic = service
					.getCharacteristics();
			mGattCharacteristics.add(listCharacteristic);
		}
	}

	public List<List<BluetoothGattCharacteristic>> getmGattCharacteristics() {
		return mGattCharacteristics;
	}

	private List<BluetoothGattService> mGattServicesList = new ArrayList<BluetoothGattService>();
	private List<List<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<List<BluetoothGattCharacteristic>>();

	/**
	 * Returns the first characteristic whose UUID is UUID_NOTIFY, or null when discovery has not
	 * run or no service has it.
	 */
	@SuppressLint("NewApi")
	public BluetoothGattCharacteristic getNotifyCharacteristics() {
		for (int i = 0; i < mGattCharacteristics.size(); i++) {

			List<BluetoothGattCharacteristic> list = mGattCharacteristics
					.get(i);

			for (int j = 0; j < list.size(); j++) {
				BluetoothGattCharacteristic characteristic = list.get(j);
				if (UUID_NOTIFY.equals(characteristic.getUuid())) {
					return characteristic;
				}
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public BluetoothGattCharacteristic getWarnWirteNotifyCharacteristics() {
		for (int i = 0; i < mGattCharacteristics.size(); i++) {

			List<BluetoothGattCharacteristic> list = mGattCharacteristics
					.get(i);

			for (int j = 0; j < list.size(); j++) {
				BluetoothGattCharacteristic characteristic = list.get(j);
				if (UUID_WARN_WRITE_NOTIFY.equals(characteristic.getUuid())) {
					return characteristic;
				}
			}
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	public BluetoothGattCharacteristic getWriteCharacteristics() {
		for (int i = 0; i < mGattCharacteristics.size(); i++) {

			List<BluetoothGattCharacteristic> list = mGattCharacteristics
					.get(i);

			for (int j = 0; j < list.size(); j++) {
				BluetoothGattCharacteristic characteristic = list.get(j);
				if (UUID_WRITE.equals(characteristic.getUuid())) {
					return characteristic;
				}
			}
		}
		return null;
	}
	public BluetoothGattCharacteristic getmNotifyChar() {
		return mNotifyChar;
	}

	public void setmNotifyChar(BluetoothGattCharacteristic mNotifyChar) {
		this.mNotifyChar = mNotifyChar;
	}

	public BluetoothGattCharacteristic getmWarnWirteNotifyChar() {
		return mWarnWirteNotifyChar;
	}

	public void setmWarnWirteNotifyChar(
			BluetoothGattCharacteristic mWarnWirteNotify) {
		this.mWarnWirteNotifyChar = mWarnWirteNotify;
	}

	public byte[] getmUid() {
		return mUid;
	}

	public void setmUid(byte[] mUid) {
		this.mUid = mUid;
	}
}
