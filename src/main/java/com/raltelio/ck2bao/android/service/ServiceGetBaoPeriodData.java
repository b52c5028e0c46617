/*
 * Runs periodic sensor-data exchanges with a Bluetooth device. BLE bus events for scanning,
 * discovery and characteristic changes go to the base-class handlers. Either of two control events
 * builds a command from the request type in the application singleton and sends it through the
 * base class over the stored GATT. The descriptor-write handler stores the GATT and write
 * characteristic and posts the begin event, but only when the preference flag is set. A request
 * type with no command stops the service instead of sending.
 */
package com.raltelio.ck2bao.android.service;

import com.raltelio.ck2bao.android.BaoPlusApplication;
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

public class ServiceGetBaoPeriodData extends ServiceForBaoCommunication {
	private static final String TAG = "ServiceGetBaoPeriodData";

	public ServiceGetBaoPeriodData() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so that bus events reach this instance
		// only while it is alive.
		BleEventBus.getInstance().register(ServiceGetBaoPeriodData.this);
		CLog.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.i(TAG, "onDestroy*****ServiceGetBaoPeriodData");
		BleEventBus.getInstance().unregister(ServiceGetBaoPeriodData.this);
		// Tells the UI side that the period-data service has ended.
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
		// Only acts when the stored preference flag is true and the event carries a GATT.
		if (BaoPlusSharepreference.getInstance(this).getBoolean("ck3_bao")) {
			if (event.getmGatt() != null) {
				setGatt(event.getmGatt());
				// Read after setGatt so that the characteristic belongs to the newly stored GATT.
				mWriteChar = getWriteChar();
				CLog.e(TAG, "  file set oncontrol****" + mWriteChar);
				ControlEvent.postToUI(ControlEvent.EVENT_BEGIN_IS);
			}
		}
	}

	@Subscribe
	public void onControl(ControlEvent event) {
		CLog.i(TAG, "onControl-> " + event.toString());
		switch (event.getmEvents()) {
		// Both events lead to one send. Other control events are only logged.
		case ControlEvent.EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC:
		case ControlEvent.EVENT_SEND_GOON_PERIOD_DATA:
			sendCommandToDevice();
			break;
		}
	}

	private void sendCommandToDevice() {
		final byte[] message = sendRequestByteArray();
		// A null message means the request type has no case, so the service stops itself.
		if (message != null) {
			whenConnectedThenSendBaseMessage(mBaoGatt, message);
		} else {
			CLog.d(TAG, " 开始发送请求实时数据命令 message is null");
			stopSelf();
		}
	}

	@Override
	protected byte[] what_Message_Need_Send() {
		return sendRequestByteArray();
	}

	private byte[] sendRequestByteArray() {

		// The request type is read from the application singleton on every call.
		int whichTypeOfSenser = BaoPlusApplication.getInstance().getmRequestSenserDataType();
		byte[] message = null;
		switch (whichTypeOfSenser) {

		case 5:
			CLog.d(TAG, "发送请求电量停止命令*****");
			message = BleMessage.requestPower();

			break;
		// Sensor types 1, 6 to 10 and 17 pass their own number as the sensor byte. For example,
		// type 8 requests sensor byte 8.
		case 1:
			message = BleMessage.request_once_x_senser_data((byte) 1);
			break;
		case 6:
			message = BleMessage.request_once_x_senser_data((byte) 6);
			break;
		case 7:
			message = BleMessage.request_once_x_senser_data((byte) 7);
			break;
		case 8:
			message = BleMessage.request_once_x_senser_data((byte) 8);
			break;
		case 9:
			message = BleMessage.request_once_x_senser_data((byte) 9);
			break;
		case 10:
			message = BleMessage.request_once_x_senser_data((byte) 10);
			break;
		// Negative types map to other sensor bytes: -56 sends sensor byte 18 and -55 sends 19.
		// Request types 18 and 19 are separate cases below that send start and stop commands, not
		// sensor reads.
		case -56:
			CLog.d(TAG, "发送请求tvoc命令*****");
			message = BleMessage.request_once_x_senser_data((byte) 18);

			break;
		case -55:
			CLog.d(TAG, "发送请求CO2命令*****");
			message = BleMessage.request_once_x_senser_data((byte) 19);

			break;
		case 17:
			CLog.d(TAG, "发送请求pm10命令*****");
			message = BleMessage.request_once_x_senser_data((byte) 17);

			break;
		case 41:
			message = BleMessage.Command_Start_HCHO_CYCLE();
			break;
		case 40:
			CLog.d(TAG, "发送设置命令");
			// Every setting value is fixed here, so all devices get the same configuration.
			message = BleMessage.Command_Set_Leve(90, 0x96, 0x01, 0x27, 0x43, 0x0A, 0x20, 0x4B, 0x175, 0xD1E, 0x01);
			break;
		case 19:
			CLog.d(TAG, "发送停止命令*****");
			message = BleMessage.stopIS();
			break;
		case 18:
			CLog.d(TAG, "发送开始测量命令*****");
			message = BleMessage.tell_device_begin_is();
			break;
		// Unlisted types leave the message null, which makes sendCommandToDevice stop the service.
		default:
			break;
		}
		return message;
	}

	@Subscribe
	public void onDiscoveredDevice(DiscoveredDevicesEvent discoveredDevicesEvent) {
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
		// The characteristic is looked up again on each change, so it follows the GATT currently
		// stored in the base class.
		mWriteChar = getWriteChar();
		whenScanThenConnectedDisposeBaseEvent(characteristicChangedEvent, mWriteChar);
	}
}
