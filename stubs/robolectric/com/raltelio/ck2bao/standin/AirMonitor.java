// Stand-in for the air monitor device: advertises and answers over Robolectric's Bluetooth as the device would, with the readings, SN, MAC and versions its creator sets.
package com.raltelio.ck2bao.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The device side of the protocol in BleMessage. Bring it up in a test with Bluetooth enabled:
 *
 * <pre>
 * shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
 * AirMonitor monitor = new AirMonitor(3, "AA:BB:CC:DD:EE:01", "CG3A0001");
 * monitor.setTemperature(25.3f); ... monitor.start();
 * </pre>
 *
 * start() puts its advertisement into the LE scanner and takes every GATT connection the app
 * opens to its address. Replies are notifications delivered on the main looper, through the app's
 * BluetoothGattCallback.onCharacteristicChanged: to commands on fff1 on fff4, to commands on the
 * firmware-update command characteristic on its notify characteristic, block requests of the
 * image download on f000ffc2. A reply repeats the command's first byte and its command byte.
 */
public class AirMonitor {
	public static final UUID SERVICE = uuid16("fff0");
	public static final UUID WRITE = uuid16("fff1");
	public static final UUID NOTIFY = uuid16("fff4");
	public static final UUID WARN = uuid16("fff5");
	public static final UUID CCC = uuid16("2902");
	public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	public static final UUID OAD_STATUS = UUID.fromString("f000ffc4-0451-4000-b000-000000000000");
	public static final UUID CMD_SERVICE = UUID.fromString("09de2880-1415-4e2c-a48a-3938e3288537");
	public static final UUID CMD_WRITE = UUID.fromString("09de2881-1415-4e2c-a48a-3938e3288537");
	public static final UUID CMD_NOTIFY = UUID.fromString("09de2882-1415-4e2c-a48a-3938e3288537");

	private final int mGeneration;
	private final String mMac;
	private String mSn;
	private BluetoothDevice mDevice;
	private final byte[] mScanRecord = new byte[62];
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BluetoothGattService> mServices = new ArrayList<BluetoothGattService>();
	private BluetoothGattCallback mLastApp;
	private BluetoothGatt mLastGatt;
	private boolean mDescriptorWriting;

	private float mTemperature;
	private float mHumidity;
	private int mNoise;
	private int mPm25;
	private int mPm10;
	private int mHcho;
	private int mTvoc;
	private int mCo2;
	private int mBattery = 100;
	private boolean mCharging = false;
	private boolean mUsbPower = true;
	private int mBleVersion;
	private int mWifiVersion;
	private int mBackgroundRecords = 0;

	/** 0 sleep, 1 measuring, 2 calibrating. */
	private int mMode = 0;
	private final List<Integer> mHchoHistory = new ArrayList<Integer>();
	private byte[] mOwnerUid;
	private boolean mPairing = false;
	private boolean mPairButtonPressed = false;
	private int mBuzzer = 1;
	private boolean mSilent = false;

	/** Networks in reach: ssid, password, mac (6 bytes), level, auth mode. */
	private final List<Object[]> mNetworks = new ArrayList<Object[]>();
	/** Stored Wi-Fi groups: ssid, password, place id, upload URL, network MAC. */
	private final List<String[]> mStored = new ArrayList<String[]>();
	private int mCurrentWifi = 0;
	private String[] mPending = new String[5];

	private byte[] mImage;
	private int mImageBlocks;
	private int mImageReceived;

	/**
	 * @param generation 2 (name = sn, binds to the first account UID it is sent) or 3 (name =
	 *            "3G" + sn, binds when paired with its button pressed)
	 * @param sn 8 characters, "CK2..." for generation 2, "CG3..." for generation 3
	 */
	public AirMonitor(int generation, String mac, String sn) {
		mGeneration = generation;
		mMac = mac;
		mSn = sn;
	}

	public void setTemperature(float celsius) {
		mTemperature = celsius;
	}

	public void setHumidity(float percent) {
		mHumidity = percent;
	}

	public void setNoise(int db) {
		mNoise = db;
	}

	public void setPm25(int ugPerM3) {
		mPm25 = ugPerM3;
	}

	public void setPm10(int ugPerM3) {
		mPm10 = ugPerM3;
	}

	/** Formaldehyde in ppb; the app shows ppb * 1.34 / 1000 mg/m3. */
	public void setHcho(int ppb) {
		mHcho = ppb;
	}

	/** TVOC in ug/m3; the app shows it / 1000 as mg/m3. */
	public void setTvoc(int ugPerM3) {
		mTvoc = ugPerM3;
	}

	public void setCo2(int ppm) {
		mCo2 = ppm;
	}

	public void setBattery(int percent, boolean charging) {
		mBattery = percent;
		mCharging = charging;
	}

	public void setUsbPower(boolean powered) {
		mUsbPower = powered;
	}

	/** Versions as the device reports them, 16 bits: high byte release, low byte build. */
	public void setVersions(int ble, int wifi) {
		mBleVersion = ble;
		mWifiVersion = wifi;
	}

	/** Records logged in background mode; 0 means the device is not in background mode. */
	public void setBackgroundRecords(int count) {
		mBackgroundRecords = count;
	}

	/** A Wi-Fi network in reach of the device. */
	public void addNetwork(String ssid, String password, String mac, int level, int authMode) {
		mNetworks.add(new Object[] { ssid, password, hex(mac.replace(":", "")), level, authMode });
	}

	/** A Wi-Fi group already stored in the device, made the current one. */
	public void addStoredWifi(String ssid, String password, String placeId) {
		mStored.add(new String[] { ssid, password, placeId, null, null });
		mCurrentWifi = mStored.size() - 1;
	}

	/** Binds the device to an account (the UID as hex), as a finished binding would. */
	public void bindTo(String uidHex) {
		mOwnerUid = uidField(hex(uidHex), 0);
		mScanRecord[8] = 1;
	}

	/** The user presses the pairing button on the device. */
	public void pressPairButton() {
		mPairButtonPressed = true;
	}

	/** Sends a type-55 warning; mask bits: 0 temperature, 1 humidity, 2 noise, 3 PM, 4 TVOC. */
	public void sendWarning(final int mask) {
		notify(mLastGatt, mLastApp, WARN, new byte[] { 0, 0x55, (byte) mask, 0, 0, 0 });
	}

	/** The device takes commands but answers none, as when it hangs. */
	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public boolean isBound() {
		return mScanRecord[8] != 0;
	}

	public String getSn() {
		return mSn;
	}

	/** The stored Wi-Fi groups, each {ssid, password, place id, upload URL, network MAC}. */
	public List<String[]> getStoredWifi() {
		return mStored;
	}

	/** The firmware image written by the app, once all its blocks have arrived; null before. */
	public byte[] getFirmwareImage() {
		return mImageBlocks > 0 && mImageReceived == mImageBlocks ? mImage : null;
	}

	/** Starts advertising and accepting GATT connections. */
	public void start() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		mDevice = adapter.getRemoteDevice(mMac);
		ShadowBluetoothDevice device = Shadow.extract(mDevice);
		String name = mGeneration == 3 ? "3G" + mSn : mSn;
		device.setName(name);
		device.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(final BluetoothGatt gatt) {
				accept(gatt);
			}
		});

		// flags; manufacturer data: company 0000, device type 1 (ConfigMain.IS_BAO), bound flag;
		// complete local name
		byte[] head = { 0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x00, 0x00, 0x01,
				(byte) (mOwnerUid != null ? 1 : 0), (byte) (name.length() + 1), 0x09 };
		System.arraycopy(head, 0, mScanRecord, 0, head.length);
		System.arraycopy(name.getBytes(), 0, mScanRecord, head.length, name.length());
		ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
		scanner.addScanResult(new ScanResult(mDevice, ScanRecord.parseFromBytes(mScanRecord), -50, 0));

		mServices.add(service(SERVICE, WRITE, NOTIFY, WARN));
		mServices.add(service(OAD_SERVICE, OAD_IDENTIFY, OAD_BLOCK, OAD_STATUS));
		mServices.add(service(CMD_SERVICE, CMD_WRITE, CMD_NOTIFY));
	}

	private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID c : characteristics) {
			BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			ch.addDescriptor(new BluetoothGattDescriptor(CCC,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(ch);
		}
		return service;
	}

	/**
	 * Offers the services on the new connection, stands between it and the app's callback to see
	 * what the app writes, and reports the link up once connectGatt has returned.
	 */
	private void accept(final BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = Shadow.extract(gatt);
		final BluetoothGattCallback app = shadow.getGattCallback();
		for (BluetoothGattService service : mServices) {
			shadow.addDiscoverableService(service);
			for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
				shadow.allowCharacteristicNotification(ch);
			}
		}
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt g, final int status) {
				// the shadow discovers inside discoverServices(); the device answers later
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						app.onServicesDiscovered(g, status);
					}
				});
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicRead(g, c, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] value = c.getValue().clone();
				app.onCharacteristicWrite(g, c, status);
				received(gatt, app, c.getUuid(), value);
			}

			@Override
			public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorRead(g, d, status);
			}

			@Override
			public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
				// the shadow completes a write inside writeDescriptor(); the device acknowledges
				// later, and a phone takes no second write while one is unacknowledged
				if (mDescriptorWriting) {
					return;
				}
				mDescriptorWriting = true;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDescriptorWriting = false;
						app.onDescriptorWrite(g, d, status);
					}
				});
			}

			@Override
			public void onReliableWriteCompleted(BluetoothGatt g, int status) {
				app.onReliableWriteCompleted(g, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
				app.onReadRemoteRssi(g, rssi, status);
			}
		});
		mLastGatt = gatt;
		mLastApp = app;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				gatt.connect();
			}
		});
	}

	/** Sets the characteristic's value and notifies the app, on the main looper. */
	private void notify(final BluetoothGatt gatt, final BluetoothGattCallback app, final UUID uuid, final byte[] frame) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BluetoothGattCharacteristic ch = null;
				for (BluetoothGattService service : mServices) {
					if (service.getCharacteristic(uuid) != null) {
						ch = service.getCharacteristic(uuid);
					}
				}
				ch.setValue(frame);
				app.onCharacteristicChanged(gatt, ch);
			}
		});
	}

	private void received(BluetoothGatt gatt, BluetoothGattCallback app, UUID uuid, byte[] v) {
		if (mSilent) {
			return;
		}
		if (WRITE.equals(uuid)) {
			notify(gatt, app, NOTIFY, answer(v));
		} else if (CMD_WRITE.equals(uuid)) {
			notify(gatt, app, CMD_NOTIFY, answer(v));
			if (v[1] == 64) {
				// the Wi-Fi module takes the new firmware and reports it done
				mWifiVersion = (v[2] & 0xFF) | ((v[3] & 0xFF) << 8);
				notify(gatt, app, CMD_NOTIFY, new byte[] { v[0], 66, 1 });
			}
		} else if (OAD_IDENTIFY.equals(uuid)) {
			// image header: ver, len in 4-byte words; the image comes in 16-byte blocks
			int len = (v[2] & 0xFF) | ((v[3] & 0xFF) << 8);
			mImage = new byte[len * 4];
			mImageBlocks = len / 4;
			mImageReceived = 0;
			notify(gatt, app, OAD_BLOCK, new byte[] { 0, 0 });
		} else if (OAD_BLOCK.equals(uuid)) {
			int block = (v[0] & 0xFF) | ((v[1] & 0xFF) << 8);
			System.arraycopy(v, 2, mImage, block * 16, 16);
			mImageReceived = block + 1;
			if (mImageReceived < mImageBlocks) {
				notify(gatt, app, OAD_BLOCK, new byte[] { (byte) mImageReceived, (byte) (mImageReceived >> 8) });
			}
		}
		// the stop-warning reply (0x0C) on fff5 needs no answer
	}

	/** The reply frame to one command. */
	private byte[] answer(byte[] v) {
		byte n = v[0];
		byte cmd = v[1];
		switch (cmd & 0xFF) {
		case 0x01: { // UID: binds an unbound device, accepts only its owner otherwise
			byte[] uid = uidField(v, 2);
			if (mOwnerUid == null) {
				mOwnerUid = uid;
				mScanRecord[8] = 1;
			}
			byte[] r = new byte[18];
			r[0] = n;
			r[1] = cmd;
			r[2] = (byte) (Arrays.equals(mOwnerUid, uid) ? 0 : 1);
			System.arraycopy(sn8(), 0, r, 3, 8);
			System.arraycopy(hex(mMac.replace(":", "")), 0, r, 11, 6); // MCU id: here the MAC's bytes
			return r;
		}
		case 0x03: // unbind
			mOwnerUid = null;
			mScanRecord[8] = 0;
			return new byte[] { n, cmd, 0 };
		case 0x06:
			return sensor(v);
		case 0x1B: // 27 start pairing
			mPairing = true;
			mPairButtonPressed = false;
			return new byte[] { n, cmd, 0 };
		case 0x1C: // 28 pairing state: 0 button pressed, 1 waiting, 2 not pairing
			return new byte[] { n, cmd, (byte) (!mPairing ? 2 : mPairButtonPressed ? 0 : 1) };
		case 0x1D: // 29 stop pairing; type 0 after the button press binds the device
			if (!mPairing) {
				return new byte[] { n, cmd, 1 };
			}
			mPairing = false;
			if (mPairButtonPressed && v[2] == 0) {
				mScanRecord[8] = 1;
			}
			return new byte[] { n, cmd, 0 };
		case 0x14: // 20 set SN
			mSn = new String(v, 2, v.length - 2);
			return new byte[] { n, cmd, 0 };
		case 0x15: { // 21 read SN
			byte[] r = new byte[10];
			r[0] = n;
			r[1] = cmd;
			System.arraycopy(sn8(), 0, r, 2, 8);
			return r;
		}
		case 0x3D: // 61 BLE version
			return new byte[] { n, cmd, (byte) mBleVersion, (byte) (mBleVersion >> 8) };
		case 0x41: // 65 Wi-Fi version
			return new byte[] { n, cmd, (byte) mWifiVersion, (byte) (mWifiVersion >> 8) };
		case 0x3F: // 63 connection parameters: interval min/max, latency, timeout
			return new byte[] { n, cmd, 6, 0, 6, 0, 50, 0 };
		case 0x40: // 64 Wi-Fi firmware update accepted
			return new byte[] { n, cmd, 0 };
		case 0x26: // 38 USB power
			return new byte[] { n, cmd, (byte) (mUsbPower ? 1 : 0) };
		case 0x29: { // 41 scanned network: state 1, number of networks, index, level, auth, ssid length, mac
			int i = v[2] & 0xFF;
			if (i >= mNetworks.size()) {
				return new byte[] { n, cmd, 2 };
			}
			Object[] net = mNetworks.get(i);
			byte[] r = new byte[14];
			r[0] = n;
			r[1] = cmd;
			r[2] = 1;
			r[3] = (byte) mNetworks.size();
			r[4] = (byte) i;
			r[5] = (byte) (int) (Integer) net[3];
			r[6] = (byte) (int) (Integer) net[4];
			r[7] = (byte) ((String) net[0]).getBytes().length;
			System.arraycopy((byte[]) net[2], 0, r, 8, 6);
			return r;
		}
		case 0x2A: // 42 scanned network's SSID, part 0 or 1: index, length, bytes
			return part(n, cmd, v[2], mNetworks.size() > v[2] ? (String) mNetworks.get(v[2])[0] : "", v[3]);
		case 0x2C: // 44 stored SSID, part 0 or 1: length, bytes
			return dropIndex(part(n, cmd, 0, mStored.size() > v[2] ? mStored.get(v[2])[0] : "", v[3]));
		case 0x23: // 35 stored place id, part 0 or 1: length, bytes
			return dropIndex(part(n, cmd, 0, mStored.size() > v[2] ? mStored.get(v[2])[2] : "", v[3]));
		case 0x17: // 23 SSID
			mPending[0] = new String(v, 3, v.length - 3);
			return new byte[] { n, cmd, 0 };
		case 0x18: // 24 password
			mPending[1] = new String(v, 3, v.length - 3);
			return new byte[] { n, cmd, 0 };
		case 0x22: // 34 place id
			mPending[2] = new String(v, 3, v.length - 3);
			return new byte[] { n, cmd, 0 };
		case 0x21: // 33 upload URL
			mPending[3] = new String(v, 3, v.length - 3);
			return new byte[] { n, cmd, 0 };
		case 0x27: // 39 network MAC, 6 bytes
			mPending[4] = String.format("%02X:%02X:%02X:%02X:%02X:%02X", v[2], v[3], v[4], v[5], v[6], v[7]);
			return new byte[] { n, cmd, 0 };
		case 0x2D: { // 45 end of configuration: the group is stored and becomes the current one
			for (int i = 0; i < mStored.size(); i++) {
				if (mStored.get(i)[0].equals(mPending[0])) {
					mStored.remove(i);
				}
			}
			mStored.add(mPending);
			mCurrentWifi = mStored.size() - 1;
			mPending = new String[5];
			return new byte[] { n, cmd, 0 };
		}
		case 0x2E: // 46 activate a stored group
			mCurrentWifi = v[2];
			return new byte[] { n, cmd, 0 };
		case 0x19: { // 25 groups, current group, Wi-Fi state, cloud state, attempt finished
			int wifi = wifiState();
			return new byte[] { n, cmd, (byte) mStored.size(), (byte) mCurrentWifi, (byte) wifi,
					(byte) (wifi == 5 ? 1 : -1), (byte) (mStored.isEmpty() ? 0 : 1) };
		}
		case 0x24: // 36 Wi-Fi state
			return new byte[] { n, cmd, (byte) wifiState() };
		case 0x50: // 80 buzzer: 0 reads, 1 sets
			if (v[2] == 0) {
				return new byte[] { n, cmd, 0, (byte) mBuzzer };
			}
			mBuzzer = v[3];
			return new byte[] { n, cmd, 1 };
		case 0x51: { // 81 Wi-Fi MAC
			byte[] r = new byte[8];
			r[0] = n;
			r[1] = cmd;
			System.arraycopy(hex(mMac.replace(":", "")), 0, r, 2, 6);
			return r;
		}
		default: // 02 time, 0x12/0x13 begin/stop measuring, 2B, 2F, 17..22 settings, F7 ...: done
			return new byte[] { n, cmd, 0 };
		}
	}

	/** Commands 06: sensor readings, formaldehyde measuring and its results, background data. */
	private byte[] sensor(byte[] v) {
		byte n = v[0];
		int sub = v[2] & 0xFF;
		switch (sub) {
		case 0x05: // battery: level, bit 7 charging
			return new byte[] { n, 6, 5, (byte) mBattery, (byte) (mCharging ? 0x80 : 0) };
		case 0x27: { // formaldehyde: 0 state, 1 start, 2 calibrate, 3 stop, 5 fan
			int op = v[3];
			if (op == 0) {
				return new byte[] { n, 6, 0x27, 0, (byte) mMode };
			}
			if (op == 1 || op == 2) {
				mMode = op;
				mHchoHistory.clear();
			} else if (op == 3) {
				mMode = 0;
			}
			return new byte[] { n, 6, 0x27, (byte) op, 0 };
		}
		case 0x29: // measuring cycle started
			mMode = 1;
			mHchoHistory.clear();
			return new byte[] { n, 6, 0x29, 0 };
		case 0x28: // warning levels set
			return new byte[] { n, 6, 0x28, 0 };
		case 0x2A: { // results page: 7 values from index 5, FFFF where none; FFFF at 13-14 ends
			int page = (v[3] & 0xFF) | ((v[4] & 0xFF) << 8);
			byte[] r = new byte[20];
			Arrays.fill(r, (byte) 0xFF);
			r[0] = n;
			r[1] = 6;
			r[2] = 0x2A;
			r[3] = v[3];
			r[4] = v[4];
			for (int i = 0; i < 7 && page * 7 + i < mHchoHistory.size(); i++) {
				int value = mHchoHistory.get(page * 7 + i);
				r[5 + 2 * i] = (byte) value;
				r[6 + 2 * i] = (byte) (value >> 8);
			}
			return r;
		}
		case 0x25: // background mode: on, records (LE), measuring now
			return new byte[] { n, 6, 0x25, (byte) (mBackgroundRecords > 0 ? 1 : 0), (byte) mBackgroundRecords,
					(byte) (mBackgroundRecords >> 8), 0 };
		case 0x20:
		case 0x21:
		case 0x22:
		case 0x23:
		case 0x24: { // background record (index in bytes 3-4): age in seconds (4 bytes LE), value
			int age = ((v[3] & 0xFF) | ((v[4] & 0xFF) << 8)) * 600;
			int value = sub == 0x20 ? Math.round((mTemperature + 40) * 10) : sub == 0x21 ? Math.round(mHumidity)
					: sub == 0x22 ? mNoise : sub == 0x23 ? mPm25 : mHcho;
			return new byte[] { n, 6, (byte) sub, (byte) age, (byte) (age >> 8), (byte) (age >> 16), (byte) (age >> 24),
					(byte) value, (byte) (value >> 8) };
		}
		default: { // one reading, signed 16 bits LE
			int value = reading(sub);
			return new byte[] { n, 6, (byte) sub, (byte) value, (byte) (value >> 8) };
		}
		}
	}

	/**
	 * A reading as the device encodes it. 2nd generation: temperature in tenths + 400, humidity in
	 * %; 3rd generation: temperature in hundredths + 4000, humidity in hundredths of %.
	 * Formaldehyde carries the mode in its top two bits and is kept while measuring.
	 */
	private int reading(int sensor) {
		int scale = mGeneration == 3 ? 100 : 10;
		switch (sensor) {
		case 0x01:
			return Math.round((mTemperature + 40) * scale);
		case 0x06:
			return Math.round(mGeneration == 3 ? mHumidity * 100 : mHumidity);
		case 0x08:
			return mNoise;
		case 0x09:
			return mPm25;
		case 0x0A:
			if (mMode == 1) {
				mHchoHistory.add(mHcho);
			}
			return (mMode << 14) | (mHcho & 0x3FFF);
		case 0x11:
			return mPm10;
		case 0x12:
			return mTvoc;
		case 0x13:
			return mCo2;
		default:
			return 0;
		}
	}

	/** 5 connected, 3 SSID not found, 2 wrong password, 0 nothing stored. */
	private int wifiState() {
		if (mStored.isEmpty()) {
			return 0;
		}
		String[] wifi = mStored.get(mCurrentWifi);
		for (Object[] net : mNetworks) {
			if (net[0].equals(wifi[0])) {
				return net[1].equals(wifi[1]) ? 5 : 2;
			}
		}
		return 3;
	}

	/** Part 0 carries bytes 0-15 of the text, part 1 the rest: {n, cmd, index, length, bytes}. */
	private static byte[] part(byte n, byte cmd, int index, String text, int part) {
		byte[] bytes = text == null ? new byte[0] : text.getBytes();
		int from = Math.min(part * 16, bytes.length);
		int len = Math.min(16, bytes.length - from);
		byte[] r = new byte[4 + len];
		r[0] = n;
		r[1] = cmd;
		r[2] = (byte) index;
		r[3] = (byte) len;
		System.arraycopy(bytes, from, r, 4, len);
		return r;
	}

	private static byte[] dropIndex(byte[] r) {
		byte[] s = new byte[r.length - 1];
		s[0] = r[0];
		s[1] = r[1];
		System.arraycopy(r, 3, s, 2, r.length - 3);
		return s;
	}

	private byte[] sn8() {
		return Arrays.copyOf(mSn.getBytes(), 8);
	}

	/** The 16-byte UID field at offset: the UID right-aligned, as BleMessage puts it. */
	private static byte[] uidField(byte[] v, int offset) {
		byte[] uid = new byte[16];
		int len = Math.min(16, v.length - offset);
		System.arraycopy(v, offset, uid, 16 - len, len);
		return uid;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static UUID uuid16(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
	}
}
