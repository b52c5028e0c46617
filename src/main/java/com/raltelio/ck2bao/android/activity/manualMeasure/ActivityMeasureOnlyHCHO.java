/*
 * Runs one HCHO measurement session against a Bluetooth sensor. It starts ServiceGetBaoDataHCHO
 * and receives connection and control events through BleEventBus, and every parsed data reply
 * passes through mHandler into processValues on the main thread. A battery reply makes
 * processPowerLeve request command 1. A 27/01 reply with status 0 starts a warm-up of about 15
 * seconds, then a 600-second countdown runs while each reading updates the text and chart and
 * requests the next one 2 seconds later. Stopping by button, timer or dialog sends command 3 once;
 * the 27/03 reply starts paging stored results with command 42 until the last 2A record, then the
 * values are saved and the result screen opens. mCurrentCommand is the shared request state: it is
 * copied into INSTANCE before each EVENT_SEND_GOON_PERIOD_DATA post and reused on every reconnect.
 */
package com.raltelio.ck2bao.android.activity.manualMeasure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusHealth;
import com.raltelio.ck2bao.android.activity.ActivityMeasureHelp;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture;
import com.raltelio.ck2bao.android.adapter.MeasureAdviceAdapter;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.model.AcharModel.DottedLineModel;
import com.raltelio.ck2bao.android.model.AcharModel.XYModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.MeasureAdviceModle;
import com.raltelio.ck2bao.android.notify.NotifyOverMeasure;
import com.raltelio.ck2bao.android.service.ServiceGetBaoDataHCHO;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.HealthPathChartView;
import com.raltelio.ck2bao.android.view.ShareSelectItemPopup;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleBean;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

import java.io.File;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SimpleDateFormat", "CutPasteId", "SdCardPath", "HandlerLeak"})
public class ActivityMeasureOnlyHCHO extends ActivityBaoPlusHealth implements OnClickListener {

    private String TAG = "ActivityMeasureOnlyHCHO";
    private Button mStopMeasureButton;
    private TextView mPowerUnit, mPower, mProTextView, mGasValueTextView, mHchoLeve;
    private LinearLayout mCenterLayout;
    private LinearLayout mLayoutChart;
    private ProgressBar mPowerProgressBar;
    private int mGasValue;
    private HCHOModle mModelLeve;
    private String[] mProContentArray;
    private ImageButton mGoBackButton;
    // Request type last chosen. The values used here are 0 (reset on destroy), 1, 3 (stop), 5, 10
    // and 42. It is saved in onSaveInstanceState, and every reconnect restarts the service with
    // it.
    private byte mCurrentCommand;
    /**
     * 健康曲线变化控件
     */
    private HealthPathChartView mGasHpcv;
    // Share popup; onDestroy dismisses it if it is still showing.
    private ShareSelectItemPopup mPopupName;
    // Single dialog slot shared by every show*Dialog method; each one dismisses the previous
    // dialog before it replaces it.
    private Dialog mDialog;
    // Set once the stop command has been posted, or when the stop dialog button is pressed. It
    // blocks a second stop command, ignores further readings and battery updates, and is the only
    // state in which back leaves the screen.
    private boolean mStopMeasure = false;
    // Set by control event 117. After that, repeatConnectDevice shows the rebind dialog instead of
    // restarting the service.
    private boolean mUUID_FAIL = false;
    private int mSearchNumber = 0;
    // Keeps the rebind and unbound dialogs to one showing; only mStopClick sets it back to true.
    private boolean mRepeatPromotKey = true;
    // Guards registration on the bus and the service start, so whenCallOnCreate and
    // whenCallOnDestroy each act only once per pairing.
    private boolean mRegister = false;
    // Passed to the chart as both its maximum and its average value.
    private float mMax = 2.68f;
    // Worked value: log10(0.1) is -1, so the chart limit line is drawn at -1 + 2 = 1.0.
    private float mlmit = (float) Math.log10(0.1) + 2;/*绘图相关*/
    // One XYModel is appended per reading. mDataIndex is the x position, stepping 0, 2, 4, and
    // mIndex points at the newest model to hand to the chart.
    private ArrayList<XYModel> mDataModels = new ArrayList<XYModel>();
    private int mDataIndex = 0, mIndex = 0;
    // Runs the 2-second delayed requests in requestNextSenser. It is created in initData, replaced
    // on "measure again" and cancelled in onDestroy.
    private Timer mTimer;
    // Warm-up ticks of 10 ms each, so 1500 ticks take about 15 seconds; the label shows
    // mWarmUpTime / 100 as seconds left.
    private int mWarmUpTime = 1500;
    // Measurement countdown in 1-second ticks (600 s). The same field is sent to the result screen
    // as "measure_time".
    private int mMeasureTime = 600;
    /***倒计时******/
    private Timer mMeasureTimer, mWarmUpTimer;
    // Kept so that processPowerLeve can pick its command from the restored state;
    // onRestoreInstanceState overwrites it.
    Bundle mSavedInstanceState;
    // Seek bar progress, increased by one on each warm-up tick until the bar is set to 1500 at the
    // end.
    private int mSeekBarPro = 1;
    // Set when the stop button is pressed or the countdown reaches zero. From then on, disconnects
    // no longer reconnect at once and command timeouts are counted in mTrySum.
    private boolean mClickStop = false;
    private SeekBar mSeekBar;
    private ImageView mImageProgress;
    private ImageView mIvChargingPower;
    private Animation mOperatingAnim;
    // True once final results exist. If the activity is in the background at that point, onResume
    // opens the result screen later.
    private boolean mOverMeasure = false;
    // Set when the device confirms the start (message 100). While it is true and stop was not
    // pressed, disconnects and failed scans restart the connection without asking.
    private boolean mStartMeasure = false;
    // Timer for the 4-second connect watchdog. stopContentTimer nulls it, and after that
    // startTimeTask schedules nothing.
    private Timer mContentTimer;
    // Connection state from onDiscoveryService. It limits the "connected" toast to one per
    // transition and chooses which prompt text setProContent shows.
    private boolean mConnected = false;
    // Counts disconnects that happen outside an active measurement. After more than 5,
    // onDiscoveryService decides by signal strength.
    private int mDisConnectNum = 0;
    private Drawable mPowerDrawable;
    // Count of command timeouts after stop; any data event resets it to 0. Being static, it
    // outlives this instance.
    private static int mTrySum;
    private TextView mMaxResultTV;
    private RelativeLayout mSeekBarRelative;
    // 16-bit stored results from the 2A records. The result screen opens only when more than 3
    // values were collected.
    ArrayList<Integer> mResultValueList = new ArrayList<Integer>();
    // Count of 2A records received; it is reset when the last record arrives and in initView,
    // because a static field survives across instances.
    public static int mRequestDateIndex;
    // Highest parsed reading so far. It starts at 0, so the maximum label changes only for
    // positive values.
    private float mMaxResult;
    private LinearLayout mLinearValue;
    private ImageView mMeasureImage;
    private TextView mProText;
    // Advice entries for the advice dialog, filled by processValues when a level carries a
    // non-empty prompt.
    private List<MeasureAdviceModle> mMeasureAdviceModleList;
    // Built during activity construction, so it runs on the main looper. dispatchMessage is
    // overridden, so every message, whatever its what, goes straight to processValues.
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            processValues(msg);
        }
    };

    // True between onStop and the next onResume. While it is true, a finished measurement posts a
    // notification instead of opening the result screen.
    private boolean mMeasureBg = false;
    private String mMeasureDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for the whole session, which lasts more than 10 minutes; it is set
        // before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_measure_only_ch2o_activity);
        // Views are bound first because initChartView and every later callback reach them through
        // these fields.
        initView();
        initChartView();
        // Measurement setup may wait here behind a first-run overlay.
        fristLoad(savedInstanceState);
    }

    // First-run gate. If the "Ch2oStop" preference is false, the overlay is shown and initData
    // waits until it is tapped; the tap stores true, so later launches start at once.
    // initAnnimation runs here too, and until it does, startAnnimation shows nothing.
    private void fristLoad(final Bundle savedInstanceState) {
        boolean blevel_tip3 = BaoPlusSharepreference.getInstance(this).getBoolean("Ch2oStop");
        final ImageView levelImg = (ImageView) findViewById(R.id.iv_zhefu_measure_hcho);
        if (!blevel_tip3) {
            levelImg.setVisibility(View.VISIBLE);
        } else {
            initData(savedInstanceState);
            initAnnimation();
            levelImg.setVisibility(View.GONE);
        }
        levelImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(savedInstanceState);
                initAnnimation();
                BaoPlusSharepreference.getInstance(ActivityMeasureOnlyHCHO.this).saveBoolean("Ch2oStop", true);
                levelImg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化一些变量
     *
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {
        // Fresh timers per session. The warm-up and measure timers are nulled when stopped, and
        // their start methods skip scheduling on null.
        mTimer = new Timer();
        mWarmUpTimer = new Timer();
        mMeasureTimer = new Timer();
        mSavedInstanceState = savedInstanceState;
        // BaoGattService is stopped before this screen's own data service is started below.
        stopService(new Intent(ActivityMeasureOnlyHCHO.this, BaoGattService.class));
        // A fresh start, or a restored command of 5 or 1, goes through tell_device_begin_is with
        // its watchdog. Any other restored command (for example 3) is replaced by 5, and the
        // service starts without the watchdog.
        if (mSavedInstanceState == null) {
            tell_device_begin_is();
        } else {
            mCurrentCommand = mSavedInstanceState.getByte("mCurrentCommand");
            if (mCurrentCommand == 5 || mCurrentCommand == 1) {
                tell_device_begin_is();
            } else {
                mCurrentCommand = 5;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                whenCallOnCreate(ActivityMeasureOnlyHCHO.this, mCurrentCommand);
            }
        }
        // Tip strings for setProContent, which never picks index 0.
        mProContentArray = getResources().getStringArray(R.array.string_array_hcho_pro);
    }

    /**
     * 启动服务
     *
     * @param _activity
     * @param _type
     */
    protected void startReceiveRayData(Activity _activity, byte _type) {
        // A zero type becomes 5 here. The int overload below turns zero into 1 instead.
        if (_type == 0) {
            _type = 5;
        }
        INSTANCE.setmRequestSenserDataType(_type);
        UtilMethod.startService(_activity, ServiceGetBaoDataHCHO.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CLog.d(TAG, "onSaveInstanceState ***********" + mCurrentCommand);
        outState.putByte("mCurrentCommand", mCurrentCommand);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the Bundle kept from initData; processPowerLeve reads the command from it.
        mSavedInstanceState = savedInstanceState;
        CLog.d(TAG, "onRestoreInstanceState ***********" + mSavedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result that arrived while in the background is opened now. In every other case only
        // the pending notification is cancelled.
        if (mMeasureBg) {
            if (mOverMeasure) {
                mOverMeasure = false;
                mMeasureBg = false;
                goToResult();
            } else {
                mMeasureBg = false;
                NotifyOverMeasure.cancleNotify(this);
            }
        } else {
            mMeasureBg = false;
            NotifyOverMeasure.cancleNotify(this);
        }

    }

    // Marks the result as ready. In the foreground it cancels the notification, opens the result
    // screen only with more than 3 values (for example 4), and finishes either way. In the
    // background it posts the notification and leaves the rest to onResume.
    private void goToResult() {
        mOverMeasure = true;
        if (!mMeasureBg) {
            NotifyOverMeasure.cancleNotify(this);
            CLog.d(TAG, "Size:" + mResultValueList.size());
            if (mResultValueList.size() > 3) {
                Intent intent = new Intent(ActivityMeasureOnlyHCHO.this, ActivityOnlyHCHOResult.class);
                intent.putExtra("measure_time", mMeasureTime);
                intent.putExtra("measure_date", mMeasureDate);
                intent.putIntegerArrayListExtra("value_result", mResultValueList);
                startActivity(intent);
            }
            finish();
            // Cleared after finish() so the shared flag does not carry into the next session.
            BaoPlusApplication.getInstance().mShareHchoSuccess = false;
        } else {
            NotifyOverMeasure.showMeasureOverNotify(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets goToResult and the over-value check in processValues know the screen is no longer
        // visible.
        mMeasureBg = true;

    }

    public void onclick_go_back(View view) {
        finish();
    }

    public void onclick_help(View view) {
        Intent intent = new Intent(ActivityMeasureOnlyHCHO.this, ActivityMeasureHelp.class);
        startActivity(intent);
    }

    // Registers and starts the service only when INSTANCE holds at least one device. It always
    // starts a new 4-second watchdog and resets the connection counters, so an empty list just
    // waits for the watchdog to reconnect.
    private void tell_device_begin_is() {
        List<BleBean> list = INSTANCE.getmBLEBeanList();
        if (list != null && list.size() != 0) {
            mCurrentCommand = 5;
            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
            whenCallOnCreate(ActivityMeasureOnlyHCHO.this, mCurrentCommand);
        }
        mContentTimer = new Timer();
        mSearchNumber = 0;
        startTimeTask();
        mConnected = false;
        mDisConnectNum = 0;
    }

    // Registration and the service start happen together and only once, guarded by mRegister.
    protected void whenCallOnCreate(Activity activity, byte _type) {
        if (!mRegister) {
            BleEventBus.getInstance().register(activity);
            startReceiveRayData(activity, _type);
            mRegister = true;
        }
    }

    // One-shot task that calls repeatConnectDevice on the UI thread after 4 seconds.
    // repeatConnectDevice schedules it again, so it repeats every 4 seconds until STATE_CONNECTED
    // cancels it. With mContentTimer null the task is built but never scheduled.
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
            mContentTimer.schedule(task, 4 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: dialogs, then all timers so no tick runs after destroy, then the stop
        // command (skipped if already sent), then the request type reset to 0, and last the bus
        // and service through whenCallOnDestroy.
        super.onDestroy();
        if (mDialog != null) mDialog.dismiss();
        if (mPopupName != null && mPopupName.isShowing()) mPopupName.dismiss();
        stopContentTimer();
        stopMeasureTimer();
        stopWarmUpTimer();
        if (mTimer != null) mTimer.cancel();
        // Posted while still registered; whenCallOnDestroy comes after it.
        requestNextSenser((byte) 3);
        mStopMeasure = false;
        mStartMeasure = false;
        mCurrentCommand = 0;
        BaoPlusApplication.getInstance().setmRequestSenserDataType(mCurrentCommand);
        whenCallOnDestroy(ActivityMeasureOnlyHCHO.this);
        CLog.d(TAG, "onDestroy+++++++++++++++++++");
    }

    // Used for reconnects and retries. A zero type (the value left after onDestroy) becomes 1, and
    // the type is set on the application before the service restarts.
    private void startReceiveRayData(int _type) {
        if (_type == 0) {
            _type = 1;
            INSTANCE.setmRequestSenserDataType(1);
        }
        BaoPlusApplication.getInstance().setmRequestSenserDataType(_type);
        UtilMethod.startService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
    }

    // Counterpart of whenCallOnCreate. It only acts if registered, so calling it from several stop
    // paths is harmless.
    protected void whenCallOnDestroy(Activity activity) {
        if (mRegister) {
            activity.stopService(new Intent(activity, ServiceGetBaoDataHCHO.class));
            BleEventBus.getInstance().unregister(activity);
            mRegister = false;
        }
    }

    /**
     * 请求发送数据
     *
     * @param command
     */
    private void requestNextSenser(final byte command) {
        CLog.d(TAG, "*********请求数据计时器");
        switch (command) {
            case 0:
                break;
            case 3:// 停止测量命令，只发送一次
                // mStopMeasure makes this one-shot: onDestroy, the countdown end, a zero device
                // state and the stop button can all call it.
                if (!mStopMeasure) {
                    mCurrentCommand = command;
                    CLog.d(TAG, "发送停止综合测量命令******");
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                    mStopMeasure = true;
                }
                break;
            case 1:
            case 42:
                mCurrentCommand = command;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                break;
            default:// 其他命令延时2秒发送
                mCurrentCommand = command;
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                        ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                    }
                }, 2000);
                break;
        }
    }

    /**
     * 连接状态变化
     */
    @Subscribe
    public void onDiscoveryService(DiscoveryServiceEvent discoveryServiceEvent) {
        switch (discoveryServiceEvent.getmStatus()) {
            case BluetoothProfile.STATE_DISCONNECTED:
                /**断开连接时重连*/
                Log.e(TAG, getString(R.string.string_device_dis_connected) + "  mDisConnectNum:" + mDisConnectNum + "  信号：" + UtilConstants.BLUETOOTH_SIGNAL_STRENGTH + "  mClickStop:" + mClickStop + " mStartMeasure:" + mStartMeasure);
                mConnected = false;
                setProContent(0);
                startAnnimation();
                if (!mClickStop && mStartMeasure) {
                    repeatConnectDevice();
                } else {
                    /**累计断开次数，超过5次后按信号强度处理*/
                    mDisConnectNum++;
                    if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                        mDisConnectNum = 0;
                        UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
                        startReceiveRayData(mCurrentCommand);
                    } else if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH >= UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                        if (!mStartMeasure) {
                            if (mRepeatPromotKey) {
                                mRepeatPromotKey = false;
                                BleEventAdapter.getInstance().stopScanning(this);//停止扫描
                                showOneBtnDialog(R.string.string_bind_again, getResources().getString(R.string.string_determine));
                            }
                        } else {
                            repeatConnectDevice();
                        }
                        mDisConnectNum = 0;
                    } else {
                        repeatConnectDevice();
                    }
                }
                break;
            case BluetoothProfile.STATE_CONNECTED:
                /**连接成功*/
                Log.e(TAG, getString(R.string.string_connected));
                // Cancels the pending watchdog so a connected link is not torn down by
                // repeatConnectDevice.
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                if (!mConnected) {
                    mConnected = true;
                    UtilMethod.showToast(ActivityMeasureOnlyHCHO.this, R.string.string_device_connected);
                }
                // stopAnnimation also refreshes the prompt text with a tick value of 10.
                stopAnnimation();
                break;
        }
    }

    // Restarts the data service with the current command after switching Bluetooth on, and re-arms
    // the 4-second watchdog. After a UUID failure it shows the rebind dialog once instead. When
    // there have been more than 2 disconnects and the signal is below the limit, a toast also asks
    // the user to keep the devices close.
    private void repeatConnectDevice() {
        UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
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
                BleEventAdapter.getInstance().stopScanning(this);//停止扫描
                showOneBtnDialog(R.string.string_bind_again, getResources().getString(R.string.string_determine));
            }
        }
        if (mDisConnectNum > 2 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
            UtilMethod.showToast(ActivityMeasureOnlyHCHO.this, getString(R.string.str_disconnect_keep_space));
        }
    }

    @Subscribe
    public void onControl(ControlEvent mac) {
        byte[] _content;
        Message msg;
        switch (mac.getmEvents()) {
            // UUID error: later reconnect attempts are replaced by the rebind dialog, the power
            // text falls back to unknown, and the service stops.
            case 117:// UUID错误
                Log.e(TAG, "uuid error");
                mUUID_FAIL = true;
                clearAll();
                UtilMethod.showToast(ActivityMeasureOnlyHCHO.this, R.string.string_bind_again);
                stopServiceAndChangeButton();
                break;
            case ControlEvent.EVENT_BEGIN_IS:// EVENT_BEGIN_IS
                Log.e(TAG, "可以开始要数据了  EVENT_BEGIN_IS");
                // Only when the "ck3_bao" preference is set; command 5 then goes through the
                // 2-second delayed branch of requestNextSenser.
                if (BaoPlusSharepreference.getInstance(this).getBoolean("ck3_bao")) {
                    mCurrentCommand = 5;
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    requestNextSenser(mCurrentCommand);
                }
                break;
            // Any data reply resets the timeout counter. The reply is split into comma-separated
            // text fields, and fields 2 and 3 choose the branch, while raw byte 4 of the reply
            // holds the status.
            case 1000:// 返回数据
                mTrySum = 0;
                _content = mac.getmByteContent();
                msg = new Message();
                String commandType = ConfigMain.value(_content);
                String[] content = commandType.split(",");
                if (content[2].equals("27")) {
                    // Subcode 00 is a status query and is only logged. For the other subcodes,
                    // status byte 0 means success.
                    if (content[3].equals("00")) {
                        switch (_content[4]) {
                            case 0:
                                CLog.d(TAG, "sleep状态");
                                break;
                            case 1:
                                CLog.d(TAG, "正在一次测量");
                                break;
                            case 2:
                                CLog.d(TAG, "正在标定模式");
                                break;
                        }
                    } else {
                        switch (_content[4]) {
                            case 0:
                                // A successful 01 reply becomes message 100, which starts the
                                // warm-up.
                                if (content[3].equals("01")) {// 开始
                                    msg.what = 100;
                                    CLog.d(TAG, "开启测量成功");
                                    BaoPlusSharepreference.getInstance(getBaseContext()).saveBoolean("key_open_clear_model", false);
                                } else if (content[3].equals("02")) {// 开始
                                    CLog.d(TAG, "校对开始成功");
                                } else if (content[3].equals("03")) {// 结束
                                    CLog.d(TAG, "结束测量成功*************" + UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                                    // After a confirmed 03 reply, the stored results are fetched
                                    // with command 42 if at least one reading arrived; with no
                                    // reading (mGasValue still -255) the screen closes.
                                    if (mGasValue != -255) requestNextSenser((byte) 42);
                                    else {
                                        finish();
                                    }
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
                        }
                    }
                } else if (content[2].equals("2A")) {// 查询历史测量结果
                    msg.obj = _content;
                    if (content[13].equalsIgnoreCase("FF") && content[14].equalsIgnoreCase("FF")) {
                        mRequestDateIndex = 0;
                        msg.what = 102;
                    } else {
                        msg.what = 101;
                    }
                } else {/** 实时测量返回数据 */
                    // Other replies go to the factory, whose Message processValues handles as what
                    // 4 for live readings.
                    msg = EnvLeveFactoryManager.getData(_content);
                }
                CLog.d(TAG, "实时数据返回");
                // Every branch ends here, so processing happens on the main thread. A message left
                // at what 0 matches no case and is ignored.
                mHandler.sendMessage(msg);
                break;
            // Command timeout. After stop was pressed, the service is restarted up to 4 times
            // (mTrySum 1 to 4), and the fifth timeout in a row shows a dialog; before stop, each
            // timeout restarts it.
            case ControlEvent.EVENT_TIME_OUT:// 发送命令超时
                Log.e(TAG, "发送命令超时" + mTrySum);
                UtilMethod.openBluetooth();
                if (mClickStop) {
                    mTrySum++;
                    if (mTrySum < 5) {
                        UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
                        startReceiveRayData(mCurrentCommand);
                    } else {
                        showAlertDialog(R.string.string_blue_command_time_out, R.string.str_stop_measure, R.string.string_scan_ble_again);
                    }
                } else {
                    UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
                    startReceiveRayData(mCurrentCommand);
                }
                break;
            // Device not bound: scanning stops and the dialog is shown only once.
            case ControlEvent.EVENT_DEVICE_IS_UNBIND_STATUS:// 设备未绑定
                Log.e(TAG, "设备处于未绑定状态，请重新绑定！");
                if (mRepeatPromotKey) {
                    mRepeatPromotKey = false;
                    BleEventAdapter.getInstance().stopScanning(this);
                    showOneBtnDialog(R.string.string_no_deivce, getResources().getString(R.string.string_determine));
                }
                break;
            // During an active measurement a failed scan retries without asking; otherwise the
            // service stops and the user chooses to retry or stop.
            case ControlEvent.EVENT_END_SCAN_NOT_FOUND:// 未扫描到设备
                if (!mClickStop && mStartMeasure) {
                    UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
                    startReceiveRayData(mCurrentCommand);
                } else {
                    Log.e(TAG, getString(R.string.string_scan_no_device));
                    UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
                    showAlertDialog(R.string.string_scan_no_device, R.string.str_stop_measure, R.string.string_scan_ble_again);
                }
                break;
            case ControlEvent.EVENT_BATTERY_LEVEL:// 返回电量
                _content = mac.getmByteContent();
                // Byte 3 read unsigned gives the level 0 to 255. The state is bit 7 of byte 4: for
                // 0x80 the signed shift gives -1, and & 0x01 reduces it to 1.
                int _numSend = _content[3] & 0xFF;
                int _powerState = (_content[4] >> 7) & 0x01;
                Log.e(TAG, "返回电量成功 " + _numSend + " 设备状态 " + _powerState);
                powerLevelProcess(_numSend, _powerState);
                break;
            // The device confirmed the stop: the service stops, the buttons update and the bus
            // registration is dropped.
            case ControlEvent.EVENT_STOP_IS://返回停止测量
                Log.e(TAG, "停止综合测量");
                CLog.d(TAG, "停止综合测量");
                stopServiceAndChangeButton();
                whenCallOnDestroy(ActivityMeasureOnlyHCHO.this);
                break;
        }
    }

    /**
     * 设置电量文字、图标和颜色
     */
    private void setPowerText(String _text, Drawable _drawable, int _numSend, int _color) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its minimum size first.
        _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
        mPower.setText(_text);
        mPower.setCompoundDrawables(_drawable, null, null, null);
        mPower.setTextColor(_color);
    }

    /**
     * @param _numSend
     * @param _powerState 电量与状态
     */
    private void powerLevelProcess(final int _numSend, final int _powerState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mStopMeasure) {
                    mPowerProgressBar.setVisibility(View.GONE);
                    mPower.setVisibility(View.VISIBLE);
                    mPowerUnit.setVisibility(View.VISIBLE);
                    if (BaoPlusSharepreference.getInstance(getBaseContext()).getBoolean("ck3_bao")) {
                        switch (_powerState) {
                            case 1:
                                processPowerLeve(_numSend, _powerState);
                                break;
                            case 0:
                                if (_numSend <= 10) {
                                    noCharge(_powerState);
                                } else {
                                    processPowerLeve(_numSend, _powerState);
                                }
                                break;
                        }
                    } else {
                        if (_numSend <= 10) {
                            noCharge(_powerState);
                        } else {
                            processPowerLeve(_numSend, _powerState);
                        }
                    }
                }
            }
        });
    }

    /**
     * 弹出提示设备错误对话框
     */
    private void showAlertDialog(final int pMessageID, final int pBtnStrID1,
                                 final int pBtnStrID2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mDialog = new Dialog(ActivityMeasureOnlyHCHO.this,
                        R.style.loading_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                DialogUitl.getInstance().showDialog(
                        ActivityMeasureOnlyHCHO.this, mDialog, pMessageID,
                        mScanAgainClick, mStopClick, pBtnStrID1, pBtnStrID2);
            }
        });
    }

    /**
     * 弹出提示设备错误对话框
     */
    private void showOneBtnDialog(final int pMessageID, final String pBtnStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mDialog = new Dialog(ActivityMeasureOnlyHCHO.this,
                        R.style.loading_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                DialogUitl.getInstance().showSingleBtnDialog(mDialog,
                        pMessageID, mStopClick, pBtnStr);
                Display d = getWindowManager().getDefaultDisplay();
                LayoutParams p = mDialog.getWindow().getAttributes();
                p.width = (d.getWidth() / 4) * 3;
                mDialog.getWindow().setAttributes(p);
            }
        });
    }

    // Opens the image picker with request code 2, which onActivityResult handles as a gallery
    // pick.
    OnClickListener mSelectPictureListener = new OnClickListener() {
        public void onClick(View v) {
            try {
                if (mPopupName != null && mPopupName.isShowing()) {
                    mPopupName.dismiss();
                }
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                Toast.makeText(ActivityMeasureOnlyHCHO.this, ActivityMeasureOnlyHCHO.this.getResources().getString(R.string.str_picture_pro), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    };

    // Needs at least 2048 free bytes. The dated file name is stored in preferences because
    // onActivityResult (request 3) rebuilds the path from it. An ActivityNotFoundException thrown
    // inside is rethrown to the outer catch, which shows the toast; other errors are only logged.
    OnClickListener mTakePhotoListener = new OnClickListener() {
        public void onClick(View v) {
            try {
                long availableBytes = UtilMethod.getSDFreeSize_BYTE();
                BigInteger availaBytes = BigInteger.valueOf(availableBytes);
                BigInteger outBytes = BigInteger.valueOf(2048);
                if (availaBytes.compareTo(outBytes) < 0) {
                    UtilMethod.showToast(ActivityMeasureOnlyHCHO.this,
                            R.string.str_sdcard_no_free_space);
                } else {
                    if (mPopupName != null && mPopupName.isShowing()) {
                        mPopupName.dismiss();
                    }
                    // 保存图片的文件夹
                    File storageDir = new File(
                            UtilConstants.SAVE_FILE_DIRECTORY);
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }

                    Date currentTime = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            getString(R.string.str_image_file_name_format));
                    String dateString = formatter.format(currentTime);// 日期格式
                    String pictureFielName = dateString + ".jpg";
                    BaoPlusSharepreference.getInstance(ActivityMeasureOnlyHCHO.this).saveColume("key_picture_file_name", pictureFielName);
                    File imageName = new File(storageDir, pictureFielName);
                    CLog.d(TAG, "picture Name:" + pictureFielName);
                    try {
                        imageName.createNewFile();
                        Uri uri = Uri.fromFile(imageName);
                        // 跳转到调用系统摄像头
                        Intent intent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // 设置摄像头的拍摄方向
                        intent.putExtra("orientation", 90);
                        intent.putExtra("height",
                                BaoPlusApplication.getInstance().getHeight());
                        intent.putExtra("width",
                                BaoPlusApplication.getInstance().getWidth());
                        intent.putExtra("mime_type",
                                "image/jpeg");
                        intent.putExtra("_data",
                                UtilConstants.SAVE_FILE_DIRECTORY
                                        + pictureFielName);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 3);
                    } catch (ActivityNotFoundException anfe) {
                        throw anfe;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(ActivityMeasureOnlyHCHO.this, ActivityMeasureOnlyHCHO.this.getString(R.string.str_not_have_save_dir), Toast.LENGTH_LONG).show();
            }
        }
    };

    // The service stops at once; the view change is posted to the UI thread because callers
    // include bus callbacks.
    private void stopServiceAndChangeButton() {
        UtilMethod.stopService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeViewState();
            }
        });
    }

    private void initView() {
        mStopMeasureButton = (Button) findViewById(R.id.id_stop_measure);
        mStopMeasureButton.setVisibility(View.VISIBLE);
        mStopMeasureButton.setOnClickListener(this);
        findViewById(R.id.id_share_measure).setOnClickListener(this);
        mPowerUnit = (TextView) findViewById(R.id.id_power_unit);
        mPower = (TextView) findViewById(R.id.id_tv3_power_value);
        mPowerProgressBar = (ProgressBar) findViewById(R.id.id_probar_device_power);
        mProTextView = (TextView) findViewById(R.id.tv_show_pro_str);
        mGasValueTextView = (TextView) findViewById(R.id.id_gas_value);
        mHchoLeve = (TextView) findViewById(R.id.id_tv_synthetic_gas);
        mGoBackButton = (ImageButton) findViewById(R.id.id_ibt_synthetic_return);
        mGoBackButton.setVisibility(View.GONE);
        // -255 means no reading yet. Share, advice, the stop reply and changeViewState all check
        // for it.
        mGasValue = -255;
        mStopMeasureButton.setText(R.string.str_stop_measure);
        mMeasureAdviceModleList = new ArrayList<>();

        mCenterLayout = (LinearLayout) findViewById(R.id.lin_hcho_center_view);
        mMeasureImage = (ImageView) findViewById(R.id.img_hcho_result_bg_view);
        // Static field, reset for each new screen.
        mRequestDateIndex = 0;
        mMaxResultTV = (TextView) findViewById(R.id.tv_hcho_max_value);
        mLayoutChart = (LinearLayout) findViewById(R.id.layout_chart);
        mProText = (TextView) findViewById(R.id.tv_hcho_standard_pro);
        mImageProgress = (ImageView) findViewById(R.id.img_disconnect_view);
        mLinearValue = (LinearLayout) findViewById(R.id.linear_value_layout);
        mLinearValue.setVisibility(View.INVISIBLE);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar_warm);
        mSeekBarRelative = (RelativeLayout) findViewById(R.id.seek_bar_relativelayout);
        mIvChargingPower = (ImageView) findViewById(R.id.iv_charging);
    }

    private void initAnnimation() {
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.img_disconnect_rotate);
        // A linear interpolator keeps the reconnect spinner rotating at a steady speed.
        LinearInterpolator lin = new LinearInterpolator();
        mOperatingAnim.setInterpolator(lin);
    }

    /***
     * 开始动画
     */
    private void startAnnimation() {
        // Does nothing until initAnnimation has loaded the animation, so disconnects before
        // first-run setup show no spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mOperatingAnim) {
                    Log.e(TAG, "开始动画**************" + String.valueOf(mOperatingAnim));
                    mImageProgress.setVisibility(View.VISIBLE);
                    mImageProgress.startAnimation(mOperatingAnim);
                }
            }
        });
    }

    /***
     * 结束动画
     */
    private void stopAnnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageProgress.setVisibility(View.GONE);
                Log.e(TAG, "隐藏图片  **************停止动画" + String.valueOf(mOperatingAnim));
                // A value of 10 passes the % 5 check, so a connected link gets a new random tip.
                setProContent(10);
                mImageProgress.clearAnimation();
                if (mOperatingAnim != null) mOperatingAnim.cancel();
            }
        });
    }

    /**
     * 初始化Chart
     */
    private void initChartView() {
        // Chart shows 10 points at a time, with the limit line at mlmit (1.0) and mMax as both
        // maximum and average. setTextData later recolours it per level.
        mGasHpcv = (HealthPathChartView) findViewById(R.id.id_gas_chartview);
        mGasHpcv.setPointFill(false);
        mGasHpcv.setShowBaseLinePoint(false);
        mGasHpcv.setXTextShow(false);
        mGasHpcv.setHorizontalLineShow(true);
        mGasHpcv.setIsCircleColorChange(true);
        mGasHpcv.setTextSize(24);
        mGasHpcv.setYTextShow(true);
        mGasHpcv.setIsShowDashLine(false);
        mGasHpcv.setMaxAndAveragevalue(mMax, mMax);
        mGasHpcv.setDrawLimit(true);
        mGasHpcv.setmLimit(mlmit);
        mGasHpcv.setChartMarginTop(20);
        mGasHpcv.setShowMaxAndMin(true);
        mGasHpcv.setFixedDataSize(10);
        mGasHpcv.setShadowColors(Color.rgb(245, 112, 112), Color.rgb(255, 255, 255));
        mGasHpcv.setShowEageLineY(false);
        mGasHpcv.setmLimitColor(Color.parseColor("#f9b5a8"));
    }

    /**
     * 虚线
     */
    ArrayList<DottedLineModel> setDottedLineModels() {
        // One yellow dotted line at value 100.
        ArrayList<DottedLineModel> dottedLineModels = new ArrayList<DottedLineModel>();
        dottedLineModels.add(new DottedLineModel(100, Color.YELLOW));
        return dottedLineModels;
    }

    private void clearAll() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the unknown power text whenever the value is hidden or the spinner is
                // still visible.
                if (mPower.getVisibility() == View.GONE
                        || mPowerProgressBar.getVisibility() != View.GONE) {
                    mPowerProgressBar.setVisibility(View.GONE);
                    mPower.setText(R.string.string_do_not_know);
                    mPower.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Returns the power area to its loading state: spinner shown, value and unit hidden.
    private void resetAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPowerProgressBar.setVisibility(View.VISIBLE);
                mPower.setVisibility(View.GONE);
                mPowerUnit.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The stop button doubles as "measure again": its label decides whether to restart the
        // connection flow or stop.
        switch (v.getId()) {
            case R.id.id_goback_measure:
                if (mGasValue == -255) {
                    UtilMethod.showToast(ActivityMeasureOnlyHCHO.this,R.string.str_can_not_advice);
                } else {
                    showAdviceDialog();
                }
                break;
            case R.id.id_share_measure:
                if (mGasValue == -255) {
                    UtilMethod.showToast(ActivityMeasureOnlyHCHO.this,R.string.str_can_not_share);
                } else {
                    mPopupName = new ShareSelectItemPopup(findViewById(R.id.id_share_measure), this
                            , mSelectPictureListener, mTakePhotoListener);
                }
                break;
            case R.id.id_stop_measure:
                mClickStop = true;
                String str = mStopMeasureButton.getText().toString();
                // Restart: a new mTimer for the delayed requests, the stop guard cleared so
                // command 3 can be sent again, then tell_device_begin_is.
                if (str.equals(getResources().getString(R.string.str_measure_again))) {
                    mTimer = new Timer();
                    mStopMeasure = false;
                    UtilMethod.openBluetooth();
                    tell_device_begin_is();
                    mStopMeasureButton.setText(R.string.str_stop_measure);
                    mProTextView.setText(R.string.string_electrocardio_synthetic_remind);
                    mGoBackButton.setVisibility(View.GONE);
                } else {
                    showLoadingDialog();
                    clickStopMeasure();
                }
                break;
        }
    }

    // Wait dialog sized from the screen with integer division: on 1080 x 1920, 1080 / 3 * 2 = 720
    // wide and 1920 / 5 * 2 = 768 high.
    private void showLoadingDialog() {
        dismissDialog();
        mDialog = new Dialog(ActivityMeasureOnlyHCHO.this,
                R.style.loading_dialog_style);
        DialogUitl.getInstance().showWaitDialog(mDialog);
        Display d = getWindowManager().getDefaultDisplay();
        LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = (d.getWidth() / 3) * 2;
        p.height = (d.getHeight() / 5) * 2;
        mDialog.getWindow().setAttributes(p);
    }

    // With an empty advice list the adapter stays null and is passed as null; the dialog is 5/6 of
    // the width and 3/4 of the height.
    private void showAdviceDialog() {
        dismissDialog();
        MeasureAdviceAdapter measureAdviceAdapter = null;
        if (mMeasureAdviceModleList.size() > 0) {
            measureAdviceAdapter = new MeasureAdviceAdapter(ActivityMeasureOnlyHCHO.this, mMeasureAdviceModleList);
        }
        mDialog = new Dialog(ActivityMeasureOnlyHCHO.this,
                R.style.loading_dialog_style);
        DialogUitl.getInstance().showAdviceDialog(mDialog, measureAdviceAdapter);
        Display d = getWindowManager().getDefaultDisplay();
        LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = (d.getWidth() / 6) * 5;
        p.height = (d.getHeight() / 4) * 3;
        mDialog.getWindow().setAttributes(p);
    }

    /**
     * 关掉dialog
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 当你点击停止测量
     */
    private void clickStopMeasure() {
        stopContentTimer();
        String mCurrentDate = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(mCurrentDate);
            INSTANCE.setmMeasureStartDate(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        clearAll();
        requestNextSenser((byte) 3);
        BleEventAdapter.getInstance().stopScanning(this);//停止扫描
    }

    // The back button always reappears. The button turns into "measure again" only when no reading
    // was received.
    private void changeViewState() {
        mGoBackButton.setVisibility(View.VISIBLE);
        if (mGasValue == -255) {
            mStopMeasureButton.setText(R.string.str_measure_again);
            mProTextView.setText(R.string.str_measure_failure_again);
        }
    }

    // purge drops the cancelled tasks; nulling the field makes later startTimeTask calls schedule
    // nothing until tell_device_begin_is creates a new timer.
    private void stopContentTimer() {
        if (mContentTimer != null) {
            mContentTimer.cancel();
            mContentTimer.purge();
            mContentTimer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(ActivityMeasureOnlyHCHO.this,
                    ActivityShowCameraPicture.class);
            if (requestCode == 2) {// 从相册中选择
                Uri intentData = data.getData();
                if (intentData != null) {
                    intent.putExtra("SELECT", true);
                    intent.putExtra("URI", intentData.toString());
                    startActivity(intent);
                } else {
                    Toast toast = Toast
                            .makeText(
                                    ActivityMeasureOnlyHCHO.this,
                                    getString(R.string.str_select_picture_exception),
                                    1000);
                    toast.show();
                }
            } else if (requestCode == 3) {// 来自照相机
                // 获取传递的数据
                String fileName = BaoPlusSharepreference.getInstance(getBaseContext()).getString("key_picture_file_name");
                CLog.d(TAG, "picture name:" + fileName);
                File imageName = new File(UtilConstants.SAVE_FILE_DIRECTORY
                        + fileName);
                if (imageName != null && imageName.exists()) {
                    String path = imageName.getAbsolutePath();
                    CLog.d(TAG, "picture Name:" + path);
                    // Asks the media scanner to index the new photo before the viewer opens it.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://"
                                    + UtilConstants.SAVE_FILE_DIRECTORY
                                    + fileName)));
                    intent.putExtra("SELECT", false);
                    intent.putExtra(
                            "PICTURE_PATH",
                            UtilConstants.SAVE_FILE_DIRECTORY
                                    + fileName);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(ActivityMeasureOnlyHCHO.this,
                            getString(R.string.str_not_exist_picture), 1000);
                    toast.show();
                    CLog.d(TAG, "picture path :"
                            + UtilConstants.SAVE_FILE_DIRECTORY
                            + fileName);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "back");
        if (mStopMeasure) {
            finish();
        } else {
            UtilMethod.showToast(ActivityMeasureOnlyHCHO.this, R.string.str_please_stop_befor_exit);
        }
    }

    /**
     * 设置显示测量值
     *
     * @param mlevel2 model
     * @param _text1  资源对象
     * @param _text2  resource
     * @param _text3  resource
     */
    private void setTextData(HCHOModle mlevel2, TextView _text1,
                             TextView _text2, TextView _text3) {
        if (mlevel2.mType == 6) {
            try {
                float value = Float.parseFloat(mlevel2.mResultValueTem);
                if (value > mMaxResult) {
                    mMaxResult = value;
                    mMaxResultTV.setText(getString(R.string.str_max_value_con) + mlevel2.mResultValueTem + getString(R.string.str_mg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            _text1.setText(mlevel2.mResultValueTem + "");
        }
        _text3.setText(mlevel2.mLevelStr);
        _text1.setVisibility(View.VISIBLE);
        if (null != _text2)
            _text2.setVisibility(View.VISIBLE);
        System.out.println("-----------背景色 ：" + mlevel2.mOnlyHchoBgId);
        mMeasureImage.setImageResource(mlevel2.mOnlyHchoBgId);
        mGasHpcv.setShadowColors(Color.parseColor(mlevel2.mColor),
                Color.rgb(255, 255, 255));
        mGasHpcv.setmDataLineColor(Color.parseColor(mlevel2.mColor));
        mGasHpcv.setPointCenterColor(Color.parseColor(mlevel2.mColor));
    }

    /**
     * 预热倒计时，每10毫秒走一次，结束后自动进入测量。
     */
    private void startWarmUpTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mWarmUpTime--;
                        if (mWarmUpTime == 0) {
                            mSeekBar.setProgress(1500);
                            mLinearValue.setVisibility(View.VISIBLE);
                            mSeekBarRelative.setVisibility(View.GONE);
                            requestNextSenser((byte) 0x0A);
                            mCenterLayout.setVisibility(View.VISIBLE);
                            mLayoutChart.setVisibility(View.VISIBLE);
                            mMeasureTime = 600;
                            startMeasureTimer();
                            stopWarmUpTimer();
                        } else {
                            mSeekBar.setProgress(mSeekBarPro++);
                            if (mWarmUpTime % 100 == 0) {
                                setProContent(mWarmUpTime / 100);
                            }
                            mProTextView.setText(getString(R.string.str_devcie_prepared) + mWarmUpTime / 100 + getString(R.string.str_second));
                            startWarmUpTimer();
                        }
                    }
                });
            }

        };
        if (null != mWarmUpTimer) {
            // Skipped once stopWarmUpTimer has nulled the timer, which ends the chain.
            mWarmUpTimer.schedule(task, 10L);
        }
    }

    /**
     * 测量时间 600s,倒计时到0 则自动完成测量发停止综合命令给传感器；
     */
    private void startMeasureTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mMeasureTime--;
                        if (mMeasureTime == 0) {
                            mClickStop = true;
                            mProTextView.setText(getString(R.string.str_measure_over_wait_resutl));
                            showLoadingDialog();
                            requestNextSenser((byte) 3);
                        } else {
                            setProContent(mMeasureTime);
                            mProTextView.setText(getString(R.string.str_measure_count_down) + UtilMethod.getTimeString(mMeasureTime));
                            startMeasureTimer();
                        }
                    }
                });
            }

        };
        if (null != mMeasureTimer) {
            mMeasureTimer.schedule(task, 1000L);
        }
    }

    /**
     * 停止预热timer
     */
    private void stopWarmUpTimer() {
        if (mWarmUpTimer != null) {
            mWarmUpTimer.cancel();
            mWarmUpTimer = null;
        }
    }

    private void stopMeasureTimer() {
        if (mMeasureTimer != null) {
            mMeasureTimer.cancel();
            mMeasureTimer = null;
        }
    }

    // Plots a reading: UtilMethod.processResult turns the raw value into the display value, and
    // each point moves 2 along x.
    Handler mDrawPointHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                float showValue = UtilMethod.processResult(msg.arg1);
                mDataModels.add(new XYModel(mDataIndex, showValue));
                mGasHpcv.addData("" + mDataIndex, mDataModels.get(mIndex++));
                mDataIndex += 2;
            }
            super.handleMessage(msg);
        }
    };

    /***
     * 处理数据
     */
    private void processValues(Message msg) {
        int value = msg.arg1;
        int msgWhat = msg.what;
        if (value == -1) {
            requestNextSenser(mCurrentCommand);
        } else {
            switch (msgWhat) {
                case 4:
                    if (mStopMeasure) return;
                    int _deviceState = (value >> 14) & 0x03;
                    value &= 0x3fff;
                    CLog.i(TAG, "有害气体蓝牙原始值" + value + "  _deviceState:" + _deviceState);
                    // 16383 is all 14 value bits set, and is ignored.
                    if (value == 16383) {
                        return;
                    }
                    // Over this value the notification is shown, and only while the screen is in
                    // the background.
                    if ((value) > 74.62686567164178667013 && mMeasureBg) {
                        NotifyOverMeasure.showOverValueNotify(this);
                    }
                    // State 0 sends the stop command instead of recording the reading.
                    if (_deviceState == 0) {
                        requestNextSenser((byte) 3);
                    } else {
                        mModelLeve = (HCHOModle) EnvLeveFactoryManager.getFactory(HCHOModle.class, value);
                        mGasValue = value;
                        setTextData(mModelLeve, mGasValueTextView, null, mHchoLeve);
                        // Existing mask and ventilation entries are refreshed and missing ones
                        // added, so repeated readings do not add duplicates.
                        if (!mModelLeve.mPromptToUser.equals("")) {
                            boolean showMask = false;
                            boolean showVentilate = false;
                            for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                                MeasureAdviceModle measureAdviceModle = mMeasureAdviceModleList.get(i);
                                if (measureAdviceModle.getmTypeName().equals(getResources().getString(R.string.str_advice_mask))) {
                                    measureAdviceModle.setmPictureID(R.drawable.img_advice_mask);
                                    measureAdviceModle.setmAdviceContent(getResources().getString(R.string.str_advice_adorn));
                                    showMask = true;
                                }
                                if (measureAdviceModle.getmTypeName().equals(getResources().getString(R.string.str_advice_ventilate))) {
                                    measureAdviceModle.setmPictureID(R.drawable.img_advice_condition);
                                    measureAdviceModle.setmAdviceContent(getResources().getString(R.string.str_advice_pro_ventilate));
                                    showVentilate = true;
                                }
                            }
                            if (!showMask) {
                                mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_mask, getResources().getString(R.string.str_advice_mask), getResources().getString(R.string.str_advice_adorn)));
                            }
                            if (!showVentilate) {
                                mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_condition, getResources().getString(R.string.str_advice_ventilate), getResources().getString(R.string.str_advice_pro_ventilate)));
                            }
                        }
                        Message mesage = new Message();
                        mesage.what = 1;
                        mesage.arg1 = value;
                        mDrawPointHandler.sendMessage(mesage);
                        // Next reading request; it goes out 2 seconds later.
                        requestNextSenser((byte) 10);
                    }
                    break;
                // The start was confirmed: warm-up begins, and from now on disconnects reconnect
                // at once.
                case 100:// 开启测量成功
                    CLog.d(TAG, "开启测量成功 *进入预热模式**********");
                    startWarmUpTimer();
                    mStartMeasure = true;
                    break;
                // Asks for the next record before parsing the current one.
                case 101:// 请求结果数据
                    mRequestDateIndex++;
                    requestNextSenser((byte) 42);
                    processResultValues(msg);
                    break;
                // Last record: the service stops and the bus is unregistered, then the final
                // values are parsed, saved with the timestamp and handed to goToResult.
                case 102:// 结果数据请求完成
                    CLog.d(TAG, "请求完成 结束测量 *************" + UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    Toast.makeText(ActivityMeasureOnlyHCHO.this, getString(R.string.str_requst_over_measure), 1000).show();
                    whenCallOnDestroy(ActivityMeasureOnlyHCHO.this);
                    dismissDialog();
                    processResultValues(msg);
                    mMeasureDate = UtilTime.getCurrentTime("yyyy年MM月dd日 HH时mm分ss秒");
                    LeanCloudMeasureResult.getInstance().cloudSaveCh2oMeasureResult(mResultValueList, mMeasureDate);//保存结果
                    mOverMeasure = true;
                    goToResult();
                    break;
            }
        }
    }

    /**
     * 处理结果数据
     *
     * @param msg
     */
    private void processResultValues(Message msg) {
        byte[] data = (byte[]) msg.obj;
        if (data != null) {
            for (int i = 5; i < data.length - 1; i += 2) {
                int value = ((data[i] & 0xFF) | ((data[i + 1] << 8) & 0xFFFF)) & 0xFFFF;
                if (value != 0xFFFF) mResultValueList.add(value);
                CLog.d(TAG, "数据结果：" + value + "  " + data[i] + "  " + data[i + 1]);
            }
        }
    }

    /**
     * 按钮弹出框点击重试
     */
    OnClickListener mScanAgainClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            startTimeTask();
            UtilMethod.openBluetooth();
            UtilMethod.startService(ActivityMeasureOnlyHCHO.this, ServiceGetBaoDataHCHO.class);
            mConnected = false;
            mDisConnectNum = 0;
            mTrySum = 0;
        }
    };

    /**
     * 按钮弹出框点击返回
     */
    OnClickListener mStopClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            mStopMeasure = true;
            clearAll();
            whenCallOnDestroy(ActivityMeasureOnlyHCHO.this);
            stopServiceAndChangeButton();
            mRepeatPromotKey = true;
            finish();
        }
    };

    /**
     * 显示提示文字，断开时显示重连提示
     */
    private void setProContent(final int pTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pTime % 5 == 0 & mConnected) {
                    int ran = (int) (Math.random() * (mProContentArray.length - 1));
                    String proStr = mProContentArray[ran + 1];
                    mProText.setText(proStr);
                }
                if (!mConnected) {
                    mProText.setText("蓝牙中断正在拼命连接中...\n（请保持设备与手机距离一米之内）");
                }
            }
        });
    }

    /**
     * 电量蓝牙处理
     */
    private void processPowerLeve(int _numSend, int _powerState) {
        String strNoCharge = "";
        int color;
        if (_numSend <= 20) {
            mPowerDrawable = getResources().getDrawable(R.drawable.img_power_red);
            strNoCharge = getString(R.string.str_low_power_charg);
            color = getResources().getColor(R.color.red_power_color);
        } else if (_numSend <= 50) {
            mPowerDrawable = getResources().getDrawable(R.drawable.img_power_yellow);
            strNoCharge = getString(R.string.str_low_power_advice);
            color = getResources().getColor(R.color.yellwo_power_color);
        } else {
            mPowerDrawable = getResources().getDrawable(R.drawable.img_power_green);
            color = getResources().getColor(R.color.green_power_color);
        }
        CLog.d(TAG, "  mSavedInstanceState:" + mSavedInstanceState);
        if (mSavedInstanceState != null) {
            byte _comamand = mSavedInstanceState.getByte("mCurrentCommand");
            CLog.d(TAG, "  _comamand:" + _comamand);
            if (_comamand == 5 || _comamand == 1) {
                mCurrentCommand = 1;
                requestNextSenser(mCurrentCommand);
            } else {
                mCurrentCommand = _comamand;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                requestNextSenser(mCurrentCommand);
            }
        } else {
            mCurrentCommand = 1;
            requestNextSenser(mCurrentCommand);
        }

        setPowerText(strNoCharge, mPowerDrawable, _powerState, color);
    }

    // Low-battery stop: red icon and stop text, the single-button dialog, then the service stops
    // and the buttons change.
    private void noCharge(int _powerState) {
        int powerLeve;
        String strNoCharge;
        int color;
        mPowerDrawable = getResources().getDrawable(R.drawable.img_power_red);
        powerLeve = _powerState;
        strNoCharge = getString(R.string.str_low_power_stop);
        color = getResources().getColor(R.color.red_power_color);
        showOneBtnDialog(R.string.str_low_power_please, getResources().getString(R.string.string_determine));
        stopServiceAndChangeButton();
        setPowerText(strNoCharge, mPowerDrawable, powerLeve, color);
    }

}
