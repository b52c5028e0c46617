/*
 * Runs as an Android service that asks a connected BLE device for background measurement data. At
 * creation it registers on the BLE event bus and passes scan, device discovery, service discovery
 * and characteristic events to inherited handlers. Control events make it build a command from the
 * sensor type stored on the application object and send it over the inherited GATT connection.
 * When no command can be built it stops itself, and on destroy it unregisters and tells the UI.
 */
package com.raltelio.ck2bao.android.service;

import com.squareup.otto.Subscribe;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.activity.ActivityBgMeasure;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;

public class ServiceBgData extends ServiceForBaoCommunication {
    private static final String TAG = "ServiceBgData";

    @Subscribe
    public void onControl(ControlEvent control) {
        CLog.i(TAG, "onControl-> " + control.toString());
        // Both handled events resend the same request, built from the current sensor type and
        // ActivityBgMeasure.mRequestNumber. Any other event is ignored.
        switch (control.getmEvents()) {


            case ControlEvent.EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC:
                sendCommandToDevice();
                break;
            case ControlEvent.EVENT_SEND_GOON_PERIOD_DATA:
                sendCommandToDevice();
                break;
        }
    }


    /**
     * The command is sent only when one was built. A null command means the sensor type matched no
     * case, so the service ends instead of sending.
     */
    private void sendCommandToDevice() {
        byte[] message = sendRequestByteArray();
        if (message != null) {
            whenConnectedThenSendBaseMessage(mBaoGatt, message);
        } else {
            CLog.d(TAG, "蓝牙连接成功 开始发送请求实时数据命令 message is null");
            stopSelf();
        }
    }

    private byte[] sendRequestByteArray() {
        byte[] message = null;
        // The sensor type is read fresh on each call. A type that matches no case returns null.
        switch (BaoPlusApplication.getInstance().getmRequestSenserDataType()) {
            case BleMessage.BG_MEASURE_TEM:
                CLog.d(TAG, "发送读取温度背景数据命令****************");
                message = BleMessage.getBGMeasureResultCommand(BleMessage.BG_MEASURE_TEM, ActivityBgMeasure.mRequestNumber);
                break;
            case BleMessage.BG_MEASURE_HUMIDITY:
                CLog.d(TAG, "发送读取湿度 背景数据命令****************");
                message = BleMessage.getBGMeasureResultCommand(BleMessage.BG_MEASURE_HUMIDITY, ActivityBgMeasure.mRequestNumber);
                break;
            case BleMessage.BG_MEASURE_NOISE:
                CLog.d(TAG, "发送读取噪声背景数据命令****************");
                message = BleMessage.getBGMeasureResultCommand(BleMessage.BG_MEASURE_NOISE, ActivityBgMeasure.mRequestNumber);
                break;
            case BleMessage.BG_MEASURE_PM:
                CLog.d(TAG, "发送读取PM背景数据命令****************");
                message = BleMessage.getBGMeasureResultCommand(BleMessage.BG_MEASURE_PM, ActivityBgMeasure.mRequestNumber);
                break;
            // This case matches the literal value 36 and passes the same value, cast to byte, as
            // the type argument.
            case 36:
                CLog.d(TAG, "发送读取甲醛背景数据命令****************");
                message = BleMessage.getBGMeasureResultCommand((byte) 36, ActivityBgMeasure.mRequestNumber);
                break;
            // The status command takes no request number, unlike the measurement-result cases
            // above.
            case BleMessage.BG_MEASURE_STATUS:
                CLog.d(TAG, "发送读取背景测量状态命令");
                message = BleMessage.Command_Bg_Status();
                break;

        }
        return message;
    }

    @Override
    protected byte[] what_Message_Need_Send() {
        return sendRequestByteArray();
    }

    @Subscribe
    public void onScanning(ScanningEvent event) {
        disposeScanningEvent(event);
    }

    @Subscribe
    public void onDiscoveredDevice(DiscoveredDevicesEvent event) {
        disposeDiscoveredDeviceEvent(event);
    }

    @Subscribe
    public void onServiceDiscovered(ServiceDiscoveredEvent event) {
        disposeServiceDiscovered(event);
    }

    @Subscribe
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        // The write characteristic is fetched again on every change event before the event goes to
        // the base handler.
        mWriteChar = getWriteChar();
        whenScanThenConnectedDisposeBaseEvent(event, mWriteChar);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Register this service for BLE events
        BleEventBus.getInstance().register(this);
        CLog.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleEventBus.getInstance().unregister(this);
        CLog.i(TAG, "onDestroy");
        // The UI is notified only after the service has left the bus, so no further BLE events
        // reach it.
        ControlEvent.postToUI(ControlEvent.EVENT_PERIOD_DATA_SERVICE_DESTROY);
    }

    @Override
    public void end() {

    }

}
