/*
 * Runs as a service that sends one control command to the device over BLE. It subscribes to the
 * BLE event bus to relay scan, discovery and characteristic events to the base class. It also
 * reacts to control events by sending again. The command is chosen by the app-wide request type,
 * and a type with no command stops the service.
 */
package com.raltelio.ck2bao.android.service;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;

public class ServiceClearDevice   extends ServiceForBaoCommunication{

	private static final String TAG="ServiceClearDevice";

	/**
	 * Registers only after the base class has started the GATT service bind.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		BleEventBus.getInstance().register(this);
		CLog.i(TAG, "onCreate");
	}

	/**
	 * Tells the UI that this service is gone after unregistering from the bus.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		BleEventBus.getInstance().unregister(this);
		CLog.i(TAG, "onDestroy");
		ControlEvent.postToUI(ControlEvent.EVENT_PERIOD_DATA_SERVICE_DESTROY);
	}

	/**
	 * Both listed events resend the current command; every other event is ignored.
	 */
	@Subscribe
	public void onControl(ControlEvent inControlEvent) {
		CLog.i(TAG, "onControl-> "+inControlEvent.toString());
		switch (inControlEvent.getmEvents()) {
		case ControlEvent.EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC:
			sendCommandToDevice();
			break;
		case ControlEvent.EVENT_SEND_GOON_PERIOD_DATA:
			sendCommandToDevice();
			break;
		default:
			break;
		}

	}

	/**
	 * A null command means the request type has no mapping, so the service stops itself instead of
	 * sending.
	 */
	private void sendCommandToDevice() {
		byte[] buffer = sendRequestByteArray();
		if (buffer != null) {
			whenConnectedThenSendBaseMessage(mBaoGatt, buffer);
		} else {
			CLog.d(TAG, "蓝牙连接成功 开始发送请求实时数据命令 message is null");
			stopSelf();
		}
	}

	/**
	 * Called by the base class once the GATT connection is ready.
	 */
	@Override
	protected byte[] what_Message_Need_Send() {
		return sendRequestByteArray();
	}

	// 根据当前请求类型生成要发送给设备的命令
	private byte[] sendRequestByteArray() {
		// Codes 0, 1, 2, 5 and 40 map to commands; any other code returns null.
		int mCode = BaoPlusApplication.getInstance().getmRequestSenserDataType();
		byte[] message=null;
		switch (mCode) {
		case 0:
			CLog.d(TAG, "发送读取设备状态命令**********");
			message = BleMessage.Command_HCHO_State();
			break;
		case 1:
			CLog.d(TAG, "发送开启净化模式**********");
			message = BleMessage.Command_OperationHCHO((byte) 1, 43200, 180);
			break;
		case 2:
			// Same operation command as code 1 except for the first byte and the last argument.
			message = BleMessage.Command_OperationHCHO((byte) 2, 43200, 0);
			break;
		case 5:
			CLog.d(TAG, "停止风扇转动****************");
			message = BleMessage.Command_Control_Fan((byte) 0xFF, (byte) 0);
			break;
		case 40:
			CLog.d(TAG, "设置警告界限值关掉蜂鸣");
			// The pairs 39,67 and 10,32 match the humidity and temperature prompt thresholds used
			// by the level models.
			message = BleMessage.Command_Set_Leve(90,150,1, 39,67, 10,32, 75,373,3358,0);
			break;
		}
		return message;
	}

	/**
	 * Left empty, so the base class's failure paths call end() and nothing further happens here.
	 */
	@Override
	public void end() {
	}

	/**
	 * These subscribers pass the bus events to the shared handlers in the base class.
	 */
	@Subscribe
	public void onDiscoveredDevice(DiscoveredDevicesEvent inDiscoveredDevicesEvent) {
		disposeDiscoveredDeviceEvent(inDiscoveredDevicesEvent);
	}

	@Subscribe
	public void onScanning(ScanningEvent inScanning) {
		disposeScanningEvent(inScanning);
	}

	@Subscribe
	public void onServiceDiscovered(ServiceDiscoveredEvent inService) {
		disposeServiceDiscovered(inService);
	}

	/**
	 * The characteristic is null until the GATT service binding has completed.
	 */
	@Subscribe
	public void onCharacteristicChanged(
			CharacteristicChangedEvent inCharacteristicChanged) {
		// The write characteristic is fetched again on each event.
		mWriteChar = getWriteChar();
		whenScanThenConnectedDisposeBaseEvent(inCharacteristicChanged,
				mWriteChar);
	}

}
