/*
 * Runs a device cleaning step over Bluetooth LE. Tapping start shows a wait dialog, registers on
 * the BLE event bus and starts ServiceClearDevice with command 5 stored as the requested data
 * type. Replies arrive as ControlEvent objects in onControl. A status-0 reply echoing "05" moves
 * on to command 40. An "01" reply saves the enabled flag and time in preferences and closes the
 * screen. Connection state arrives through onDiscoveryService, and a 4-second Timer task plus
 * disconnect and timeout counters decide when to restart the service, prompt a rebind or offer a
 * retry dialog.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.notify.NotifyOverMeasure;
import com.raltelio.ck2bao.android.service.ServiceClearDevice;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.ShareSelectItemPopup;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleBean;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 设备清洁功能
 *
 */

@SuppressLint({"CutPasteId", "HandlerLeak", "SdCardPath", "SimpleDateFormat"})
public class ActivityDeviceClear extends ActivityBaoPlusHealth implements View.OnClickListener {

    private String TAG = "ActivityDeviceClear";

    // Holds the 4-second reconnect schedule. It is replaced in closeFanFrist and set to null by
    // stopContentTimer; while it is null, startTimeTask builds a task but schedules nothing.
    private Timer mContentTimer;
    private Dialog mDialog;
    private ShareSelectItemPopup mPopupName;

    // The last command written as the request type, replayed whenever the service restarts;
    // onDestroy resets it to 0.
    private byte mCurrentCommand;

    // Static, so the timeout count carries over between instances of this activity. It is reset by
    // any 1000 reply and by the scan-again button.
    private static int mTrySum = 0;

    // Set only by event 117. Once true, repeatConnectDevice stops restarting the service and only
    // shows the rebind prompt.
    private boolean mUUID_FAIL = false;
    // One-shot guard so the rebind dialog opens at most once; only mStopClick sets it back to
    // true.
    private boolean mRepeatPromotKey = true;
    // True between whenCallOnCreate and whenCallOnDestroy, so bus registration and service start
    // happen once and are undone once.
    private boolean mRegister = false;

    // Limits the "device connected" toast to the first connected event after each reset.
    private boolean mConnected = false;

    // Disconnect events since the last reset. Above 5 it picks a branch by signal strength; above
    // 2 with strength below the limit, repeatConnectDevice shows a keep-close toast.
    private int mDisConnectNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_device_clear_activity);
        initView();

    }



    // Shared by the start button and the scan-again listener, so the wait dialog is up before the
    // first command goes out.
    private void startClearing() {
        showLoadingDialog();
        closeFanFrist();
    }

    // Stores the command where the service reads it, then starts the service. The int overload
    // below does the same but maps 0 to 1.
    protected void startReceiveRayData(Activity activity, byte pCommand) {
        INSTANCE.setmRequestSenserDataType(pCommand);
        UtilMethod.startService(activity, ServiceClearDevice.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotifyOverMeasure.cancleNotify(this);
    }

    public void onclick_go_back(View view) {
        finish();
    }

    /***
     * 测量前首先关闭风扇
     */
    private void closeFanFrist() {
        // Command 5 is sent only when the BLE device list is non-null and non-empty. The timer is
        // armed either way, so with no devices the 4-second task still calls repeatConnectDevice.
        List<BleBean> pRayBLEList = INSTANCE.getmBLEBeanList();
        if (pRayBLEList != null && pRayBLEList.size() != 0) {
            mCurrentCommand = 5;
            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
            whenCallOnCreate(this, mCurrentCommand);
        }
        // The old timer is cancelled before a new one is made, so only one reconnect schedule is
        // live.
        stopContentTimer();
        mContentTimer = new Timer();
        startTimeTask();

        // Clears connection state so this attempt's connected toast and disconnect thresholds
        // start fresh.
        mConnected = false;
        mDisConnectNum = 0;
    }

    // Acts only when not yet registered. Later calls while registered send nothing, so follow-up
    // commands go through requestNextSenser or startReceiveRayData instead.
    protected void whenCallOnCreate(Activity activity, byte pCommand) {
        if (!mRegister) {
            BleEventBus.getInstance().register(activity);
            startReceiveRayData(activity, pCommand);
            mRegister = true;
        }
    }

    // Arms a one-shot task that runs repeatConnectDevice on the UI thread after 4000 ms. A
    // STATE_CONNECTED event cancels it, so it fires only when no connection is reported in time.
    protected void startTimeTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        repeatConnectDevice();
                    }
                });

            }
        };
        if (mContentTimer != null) {
            mContentTimer.schedule(task, 4000);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: dialogs, timer, request type reset to 0 on the application, then service
        // stop and bus unregister.
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mPopupName != null && mPopupName.isShowing()) {
            mPopupName.dismiss();
        }
        stopContentTimer();
        mCurrentCommand = 0;
        BaoPlusApplication.getInstance().setmRequestSenserDataType(mCurrentCommand);
        whenCallOnDestroy(this);
        CLog.d(TAG, "onDestroy+++++++++++++++++++");
    }



    // A command of 0 is ignored. Otherwise it stores the command and posts
    // EVENT_SEND_GOON_PERIOD_DATA, so the running service sends it without a restart.
    private void requestNextSenser(byte pNextCommand) {
        CLog.d(TAG, "*********请求数据计时器");
        if (pNextCommand != 0) {
            mCurrentCommand = pNextCommand;
            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
            ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
        }
    }

    // Example: if mCurrentCommand is still 0 because no device list existed, the service is
    // started with request type 1.
    private void startReceiveRayData(int pCommand) {
        if (pCommand == 0) {
            pCommand = 1;
            INSTANCE.setmRequestSenserDataType(pCommand);
        }
        BaoPlusApplication.getInstance().setmRequestSenserDataType(pCommand);
        UtilMethod.startService(this, ServiceClearDevice.class);
    }

    // Guarded by mRegister, so calls from mStopClick and then onDestroy stop the service and
    // unregister only once.
    protected void whenCallOnDestroy(Activity activity) {
        if (mRegister) {
            activity.stopService(new Intent(activity, ServiceClearDevice.class));
            BleEventBus.getInstance().unregister(activity);
            mRegister = false;
        }
    }

    @Subscribe
    public void onDiscoveryService(DiscoveryServiceEvent event) {
        int pCurrentSatatus = event.getmStatus();
        switch (pCurrentSatatus) {
            case BluetoothProfile.STATE_DISCONNECTED:
                mConnected = false;
                mDisConnectNum += 1;
                // Example: on the sixth disconnect with strength below the limit, the service
                // restarts with the current command and the count goes back to 0. At or above the
                // limit, the rebind prompt is shown once instead. Counts 1 to 5 call
                // repeatConnectDevice.
                if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                    mDisConnectNum = 0;
                    UtilMethod.stopService(this, ServiceClearDevice.class);
                    startReceiveRayData(mCurrentCommand);
                } else if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH >= UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                    if (mRepeatPromotKey) {
                        mRepeatPromotKey = false;
                        // 断开蓝牙，提示重新绑定设备
                        BleEventAdapter.getInstance().stopScanning(this);
                        showOneBtnDialog(R.string.string_bind_again, getResources().getString(R.string.string_determine));
                    }

                    mDisConnectNum = 0;
                } else {
                    repeatConnectDevice();
                }

                break;
            case BluetoothProfile.STATE_CONNECTING:
                break;
            case BluetoothProfile.STATE_CONNECTED:
                Log.e(TAG, getString(R.string.string_connected));
                // A connection arrived, so the pending 4-second reconnect is dropped.
                if (task != null) {
                    task.cancel();
                    task = null;
                }

                if (!mConnected) {
                    mConnected = true;
                    UtilMethod.showToast(this, R.string.string_device_connected);
                }
                break;
            default:
                break;
        }

    }

    // Stops the service, opens Bluetooth and restarts with mCurrentCommand, then re-arms the
    // 4-second task. Without a connected event this repeats every 4 seconds until mUUID_FAIL is
    // set.
    private void repeatConnectDevice() {
        UtilMethod.stopService(this, ServiceClearDevice.class);
        UtilMethod.openBluetooth();
        CLog.d(TAG, "开始重连*************" + mUUID_FAIL);
        if (!mUUID_FAIL) {
            startReceiveRayData(mCurrentCommand);
            if (task != null) {
                task.cancel();
                task = null;
            }
            startTimeTask();
        } else {
            if (mRepeatPromotKey) {
                mRepeatPromotKey = false;
                // 断开蓝牙，提示重新绑定设备
                BleEventAdapter.getInstance().stopScanning(this);
                showOneBtnDialog(R.string.string_bind_again, getResources().getString(R.string.string_determine));
            }
        }

        // Example: from the third disconnect onward with strength below the limit, each reconnect
        // also shows the keep-close toast.
        if (mDisConnectNum > 2 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
            UtilMethod.showToast(this, getString(R.string.str_disconnect_keep_space));
        }
    }

    @Subscribe
    public void onControl(ControlEvent event) {
        // pBytes is read only by the battery and 1000 cases below.
        int pEvents = event.getmEvents();
        byte[] pBytes = event.getmByteContent();
        switch (pEvents) {

            case ControlEvent.EVENT_END_SCAN_NOT_FOUND:
                Log.e(TAG, getString(R.string.string_scan_no_device));
                UtilMethod.stopService(this, ServiceClearDevice.class);
                showAlertDialog(R.string.string_scan_no_device,
                        R.string.str_stop_scan,
                        R.string.string_scan_ble_again);
                break;
            case ControlEvent.EVENT_DEVICE_IS_UNBIND_STATUS:
                Log.e(TAG, "设备处于未绑定状态，请重新绑定！");
                if (mRepeatPromotKey) {
                    mRepeatPromotKey = false;
                    // 断开蓝牙，提示重新绑定设备
                    BleEventAdapter.getInstance().stopScanning(this);
                    showOneBtnDialog(R.string.string_no_deivce, getResources().getString(R.string.string_determine));
                }
                break;
            case ControlEvent.EVENT_TIME_OUT:
                // Example: timeouts 1 to 4 restart the service with the current command; the fifth
                // shows the retry dialog. The count is static and survives the activity.
                Log.e(TAG, "发送命令超时" + mTrySum);
                UtilMethod.openBluetooth();
                mTrySum += 1;
                if (mTrySum < 5) {
                    UtilMethod.stopService(this, ServiceClearDevice.class);
                    startReceiveRayData(mCurrentCommand);
                } else {
                    showAlertDialog(R.string.string_blue_command_time_out,
                            R.string.str_stop_scan,
                            R.string.string_scan_ble_again);
                }
                break;
            case ControlEvent.EVENT_BATTERY_LEVEL:
                // Bytes 3 and 4 are masked to unsigned values and only logged.
                int pLection = (pBytes[3] & 0xFF);
                int pWorkStatus = (pBytes[4] & 0xFF);
                Log.e(TAG, "返回电量成功 " + pLection + " 设备状态 " + pWorkStatus);

                break;
            case 117:
                // Code 117 is logged as a uuid error. It blocks further reconnects through
                // mUUID_FAIL and stops the service.
                Log.e(TAG, "uuid error");
                mUUID_FAIL = true;
                UtilMethod.showToast(this, R.string.string_bind_again);
                stopServiceAndChangeButton();
                break;
            case 1000:
                // Any 1000 reply counts as a response, so the timeout count restarts.
                mTrySum = 0;
                String pFanResult = ConfigMain.value(pBytes);
                // Comma-split fields: field 2 picks the reply kind ("27" or "28"), field 3 its
                // result, and byte 4 carries a status code.
                String pResult[] = pFanResult.split(",");
                if (pResult[2].equals("27")) {
                    // A "00" result only logs the status in byte 4.
                    if (pResult[3].equals("00")) {
                        byte pStatus = pBytes[4];
                        switch ((int) pStatus) {
                            case 0:
                                CLog.d(TAG, "sleep状态");
                                break;
                            case 1:
                                CLog.d(TAG, "正在一次测量");
                                break;
                            case 2:
                                CLog.d(TAG, "正在标定模式");
                                break;

                            default:
                                break;
                        }
                    } else {
                        byte pStatus = pBytes[4];
                        switch ((int) pStatus) {
                            case 0:
                                // With status 0, field 3 decides the step: "01" saves the enabled
                                // flag and the time, then closes the screen; "02" only logs; "05"
                                // moves on to command 40.
                                if (pResult[3].equals("01")) {
                                    UtilMethod.showToast(this, "开启成功");
                                    BaoPlusSharepreference.getInstance(getBaseContext()).saveBoolean("key_open_clear_model", true);
                                    // Stored as whole seconds since the epoch, written as a
                                    // string.
                                    BaoPlusSharepreference.getInstance(getBaseContext()).saveColume("key_open_clear_model_time", System.currentTimeMillis() / 1000 + "");
                                    finish();
                                    CLog.d(TAG, "开启净化功能成功");
                                } else if (pResult[3].equals("02")) {
                                    CLog.d(TAG, "校对开始成功");
                                } else if (pResult[3].equals("05")) {
                                    CLog.d(TAG, "停止风扇成功 ");
                                    // Chains the reply to command 5 into command 40 on the same
                                    // connection.
                                    requestNextSenser((byte) 40);
                                }


                                break;
                            case 1:
                                CLog.d(TAG, "正处于测量中，需要先停止");
                                break;
                            case 2:
                                CLog.d(TAG, "正处于校对中， 需要先停止");
                                break;
                            case 3:
                                CLog.d(TAG, "发的时长超出了正常范围");
                                break;

                            default:
                                break;
                        }
                    }

                } else if (pResult[2].equals("28")) {
                    /***
                     * 设置阀值成功
                     */
                    if (pResult[3].equals("00")) {
                        CLog.d(TAG, "设置阀值成功");
                        // Chains a "28" reply with result "00" into command 1.
                        requestNextSenser((byte) 1);

                    } else {
                        CLog.d(TAG, "设置阀值失败");
                    }

                }

                break;
            default:
                break;
        }
    }




    // Runs on the UI thread and replaces any showing dialog. Outside touches don't close it, so
    // the user must choose mScanAgainClick or mStopClick.
    private void showAlertDialog(final int pMessageID,
                                 final int pBtnStrID1,
                                 final int pBtnStrID2) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                mDialog = new Dialog(ActivityDeviceClear.this, R.style.loading_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                DialogUitl.getInstance().showDialog(ActivityDeviceClear.this,
                        mDialog,
                        pMessageID,
                        mScanAgainClick,
                        mStopClick,
                        pBtnStrID1, pBtnStrID2);
            }
        });

    }

    // Single-button variant wired to mStopClick, sized to three quarters of the display width;
    // example: 1080 / 4 * 3 = 810 px.
    private void showOneBtnDialog(final int pMessageID,
                                  final String pBtnStr) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                mDialog = new Dialog(ActivityDeviceClear.this, R.style.loading_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                DialogUitl.getInstance().showSingleBtnDialog(mDialog,
                        pMessageID,
                        mStopClick,
                        pBtnStr);
                Display display = getWindowManager()
                        .getDefaultDisplay();
                WindowManager.LayoutParams params = mDialog
                        .getWindow().getAttributes();
                params.width = display.getWidth() / 4 * 3;
                mDialog.getWindow().setAttributes(params);
            }
        });
    }

    // Restarts the whole flow and clears counters. If mRegister is still true, startClearing does
    // not restart the service stopped here; the 4-second task does, through repeatConnectDevice.
    View.OnClickListener mScanAgainClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            startTimeTask();
            UtilMethod.openBluetooth();
            UtilMethod.stopService(ActivityDeviceClear.this, ServiceClearDevice.class);
            startClearing();
            mConnected = false;
            mDisConnectNum = 0;
            mTrySum = 0;
        }
    };

    /***
     * 关闭服务
     */
    private void stopServiceAndChangeButton() {
        UtilMethod.stopService(this, ServiceClearDevice.class);
    }

    // Full teardown, then reopens the rebind guard before finishing.
    View.OnClickListener mStopClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissDialog();
            whenCallOnDestroy(ActivityDeviceClear.this);
            stopServiceAndChangeButton();
            mRepeatPromotKey = true;
            ActivityDeviceClear.this.finish();
        }
    };

    private void initView() {
        findViewById(R.id.id_start_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_start_clear:
                startClearing();
                break;

            default:
                break;
        }
    }

    // Example: on a 1080 x 1920 display the dialog is 720 px wide (1080 / 3 * 2) and 768 px high
    // (1920 / 5 * 2).
    private void showLoadingDialog() {
        dismissDialog();
        mDialog = new Dialog(this, R.style.loading_dialog_style);
        DialogUitl.getInstance().showWaitDialog(mDialog);
        Display display = getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams params = mDialog
                .getWindow().getAttributes();
        params.width = display.getWidth() / 3 * 2;
        params.height = display.getHeight() / 5 * 2;
        mDialog.getWindow().setAttributes(params);
    }


    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    // Cancels, purges and nulls the timer so later startTimeTask calls schedule nothing.
    private void stopContentTimer() {
        if (mContentTimer != null) {
            mContentTimer.cancel();
            mContentTimer.purge();
            mContentTimer = null;
        }
    }

    // Just finishes; onDestroy does the teardown.
    @Override
    public void onBackPressed() {
        finish();
    }
}
