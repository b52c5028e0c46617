package com.raltelio.ck2bao.android.service;

import com.c.b.l;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.activity.ActivityBgMeasure;
import com.welsavik.health.b.d;
import com.valnobex.android.BleEventAdapter.a.f;
import com.valnobex.android.BleEventAdapter.a.k;

public class ServiceBgData extends ServiceForBaoCommunication {
    private static final String TAG = "ServiceBgData";

    @l
    public void onControl(com.welsavik.health.a.a.a_2 control) {
        d.a(TAG, "onControl-> " + control.toString());
        switch (control.a()) {


            case 108:
                sendCommandToDevice();
                break;
            case 1002:
                sendCommandToDevice();
                break;
        }
    }


    /**
     * A null message means no request could be built, so the service stops itself instead of
     * writing to the device.
     */
    private void sendCommandToDevice() {
        byte[] message = sendRequestByteArray();
        if (message != null) {
            whenConnectedThenSendBaseMessage(mBaoGatt, message);
        } else {
            d.b(TAG, "蓝牙连接成功 开始发送请求实时数据命令 message is null");
            stopSelf();
        }
    }

    /**
     * Only selector values 32 to 37 build a message; any other value returns null. For 32 to 36
     * the selector is sent as the command byte along with ActivityBgMeasure.mRequestNumber, while
     * 37 builds its message without a request number.
     */
    private byte[] sendRequestByteArray() {
        byte[] message = null;
        switch (BaoPlusApplication.a().o()) {
            case 32:
                d.b(TAG, "发送读取温度背景数据命令****************");
                message = com.welsavik.health.b.b_2.a((byte) 32, ActivityBgMeasure.mRequestNumber);
                break;
            case 33:
                d.b(TAG, "发送读取湿度 背景数据命令****************");
                message = com.welsavik.health.b.b_2.a((byte) 33, ActivityBgMeasure.mRequestNumber);
                break;
            case 34:
                d.b(TAG, "发送读取噪声背景数据命令****************");
                message = com.welsavik.health.b.b_2.a((byte) 34, ActivityBgMeasure.mRequestNumber);
                break;
            case 35:
                d.b(TAG, "发送读取PM背景数据命令****************");
                message = com.welsavik.health.b.b_2.a((byte) 35, ActivityBgMeasure.mRequestNumber);
                break;
            case 36:
                d.b(TAG, "发送读取甲醛背景数据命令****************");
                message = com.welsavik.health.b.b_2.a((byte) 36, ActivityBgMeasure.mRequestNumber);
                break;
            case 37:
                d.b(TAG, "发送读取背景测量状态命令");
                message = com.welsavik.health.b.b_2.g();
                break;

        }
        return message;
    }

    @Override
    protected byte[] what_Message_Need_Send() {
        return sendRequestByteArray();
    }

    @l
    public void onScanning(k event) {
        disposeScanningEvent(event);
    }

    @l
    public void onDiscoveredDevice(f event) {
        disposeDiscoveredDeviceEvent(event);
    }

    @l
    public void onServiceDiscovered(com.valnobex.android.BleEventAdapter.a.l event) {
        disposeServiceDiscovered(event);
    }

    @l
    public void onCharacteristicChanged(com.valnobex.android.BleEventAdapter.a.a_2 event) {
        // The write characteristic is fetched again on every event before it is handed on.
        mWriteChar = getMbaoService().getWriteCharacteristics();
        whenScanThenConnectedDisposeBaseEvent(event, mWriteChar);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Register this service for BLE events
        com.valnobex.android.BleEventAdapter.b_2.b().a(this);
        d.a(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so this instance stops receiving BLE events
        // once destroyed.
        com.valnobex.android.BleEventAdapter.b_2.b().b(this);
        d.a(TAG, "onDestroy");
        com.welsavik.health.a.a.a_2.a(4000);
    }

    @Override
    public void end() {

    }

}
