/*
 * Runs one comprehensive environment measurement against a Bluetooth device. It starts
 * ServiceGetBaoPeriodData, keeps a 4-second reconnect loop going until the device answers, and
 * then polls temperature, PM2.5, humidity, noise and a harmful-gas reading (saved as the HCHO
 * field) one command at a time. The Otto @Subscribe handlers onDiscoveryService and onControl
 * react to connection and control events. Data events become Messages for mHandler, and
 * processValue renders each reading, updates the advice list and calls requestNextSenser for the
 * next command. The 600-tick countdown, the stop buttons and repeated high gas readings send stop
 * command 19, and the resulting EVENT_STOP_IS saves the readings to the local database and the
 * cloud before opening the result or camera screen. State is shared through fields:
 * mCurrentCommand (the last command, kept across recreation), mStopMeasure (which silences further
 * data) and the -255 sentinels that mark readings not yet received.
 */
package com.raltelio.ck2bao.android.activity.manualMeasure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityMeasureHelp;
import com.raltelio.ck2bao.android.activity.ActivityMeasureResult;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.MeasureAdviceModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.android.notify.NotifyOverMeasure;
import com.raltelio.ck2bao.android.service.ServiceGetBaoPeriodData;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Several members used below, such as INSTANCE, mTimer, task, mDB, mRegister, UPLOAD_SUCCESS, the
 * weather views and the two-argument startReceiveRayData, are not declared in this class and so
 * come from ActivityManualMeasure or its ancestors.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "CutPasteId",
        "SdCardPath" })
public class ActivityMeasureSyntheticHCHO extends ActivityManualMeasure
        implements View.OnClickListener {

    private String TAG = "ActivityMeasureSynthetic";

    // Battery display. mPowerProgressBar spins until the first battery event, after which mPower
    // shows the charge hint. clearAll and resetAll switch between the two, and the disconnect
    // handler treats non-empty mPower text as proof that data arrived.
    private TextView mPower;
    private ProgressBar mPowerProgressBar;
    private TextView mPowerUnit;

    // Bundle from onCreate or onRestoreInstanceState. While it is non-null, startMeasure, the "28"
    // acknowledgement in onControl and startSendCommand read its saved mCurrentCommand to choose
    // between resuming and restarting the measurement.
    Bundle mSavedInstanceState;
    // Readings per sensor. initView sets each to -255, meaning not received yet, and the stop,
    // share, advice and save paths compare against -255 to tell a full, partial or empty result
    // apart. mGasValue holds the gas text value times 1000; the others hold the raw message value.
    int mPmValue;
    float mTemperValue;
    int mHumidValue;
    int mNoiseValue;
    int mGasValue;
    int harms;

    int mComfortableWidth, mHarmWidth;

    // Set on the first STATE_CONNECTED so the connected toast shows once per connect cycle;
    // tell_device_begin_is, mScanAgainClick and the weak-signal restart clear it.
    private boolean mConnected = false;
    // Once true, processValue drops sensor readings and ticks, showAlertDialog shows nothing, stop
    // command 19 is not sent again and onBackPressed lets the user leave. Set by EVENT_STOP_IS and
    // the stop dialogs; cleared by measure-again, the low-temperature restart and onDestroy.
    private boolean mStopMeasure = false;
    private Button mTemperBtn;
    private Button mStopMeasureButton;
    private Button mPmBtn;
    private Button mHumidityBtn;
    private Button mNoiseBtn;
    private Button mHarmfulGasBtn;
    private EnvLevelModel mModelLeve;
    private TextView mShowTime;
    private TextView mGasValueTextView;
    private TextView mGasValueUnit;

    private ImageButton mGoBackButton;

    private TextView mTvocPromptText;

    private Dialog mDialog;
    // Counts location retries driven by message 102. At 15 or more, the next failure stops the
    // location client, which is why a successful location and onDestroy set it to 30.
    private int mRequestLocationNumber = 0;

    // Raw temperature from message 1, not the value computed by TemperatureModle. It is -255 until
    // the first reading, and saveMeasureResult resets it to -255 if the temperature button still
    // shows the unknown text.
    protected int mTemperIntValue;
    // Set by the advice button (id_goback_measure) so that EVENT_STOP_IS finishes the activity
    // without saving.
    private boolean mOnlyStop = false;
    // Set by the share button so that goToResult opens the camera instead of the result screen.
    private boolean mTakePicture = false;
    // Disconnects since the last reset. onDiscoveryService changes its handling once this exceeds
    // 5, and repeatConnectDevice shows a distance toast once it exceeds 2 on a weak signal.
    private int mDisConnectNum = 0;

    private Button mShareMeasureButton;
    private Button mMeasureAdviseButton;
    private View mSpaceLineBottom;

    private double mLat;
    private double mLon;
    private String mAddress = "";
    private String mProvince = "";
    private String mCity = "";
    private String mDistr = "";
    private String mStreet = "";
    private String mStreetNum = "";

    // Guards the one-button rebind and no-device dialogs so each appears only once. It is cleared
    // when a dialog is shown and set again by mStopClick and mStopLowPower.
    private boolean mRepeatPromotKey = true;

    private int mSearchNumber = 0;

    // Consecutive command timeouts. Being static, the count is shared by every instance and
    // survives activity recreation; any ordinary data event resets it to 0.
    private static int mTrySum;
    // Set when control event 117 arrives; from then on repeatConnectDevice stops reconnecting and
    // shows the rebind dialog instead.
    private boolean mUUID_FAIL = false;

    // Last sensor command requested. Values used here are 0 (none), 1, 5, 6, 8, 9, 10, 18, 19
    // (stop) and 41. It is written to the instance state so a recreated activity can tell whether
    // to resume.
    private byte mCurrentCommand;
    private ImageView mIvChargingPower;
    // Advice entries. processValue looks each one up by its type name and updates it in place, so
    // every advice type appears at most once.
    private List<MeasureAdviceModle> mMeasureAdviceModleList;
    // Point of interest passed in the launching intent. When present, the screen shows share and
    // advice buttons instead of stop, uses the POI guide image, and tags the saved record and the
    // result screen with it.
    private PoiModel mPoiModel;
    // Timer for the 4-second reconnect task. tell_device_begin_is creates it and onDestroy cancels
    // and nulls it, after which startTimeTask schedules nothing.
    private Timer mContentTimer;
    private Drawable mPowerDrawable;

    // True between onStop and onResume; goToResult uses it to post a notification instead of
    // opening the result screen while the activity is hidden.
    private boolean mMeasureBg = false;
    private ImageView mFristLoadIv;
    private TextView mTemperText;
    private ProgressBar mTemperBar;
    private TextView mTemperTextUnit;
    private ProgressBar mPmBar;
    private TextView mPmText;
    private TextView mHumidityText;
    private ProgressBar mHumidityBar;
    private TextView mHumidityTextUnit;

    // Timer for the one-second countdown ticks; stopServiceAndChangeButton and onDestroy cancel
    // and null it, which ends the tick chain.
    private Timer mMeasureTimer;

    private ProgressBar mHarmfulGasBar;
    private TextView mNoiseText;
    private ProgressBar mNoiseBar;
    private TextView mNoiseTextUint;

    private TextView mTempPromptText;
    private TextView mHumidityPromptText;
    private TextView mPMPromptText;
    private TextView mNoisePromptText;
    private TextView mTitle;

    // Countdown in ticks. Each 720 message decrements it, and startMeasureTimer sends stop command
    // 19 once it is 0 or less, so at one tick per second a run lasts about 600 s, or 10 minutes.
    private int mMeasureHCHONumber = 600;
    // Set by goToResult once a result exists. If that happens while the activity is hidden,
    // onResume sees it together with mMeasureBg and calls goToResult again.
    private boolean mOverMeasure = false;
    // PM readings since the last reset. Once four have arrived, the gas handler requests command 1
    // instead of 9 and zeros this count.
    private int mRequestPM_HCHO_Number = 0;
    // Time in milliseconds of the last data event (1000). startReceiveRayData compares against it,
    // and its initial 0 makes the first call always exceed three minutes and restart with command
    // 5.
    private long mDisconnectTime = 0L;
    // Set when the device reports field "29". Before that, stopping with missing readings just
    // finishes; after it, a continue-or-give-up dialog appears.
    private boolean mStartMeasure = false;
    // Number of gas readings above the fixed limit in processValue; the third one sends the stop
    // command. Nothing here resets it.
    private int mOverWaringNumber = 0;

    // dispatchMessage is overridden, so every message goes straight to processValue, bypassing
    // handleMessage and posted callbacks. That covers sensor data from onControl, location results
    // 101 and 102, and countdown ticks 720.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            processValue(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for the whole measurement.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_measure_synthetic_activity);

        // initView must run first. initLevelBtn, fristLoad and the later handlers all use the
        // views it looks up, and it also reads the PoiModel extra that fristLoad checks.
        initView();

        // mTimer carries the 2-second delayed requests of requestNextSenser; mMeasureTimer carries
        // the countdown ticks.
        mTimer = new Timer();
        mMeasureTimer = new Timer();
        initLevelBtn();
        // Stored before fristLoad, because fristLoad may call startMeasure at once and
        // startMeasure reads this bundle.
        mSavedInstanceState = savedInstanceState;
        fristLoad();
        // The lookup reports back through mHandler, where processValue handles a location as 101
        // and a failure as 102.
        mRequestLocationNumber = 0;
        LocationSearchListener.getinstance(mHandler).InitLocation();
    }

    // Begins or resumes the measurement. Without a saved bundle it starts afresh. With one it
    // restores the saved command and, unless that was 41 or 5, also restores the address strings
    // and goes straight to receiving data with command 5 instead of starting over.
    private void startMeasure() {
        // BaoGattService is stopped first, before the calls below start the measurement service.
        stopService(new Intent(this, BaoGattService.class));
        if (mSavedInstanceState == null) {
            tell_device_begin_is();
        } else {
            mCurrentCommand = mSavedInstanceState.getByte("mCurrentCommand");
            // 41 and 5 are the commands used while starting, so a recreation during start begins
            // again through tell_device_begin_is.
            if (mCurrentCommand != 41
                    && mCurrentCommand != 5) {

                mAddress = mSavedInstanceState.getString("Address");
                mProvince = mSavedInstanceState.getString("Province");
                mCity = mSavedInstanceState.getString("City");
                mDistr = mSavedInstanceState.getString("Distr");
                mStreet = mSavedInstanceState.getString("Street");
                mStreetNum = mSavedInstanceState.getString("StreetNum");

                // 接着测
                mCurrentCommand = 5;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                // Registers this activity on BleEventBus so that onDiscoveryService and onControl
                // receive events on the resume path; mRegister records that the registration
                // happened.
                BleEventBus.getInstance().register(this);
                startReceiveRayData(this, mCurrentCommand);
                mRegister = true;
            } else {
                tell_device_begin_is();
            }

        }
    }

    // Shows a one-time guide image over the screen. A stored "MeasureStop" flag ("MeasurePoi" when
    // measuring a POI) means the guide was already dismissed, so measurement starts at once;
    // otherwise measurement waits until the image is tapped.
    private void fristLoad() {
        boolean pMeasureStop = BaoPlusSharepreference.getInstance(this).getBoolean("MeasureStop");
        if (mPoiModel != null) {
            mFristLoadIv.setImageResource(R.drawable.img_zhefu_measure_poi);
            pMeasureStop = BaoPlusSharepreference.getInstance(this).getBoolean("MeasurePoi");
        } else {
            mFristLoadIv.setImageResource(R.drawable.img_zhefu_measure_z);
        }

        if (!pMeasureStop) {
            mFristLoadIv.setVisibility(View.VISIBLE);
        } else {
            startMeasure();
            mFristLoadIv.setVisibility(View.GONE);
        }
        // Tapping the guide starts measuring and stores the matching flag, so the guide is skipped
        // next time in the same mode.
        mFristLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeasure();
                if (mPoiModel != null) {
                    BaoPlusSharepreference.getInstance(ActivityMeasureSyntheticHCHO.this).saveBoolean("MeasurePoi",
                            true);
                } else {
                    BaoPlusSharepreference.getInstance(ActivityMeasureSyntheticHCHO.this).saveBoolean("MeasureStop",
                            true);
                    mFristLoadIv.setImageResource(R.drawable.img_zhefu_measure_z);
                }
                mFristLoadIv.setVisibility(View.GONE);
            }
        });
    }

    // Saves the current command and location strings so that startMeasure, the "28"
    // acknowledgement and startSendCommand can resume after recreation.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CLog.d(TAG, "onSaveInstanceState ***********" + mCurrentCommand);
        outState.putByte("mCurrentCommand", mCurrentCommand);
        outState.putString("Address", mAddress);
        outState.putString("Province", mProvince);
        outState.putString("City", mCity);
        outState.putString("Distr", mDistr);
        outState.putString("Street", mStreet);
        outState.putString("StreetNum", mStreetNum);
        outState.putDouble("Lat", mLat);
        outState.putDouble("Lon", mLon);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the bundle captured in onCreate; later readers such as onControl and
        // startSendCommand see this one.
        mSavedInstanceState = savedInstanceState;
        CLog.d(TAG, "onRestoreInstanceState ***********" + mSavedInstanceState);
    }

    // If a result arrived while the screen was hidden (mOverMeasure with mMeasureBg), goToResult
    // runs now that it is visible. Either way the background flag is cleared.
    @Override
    protected void onResume() {
        super.onResume();
        if (mMeasureBg && mOverMeasure) {
            mOverMeasure = false;
            mMeasureBg = false;
            goToResult();
        } else {
            mMeasureBg = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the activity as hidden so goToResult notifies instead of navigating.
        mMeasureBg = true;
    }

    public void onclick_go_back(View v) {
        finish();
    }

    public void onclick_help(View v) {
        Intent intent = new Intent(this, ActivityMeasureHelp.class);
        startActivity(intent);
    }

    // Starts a fresh measurement. If at least one device is in the BLE list, it sets command 5 and
    // calls the inherited whenCallOnCreate. In every case it then starts the 4-second reconnect
    // loop and clears the connection counters, so an empty list still ends up retrying through
    // repeatConnectDevice.
    private void tell_device_begin_is() {
        List<BleBean> mList = INSTANCE.getmBLEBeanList();

        if (mList != null && mList.size() != 0) {
            // 开始测量
            mCurrentCommand = 5;
            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
            // 得到的数据返回
            whenCallOnCreate(this, mCurrentCommand);

        }
        mContentTimer = new Timer();
        mSearchNumber = 0;
        startTimeTask();

        mConnected = false;
        mDisConnectNum = 0;
    }

    // Schedules one reconnect attempt 4 s from now on the UI thread. repeatConnectDevice calls
    // this again, so attempts repeat every 4 s until a handler cancels task: on STATE_CONNECTED,
    // on the "29" start report or on EVENT_BEGIN_IS.
    protected void startTimeTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                ActivityMeasureSyntheticHCHO.this.runOnUiThread(new Runnable() {
                    public void run() {
                        repeatConnectDevice();
                    }
                });
            }
        };
        // There is no timer after onDestroy, so nothing is scheduled once the activity is gone.
        if (mContentTimer != null) {
            mContentTimer.schedule(task, 1000 * 4);
        }
    }

    // Dialogs, both timers and the reconnect task are cancelled first so nothing fires during
    // teardown, and only then is stop command 19 sent. That request may open a loading dialog,
    // which dismissDialog closes right after.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mContentTimer != null) {
            mContentTimer.cancel();
            mContentTimer.purge();
            mContentTimer = null;
        }
        if (mMeasureTimer != null) {
            mMeasureTimer.cancel();
            mMeasureTimer.purge();
            mMeasureTimer = null;
        }
        stopContentTimer();

        requestNextSenser((byte) 19);
        dismissDialog();

        mStopMeasure = false;
        // The stored command goes back to 0 so the field no longer names a pending sensor.
        mCurrentCommand = 0;

        // Command 0 is published through BaoPlusApplication, the same call startReceiveRayData
        // uses.
        BaoPlusApplication.getInstance().setmRequestSenserDataType(mCurrentCommand);
        // 30 is above the retry limit of 15, so a late location failure message stops the location
        // client instead of retrying.
        mRequestLocationNumber = 30;

        whenCallOnDestroy(this);
        mTimer = null;

        CLog.d(TAG, "onDestroy+++++++++++++++++++");
    }

    // Publishes the command through BaoPlusApplication and starts ServiceGetBaoPeriodData. If more
    // than three minutes have passed since the last data event, the measurement restarts with
    // command 5. Because mDisconnectTime starts at 0, the very first call always restarts with 5;
    // a command of 0 also becomes 5.
    private void startReceiveRayData(int requestDatatype) {
        long mTimeSpace = System.currentTimeMillis() - mDisconnectTime;
        // Compares whole seconds: a gap of 185000 ms gives 185 > 180 and triggers the restart,
        // while 179999 ms gives 179 and keeps the requested command.
        if (mTimeSpace / 1000 > 60 * 3) {
            CLog.d(TAG, "_timeSpace:" + mTimeSpace + " 超过三分钟重新启动测量");
            mCurrentCommand = 5;
            mDisconnectTime = System.currentTimeMillis();
            requestDatatype = mCurrentCommand;
        }

        // 0 means no command yet; 5 is used instead and is also recorded on INSTANCE.
        if (requestDatatype == 0) {
            requestDatatype = 5;
            INSTANCE.setmRequestSenserDataType(requestDatatype);
        }
        BaoPlusApplication.getInstance().setmRequestSenserDataType(requestDatatype);
        UtilMethod.startService(this, ServiceGetBaoPeriodData.class);
    }

    // Asks the device for the next sensor. Stop (19) goes out on a worker thread behind a loading
    // dialog unless measuring has already stopped. 41 and 1 go out at once, every other command is
    // delayed 2 s on mTimer, and 0 does nothing.
    private void requestNextSenser(byte mNextRequestType) {
        CLog.d(TAG, "*********请求数据计时器");
        switch (mNextRequestType) {
            case 0:
                break;
            case 19:
                // Skipped once stopped, so later stop triggers (countdown, buttons, gas limit)
                // after EVENT_STOP_IS don't reopen the dialog or resend.
                if (!mStopMeasure) {
                    showLodingDialog();
                    mCurrentCommand = mNextRequestType;
                    final byte pCommand = mNextRequestType;
                    new Thread() {
                        public void run() {
                            try {
                                CLog.d(TAG, "发送停止综合测量命令******");
                                INSTANCE.setmRequestSenserDataType(pCommand);
                                ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            case 41:
            case 1:
                mCurrentCommand = mNextRequestType;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                break;
            default:
                // 其他传感器延时两秒再请求
                mCurrentCommand = mNextRequestType;
                if (mTimer == null) {
                    mTimer = new Timer();
                }
                // The task reads mCurrentCommand when it fires, not when it is scheduled, so if
                // another command is chosen within the 2 s, the newer one is sent. mTimer is
                // recreated above if onDestroy nulled it.
                mTimer.schedule(new TimerTask() {
                    public void run() {
                        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                        ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                    }
                }, 1000 * 2);
                break;
        }
    }

    // Otto subscriber for GATT connection changes. Connected cancels the reconnect loop and toasts
    // once. Disconnected turns Bluetooth on and, depending on the disconnect count and signal
    // strength, reconnects, restarts the service or asks the user to bind again.
    @Subscribe
    public void onDiscoveryService(DiscoveryServiceEvent event) {
        int status = event.getmStatus();
        switch (status) {
            case BluetoothGatt.STATE_CONNECTED: {
                Log.e(TAG, getString(R.string.string_connected));
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                if (!mConnected) {
                    mConnected = true;
                    UtilMethod.showToast(this, R.string.string_device_connected);
                }
            }
            break;
            case BluetoothGatt.STATE_DISCONNECTED:
                // The count picks the branch. Up to 5 disconnects just reconnect. The sixth
                // restarts the service on a weak signal; on a strong signal it reconnects only if
                // some data has already arrived.
                mDisConnectNum++;
                Log.e(TAG, getString(R.string.string_device_dis_connected) + "  mDisConnectNum:" + mDisConnectNum + "  信号："
                        + UtilConstants.BLUETOOTH_SIGNAL_STRENGTH);
                UtilMethod.openBluetooth();
                if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                    mDisConnectNum = 0;
                    UtilMethod.showToast(this, getString(R.string.string_try_again));
                    // 停止服务
                    UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
                    //开始服务
                    startReceiveRayData(mCurrentCommand);
                    mConnected = false;

                } else if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH >= UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                    //是否有数据上来
                    boolean isData = false;
                    // Battery text counts as data only when mPower is visible and non-empty.
                    // setPowerText leaves the text empty above 50, so such a device counts as
                    // silent here.
                    if (mPower.getVisibility() == View.GONE || (mPower.getText() == null) || mPower.getText().toString().equals("")) {
                        isData = false;
                    } else {
                        isData = true;
                    }
                    // Any received reading or battery text means the link worked before, so
                    // reconnecting is tried. With none at all, scanning stops and the rebind
                    // dialog is shown once.
                    if (mTemperIntValue != -255 || mPmValue != -255 || mHumidValue != -255 || mNoiseValue != -255
                            || mGasValue != -255 || isData) {
                        repeatConnectDevice();
                    } else {
                        if (mRepeatPromotKey) {
                            mRepeatPromotKey = false;
                            BleEventAdapter.getInstance().stopScanning(this);
                            this.showOneBtnDialog(R.string.string_bind_again,
                                    this.getResources().getString(R.string.string_determine), mStopClick);
                        }
                    }
                    // Reset after either strong-signal outcome so the count starts again.
                    mDisConnectNum = 0;
                } else {
                    repeatConnectDevice();
                }
                break;
            default:
                break;

        }

    }

    // Restarts ServiceGetBaoPeriodData with the current command and re-arms the 4-second loop.
    // After a UUID error it instead stops scanning and shows the rebind dialog once. With more
    // than 2 disconnects on a weak signal, it also shows the str_disconnect_keep_space toast.
    private void repeatConnectDevice() {
        // 停止服务 重新连接
        UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
        if (!mUUID_FAIL) {
            startReceiveRayData(mCurrentCommand);
            // The pending task is cancelled before startTimeTask so only one reconnect attempt is
            // queued at a time.
            if (task != null) {
                task.cancel();
                task = null;
            }
            startTimeTask();
        } else {
            if (mRepeatPromotKey) {
                mRepeatPromotKey = false;
                BleEventAdapter.getInstance().stopScanning(this);
                this.showOneBtnDialog(R.string.string_bind_again,
                        this.getResources().getString(R.string.string_determine), mStopClick);
            }
        }
        if (mDisConnectNum > 2 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
            UtilMethod.showToast(this, getString(R.string.str_disconnect_keep_space));
        }
    }

    // Replaces the text set just before with str and puts img at its natural size on the left.
    // Bounds must be set first, because setCompoundDrawables draws nothing for a drawable without
    // bounds.
    private void setPowerText(String str, Drawable img, int _deviceState, int color) {
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        mPower.setText(str);
        mPower.setCompoundDrawables(img, null, null, null);
        mPower.setTextColor(color);
    }

    // Otto subscriber for device control events: unbind status, scan failure, data (1000) carrying
    // start and acknowledgement reports or sensor values, begin and stop of the comprehensive
    // measurement, timeouts, battery level and UUID error (117).
    @Subscribe
    public void onControl(ControlEvent event) {
        int mCmd = event.getmEvents();
        switch (mCmd) {
            // Shown only once through mRepeatPromotKey, and scanning stops first.
            case ControlEvent.EVENT_DEVICE_IS_UNBIND_STATUS:
                if (mRepeatPromotKey) {
                    mRepeatPromotKey = false;
                    BleEventAdapter.getInstance().stopScanning(this);
                    this.showOneBtnDialog(R.string.string_no_deivce,
                            this.getResources().getString(R.string.string_determine), mStopClick);
                }
                break;
            // 扫描没有找到设备
            case ControlEvent.EVENT_END_SCAN_NOT_FOUND:
                // No device was found: the service stops, and the user may scan again
                // (mScanAgainClick) or stop (mStopClick).
                Log.e(TAG, getString(R.string.string_scan_no_device));
                UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
                showAlertDialog(R.string.string_scan_no_device, R.string.str_stop_measure,
                        R.string.string_scan_ble_again, mScanAgainClick, mStopClick);
                break;
            // Data event. Any data refreshes mDisconnectTime and clears the stored clear-model
            // flag. Reports whose third field is "29" or "28" are device replies that choose the
            // next command; everything else is a sensor reading passed to processValue through
            // mHandler.
            case 1000:
                mDisconnectTime = System.currentTimeMillis();
                CLog.d(TAG, "实时数据返回");
                BaoPlusSharepreference.getInstance(this.getBaseContext()).saveBoolean("key_open_clear_model",
                        false);
                // The raw bytes are rendered as comma-separated text, and only its third field
                // (index 2) is inspected.
                String content = ConfigMain.value(event.getmByteContent());
                String[] src = content.split(",");
                // Field "29" means the device started measuring: the reconnect loop stops, the
                // countdown starts and polling begins with command 1.
                if (src[2].equalsIgnoreCase("29")) {
                    mStartMeasure = true;
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    startMeasureTimer();
                    mCurrentCommand = 1;
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    requestNextSenser(mCurrentCommand);
                    return;
                } else if (src[2].equalsIgnoreCase("28")) {
                    // Field "28" acknowledges a settings command. Without a saved bundle, or when
                    // the saved command was 18 or 5, polling continues with 18, sent after the 2 s
                    // delay; otherwise it resumes with 1.
                    CLog.d(TAG, "发送设置命令成功返回 ");
                    if (mSavedInstanceState != null) {

                        byte tem = mSavedInstanceState.getByte("mCurrentCommand");
                        if (tem == 18
                                || tem == 5) {
                            mCurrentCommand = 18;
                            requestNextSenser(mCurrentCommand);
                        } else {
                            mCurrentCommand = 1;
                            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                            requestNextSenser(mCurrentCommand);
                        }
                    } else {
                        mCurrentCommand = 18;
                        requestNextSenser(mCurrentCommand);
                    }
                    return;
                } else {
                    // A normal reading shows the link works, so the timeout count starts again
                    // from 0.
                    mTrySum = 0;
                }
                // getData builds the Message whose what picks the sensor case in processValue and
                // whose arg1 carries the value.
                Message msg = EnvLeveFactoryManager.getData(event.getmByteContent());
                mHandler.sendMessage(msg);
                break;
            // 取消重连任务，开始请求数据
            case ControlEvent.EVENT_BEGIN_IS:
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                // The device confirmed the start, so polling begins directly with command 1.
                mCurrentCommand = 1;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                requestNextSenser(mCurrentCommand);
                break;
            // 停止综合测量
            case ControlEvent.EVENT_STOP_IS:
                // Stop confirmed. The current time is stored as the measurement date, cut to whole
                // seconds by formatting and re-parsing it. With all five readings, the result is
                // saved and shown, or after the advice button the activity just finishes. With any
                // reading missing, the activity finishes. mStopMeasure is set last so later
                // readings are ignored.
                CLog.d(TAG, "停止综合测量");
                try {
                    String measureTime = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate = format.parse(measureTime);
                    INSTANCE.setmMeasureStartDate(startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Requires every reading, the same test as mStopClick. If measuring was already
                // stopped, for example by a stop dialog, nothing more is done here.
                if (mTemperIntValue != -255 && mPmValue != -255 && mHumidValue != -255 && mNoiseValue != -255
                        && mGasValue != -255) {
                    if (!mStopMeasure) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                clearAll();
                                dismissDialog();
                                // mOnlyStop comes from the advice button: finish without saving.
                                if (mOnlyStop) {
                                    finish();
                                } else {
                                    saveMeasureResult();
                                    BleEventAdapter.getInstance().stopScanning(ActivityMeasureSyntheticHCHO.this);
                                    stopServiceAndChangeButton();
                                    whenCallOnDestroy(ActivityMeasureSyntheticHCHO.this);
                                }

                            }
                        });

                    }
                } else {
                    this.finish();
                }
                mStopMeasure = true;
                break;
            // 设备超时
            case ControlEvent.EVENT_TIME_OUT:
                // Command timeout. Bluetooth is turned on and reconnection is retried while
                // mTrySum stays below 5, so the counts 1 to 4 retry and the fifth consecutive
                // timeout shows the scan-again or stop dialog instead.
                Log.e(TAG, "发送命令超时" + mTrySum);
                UtilMethod.openBluetooth();
                mTrySum++;
                if (mTrySum < 5) {
                    repeatConnectDevice();
                } else {
                    showAlertDialog(R.string.string_blue_command_time_out, R.string.str_stop_measure,
                            R.string.string_scan_ble_again, mScanAgainClick, mStopClick);
                }
                break;
            // 设备电量
            case ControlEvent.EVENT_BATTERY_LEVEL: {
                // Battery report: byte 3 is the number shown (0–255 unsigned) and byte 4 the
                // device state. At 10 or less, a red warning and a dialog appear and the service
                // stops. 11–20 shows red, 21–50 yellow, and above 50 green with no hint. Every
                // level above 10 continues with startSendCommand; for example, 35 gives the yellow
                // advice-charging hint.
                byte[] powerContent = event.getmByteContent();
                final int _numSend = powerContent[3] & 0xff;
                final int _devicestate = powerContent[4] & 0xff;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!mStopMeasure) {
                            mPowerProgressBar.setVisibility(View.GONE);
                            mPower.setVisibility(View.VISIBLE);
                            mPower.setText("" + _numSend);
                            String str = "";
                            int color;
                            if (_numSend <= 10) {
                                str = getString(R.string.str_low_power);
                                mPowerDrawable = getResources().getDrawable(R.drawable.img_power_red);
                                color = getResources().getColor(R.color.red_power_color);
                                showOneBtnDialog(R.string.str_low_power_please,
                                        getString(R.string.string_confirm), mStopLowPower);
                                // Stopping the service also cancels the countdown; the dialog's
                                // mStopLowPower then finishes without saving.
                                stopServiceAndChangeButton();
                            } else {
                                if (_numSend <= 20) {
                                    mPowerDrawable = getResources().getDrawable(R.drawable.img_power_red);
                                    str = getString(R.string.str_low_power_please_charging);
                                    color = getResources().getColor(R.color.red_power_color);
                                } else if (_numSend <= 50) {
                                    mPowerDrawable = getResources().getDrawable(R.drawable.img_power_yellow);
                                    str = getString(R.string.str_low_power_advice_charging);
                                    color = getResources().getColor(R.color.yellwo_power_color);
                                } else {
                                    mPowerDrawable = getResources().getDrawable(R.drawable.img_power_green);
                                    color = getResources().getColor(R.color.green_power_color);
                                }
                                // With more than 10, measuring can go on, so the comprehensive
                                // measurement command is sent (41, or 1 when resuming).
                                startSendCommand();
                            }
                            setPowerText(str, mPowerDrawable, _devicestate, color);
                        }
                    }
                });
                break;
            }
            // uuid不对
            case 117:
                // UUID error: the flag turns later reconnect attempts into the rebind dialog, the
                // progress bars are cleared, and the service and countdown stop.
                Log.e(TAG, "uuid error");
                mUUID_FAIL = true;
                clearAll();
                UtilMethod.showToast(this, R.string.string_bind_again);
                stopServiceAndChangeButton();
                break;
            default:
                break;
        }
    }

    // Replaces any open dialog with a waiting dialog sized by integer arithmetic. On a 1080 × 1920
    // display it is 1080 / 3 * 2 = 720 wide and 1920 / 5 * 2 = 768 high.
    private void showLodingDialog() {
        dismissDialog();
        mDialog = new Dialog(this, R.style.loading_dialog_style);
        DialogUitl.getInstance().showWaitDialog(mDialog);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth() / 3 * 2; // 宽度设置为屏幕的2/3
        p.height = d.getHeight() / 5 * 2; // 高度设置为屏幕的2/5
        mDialog.getWindow().setAttributes(p); // 设置生效
    }

    // Closes the current dialog if it is showing; the field itself keeps its reference.
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

    }

    // Two-button dialog that touching outside cannot dismiss. It is skipped once measuring has
    // stopped, so a late timeout or scan failure doesn't prompt after the result is in.
    private void showAlertDialog(int pMessageID, int pLeftBtn, int pRightBtn, View.OnClickListener pLeftListener,
                                 View.OnClickListener pRightListener) {
        if (!mStopMeasure) {
            dismissDialog();
            mDialog = new Dialog(this, R.style.loading_dialog_style);
            mDialog.setCanceledOnTouchOutside(false);
            DialogUitl.getInstance().showDialog(this, mDialog, pMessageID, pLeftListener, pRightListener, pLeftBtn,
                    pRightBtn);
        }
    }

    // Posts to the UI thread because event handlers call it. The dialog is 3/4 of the display
    // width, for example 1080 / 4 * 3 = 810.
    private void showOneBtnDialog(final int pMessageID, final String pBtnStr, final View.OnClickListener pListener) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                mDialog = new Dialog(ActivityMeasureSyntheticHCHO.this, R.style.loading_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                DialogUitl.getInstance().showSingleBtnDialog(mDialog, pMessageID, pListener, pBtnStr);
                Display d = ActivityMeasureSyntheticHCHO.this.getWindowManager().getDefaultDisplay();
                android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
                p.width = d.getWidth() / 4 * 3; // 宽度设置为屏幕的3/4
                mDialog.getWindow().setAttributes(p); // 设置生效
            }
        });

    }

    // Opens the gallery picker with request code 2; onActivityResult forwards the picked URI to
    // ActivityShowCameraPicture.
    View.OnClickListener mSelectPictureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent_picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ActivityMeasureSyntheticHCHO.this.startActivityForResult(intent_picture, 2);
            } catch (Exception e) {
                Toast.makeText(ActivityMeasureSyntheticHCHO.this,
                        ActivityMeasureSyntheticHCHO.this.getResources().getString(R.string.str_picture_pro),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    };
    // Same capture flow as takePicture. It requires at least 2 * 1024 as reported by
    // getSDFreeSize_BYTE, creates the save directory and an empty timestamped .jpg, and stores the
    // name in preferences so onActivityResult can find it. The camera then starts with request
    // code 3.
    View.OnClickListener mTakePhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (UtilMethod.getSDFreeSize_BYTE() < 2 * 1024) {
                    UtilMethod.showToast(ActivityMeasureSyntheticHCHO.this, R.string.str_sdcard_no_free_space);
                    return;
                }
                File file = new File(UtilConstants.SAVE_FILE_DIRECTORY);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Date date = new Date();
                String fileName = new SimpleDateFormat(ActivityMeasureSyntheticHCHO.this.getString(R.string.str_image_file_name_format))
                        .format(date) + ".jpg";
                BaoPlusSharepreference.getInstance(ActivityMeasureSyntheticHCHO.this).saveColume("key_picture_file_name",
                        fileName);
                file = new File(file, fileName);
                CLog.d(TAG, "picture Name:" + fileName);
                try {
                    file.createNewFile();
                    Uri uri = Uri.fromFile(file);
                    Intent intent_take_photo = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent_take_photo.putExtra("orientation", 90); // 调整图片角度
                    intent_take_photo.putExtra("height", BaoPlusApplication.getInstance().getHeight());
                    intent_take_photo.putExtra("width", BaoPlusApplication.getInstance().getWidth());
                    intent_take_photo.putExtra("mime_type", "image/jpeg");// 照片格式
                    intent_take_photo.putExtra("_data", UtilConstants.SAVE_FILE_DIRECTORY + fileName);
                    intent_take_photo.putExtra("output", uri);

                    ActivityMeasureSyntheticHCHO.this.startActivityForResult(intent_take_photo, 3);
                } catch (ActivityNotFoundException e) {
                    // Rethrown so the outer catch shows the toast; other exceptions from file
                    // creation are only logged.
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ActivityMeasureSyntheticHCHO.this,
                        ActivityMeasureSyntheticHCHO.this.getString(R.string.str_not_have_save_dir),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    // Retry after a failed scan or repeated timeouts: re-arms the reconnect loop, turns Bluetooth
    // on, restarts the service and clears the connection counters.
    View.OnClickListener mScanAgainClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            startTimeTask();
            UtilMethod.openBluetooth();
            UtilMethod.startService(ActivityMeasureSyntheticHCHO.this, ServiceGetBaoPeriodData.class);
            mConnected = false;
            mDisConnectNum = 0;
        }
    };
    // Stop chosen from a dialog. It marks measuring as stopped, stops the timers and service, and
    // re-arms the one-time dialog guard. It then saves only if all five readings exist, otherwise
    // it finishes.
    View.OnClickListener mStopClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            mStopMeasure = true;
            clearAll();
            whenCallOnDestroy(ActivityMeasureSyntheticHCHO.this);
            stopServiceAndChangeButton();
            mRepeatPromotKey = true;
            if (mTemperIntValue != -255 && mPmValue != -255 && mHumidValue != -255 && mNoiseValue != -255
                    && mGasValue != -255) {
                saveMeasureResult();
            } else {
                finish();
            }
        }
    };
    // Low-battery confirmation: the same teardown as mStopClick, but it always finishes without
    // saving.
    View.OnClickListener mStopLowPower = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            mStopMeasure = true;
            clearAll();
            whenCallOnDestroy(ActivityMeasureSyntheticHCHO.this);
            stopServiceAndChangeButton();
            mRepeatPromotKey = true;
            finish();
        }
    };

    // Give up on a partial measurement: clears the progress bars and sends stop command 19. The
    // resulting EVENT_STOP_IS finishes the activity because readings are missing.
    View.OnClickListener mClickGiveUp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            clearAll();
            requestNextSenser((byte) 19);
        }
    };

    // Continue instead: sends the comprehensive measurement command again through
    // startSendCommand.
    View.OnClickListener mGoOnClik = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            startSendCommand();
        }
    };

    // Cancels the countdown timer and stops ServiceGetBaoPeriodData; with the timer nulled,
    // startMeasureTimer schedules no further ticks.
    private void stopServiceAndChangeButton() {
        if (mMeasureTimer != null) {
            mMeasureTimer.cancel();
            mMeasureTimer.purge();
            mMeasureTimer = null;
        }
        UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
    }

    // Looks up every view and hides the unit labels and result buttons until data arrives. It sets
    // all readings to -255, fills the weather and location fields, and picks the button set from
    // the PoiModel extra: with a POI, share and advice replace stop.
    private void initView() {

        // 温度
        mTemperBtn = (Button) findViewById(R.id.id_btn_synthetic_celsius);
        mTemperText = (TextView) findViewById(R.id.id_tv_synthetic_celsius);
        mTemperTextUnit = (TextView) findViewById(R.id.textView1);
        mTemperTextUnit.setVisibility(View.INVISIBLE);
        mTemperBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_celsius);
        // PM2.5
        mPmBtn = (Button) findViewById(R.id.id_btn_synthetic_pm);
        mPmText = (TextView) findViewById(R.id.id_tv_synthetic_pm);
        mPmBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_pm);
        // 湿度
        mHumidityBtn = (Button) findViewById(R.id.id_btn_synthetic_percentage);
        mHumidityText = (TextView) findViewById(R.id.id_tv_synthetic_percentage);
        mHumidityBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_percentage);
        mHumidityTextUnit = (TextView) findViewById(R.id.textView2);
        mHumidityTextUnit.setVisibility(View.INVISIBLE);
        // 有害气体
        mHarmfulGasBtn = (Button) findViewById(R.id.id_btn_synthetic_gas);
        mHarmfulGasBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_gas);
        // 噪音
        mNoiseBtn = (Button) findViewById(R.id.id_btn_synthetic_noise);
        mNoiseText = (TextView) findViewById(R.id.id_tv_synthetic_noise);
        mNoiseBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_noise);
        mNoiseTextUint = (TextView) findViewById(R.id.textView3);
        mNoiseTextUint.setVisibility(View.INVISIBLE);
        //查看建议
        mMeasureAdviseButton = (Button) findViewById(R.id.id_goback_measure);
        mMeasureAdviseButton.setOnClickListener(this);
        //分享测量结果
        mShareMeasureButton = (Button) findViewById(R.id.id_share_measure);
        mSpaceLineBottom = findViewById(R.id.measure_btn_space_line);
        mShareMeasureButton.setOnClickListener(this);
        mShareMeasureButton.setVisibility(View.GONE);
        mMeasureAdviseButton.setVisibility(View.GONE);
        mSpaceLineBottom.setVisibility(View.GONE);
        //停止测量
        mStopMeasureButton = (Button) findViewById(R.id.id_stop_measure);
        mStopMeasureButton.setVisibility(View.VISIBLE);
        mStopMeasureButton.setOnClickListener(this);
        mPowerUnit = (TextView) findViewById(R.id.id_power_unit);
        mPower = (TextView) findViewById(R.id.id_tv3_power_value);
        mPowerProgressBar = (ProgressBar) findViewById(R.id.id_probar_device_power);
        mShowTime = (TextView) findViewById(R.id.id_show_time);
        mGasValueTextView = (TextView) findViewById(R.id.id_gas_value);

        mTempPromptText = (TextView) findViewById(R.id.show_tem_prompt_textview);
        mTempPromptText.setTextColor(this.getResources().getColor(R.color.mearse_prompt_color));
        mHumidityPromptText = (TextView) findViewById(R.id.show_humidity_prompt_textview);
        mHumidityPromptText.setTextColor(this.getResources().getColor(R.color.mearse_prompt_color));
        mPMPromptText = (TextView) findViewById(R.id.show_pm_prompt_textview);
        mPMPromptText.setTextColor(this.getResources().getColor(R.color.mearse_prompt_color));
        mNoisePromptText = (TextView) findViewById(R.id.show_noise_prompt_textview);
        mNoisePromptText.setTextColor(this.getResources().getColor(R.color.mearse_prompt_color));
        mTvocPromptText = (TextView) findViewById(R.id.show_tvoc_prompt_textview);
        mTvocPromptText.setTextColor(this.getResources().getColor(R.color.mearse_prompt_color));
        mGoBackButton = (ImageButton) findViewById(R.id.id_ibt_synthetic_return);
        mGoBackButton.setVisibility(View.GONE);
        // -255 marks each reading as missing; every later check compares against it.
        mTemperIntValue = -255;
        mPmValue = -255;
        mHumidValue = -255;
        mNoiseValue = -255;
        mGasValue = -255;
        mStopMeasureButton.setText(R.string.str_stop_measure);
        mShowTime.setText(R.string.string_electrocardio_synthetic_remind);

        mMeasureAdviceModleList = new ArrayList<MeasureAdviceModle>();
        // 天气相关信息
        mTemTV = (TextView) findViewById(R.id.wether_temp_tv);
        mHumiTV = (TextView) findViewById(R.id.wether_humidity_tv);
        mAqiTV = (TextView) findViewById(R.id.wether_aqi_tv);
        mLeveTV = (TextView) findViewById(R.id.wether_aqi_leve_tv);
        mConditionTV = (TextView) findViewById(R.id.wether_leve_tv);
        mSourceTV = (TextView) findViewById(R.id.wether_source_tv);
        mLocationLinear = (LinearLayout) findViewById(R.id.wether_location_linearlayout);
        mLocationLinear.setVisibility(View.GONE);
        mUpdateTimeTV = (TextView) findViewById(R.id.wether_updatetime_tv);
        mWetherImage = (ImageView) findViewById(R.id.wether_iv);
        mGasValueUnit = (TextView) findViewById(R.id.id_gas_value_uint);
        mIvChargingPower = (ImageView) findViewById(R.id.iv_charging);
        mFristLoadIv = (ImageView) findViewById(R.id.iv_zhefu_measure);
        mWetherAqilayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);

        mWetherLinearCg3 = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);
        mPm25LL = (LinearLayout) findViewById(R.id.ll_wether_pm25);
        mPm10LL = (LinearLayout) findViewById(R.id.ll_wether_pm10);
        mTvPm25 = (TextView) findViewById(R.id.tv_wehter_pm25);
        mTvPm10 = (TextView) findViewById(R.id.tv_wehter_pm10);

        // Fills the inherited weather views and the location fields before any measurement.
        setWetherData(false);
        setLoactionData();
        Intent intent = this.getIntent();
        if (intent != null) {
            mPoiModel = (PoiModel) intent.getSerializableExtra("PoiModel");
            if (mPoiModel != null) {
                mShareMeasureButton.setVisibility(View.VISIBLE);
                mMeasureAdviseButton.setVisibility(View.VISIBLE);
                mSpaceLineBottom.setVisibility(View.VISIBLE);
                //poi测量存储
                mStopMeasureButton.setVisibility(View.GONE);
            } else {
                mStopMeasureButton.setVisibility(View.VISIBLE);
                mShareMeasureButton.setVisibility(View.GONE);
                mMeasureAdviseButton.setVisibility(View.GONE);
                mSpaceLineBottom.setVisibility(View.GONE);
            }
        }
    }

    // Copies the location stored on INSTANCE into the fields saved with the result. Without one,
    // the address becomes the unknown text and the parts become empty, while latitude and
    // longitude keep their earlier values.
    private void setLoactionData() {
        LocationModel _bdloaction = INSTANCE.getmLocationModel();
        CLog.d(TAG, "_bdloaction:" + _bdloaction);
        if (_bdloaction != null) {
            mAddress = _bdloaction.getAddress();
            mProvince = _bdloaction.getProvince();
            mCity = _bdloaction.getCity();
            mDistr = _bdloaction.getDistrict();
            mStreet = _bdloaction.getStreet();
            mStreetNum = _bdloaction.getStreetNum();
            mLat = _bdloaction.getmLat();
            mLon = _bdloaction.getmLon();
        } else {
            mProvince = "";
            mCity = "";
            mDistr = "";
            mStreet = "";
            mStreetNum = "";
            mAddress = INSTANCE.getBaseContext().getResources().getString(R.string.string_do_not_know);
        }
    }

    /**
     * 初始化数据
     */
    private void initLevelBtn() {
        // Every level button starts grey with the unknown text, and saveMeasureResult relies on
        // that text to find sensors that never reported.
        String color = "#d4d4d4";
        Drawable drawable = GetRoundedCornerDrawable(this, color);
        mTemperBtn.setBackground(drawable);
        mNoiseBtn.setBackground(drawable);
        mHumidityBtn.setBackground(drawable);
        mHarmfulGasBtn.setBackground(drawable);
        mPmBtn.setBackground(drawable);
        mTemperBtn.setText(this.getResources().getString(R.string.string_do_not_know));
        mNoiseBtn.setText(this.getResources().getString(R.string.string_do_not_know));
        mHumidityBtn.setText(this.getResources().getString(R.string.string_do_not_know));
        mHarmfulGasBtn.setText(this.getResources().getString(R.string.string_do_not_know));
        mPmBtn.setText(this.getResources().getString(R.string.string_do_not_know));
    }

    // Hides all progress bars on the UI thread. If the battery level never arrived (bar still
    // showing, or mPower hidden), the power field shows the unknown text instead.
    private void clearAll() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTemperBar.setVisibility(View.GONE);
                mPmBar.setVisibility(View.GONE);
                mHumidityBar.setVisibility(View.GONE);
                mNoiseBar.setVisibility(View.GONE);
                mHarmfulGasBar.setVisibility(View.GONE);
                if (mPower.getVisibility() == View.GONE || mPowerProgressBar.getVisibility() != View.GONE) {
                    mPowerProgressBar.setVisibility(View.GONE);
                    mPower.setText(R.string.string_do_not_know);
                    mPower.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    // Puts the screen back into its waiting state for a new run: progress bars visible, battery
    // number and unit hidden.
    private void resetAll() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTemperBar.setVisibility(View.VISIBLE);
                mPmBar.setVisibility(View.VISIBLE);
                mHumidityBar.setVisibility(View.VISIBLE);
                mNoiseBar.setVisibility(View.VISIBLE);
                mHarmfulGasBar.setVisibility(View.VISIBLE);
                mPowerProgressBar.setVisibility(View.VISIBLE);
                mPower.setVisibility(View.GONE);
                mPowerUnit.setVisibility(View.GONE);
            }
        });
    }

    // Handles the stop or measure-again button, the advice button and the share button.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_stop_measure:
                // The stop button is recognised as a measure-again button by its label. The
                // restart reuses tell_device_begin_is with a fresh mTimer.
                if (mStopMeasureButton.getText().toString().equals(this.getResources().getString(R.string.str_measure_again))) {
                    resetAll();
                    mTimer = new Timer();
                    mStopMeasure = false;
                    UtilMethod.openBluetooth();
                    tell_device_begin_is();
                    mStopMeasureButton.setText(R.string.str_stop_measure);
                    mShowTime.setText(R.string.string_electrocardio_synthetic_remind);
                    mGoBackButton.setVisibility(View.GONE);
                } else {
                    // With all readings present, stop normally. Otherwise, once the device has
                    // started, offer the mGoOnClik and mClickGiveUp choices; before that, just
                    // leave.
                    if (mTemperIntValue != -255 && mPmValue != -255 && mHumidValue != -255 && mNoiseValue != -255
                            && mGasValue != -255) {
                        clickStopMeasure();
                    } else {
                        if (mStartMeasure) {
                            showAlertDialog(R.string.str_compre_measure_pro, R.string.str_give_up,
                                    R.string.str_retry, mGoOnClik, mClickGiveUp);
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case R.id.id_goback_measure:
                // Advice button: leaves directly when there is no data, otherwise stops with
                // mOnlyStop so EVENT_STOP_IS finishes without saving.
                if (mTemperIntValue == -255 && mPmValue == -255 && mHumidValue == -255 && mNoiseValue == -255
                        && mGasValue == -255) {
                    finish();
                } else {
                    mOnlyStop = true;
                    clickStopMeasure();
                }
                break;
            case R.id.id_share_measure:
                // Sharing needs every reading. It then stops with mTakePicture set, so goToResult
                // opens the camera after saving.
                if (mTemperIntValue == -255 || mPmValue == -255 || mHumidValue == -255 || mNoiseValue == -255
                        || mGasValue == -255) {
                    UtilMethod.showToast(this, R.string.str_can_not_share);
                } else {
                    mOnlyStop = false;
                    mTakePicture = true;
                    clickStopMeasure();

                }
                break;
        }
    }

    // Only sends stop command 19; measuring actually ends when the device answers with
    // EVENT_STOP_IS.
    private void clickStopMeasure() {
        // 停止测量

        requestNextSenser((byte) 19);
    }

    // Navigates only if at least one reading exists. When visible, it opens the camera when
    // sharing; otherwise it cancels the finished notification, opens ActivityMeasureResult with
    // the PoiModel and finishes. When hidden, it posts the finished notification and leaves
    // mOverMeasure set so onResume repeats this call.
    private void goToResult() {
        if (mTemperIntValue != -255 || mPmValue != -255 || mHumidValue != -255 || mNoiseValue != -255
                || mGasValue != -255) {
            mOverMeasure = true;

            if (!mMeasureBg) {
                if (mTakePicture) {
                    takePicture();
                } else {
                    NotifyOverMeasure.cancleNotify(this);
                    Intent intent = new Intent(ActivityMeasureSyntheticHCHO.this, ActivityMeasureResult.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PoiModel", mPoiModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            } else {
                NotifyOverMeasure.showMeasureOverNotify(this);
            }
        }
    }

    // Starts the camera for the share flow; the steps match mTakePhotoListener apart from the
    // fixed toast text.
    private void takePicture() {
        try {
            if (UtilMethod.getSDFreeSize_BYTE() < 2 * 1024) {
                UtilMethod.showToast(ActivityMeasureSyntheticHCHO.this, R.string.str_sdcard_no_free_space);
                return;
            }
            File file = new File(UtilConstants.SAVE_FILE_DIRECTORY);
            if (!file.exists()) {
                file.mkdirs();
            }
            Date date = new Date();
            String fileName = new SimpleDateFormat(getString(R.string.str_image_file_name_format)).format(date)
                    + ".jpg";
            BaoPlusSharepreference.getInstance(this).saveColume("key_picture_file_name", fileName);
            file = new File(file, fileName);
            CLog.d(TAG, "picture Name:" + fileName);
            try {
                file.createNewFile();
                Uri uri = Uri.fromFile(file);
                Intent intent_take_photo = new Intent("android.media.action.IMAGE_CAPTURE");
                intent_take_photo.putExtra("orientation", 90); // 调整图片角度
                intent_take_photo.putExtra("height", BaoPlusApplication.getInstance().getHeight());
                intent_take_photo.putExtra("width", BaoPlusApplication.getInstance().getWidth());
                intent_take_photo.putExtra("mime_type", "image/jpeg");// 照片格式
                intent_take_photo.putExtra("_data", UtilConstants.SAVE_FILE_DIRECTORY + fileName);
                intent_take_photo.putExtra("output", uri);

                ActivityMeasureSyntheticHCHO.this.startActivityForResult(intent_take_photo, 3);
            } catch (ActivityNotFoundException e) {
                // Rethrown to reach the outer handler's toast.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ActivityMeasureSyntheticHCHO.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
        }
    }

    // Cancels the pending reconnect task without touching mContentTimer.
    private void stopContentTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Handles results from the picker (code 2) and the camera (code 3) only on RESULT_OK; both
    // continue in ActivityShowCameraPicture.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(ActivityMeasureSyntheticHCHO.this, ActivityShowCameraPicture.class);
            // 选择图片
            if (requestCode == 2) {
                // The picked URI is passed on as a string with SELECT true; a null URI gives an
                // error toast instead.
                Uri mImage = data.getData();
                if (mImage != null) {
                    intent.putExtra("SELECT", true);
                    intent.putExtra("URI", mImage.toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.str_select_picture_exception), 1000).show();
                }

            // 拍照
            } else if (requestCode == 3) {
                // The camera wrote to the file named in preferences by the capture code, so the
                // name is read back from there rather than from the returned intent.
                String fileName = BaoPlusSharepreference.getInstance(this.getBaseContext()).getString(
                        "key_picture_file_name");
                CLog.d(TAG, "picture name:" + fileName);
                File file = new File(UtilConstants.SAVE_FILE_DIRECTORY + fileName);
                if (file.exists()) {
                    // Asks the media scanner to index the new photo, then opens the preview with
                    // the path and PoiModel and finishes this screen.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY + fileName)));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PoiModel", mPoiModel);
                    intent.putExtras(bundle);
                    intent.putExtra("SELECT", false);
                    intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY + fileName);
                    startActivity(intent);
                    finish();
                    CLog.d(TAG, "startActivity 跳转到 照片预览 :" + fileName);
                } else {
                    Toast.makeText(this, getString(R.string.str_not_exist_picture), 1000)
                            .show();
                    CLog.d(TAG, "picture path :" + UtilConstants.SAVE_FILE_DIRECTORY + fileName);
                }
            }
        }
    }

    // Back is refused with a hint until measuring has stopped.
    @Override
    public void onBackPressed() {
        Log.d(TAG, "back");
        if (mStopMeasure) {
            finish();
        } else {
            UtilMethod.showToast(this, R.string.str_please_stop_befor_exit);
        }
    }

    // Saves one result. Readings whose level button still shows the unknown text are forced back
    // to -255, and if all five are missing the activity finishes. Otherwise it builds a
    // measure-history record from the newest stored weather row, the location and the readings,
    // saves it locally, sends it to the cloud and calls goToResult.
    private void saveMeasureResult() {
        Log.e(TAG, "saveXXXXXXXXXXXXXXXXX");
        // 测量结果 保存
        String measureTime = UtilTime.dateToString(new Date(), getString(R.string.str_time_type));
        mShowTime.setText(this.getString(R.string.str_measure_time) + measureTime);
        String unKnow = this.getString(R.string.string_do_not_know);
        if (mTemperBtn.getText().toString().equals(unKnow)) {
            mTemperIntValue = -255;
        }
        if (mPmBtn.getText().toString().equals(unKnow)) {
            mPmValue = -255;
        }
        if (mHumidityBtn.getText().toString().equals(unKnow)) {
            mHumidValue = -255;
        }
        if (mNoiseBtn.getText().toString().equals(unKnow)) {
            mNoiseValue = -255;
        }
        if (mHarmfulGasBtn.getText().toString().equals(unKnow)) {
            mGasValue = -255;
        }
        // 没有值的 就不保存
        if (mTemperIntValue == -255 && mPmValue == -255 && mHumidValue == -255 && mNoiseValue == -255
                && mGasValue == -255) {
            CLog.d(TAG, "没有值 不应该保存**************");
            finish();
        } else {
            // Refreshes the location fields from INSTANCE just before saving, so a location that
            // arrived during the measurement is used.
            setLoactionData();
            // Weather comes from the newest stored weather row; if none exists, those record
            // fields stay unset.
            BeanSQL_Wether_Data measuerData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance()
                    .getmDB());
            BeanSQL_MeasureHistory beanSQL_MeasureHistory = new BeanSQL_MeasureHistory();
            // 天气相关数据
            CLog.d(TAG, "保存数据中**************");
            if (measuerData != null) {
                beanSQL_MeasureHistory.setAir_aqi(measuerData.getAir_aqi());
                beanSQL_MeasureHistory.setWeather_humidity(measuerData.getWeather_humidity());
                beanSQL_MeasureHistory.setWeather_temp(measuerData.getWeather_temp());
                beanSQL_MeasureHistory.setWeather_text(measuerData.getWeather_text());
                beanSQL_MeasureHistory.setWeather_wind(measuerData.getWeather_wind());
                beanSQL_MeasureHistory.setAir_description(measuerData.getAir_description());
                beanSQL_MeasureHistory.setAir_level(measuerData.getAir_level());
                beanSQL_MeasureHistory.setAir_no2(measuerData.getAir_no2());
                beanSQL_MeasureHistory.setAir_pm10(measuerData.getAir_pm10());
                beanSQL_MeasureHistory.setAir_pm25(measuerData.getAir_pm25());
                beanSQL_MeasureHistory.setAir_pollutant(measuerData.getAir_pollutant());
                beanSQL_MeasureHistory.setAir_so2(measuerData.getAir_so2());
                beanSQL_MeasureHistory.setAir_source(measuerData.getAir_source());
                beanSQL_MeasureHistory.setAir_time(measuerData.getAir_time());
                beanSQL_MeasureHistory.setWether_img_id(measuerData.getWether_img_id());
            }
            beanSQL_MeasureHistory.setLatitude(mLat);
            beanSQL_MeasureHistory.setLongitude(mLon);
            beanSQL_MeasureHistory.setCity(mAddress);
            beanSQL_MeasureHistory.setMeasuring_location_province(mProvince);
            beanSQL_MeasureHistory.setMeasuring_location_city(mCity);
            beanSQL_MeasureHistory.setMeasuring_location_district(mDistr);
            beanSQL_MeasureHistory.setMeasuring_location_street(mStreet);
            beanSQL_MeasureHistory.setMeasuring_location_street_number(mStreetNum);
            beanSQL_MeasureHistory.setTime(measureTime);
            beanSQL_MeasureHistory.setTemper(mTemperIntValue);
            beanSQL_MeasureHistory.setPm(mPmValue);
            beanSQL_MeasureHistory.setHumidity(mHumidValue);
            beanSQL_MeasureHistory.setNoise(mNoiseValue);
            // Gas is stored as -255 (missing), and the gas reading goes into the HCHO field
            // instead, in the ×1000 units processValue produced.
            beanSQL_MeasureHistory.setGas(-255);
            beanSQL_MeasureHistory.setHcho(mGasValue);
            beanSQL_MeasureHistory.setUserid(INSTANCE.getmCurrentAccountUID());
            beanSQL_MeasureHistory.setMobile_phone(INSTANCE.getmCurrentAccountPhone());
            if (INSTANCE.getmAccountInfo().getDevicesn() != null) {
                beanSQL_MeasureHistory.setEnvbaoSn(INSTANCE.getmAccountInfo().getDevicesn());
            }
            if (INSTANCE.getmAccountInfo().getMcuno() != null) {
                beanSQL_MeasureHistory.setEnvbaoMcuid(INSTANCE.getmAccountInfo().getMcuno());
            }
            beanSQL_MeasureHistory.setStatus(2);

            // The local id is "local_" plus the hash of a random UUID, so a hash of -12345 gives
            // "local_-12345"; the same id names the picture path.
            int mUid = UUID.randomUUID().hashCode();
            beanSQL_MeasureHistory.setMid("local_" + mUid);
            beanSQL_MeasureHistory.setPicture_local_path(UtilConstants.SAVE_FILE_DIRECTORY + "local_" + mUid + ".jpg");
            CLog.d(TAG, "mUid:" + INSTANCE.getmCurrentAccountUID());
            if (mPoiModel != null) {
                String mPoiId = mPoiModel.getObjectId();
                // This local mAddress shadows the field, so the POI address only goes into the POI
                // columns.
                String mAddress = mPoiModel.getAddress();
                String mTitile = mPoiModel.getName();
                beanSQL_MeasureHistory.setPoi_address(mAddress);
                beanSQL_MeasureHistory.setPoi_id(mPoiId);
                beanSQL_MeasureHistory.setPoi_title(mTitile);
            }
            // UPLOAD_SUCCESS is cleared before the save and cloud upload, and mMeasureDataHistory
            // keeps the saved record in the inherited field.
            UPLOAD_SUCCESS = false;
            MethodDB_MeasureHistory.saveData(mDB, beanSQL_MeasureHistory);
            mMeasureDataHistory = beanSQL_MeasureHistory;
            LeanCloudMeasureResult.getInstance().cloudSaveComprehensiveMeasureResult(mMeasureDataHistory, measuerData);
            goToResult();
        }
    }

    // 显示测量值和等级
    private void setTextData(EnvLevelModel _modle, TextView valueTv, TextView unitTv, Button levelBtn,
                             ProgressBar progress) {
        // Shows one reading. It hides the spinner, colours the value, unit and level button with
        // the model's colour, and sets the level text. Types 1 and 6 display the text value
        // mResultValueTem, the others the integer mResultValue, and type 6 also shows the gas unit
        // label.
        progress.setVisibility(View.GONE);
        int color = Color.parseColor(_modle.mColor);
        Drawable drawable = GetRoundedCornerDrawable(this, _modle.mColor);
        valueTv.setTextColor(color);
        if (_modle.mType == 1 || _modle.mType == 6) {
            if (_modle.mType == 6) {
                valueTv.setText(_modle.mResultValueTem);
                mGasValueUnit.setVisibility(View.VISIBLE);
                mGasValueUnit.setTextColor(color);
            } else {
                valueTv.setText(_modle.mResultValueTem);
            }

        } else {
            valueTv.setText("" + _modle.mResultValue);
        }

        levelBtn.setBackground(drawable);
        levelBtn.setText(_modle.mLevelStr);
        levelBtn.setVisibility(View.VISIBLE);
        valueTv.setVisibility(View.VISIBLE);
        if (unitTv != null) {
            unitTv.setVisibility(View.VISIBLE);
            unitTv.setTextColor(color);

        }
    }

    // Handles every mHandler message; what picks the case: 1 temperature, 2 PM2.5, 3 humidity, 4
    // gas, 7 noise, 101 and 102 location results, 720 countdown tick. Each sensor case stores the
    // reading, updates its view and advice, then requests the next command, so the device's
    // replies drive the polling cycle.
    private void processValue(Message msg) {
        int errerNumber = msg.arg1;
        // This check comes before the switch, so an arg1 of -1 is treated as a failed reading for
        // every message type: the same command is requested again.
        if (errerNumber == -1) {
            requestNextSenser(mCurrentCommand);
            return;
        }

        int deviceState = 0;
        int value = 0;
        switch (msg.what) {
            // 有害气体
            case 4:
                // Readings that arrive after the stop are ignored and request nothing, which ends
                // the polling cycle.
                if (mStopMeasure) {
                    return;
                }
                value = msg.arg1;
                // arg1 packs two fields: bits 14–15 are the device state and bits 0–13 the value.
                // For example, 16675 gives state 16675 >> 14 = 1 and value 16675 & 16383 = 291.
                deviceState = (value >> 14) & 3;
                value = value & 16383;
                // All 14 value bits set (16383) marks an invalid value, and the same command is
                // requested again.
                if (value == 16383) {
                    requestNextSenser(mCurrentCommand);
                    return;
                }

                // Readings above this fixed limit are counted, and the third one stops measuring.
                if (value > 3358.2089552238804) {
                    mOverWaringNumber++;
                    if (mOverWaringNumber > 2) {
                        clickStopMeasure();
                    }
                }
                CLog.i(TAG, "有害气体蓝牙原始值" + value + " _deviceState:" + deviceState);
                mModelLeve = EnvLeveFactoryManager.getFactory(HCHOModle.class, value);
                // The model's text value is scaled by 1000 and truncated to an int, so "0.125"
                // becomes 125.
                mGasValue = (int) (Float.parseFloat(mModelLeve.mResultValueTem) * 1000.0f);
                setTextData(mModelLeve, mGasValueTextView, null, mHarmfulGasBtn, mHarmfulGasBar);
                // A non-empty prompt adds or refreshes the mask and ventilate advice, one entry
                // each.
                if (!mModelLeve.mPromptToUser.equals("")) {
                    boolean _isHasMask = false;
                    boolean _isHasVcntilate = false;
                    for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                        MeasureAdviceModle _advicemodle = mMeasureAdviceModleList.get(i);
                        if (_advicemodle.getmTypeName().equals(this.getResources().getString(R.string.str_advice_mask))) {
                            _advicemodle.setmPictureID(R.drawable.img_advice_mask);
                            _advicemodle.setmAdviceContent(this.getResources().getString(R.string.str_advice_adorn));
                            _isHasMask = true;
                        }
                        if (_advicemodle.getmTypeName().equals(
                                this.getResources().getString(R.string.str_advice_ventilate))) {
                            _advicemodle.setmPictureID(R.drawable.img_advice_condition);
                            _advicemodle.setmAdviceContent(this.getResources().getString(
                                    R.string.str_advice_pro_ventilate));
                            _isHasVcntilate = true;
                        }
                    }
                    if (!_isHasMask) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_mask, this
                                .getResources().getString(R.string.str_advice_mask), this.getResources().getString(
                                R.string.str_advice_adorn)));
                    }
                    if (!_isHasVcntilate) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_condition, this
                                .getResources().getString(R.string.str_advice_ventilate), this.getResources().getString(
                                R.string.str_advice_pro_ventilate)));
                    }
                }
                // Each gas reading requests 9 next. Once four PM readings have arrived, it
                // requests 1 instead and resets the PM count, which restarts the cycle at command
                // 1.
                if (mRequestPM_HCHO_Number >= 4) {
                    requestNextSenser((byte) 1);
                    mRequestPM_HCHO_Number = 0;
                } else {
                    requestNextSenser((byte) 9);
                }

                break;
            // pm2.5
            case 2:
                if (mStopMeasure) {
                    return;
                }
                // Counted here for the gas handler's choice of the next command.
                mRequestPM_HCHO_Number++;
                CLog.i(TAG, "pm蓝牙原始值" + errerNumber);
                // PM keeps the raw arg1, both for saving and for the advice thresholds below.
                this.mPmValue = errerNumber;
                mModelLeve = EnvLeveFactoryManager.getFactory(PMEvnModel.class, errerNumber);
                setTextData(mModelLeve, mPmText, null, mPmBtn, mPmBar);
                // 100–149 adds or refreshes mask advice, and 150 or more adds mask and air-cleaner
                // advice. For example, 120 gives mask only and 160 gives both.
                if (mPmValue >= 100 && mPmValue < 150) {
                    boolean _isHasMask = false;
                    for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                        MeasureAdviceModle _advicemodle = mMeasureAdviceModleList.get(i);
                        if (_advicemodle.getmTypeName().equals(this.getResources().getString(R.string.str_advice_mask))) {
                            _advicemodle.setmPictureID(R.drawable.img_advice_mask);
                            _advicemodle.setmAdviceContent(this.getResources().getString(R.string.str_advice_adorn));
                            _isHasMask = true;
                        }
                    }
                    if (!_isHasMask) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_mask, this
                                .getResources().getString(R.string.str_advice_mask), this.getResources().getString(
                                R.string.str_advice_adorn)));
                    }
                } else if (mPmValue >= 150) {
                    boolean _isHasMask = false;
                    boolean _isHasCleaner = false;
                    for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                        MeasureAdviceModle _advicemodle = mMeasureAdviceModleList.get(i);
                        if (_advicemodle.getmTypeName().equals(this.getResources().getString(R.string.str_advice_mask))) {
                            _advicemodle.setmPictureID(R.drawable.img_advice_mask);
                            _advicemodle.setmAdviceContent(this.getResources().getString(R.string.str_advice_adorn));
                            _isHasMask = true;
                        }
                        if (_advicemodle.getmTypeName().equals(
                                this.getResources().getString(R.string.str_advice_air_cleaner))) {
                            _advicemodle.setmPictureID(R.drawable.img_advice_air_clear);
                            _advicemodle.setmAdviceContent(this.getResources().getString(R.string.str_advice_open));
                            _isHasCleaner = true;
                        }
                    }
                    if (!_isHasMask) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_mask, this
                                .getResources().getString(R.string.str_advice_mask), this.getResources().getString(
                                R.string.str_advice_adorn)));
                    }
                    if (!_isHasCleaner) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(R.drawable.img_advice_air_clear, this
                                .getResources().getString(R.string.str_advice_air_cleaner), this.getResources()
                                .getString(R.string.str_advice_open)));
                    }
                }
                // PM is followed by command 10.
                requestNextSenser((byte) 10);
                break;
            // 温度
            case 1:
                if (mStopMeasure) {
                    return;
                }
                // A temperature below -30 restarts the device: stop 19 is sent, command 41 is set,
                // the stop flag is cleared and the service restarts. This reading is neither shown
                // nor stored.
                if (errerNumber < -30) {
                    requestNextSenser((byte) 19);
                    mCurrentCommand = 41;
                    mStopMeasure = false;
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    startReceiveRayData(mCurrentCommand);
                    return;
                }
                CLog.i(TAG, "温度蓝牙原始值" + errerNumber);
                mModelLeve = EnvLeveFactoryManager.getFactory(TemperatureModle.class, errerNumber);
                CLog.i(TAG, "温度计算后的值" + mModelLeve.mResultValue);
                setTextData(mModelLeve, mTemperText, mTemperTextUnit, mTemperBtn, mTemperBar);
                // Stored after rendering; the raw value, not mResultValue, is what gets saved.
                this.mTemperIntValue = errerNumber;
                // A non-empty prompt adds or refreshes the single condition advice using the
                // model's picture and text.
                if (!mModelLeve.mPromptToUser.equals("")) {
                    boolean _isHasCondition = false;
                    for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                        MeasureAdviceModle _advicemodle = mMeasureAdviceModleList.get(i);
                        if (_advicemodle.getmTypeName().equals(
                                this.getResources().getString(R.string.str_advice_condition))) {
                            _advicemodle.setmPictureID(mModelLeve.mAdvicePictureID);
                            _advicemodle.setmAdviceContent(mModelLeve.mPromptToUser);
                            _isHasCondition = true;
                        }
                    }
                    if (!_isHasCondition) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(mModelLeve.mAdvicePictureID, this
                                .getResources().getString(R.string.str_advice_condition), mModelLeve.mPromptToUser));
                    }
                }
                // Temperature is followed by command 6.
                requestNextSenser((byte) 6);
                break;
            // 湿度
            case 3:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "湿度蓝牙原始值" + errerNumber);
                mModelLeve = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, errerNumber);
                setTextData(mModelLeve, mHumidityText, mHumidityTextUnit, mHumidityBtn, mHumidityBar);
                this.mHumidValue = errerNumber;
                // A non-empty prompt adds or refreshes the single humidifier advice using the
                // model's picture and text.
                if (!mModelLeve.mPromptToUser.equals("")) {
                    boolean _isHasHumidifier = false;
                    for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                        MeasureAdviceModle _advicemodle = mMeasureAdviceModleList.get(i);
                        if (_advicemodle.getmTypeName().equals(
                                this.getResources().getString(R.string.str_advice_humidifier))) {
                            _advicemodle.setmPictureID(mModelLeve.mAdvicePictureID);
                            _advicemodle.setmAdviceContent(mModelLeve.mPromptToUser);
                            _isHasHumidifier = true;
                        }
                    }
                    if (!_isHasHumidifier) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(mModelLeve.mAdvicePictureID, this
                                .getResources().getString(R.string.str_advice_humidifier), mModelLeve.mPromptToUser));
                    }
                }
                // Humidity is followed by command 8.
                requestNextSenser((byte) 8);
                break;
            // 噪音
            case 7:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "噪声蓝牙原始值" + errerNumber);
                mModelLeve = EnvLeveFactoryManager.getFactory(NoiseModel.class, errerNumber);
                this.mNoiseValue = errerNumber;
                setTextData(mModelLeve, mNoiseText, mNoiseTextUint, mNoiseBtn, mNoiseBar);
                CLog.i(TAG, "噪声计算后的值" + mModelLeve.mLevelStr);
                // A non-empty prompt adds or refreshes the single noise advice using the model's
                // picture and text.
                if (!mModelLeve.mPromptToUser.equals("")) {
                    boolean _isHasNoise = false;
                    for (int i = 0; i < mMeasureAdviceModleList.size(); i++) {
                        MeasureAdviceModle _advicemodle = mMeasureAdviceModleList.get(i);
                        if (_advicemodle.getmTypeName().equals(this.getResources().getString(R.string.str_advice_noise))) {
                            _advicemodle.setmPictureID(mModelLeve.mAdvicePictureID);
                            _advicemodle.setmAdviceContent(mModelLeve.mPromptToUser);
                            _isHasNoise = true;
                        }
                    }
                    if (!_isHasNoise) {
                        mMeasureAdviceModleList.add(new MeasureAdviceModle(mModelLeve.mAdvicePictureID, this
                                .getResources().getString(R.string.str_advice_noise), mModelLeve.mPromptToUser));
                    }
                }
                // Noise is followed by command 9.
                requestNextSenser((byte) 9);
                break;
            // 定位失败
            case 102:
                CLog.d(TAG, "定位失败综合测量*******************" + mRequestLocationNumber);
                // Retries up to 15 times, 2 s apart, each waiting on a new thread and then starting
                // the lookup on the main thread. At the limit, location updates stop and the stored
                // model is cleared.
                if (mRequestLocationNumber < 15) {
                    new Thread() {
                        public void run() {
                            try {

                                Thread.sleep(2 * 1000);
                                // The count rises only after the 2 s wait, so failures arriving
                                // within that window all pass the < 15 check.
                                mRequestLocationNumber++;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LocationSearchListener.getinstance(mHandler).InitLocation();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    INSTANCE.mLocationClient
                            .unRegisterLocationListener(INSTANCE.mLoactionListener);
                    INSTANCE.mLocationClient.stop();
                    INSTANCE.setmLocationModel(null);
                }
                CLog.d(TAG, "_bdloaction:" + INSTANCE.getmLocationModel());
                break;
            // 定位成功
            case 101:
                // A location result is stored on INSTANCE as a LocationModel, also as the own
                // position, and the retry count moves past its limit.
                BDLocation _location = (BDLocation) msg.obj;
                if (_location != null) {
                    CLog.d(TAG, "定位成功综合测量*******************");
                    LocationModel _locationModel = new LocationModel(_location.getLatitude(), _location.getLongitude(),
                            _location.getAddrStr(), _location.getStreet(), _location.getDistrict(), _location.getCity(),
                            _location.getProvince(), _location.getStreetNumber());
                    _locationModel.setmMyLat(_location.getLatitude());
                    _locationModel.setmMyLon(_location.getLongitude());
                    INSTANCE.setmLocationModel(_locationModel);
                    mRequestLocationNumber = 30;
                }
                // The location client stops after any 101 message, even one without a location.
                INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
                INSTANCE.mLocationClient.stop();
                break;
            // 测量计时
            case 720:
                if (mStopMeasure) {
                    return;
                }
                // One countdown tick; startMeasureTimer checks the value on its next run.
                mMeasureHCHONumber--;
                break;
            default:
                break;
        }

    }

    /**
     * 每秒计数一次，计数用完后发送停止综合测量的指令
     */
    private void startMeasureTimer() {
        // Each one-shot task runs on the timer thread, posts 720 to mHandler, where the count
        // drops on the main thread, and schedules the next task 1 s later. When the count is 0 or
        // less, it sends stop 19 on the UI thread and stops rescheduling. The chain also ends once
        // measuring stops or mMeasureTimer is nulled.
        TimerTask task = new TimerTask() {
            public void run() {
                if (!mStopMeasure) {
                    if (mMeasureHCHONumber == 0 || mMeasureHCHONumber < 0) {
                        // 发送 停止综合测量的指令
                        ActivityMeasureSyntheticHCHO.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestNextSenser((byte) 19);
                            }
                        });

                    } else {
                        mHandler.sendEmptyMessage(720);
                        startMeasureTimer();
                    }
                }
            }
        };
        if (mMeasureTimer != null) {
            mMeasureTimer.schedule(task, 1000 * 1);
        }
    }

    // Sends the comprehensive measurement command: 41 for a fresh run or when the saved command
    // was 41 or 5, otherwise 1 to resume polling. Both go out at once through requestNextSenser.
    private void startSendCommand() {
        if (mSavedInstanceState != null) {
            byte tem = mSavedInstanceState.getByte("mCurrentCommand");
            if (tem == 41
                    || tem == 5) {
                mCurrentCommand = 41;
                requestNextSenser(mCurrentCommand);
            } else {
                mCurrentCommand = 1;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                requestNextSenser(mCurrentCommand);
            }
        } else {
            // 发送综合测量的指令
            mCurrentCommand = 41;
            requestNextSenser(mCurrentCommand);
        }
    }
}
