/*
 * Runs formaldehyde-measurement exchanges with a Bluetooth device. BLE bus events for scanning,
 * discovery and characteristic changes go straight to the base-class handlers. Two control events
 * build a command and send it through the base class with the stored GATT. The command is chosen
 * from the request type held in the application singleton, so that type must be set before the
 * control event arrives. A type with no matching command stops the service.
 */
package com.raltelio.ck2bao.android.service;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureOnlyHCHO;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;

public class ServiceGetBaoDataHCHO extends ServiceForBaoCommunication {
	private static final String TAG = "ServiceGetBaoDataHCHO";

	public ServiceGetBaoDataHCHO() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lets the @Subscribe methods receive bus events. onDestroy undoes it, so a
		// destroyed instance stops getting them.
		BleEventBus.getInstance().register(this);
		CLog.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BleEventBus.getInstance().unregister(this);
		CLog.i(TAG, "onDestroy");
		// Tells the UI side that this service has ended.
		ControlEvent.postToUI(ControlEvent.EVENT_PERIOD_DATA_SERVICE_DESTROY);
	}

	/**
	 * Declared by the base class; here it does nothing.
	 */
	@Override
	public void end() {

	}

	@Override
	@Subscribe
	public void onDescriptorWrite(DescriptorWriteEvent event) {
		CLog.e(TAG, "  file set oncontrol************onDescriptorWrite" + event.getmGatt());
		// Only runs when the stored preference flag is true and the event carries a GATT.
		// Otherwise the descriptor write is just logged.
		if (BaoPlusSharepreference.getInstance(this).getBoolean("ck3_bao")) {
			if (event.getmGatt() != null) {
				setGatt(event.getmGatt());
				// Read after setGatt so that the write characteristic comes from the newly stored
				// GATT.
				mWriteChar = getWriteChar();
				CLog.e(TAG, "  file set oncontrol****" + mWriteChar);
				// Lets the UI start the measurement flow now that a GATT and write characteristic
				// are stored.
				ControlEvent.postToUI(ControlEvent.EVENT_BEGIN_IS);
			}
		}
	}

	@Subscribe
	public void onControl(ControlEvent event) {
		CLog.i(TAG, "onControl-> " + event.toString());
		switch (event.getmEvents()) {
		// Both events fall through to the same send. Any other control event is only logged.
		case ControlEvent.EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC:
		case ControlEvent.EVENT_SEND_GOON_PERIOD_DATA:
			sendCommandToDevice();
			break;
		}
	}

	private void sendCommandToDevice() {
		final byte[] message = sendRequestByteArray();
		// The message is null when the current request type has no case, and the service then
		// stops itself rather than sending.
		if (message != null) {
			whenConnectedThenSendBaseMessage(mBaoGatt, message);
		} else {
			CLog.d(TAG, "蓝牙连接成功 开始发送请求实时数据命令 message is null");
			stopSelf();
		}
	}

	@Override
	protected byte[] what_Message_Need_Send() {
		return sendRequestByteArray();
	}

	private byte[] sendRequestByteArray() {
		byte[] message = null;

		// Read fresh from the application singleton on each call. For example, type 42 builds the
		// HCHO request with ActivityMeasureOnlyHCHO.mRequestDateIndex as it stands at that moment.
		int whichTypeOfSenser = BaoPlusApplication.getInstance().getmRequestSenserDataType();
		switch (whichTypeOfSenser)

		{
		case 5:// 发送请求电量命令
			message = BleMessage.requestPower();

			break;
		// new command:（新命令）
		case 42:
			CLog.d(TAG, "开始请求甲醛数据***********新命令" + ((ActivityMeasureOnlyHCHO.mRequestDateIndex)));
			message = BleMessage.Command_Request_HCHO((ActivityMeasureOnlyHCHO.mRequestDateIndex));
			break;
		case 10:// old command
			CLog.d(TAG, "发送请求数据（老命令）**********");
			message = BleMessage.request_once_x_senser_data((byte) 10);
			break;
		case 3: // stop senser HCHO
			CLog.d(TAG, "发送停止测量命令**********");
			message = BleMessage.Command_Stop_HCHO();
			break;
		case 1:
			CLog.d(TAG, "发送开启专项测量命令**********");
			// Mode 0x01 with its fixed pair of arguments. Type 2 below sends mode 0x02 with a
			// different pair.
			message = BleMessage.Command_OperationHCHO((byte) 0x01, 615, 6);
			break;
		case 0: // 发送读取设备状态命令
			CLog.d(TAG, "发送读取设备状态命令**********");
			message = BleMessage.Command_HCHO_State();
			break;
		case 2:
			message = BleMessage.Command_OperationHCHO((byte) 0x02, 120, 0);
			break;

		}
		// Types without a case, such as 7, return null here.
		return message;
	}

	@Subscribe
	public void onDiscoveredDevice(DiscoveredDevicesEvent discoveredDevicesEvent) {
		// Scanning, discovery and service events are all handled by the base class.
		disposeDiscoveredDeviceEvent(discoveredDevicesEvent);

	}

	@Subscribe
	public void onScanning(ScanningEvent scanningEvent) {
		disposeScanningEvent(scanningEvent);

	}

	@Subscribe
	public void onServiceDiscovered(ServiceDiscoveredEvent serviceDiscoveredEvent) {
		disposeServiceDiscovered(serviceDiscoveredEvent);

	}

	@Subscribe
	public void onCharacteristicChanged(CharacteristicChangedEvent characteristicChangedEvent) {
		// Fetched again on each change, once the GATT service is bound, so the write
		// characteristic follows the current GATT service.
		mWriteChar = getWriteChar();
		whenScanThenConnectedDisposeBaseEvent(characteristicChangedEvent, mWriteChar);
	}

}
