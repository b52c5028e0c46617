/*
 * Base Android service that finds one Bluetooth LE device, connects to it, writes command bytes to
 * it and turns each notification the device sends back into a UI event through ControlEvent. On
 * create it asks the subclass whether the device is already connected. If it is not, a scan
 * starts, and the scan handlers match the device by the MAC from getMac, check its advertised
 * bytes and connect. Commands go through whenConnectedThenSendBaseMessage, which arms a timeout
 * task before writing. whenScanThenConnectedDisposeBaseEvent cancels that task on every reply and
 * dispatches on the reply's type field. The mFounded flag, the single task field and the packet
 * counter in mCurrHight/mCurrLow are state shared between these paths.
 */
package com.raltelio.ck2bao.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;

import cn.com.util.MessageUtil;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleBean;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CHexConver;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public abstract class ServiceForBLECommunication extends Service {
    private static final String TAG = "ServiceForBLECommunication";
    /**
     * Characteristic that commands are written to; refreshed from getWriteChar after service
     * discovery, after a descriptor write and before every send.
     */
    protected BluetoothGattCharacteristic mWriteChar;
    /**
     * Set to 1 once the wanted device is seen in the current scan, so later results for the same
     * MAC are ignored; reset to 0 when a scan starts and when the scan reports state 3.
     */
    protected int mFounded = 0;
    /**
     * Reset to 0 when a "10" reply reports success and when an "11" reply arrives.
     */
    public int mCount = 0;
    public BaoPlusApplication mApp = BaoPlusApplication.getInstance();
    /**
     * Timer for reply timeouts; cancelled and nulled in onDestroy, and recreated by
     * whenConnectedThenSendBaseMessage when it is null.
     */
    private Timer mTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.i(TAG, "--->onCreate Service");
        // Any exception from checkIfConnected is reported as scan-not-found, and onCreate returns
        // without scanning.
        try {
            mTimer = new Timer();
            mDevice = checkIfConnected();
        } catch (Exception e) {
            ControlEvent.postToUI(ControlEvent.EVENT_END_SCAN_NOT_FOUND);
            return;
        }
        // An already connected device skips scanning and hands control straight to the subclass;
        // otherwise scanning begins and the discovery handlers below take over.
        if (mDevice != null) {
            ControlEvent.postToUI(126);
            CLog.i(TAG, "设备已经是连接状态： " + mDevice.getAddress());
            when_BLE_IS_Connected_Next();
        } else {
            CLog.i(TAG, "设备没有连接 需要扫描连接： ");
            need_scan();
            ControlEvent.postToUI(ControlEvent.EVENT_BEGIN_SCAN);// 已经启动了扫描过程
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.i(TAG, "--->onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.i(TAG, "--->onDestroy()");// 停止定时器
        // Purge drops cancelled tasks, then cancel stops the timer; a cancelled Timer cannot
        // schedule again, so the field is nulled for the send path to recreate it.
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        // The pending task is cancelled as well, which also covers a task that startTimeTask
        // scheduled on a separate Timer.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Returns null for a null bean; otherwise looks up the bean's MAC among connected devices, and
     * any exception from that lookup propagates.
     */
    public BluetoothDevice ifConnectedBand(BleBean mBandBean) throws Exception {
        String mac;
        if (mBandBean != null) {
            mac = mBandBean.getmDeviceMac();
            return getConnectedBluetoothDevice(mac);
        }
        return null;
    }

    /**
     * Same lookup as ifConnectedBand, for the other bean.
     */
    public BluetoothDevice ifConnectedBao(BleBean mBaoBean) throws Exception {
        String mac;
        if (mBaoBean != null) {
            mac = mBaoBean.getmDeviceMac();
            return getConnectedBluetoothDevice(mac);
        }
        return null;
    }

    public BluetoothDevice getConnectedBluetoothDevice(String pMac) throws Exception {
        return UtilMethod.getBlueToothDeviceFromConnected(pMac);
    }

    /**
     * Clears the found flag before scanning so the new scan can match the device again.
     */
    private void need_scan() {
        mFounded = 0;
        BleEventAdapter.getInstance().startScanning(this);
    }

    public void disposeDiscoveredDeviceEvent(DiscoveredDevicesEvent pEvent) {
        BluetoothDevice aScanedBluetoothDevice = pEvent.getDevice();
        if (aScanedBluetoothDevice != null) {
            String aScanMac = aScanedBluetoothDevice.getAddress();
            CLog.i(TAG, "--mac-->" + getMac() + "  scanMac:" + aScanMac);
            // Only the first result whose address equals getMac is handled; the flag blocks
            // repeats until the scan ends or restarts.
            if (aScanMac.equals(getMac()) && mFounded != 1) {
                mFounded = 1;
                // The logged signal strength is the value stored before this result, because it is
                // set only later, in the bound branch.
                CLog.i(TAG, "扫描到的设备->" + aScanedBluetoothDevice.getName() + "-->" + aScanMac + " 设备信号：" + UtilConstants.BLUETOOTH_SIGNAL_STRENGTH);
                byte[] mScanData = pEvent.getmScanData();
                // Empty or missing scan data leaves mFounded at 1 without connecting. Bytes 7 and
                // 8 are read, so non-empty scan data must hold at least nine bytes.
                if (mScanData != null && mScanData.length != 0) {
                    byte isBao = mScanData[7];
                    byte isUnBandMessage = mScanData[8];
                    // A device of the IS_BAO kind whose byte 8 is zero is reported as unbound and
                    // is not connected; any other combination leads to a connection.
                    if (isBao == ConfigMain.IS_BAO && isUnBandMessage == 0x00) {
                        CLog.i(TAG, "设备处于未绑定状态！！！！！！");
                        ControlEvent.postToUI(ControlEvent.EVENT_DEVICE_IS_UNBIND_STATUS);
                    } else {
                        // 信号强弱
                        UtilConstants.BLUETOOTH_SIGNAL_STRENGTH = pEvent.getmBleSignalStrength();
                        CLog.i(TAG, "设备处于绑定状态,可以连接");
                        // 继续去连接设备
                        BleEventAdapter.getInstance().stopScanning(this);
                        BleEventAdapter.getInstance().setBluetoothDevice(aScanedBluetoothDevice);
                        BleEventAdapter.getInstance().connectDevice(this, aScanedBluetoothDevice, getDeviceType());
                    }
                }
            }
        }
    }

    /**
     * State 3 from the scan adapter ends a scan round: it reports whether the device was matched
     * and clears the flag for the next round. Other states are ignored.
     */
    public void disposeScanningEvent(ScanningEvent pEvent) {
        if (pEvent.getMScanning() == 3) {
            if (mFounded == 1) {
                ControlEvent.postToUI(ControlEvent.EVENT_SCAN_FOUNDED);
            } else {
                ControlEvent.postToUI(ControlEvent.EVENT_END_SCAN_NOT_FOUND);
            }
            mFounded = 0;
        }
    }

    public void  disposeServiceDiscovered(ServiceDiscoveredEvent pEvent) {
        CLog.i(TAG, "ServiceDiscoveredEvent");
        // The write characteristic is fetched only when discovery succeeded; on failure the
        // previously cached one stays.
        if (pEvent.getmStatus() == BluetoothGatt.GATT_SUCCESS) {
            mWriteChar = getWriteChar();
        }
    }

    /**
     * Synchronized on the service, the same lock the timeout task takes to clear the task field.
     * Does nothing when the subclass has no write characteristic or the GATT is null, and in that
     * case no timeout is armed.
     */
    public synchronized void  whenConnectedThenSendBaseMessage(final BluetoothGatt pGatt, final byte[] pMessage) {
        mWriteChar = getWriteChar();
        CLog.i(TAG, "mWriteChar:" + mWriteChar + " whenConnectedThenSendBaseMessage： " + ConfigMain.byteArrayToString(pMessage));
        if (mWriteChar != null) {
            // Captured in a final local so the thread writes to this characteristic even if the
            // field is replaced before the thread runs.
            final BluetoothGattCharacteristic aWriteChar = mWriteChar;
            if (pGatt != null) {
                if (mTimer == null) {
                    mTimer = new Timer();
                }
                // Any earlier timeout is cancelled so that only one is pending. The new one posts
                // EVENT_TIME_OUT after UtilConstants.SPLASH_DISPLAY_LENGHT2 ms unless a reply
                // cancels it first.
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                startTimeTask(mTimer);
                // The write runs on its own thread after a 50 ms sleep, so the caller is not
                // blocked. The value is set together with the write on that thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean _success;
                        // Locking the characteristic keeps setValue and writeCharacteristic
                        // paired, so another sending thread using the same object cannot swap the
                        // value between them.
                        synchronized (aWriteChar) {
                            aWriteChar.setValue(pMessage);
                            _success = pGatt.writeCharacteristic(aWriteChar);
                        }
                        CLog.i(TAG, "写入要发送的命令:" + ConfigMain.byteArrayToString(pMessage) + " _success:" + _success);
                    }
                }.start();
            }
        }
    }

    /**
     * Otto subscriber: when a descriptor write carries a GATT, the GATT goes to the subclass and
     * the write characteristic is refreshed before pairing is signalled to the UI.
     */
    @Subscribe
    public void onDescriptorWrite(DescriptorWriteEvent pEvent) {
        CLog.e(TAG, "  file set oncontrol************onDescriptorWrite");
        if (pEvent.getmGatt() != null) {
            setGatt(pEvent.getmGatt());
            mWriteChar = getWriteChar();
            ControlEvent.postToUI(ControlEvent.EVENT_DESCRIPTORWRITE_START_PAIR);
        }
    }

    public void whenScanThenConnectedDisposeBaseEvent(CharacteristicChangedEvent pEvent, BluetoothGattCharacteristic pWriteChar) {
        // Cancelling first means any reply stops the timeout armed by the send, even one whose
        // type no branch below handles.
        if (task != null) {
            task.cancel();
            task = null;
        }
        BluetoothGattCharacteristic aChara = pEvent.getCharacteristic();
        byte[] _datas = aChara.getValue();
        CLog.i(TAG, "接收数据的长度：" + _datas.length);
        // ConfigMain.value renders the bytes as comma-separated fields. Field 0 goes to
        // mCurrMessageCount, field 1 picks the branch, and field 2, where read, is a command or
        // status code, so those branches need at least three fields.
        String aAnlyseResule = ConfigMain.value(_datas);
        String[] aReceiveDatas = aAnlyseResule.split(",");
        String aType = aReceiveDatas[1];
        if (aType == null) {
            return;
        }
        mCurrMessageCount = aReceiveDatas[0];
        // Only this comparison is case-sensitive; the rest use equalsIgnoreCase. On success the
        // reply's GATT is passed to the subclass.
        if (aType.equals("01")) {
            //连接蓝牙成功
            boolean _result = BleMessage.check_device_return_send_uuid_message(aReceiveDatas);
            if (_result) {
                CLog.i(TAG, "send uuid 成功" + Thread.currentThread().getName());
                ControlEvent.postToUI(ControlEvent.EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC);
                setGatt(pEvent.getGatt());
            } else {
                CLog.i(TAG, "send uuid 失败");
                ControlEvent.postToUI(117);
            }
        } else if (aType.equalsIgnoreCase("02")) {
            // 通知系统时间成功
            boolean _result = BleMessage.check_device_return_send_time_message(aReceiveDatas);
            if (_result) {
                CLog.i(TAG, "发送对时命令返回成功");
                ControlEvent.postToUI(ControlEvent.EVENT_TIME_OK);
            } else {
                CLog.i(TAG, "发送对时命令返回失败");
            }
        } else if (aType.equalsIgnoreCase("06")) {
            // Command 05 is posted with EVENT_BATTERY_LEVEL and the raw bytes; any other command
            // is forwarded with the raw bytes under code 1000.
            String mCommand = aReceiveDatas[2];
            if (mCommand.equalsIgnoreCase("05")) {
                CLog.i(TAG, "返回电量命令成功");
                ControlEvent.postToUIWithByteArray(ControlEvent.EVENT_BATTERY_LEVEL, _datas);
            } else {
                CLog.i(TAG, "返回 单次传感器数值成功 ");
                ControlEvent.postToUIWithByteArray(1000, _datas);
            }
        } else if (aType.equalsIgnoreCase("04")) {
            String mCommand = aReceiveDatas[2];
            // Status 00 posts the stop-real-data-timer event; any other status is only logged.
            if (mCommand.equalsIgnoreCase("00")) {
                CLog.i(TAG, "返回   命令成功");
                ControlEvent.postToUI(ControlEvent.EVENT_STOP_TIMER_FOR_REAL_DATA);
            } else {
                CLog.i(TAG, "返回    04命令失败");
            }
        } else if (aType.equalsIgnoreCase("AA")) {
            //实时数据
            CLog.i(TAG, "收到 设备返回传感器的实时数据成功" + "datatype:" + Integer.toHexString(_datas[2]));
            ControlEvent.postToUIWithByteArray(1000, _datas);
        } else if (aType.equalsIgnoreCase("05")) {
            String mCommand = aReceiveDatas[2];
            if (mCommand.equalsIgnoreCase("00")) {
                CLog.i(TAG, "设备返回《停止发送紫外线实时数据》成功");
                ControlEvent.postToUI(ControlEvent.EVENT_RETURN_STOP_UVB_PERIOD_DATA_OK);
                ControlEvent.postToUI(ControlEvent.EVENT_STOP_TIMER_FOR_REAL_DATA);
            }
        } else if (aType.equalsIgnoreCase("09")) {
            CLog.i(TAG, "通知更新ble返回的信息");
            boolean _result = BleMessage.check_device_return_update_hardware_program_message(aReceiveDatas);
            if (_result) {
                CLog.i(TAG, "通知更新ble返回 成功");
                ControlEvent.postToUI(ControlEvent.EVENT_RETURN_UPDATE_HARDWARE_PROGRAM_OK);
            }
        } else if (aType.equalsIgnoreCase("03")) {
            String aUnbind = aReceiveDatas[1];
            String aStatus = aReceiveDatas[2];
            // Field 1 is already "03" here, so the outcome rests on status field 2 being "00".
            if (aUnbind.equals("03") && aStatus.equals("00")) {
                CLog.i(TAG, "onCharacteristicChanged ok------>解绑成功");
                ControlEvent.postToUI(ControlEvent.EVENT_UNBIND_OK);
            } else {
                ControlEvent.postToUI(ControlEvent.EVENT_UNBIND_FAIL);
            }
        } else if (aType.equalsIgnoreCase("0A")) {
            // When the check passes, bytes 4 (high) and 3 (low) give a number. Zero is posted with
            // null content. Otherwise calculateNum2 pads the number to four hex digits, posts it
            // and stores it as the current packet number for the next "0B" reply.
            boolean _result = BleMessage.check_device_return_tell_bin_file_info_message(aReceiveDatas);
            if (_result) {
                CLog.i(TAG, "返回 发送文件16位信息返回成功");
                int _tempResult = calculateSum(_datas[4], _datas[3]);
                if (_tempResult == 0) {
                    ControlEvent.postToUIWithContent(ControlEvent.EVENT_RETURN_BIN_FILE_BASE_INFOR_OK, null);
                } else {
                    ControlEvent.postToUIWithContent(ControlEvent.EVENT_RETURN_BIN_FILE_BASE_INFOR_OK, calculateNum2(_tempResult));
                }
            } else {
                CLog.i(TAG, "返回 发送文件16位信息返回失败");
            }
        } else if (aType.equalsIgnoreCase("0B")) {
            // 校验设备确认的内容包序号，正确则计算下一个内容包序号
            byte[] _contents = aChara.getValue();
            // Bytes 3 (high) and 2 (low) give the device's number, and mCurrHight/mCurrLow give
            // the one last stored by calculateNum or calculateNum2; both go to the BleMessage
            // check. On success calculateNum posts total plus one and stores it, so each
            // confirmation advances the counter by one.
            int _total = calculateSum(_contents[3], _contents[2]);
            int _tempCurrent = calculateSum(mCurrHight, mCurrLow);
            boolean isOK = BleMessage.check_device_return_tell_bin_file_content_message(_total, _tempCurrent, aReceiveDatas);
            if (isOK) {
                CLog.i(TAG, "正确的同步吗： " + mCurrMessageCount);
                CLog.i(TAG, "第" + mCurrHight + mCurrLow + " 内容包发送返回成功");
                ControlEvent.postToUIWithContent(1012, calculateNum(_total));
            } else {
                CLog.i(TAG, "第" + mCurrHight + mCurrLow + " 内容包发送返回失败");
                // On failure the raw bytes are posted and the stored packet number stays
                // unchanged.
                ControlEvent.postToUIWithByteArray(ControlEvent.EVENT_RETURN_BIN_FILE_FAIL, _contents);
            }
        } else if (aType.equalsIgnoreCase("07")) {
            boolean _result = BleMessage.check_device_return_sys_data_message(aReceiveDatas);
            if (_result) {
                ControlEvent.postToUIWithContent(ControlEvent.EVENT_RETURN_REQUEST_SYS_DATA_SUCCESS, MessageUtil.toHex(_datas));
            } else {
                ControlEvent.postToUI(ControlEvent.EVENT_RETURN_REQUEST_SYS_DATA_FAILED);
            }
        } else if (aType.equalsIgnoreCase("0D")) {
            boolean _result = BleMessage.check_device_return_turn_speed_message(aReceiveDatas);
            if (_result) {
                ControlEvent.postToUI(ControlEvent.EVENT_TURN_SPEED_OK);
                CLog.i(TAG, "更改蓝牙速度命令返回成功");
            } else {
                ControlEvent.postToUI(ControlEvent.EVENT_TURN_SPEED_ERROR);
                CLog.i(TAG, "更改蓝牙速度命令返回失败");
            }
        } else if (aType.equalsIgnoreCase("0F")) {
            // 0F 命令的返回
            String mCommand = aReceiveDatas[2];
            // Only statuses 00 and 0D post extra events; 06 and 07 are only logged. Whatever the
            // status, the raw bytes are then posted with EVENT_ECG_STATE_RETURN_DATA.
            if (mCommand.equalsIgnoreCase("00")) {
                ControlEvent.postToUI(ControlEvent.EVENT_STOP_TIMER_FOR_REAL_DATA);
                CLog.i(TAG, "设备返回开始发送心电数据命令成功");

            } else if (mCommand.equalsIgnoreCase("06")) {
                CLog.i(TAG, "设备返回开始发送心电数据命令--06 忙");
            } else if (mCommand.equalsIgnoreCase("07")) {
                CLog.i(TAG, "设备返回开始发送心电数据命令--07 已经在测试了");
            } else if (mCommand.equalsIgnoreCase("0D")) {
                CLog.i(TAG, "设备返回开始发送心电数据命令-----忙");
                ControlEvent.postToUI(ControlEvent.EVENT_STOP_TIMER_FOR_REAL_DATA);
                ControlEvent.postToUI(ControlEvent.EVENT_REQUEST_REAL_DATA_TIMEOUT);
            }
            ControlEvent.postToUIWithByteArray(ControlEvent.EVENT_ECG_STATE_RETURN_DATA, _datas);
        } else if (aType.equalsIgnoreCase("10")) {
            // 10 命令的返回
            String _result = aReceiveDatas[2];
            // Success posts the stop-timer event and the stop confirmation and resets mCount; any
            // other status posts EVENT_SEND_STOP_MESSAGE. The raw bytes are posted in both cases.
            if (_result.equalsIgnoreCase("00")) {
                ControlEvent.postToUI(ControlEvent.EVENT_STOP_TIMER_FOR_REAL_DATA);
                CLog.i(TAG, "发送实时心电数据停止 返回成功");
                ControlEvent.postToUI(ControlEvent.EVENT_RETURN_STOP_PERIOD_DATA_OK);
                mCount=0;
            } else {
                ControlEvent.postToUI(ControlEvent.EVENT_SEND_STOP_MESSAGE);
                CLog.i(TAG, "发送实时心电数据停止 返回失败");
            }

            ControlEvent.postToUIWithByteArray(ControlEvent.EVENT_ECG_STATE_RETURN_DATA, _datas);
        } else if (aType.equalsIgnoreCase("A0")) {
            CLog.i(TAG, "心电时时数据返回了*******" + aAnlyseResule);
            ControlEvent.postToUIWithByteArray(1000, _datas);
        } else if (aType.equalsIgnoreCase("11")) {
            CLog.i(TAG, "丢失的心电数据返回了*******" + aAnlyseResule);
            // 收到的丢失包的 完成
            ControlEvent.postToUI(ControlEvent.EVENT_STOP_TIMER_FOR_REAL_DATA);
            ControlEvent.postToUIWithByteArray(ControlEvent.EVENT_ECG_MISS_DATA_RETURN, _datas);
            // mCount is reset only after the missing data has been forwarded.
            mCount = 0;
        } else if (aType.equalsIgnoreCase("12")) {
            CLog.i(TAG, "返回 开始综合测量开始");
            ControlEvent.postToUI(ControlEvent.EVENT_BEGIN_IS);
        } else if (aType.equalsIgnoreCase("13")) {
            CLog.i(TAG, "返回 停止综合测量");
            ControlEvent.postToUI(ControlEvent.EVENT_STOP_IS);
        } else if (aType.equalsIgnoreCase("2C")) {
            CLog.i(TAG, "返回wifi ssid 数据");
            ControlEvent.postToUIWithByteArray(44, _datas);
        } else if (aType.equalsIgnoreCase("17")) {
            //17设置ssid 返回
            CLog.i(TAG, "设置wifi ssid 返回");
            ControlEvent.postToUIWithByteArray(23, _datas);
        } else if (aType.equalsIgnoreCase("18")) {
            //18返回密码
            CLog.i(TAG, "返回wifi pwd 数据");
            ControlEvent.postToUIWithByteArray(24, _datas);
        } else if (aType.equalsIgnoreCase("21")) {
            //21
            CLog.i(TAG, "返回设置url 数据");
            ControlEvent.postToUIWithByteArray(33, _datas);
        } else if (aType.equalsIgnoreCase("22")) {
            //22
            CLog.i(TAG, "返回设置placeid 数据");
            ControlEvent.postToUIWithByteArray(34, _datas);
        } else if (aType.equalsIgnoreCase("24")) {
            //24
            CLog.i(TAG, "返回wifi 状态数据");
            ControlEvent.postToUIWithByteArray(36, _datas);
        } else if (aType.equalsIgnoreCase("23")) {
            // 23
            CLog.i(TAG, "返回 设置 place id 数据");
            ControlEvent.postToUIWithByteArray(35, _datas);
        } else if (aType.equalsIgnoreCase("26")) {
            //26
            CLog.i(TAG, "返回 usb 状态数据");
            ControlEvent.postToUIWithByteArray(38, _datas);
        } else if (aType.equalsIgnoreCase("27")) {
            //27
            CLog.i(TAG, "返回设置wifi  mac数据");
            ControlEvent.postToUIWithByteArray(39, _datas);
        } else if (aType.equalsIgnoreCase("19")) {
            //19
            CLog.i(TAG, "返回当前wifi状态");
            ControlEvent.postToUIWithByteArray(25, _datas);
        } else if (aType.equalsIgnoreCase("2B")) {
            //2B
            CLog.i(TAG, "返回 开始读取wifi设置信息是否成功");
            ControlEvent.postToUIWithByteArray(43, _datas);
        } else if (aType.equalsIgnoreCase("28")) {
            //28
            CLog.i(TAG, "返回 开启扫描wifi");
            ControlEvent.postToUIWithByteArray(40, _datas);
        } else if (aType.equalsIgnoreCase("29")) {
            //29
            CLog.i(TAG, "返回 扫描wifi结果 ");
            ControlEvent.postToUIWithByteArray(41, _datas);
        } else if (aType.equalsIgnoreCase("2a")) {
            //2a
            CLog.i(TAG, "返回  读取wifi  ssid 结果 ");
            ControlEvent.postToUIWithByteArray(42, _datas);
        } else if (aType.equalsIgnoreCase("2F")) { // 2f
            CLog.i(TAG, "返回 开启持续供电功能");
            ControlEvent.postToUIWithByteArray(47, _datas);
        } else if (aType.equalsIgnoreCase("2d")) {
            CLog.i(TAG, " 结束配置命令返回");
            ControlEvent.postToUIWithByteArray(45, _datas);
        } else if (aType.equalsIgnoreCase("2F")) { // 2F
            CLog.i(TAG, " 开启供电命令返回");
            ControlEvent.postToUIWithByteArray(47, _datas);
        } else if (aType.equalsIgnoreCase("2e")) { // 2e
            CLog.i(TAG, " 激活某该wifi 返回");
            ControlEvent.postToUIWithByteArray(46, _datas);
        } else if (aType.equalsIgnoreCase("3d")) { // 3d
            CLog.i(TAG, " 蓝牙版本 返回");
            ControlEvent.postToUIWithByteArray(61, _datas);
        } else if (aType.equalsIgnoreCase("F7")) { // F7
            CLog.i(TAG, " 关机返回");
            ControlEvent.postToUIWithByteArray(-9, _datas);
        } else if (aType.equalsIgnoreCase("51")) { // 51
            CLog.i(TAG, " 请求mac返回");
            ControlEvent.postToUIWithByteArray(81, _datas);
        } else if (aType.equalsIgnoreCase("41")) { // 41
            CLog.i(TAG, " 请求wifi版本返回");
            ControlEvent.postToUIWithByteArray(65, _datas);
        } else if (aType.equalsIgnoreCase("50")) { // 50
            CLog.i(TAG, " 请求蜂鸣器返回");
            // Last branch; a type matching none of the branches posts nothing.
            ControlEvent.postToUIWithByteArray(80, _datas);
        }
    }

    // 这里写死是高字节:低字节
    private int calculateSum(byte pFirst, byte pLast) {
        // Each byte goes through CHexConver.hexByte2TenString and the result is parsed as hex, so
        // strings "01" and "02" give 1 * 256 + 2 = 258; swapping the arguments would give 513.
        String _hightString = CHexConver.hexByte2TenString(pFirst);
        String _iowString = CHexConver.hexByte2TenString(pLast);
        return Integer.valueOf(_hightString, 16) * 256 + Integer.valueOf(_iowString, 16);
    }

    /**
     * Packet number last produced by calculateNum or calculateNum2, split into high and low bytes;
     * passed to the "0B" check next to the number the device confirms.
     */
    private byte mCurrHight;
    private byte mCurrLow;

    /**
     * Increments the number, writes it in hex, left-pads it to four digits, then keeps the two
     * bytes from HexString2Bytes2 as the current packet. Example: 258 becomes 259, hex "103",
     * padded "0103". A result of 65536 or more has five or more digits and gets no padding.
     */
    private String calculateNum(int pCurrentNum) {
        String _next;
        pCurrentNum++;
        CLog.i(TAG, "下一个是" + pCurrentNum);
        _next = Integer.toHexString(pCurrentNum);
        if (_next.length() == 1) {
            _next = "000" + _next;
        } else if (_next.length() == 2) {
            _next = "00" + _next;
        } else if (_next.length() == 3) {
            _next = "0" + _next;
        }
        byte[] _temp = CHexConver.HexString2Bytes2(_next);
        mCurrHight = _temp[0];
        mCurrLow = _temp[1];
        CLog.i(TAG, _next);
        return _next;
    }

    /**
     * Same padding and storing as calculateNum but without the increment, so 258 yields "0102".
     */
    private String calculateNum2(int pCurrentNum) {
        String _next;
        _next = Integer.toHexString(pCurrentNum);
        if (_next.length() == 1) {
            _next = "000" + _next;
        } else if (_next.length() == 2) {
            _next = "00" + _next;
        } else if (_next.length() == 3) {
            _next = "0" + _next;
        }
        byte[] _temp = CHexConver.HexString2Bytes2(_next);
        mCurrHight = _temp[0];
        mCurrLow = _temp[1];
        CLog.i(TAG, _next);
        return _next;
    }

    /**
     * Device returned by checkIfConnected in onCreate.
     */
    private BluetoothDevice mDevice;

    /**
     * The task posts EVENT_TIME_OUT, then clears the field only if the field still holds this
     * task, so a newer task armed in the meantime is kept. With a null timer, a fresh Timer
     * schedules the task.
     */
    protected synchronized void startTimeTask(Timer pTimer) {
        task = new TimerTask() {
            public void run() {
            	ControlEvent.postToUI(ControlEvent.EVENT_TIME_OUT);
                synchronized (ServiceForBLECommunication.this) {
                    if (task == this) {
                        task.cancel();
                        task = null;
                    }
                }
            }
        };
        if (pTimer != null) {
            if(task!=null){
                pTimer.schedule(task, UtilConstants.SPLASH_DISPLAY_LENGHT2);
            }
        } else {
            new Timer().schedule(task, UtilConstants.SPLASH_DISPLAY_LENGHT2);
        }
    }

    /**
     * Single pending task shared by the timeout path and synServiceStoped; replies, new sends and
     * onDestroy cancel whatever it holds.
     */
    private TimerTask task;
    /**
     * Field 0 of the latest reply, written on each notification and logged by the "0B" branch.
     */
    private String mCurrMessageCount;

    /**
     * Schedules a one-shot EVENT_STOP_FOR_USER_NEED_BLE after 5000 ms on the given timer, which
     * must not be null. It takes the shared task field, so the next reply or send cancels it;
     * unlike the timeout task, it does not clear the field itself.
     */
    protected void synServiceStoped(Timer pTimer) {
        task = new TimerTask() {
            public void run() {
                ControlEvent.postToUI(ControlEvent.EVENT_STOP_FOR_USER_NEED_BLE);
            }
        };
        pTimer.schedule(task, 5000);
    }

    /**
     * MAC that scan results are matched against.
     */
    public abstract String getMac();

    /**
     * Called once in onCreate; a non-null device skips scanning, and an exception ends startup
     * with scan-not-found.
     */
    public abstract BluetoothDevice checkIfConnected() throws Exception;

    /**
     * Receives the GATT after a descriptor write and after a successful "01" reply.
     */
    public abstract void setGatt(BluetoothGatt pGatt);

    /**
     * Queried after service discovery, after a descriptor write and before every send; null makes
     * a send do nothing.
     */
    public abstract BluetoothGattCharacteristic getWriteChar();

    public abstract void end();

    /**
     * Called by onCreate when the device is already connected.
     */
    public abstract void when_BLE_IS_Connected_Next();

    /**
     * Passed to BleEventAdapter.connectDevice when a bound device is found.
     */
    public abstract int getDeviceType();
}
