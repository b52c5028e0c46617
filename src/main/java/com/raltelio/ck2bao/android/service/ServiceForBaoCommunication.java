/*
 * Base for services that talk to the device: onCreate binds BaoGattService and passes it the
 * account UID. When the base class reports a connection, the subclass supplies a command through
 * what_Message_Need_Send, and that command is written over the GATT connection taken from the
 * bound service. onDestroy unbinds, closes the connection and stops the GATT service.
 */
package com.raltelio.ck2bao.android.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.com.util.MessageUtil;

import com.welsavik.health.util.BleBean;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

public abstract class ServiceForBaoCommunication extends
		ServiceForBLECommunication {

	private final static String TAG = "ServiceForBaoCommunication";
	/**
	 * Set by setGatt or taken from the bound service on connection; it is closed in onDestroy.
	 */
	protected BluetoothGatt mBaoGatt;
	public BaoGattService mbaoGattService;// 声明Service服务类

	@Override
	public void onCreate() {
		super.onCreate();
		CLog.i(TAG, "onCreate Service");
		// BIND_AUTO_CREATE starts BaoGattService if it is not already running.
		Intent inGattServiceIntent = new Intent(this, BaoGattService.class);
		bindService(inGattServiceIntent, mBaoConnection, BIND_AUTO_CREATE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds first, then closes the GATT connection and stops the GATT service, if either
		// exists.
		unbindService(mBaoConnection);
		if (mBaoGatt != null) {
			mBaoGatt.close();
		}
		if (mbaoGattService != null) {
			mbaoGattService.stopSelf();
		}
		CLog.i(TAG, "onDestroy*********************");

	}

	/**
	 * The UID is stored as hex text and is passed to the service as bytes; if there is no current
	 * account, no UID is set.
	 */
	public ServiceConnection mBaoConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			CLog.i(TAG, "mBandGattService -> onServiceConnected");
			mbaoGattService = ((BaoGattService.LocalBinder) service)
					.getService();
			String mUid = mApp.getmCurrentAccountUID();
			if (mUid != null) {
				mbaoGattService.setmUid(MessageUtil.fromHex(mUid));
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			CLog.i(TAG, "mbaoGattService -> onServiceDisconnected");
		}
	};

	protected BleBean mBaoBean;

	@Override
	public BluetoothDevice checkIfConnected() throws Exception {
		// Picks the device-type entry from the app's device list; the connection check itself is
		// done by ifConnectedBand.
		mBaoBean = ConfigMain.getBleBeanWithDeviceType(ConfigMain.IS_BAO,
				mApp.getmBLEBeanList());
		if (mBaoBean != null) {
			CLog.i(TAG, "checkIfConnected:" + mBaoBean.getmDeviceMac());
		}
		return ifConnectedBand(mBaoBean);
	}

	@Override
	public void when_BLE_IS_Connected_Next() {
		// If either the service or its GATT connection is missing, end() is called; a null command
		// just skips the send without calling end().
		if (mbaoGattService != null) {
			mBaoGatt = mbaoGattService.getmBluetoothGatt();
			if (mBaoGatt != null) {
				CLog.i(TAG, "mGatt !=null");
				byte[] buffer = what_Message_Need_Send();
				if (buffer != null) {
					whenConnectedThenSendBaseMessage(mBaoGatt, buffer);
				}
			} else {
				CLog.d(TAG, "bao gatt is null");
				end();
			}
		} else {
			CLog.d(TAG, "getMbaoService() is null");
			end();
		}

	}

	protected abstract byte[] what_Message_Need_Send();

	@Override
	public void setGatt(BluetoothGatt inGatt) {
		mBaoGatt = inGatt;
	}

	/**
	 * Null until checkIfConnected has found a device entry.
	 */
	@Override
	public String getMac() {
		if (mBaoBean != null) {
			return mBaoBean.getmDeviceMac();
		}
		return null;
	}

	@Override
	public int getDeviceType() {
		return ConfigMain.IS_BAO;
	}

	/**
	 * Null until the GATT service has been bound.
	 */
	@Override
	public BluetoothGattCharacteristic getWriteChar() {
		if (mbaoGattService != null) {
			return mbaoGattService.getWriteCharacteristics();
		}
		return null;
	}

}
