/*
 * Runs a comprehensive measurement with a Bluetooth environment device. It starts
 * ServiceGetBaoPeriodData, reacts to connection and control events from the event bus, and keeps a
 * 4-second reconnect watchdog alive until the device answers. After the device's ready reply, each
 * reading that processValue handles is displayed with its level colour and triggers the request
 * for the next sensor code, while a one-second tick chain counts the session down. Stopping sends
 * command 19; once the device confirms, the readings are saved locally and to the cloud and the
 * result or camera screen opens. mCurrentCommand, the -255 no-reading sentinels, mStopMeasure and
 * mMeasureBg tie these paths together.
 */
package com.raltelio.ck2bao.android.activity.manualMeasure;

import android.annotation.SuppressLint;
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
import com.raltelio.ck2bao.android.activity.ActivityMeasureResult3Bao;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.model.perioddata.CO2Model;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PM10Model;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TVOCModle;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Inherits mTimer, task, the INSTANCE application handle, mDB and the weather text views from
 * ActivityManualMeasure, and is itself the click listener for the advice, share and stop buttons
 * wired in initView.
 */
@SuppressLint({"CutPasteId", "HandlerLeak", "SdCardPath", "SimpleDateFormat"})
public class ActivityMeasurementCom3Bao extends ActivityManualMeasure implements OnClickListener {
    private String TAG = "ActivityComMeasurement3V";

    // Count of command time-outs. It is static, so every instance of this screen shares it and it
    // survives recreation. EVENT_TIME_OUT increments it, and only a plain data packet in onControl
    // resets it to 0.
    private static int mTrySum;

    private TextView mTitle;
    private TextView mTemperText;
    private TextView mTemperTextUnit;
    private Button mTemperBtn;
    private ProgressBar mTemperBar;
    private TextView mHumidityText;
    private Button mHumidityBtn;
    private TextView mHumidityTextUnit;
    private ProgressBar mHumidityBar;
    private TextView mNoiseText;
    private Button mNoiseBtn;
    private ProgressBar mNoiseBar;
    private TextView mNoiseTextUint;
    private TextView mPmText;
    private TextView mPmTvUnit;
    private Button mPmBtn;
    private ProgressBar mPmBar;
    private TextView mTvocTv;
    private TextView mTvocTvUint;
    private Button mTvocBtn;
    private TextView mCO2Tv;
    private TextView mCO2TvUnit;
    private Button mCO2Btn;
    private TextView mPm10Tv;
    private TextView mPm10TvUnit;
    private Button mPm10Btn;
    private ProgressBar mTvocBar;
    private ProgressBar mCO2Bar;
    private ProgressBar mPm10Bar;
    private Button mHarmfulGasBtn;
    private ProgressBar mHarmfulGasBar;
    private Button mMeasureAdviseButton;
    private Button mShareMeasureButton;
    private Button mStopMeasureButton;
    private View mSpaceLineBottom;
    // Filled from the "PoiModel" intent extra in initView. A non-null value switches the screen to
    // point-of-interest mode: share and advice buttons replace the stop button, and a different
    // intro image and preference key are used. It is also attached to the saved record and passed
    // to the result and preview screens.
    private PoiModel mPoiModel;
    // 开始测量提示的圈圈
    private ImageView mFristLoadIv;
    private TextView mPower;
    private ProgressBar mPowerProgressBar;
    private TextView mPowerUnit;
    // Bundle from onCreate or onRestoreInstanceState; null means a fresh start. startMeasure, the
    // "28" reply in onControl and startSendCommand read the saved command byte from it to choose
    // where to resume.
    Bundle mSavedInstanceState;
    // 是否停止测量界面
    private boolean mStopMeasure = false;
    private Drawable mPowerDrawable;
    private TextView mShowTime;
    // gas 值
    int mGasValue;
    // temper 值
    protected int mTemperIntValue;
    // Readings use -255 as "no reading yet", and initView sets all eight to it. Most decisions
    // (save, share, result, stop dialogs) check only temperature, PM, humidity, noise and gas; the
    // stop button also requires CO2, PM10 and TVOC.
    int mPmValue;
    // Hum 值
    int mHumidValue;
    // Noise 值
    int mNoiseValue;
    // Tvoc 值
    int mTvocValue;
    // CO2 值
    int mCO2Value;
    // Pm10 值
    int mPm10Value;

    // 读取返回的gas值
    private TextView mGasValueTextView;
    // 返回主页的按钮
    private ImageButton mGoBackButton;

    // Last level model built by EnvLeveFactoryManager.getFactory. Every sensor case in
    // processValue reuses it, so it only reflects the most recent reading.
    private EnvLevelModel mModelLeve;

    private TextView mGasValueUnit;

    // Command byte currently requested from the device. It is stored into
    // INSTANCE.setmRequestSenserDataType before each send and saved across recreation. Values used
    // here are 0 (none), 1, 5, 18, 19 (stop), 41 and the per-sensor codes chosen in processValue.
    private byte mCurrentCommand;
    // Only one dialog is tracked. Every show method dismisses the previous one first, and
    // onDestroy dismisses whatever remains.
    private Dialog mDialog;
    // Hosts the one-shot 4 s reconnect watchdog. tell_device_begin_is recreates it, and onDestroy
    // nulls it, so startTimeTask schedules nothing afterwards.
    private Timer mContentTimer;
    // Hosts the one-second countdown chain from startMeasureTimer. It is created only in onCreate,
    // so once stopServiceAndChangeButton or onDestroy nulls it, startMeasureTimer schedules
    // nothing more in this instance.
    private Timer mMeasureTimer;

    // Set by event 117. From then on repeatConnectDevice stops retrying and shows a one-time "bind
    // again" dialog instead.
    private boolean mUUID_FAIL = false;
    // Guard so each "device lost", "bind again" or "unbound" prompt appears once. Showing a prompt
    // clears it, and only mStopClick and mStopLowPower set it back to true.
    private boolean mRepeatPromotKey = true;
    // True between onStop and onResume. While it is set, loading and alert dialogs are skipped,
    // and goToResult posts a notification instead of opening the result screen.
    private boolean mMeasureBg = false;
    // 地址信息
    private String mAddress = "";
    private String mProvince = "";
    private String mCity = "";
    private String mDistr = "";
    private String mStreet = "";
    // Countdown of session ticks. Each one-second tick sends message 720, which decrements it. The
    // first tick that finds it at 0 or below sends stop command 19, so starting from 600 the
    // session lasts roughly 600 ticks.
    private int mMeasureHCHONumber = 600;
    // PM readings since the last gas reading; case 2 of processValue increments it and case 4
    // resets it.
    private int mRequestPM_HCHO_Number = 0;
    // Gas readings above the threshold in processValue. Nothing here resets it, so the third
    // over-threshold reading of the session and every later one request a stop.
    private int mOverWaringNumber = 0;
    // Set by goToResult when there is data to show. It lets onResume open the result screen if the
    // session ended while the activity was in the background.
    private boolean mOverMeasure = false;
    // 记录与设备的最后一次的交互数据时间
    private long mDisconnectTime = 0l;
    // Set when the device sends reply 29. Afterwards, pressing stop with readings missing asks for
    // confirmation instead of simply finishing.
    private boolean mStartMeasure = false;
    // Location retry counter. A failure retries only while it is below 15; setting it to 30 (on a
    // fix or in onDestroy) stops further failures from scheduling a retry.
    private int mRequestLocationNumber = 0;

    // 地址信息
    private String mStreetNum = "";
    private double mLat;
    private double mLon;

    // 电量标识
    private ImageView mIvChargingPower;

    // Set by the advice button. When the stop confirmation arrives, the screen closes without
    // saving.
    private boolean mOnlyStop = false;
    // Set by the share button, so goToResult opens the camera instead of the result screen.
    private boolean mTakePicture = false;

    // Whether the "connected" toast was already shown for the current connection attempt. It is
    // reset whenever a new attempt starts.
    private boolean mConnected = false;
    // Disconnect events since the last reset. onDiscoveryService acts on the sixth, and
    // repeatConnectDevice shows a distance warning once the count exceeds 2 while the signal is
    // weak.
    private int mDisConnectNum = 0;

    // Overrides dispatchMessage rather than handleMessage, so every message goes straight to
    // processValue. That includes sensor data from onControl, countdown ticks (720) and location
    // results (101, 102). A Runnable posted with post() would therefore never run its callback.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            processValue(msg);
        }
    };

    // Opens the gallery picker. The chosen image returns in onActivityResult under request code 2
    // and goes to the preview screen. If the picker cannot start, a toast is shown.
    OnClickListener mSelectPictureListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                Toast.makeText(ActivityMeasurementCom3Bao.this, getResources().getString(R.string.str_picture_pro), Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
            }
        }
    };

    // Opens the camera through takePicture; the photo returns under request code 3.
    OnClickListener mTakePhotoListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            takePicture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 应用运行时，保持屏幕高亮，不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag is set before super.onCreate so the whole session stays lit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_com_measurement_3v);
        initView();
        mTimer = new Timer();
        // mTimer carries the 50 ms sensor requests and mMeasureTimer carries the countdown.
        mMeasureTimer = new Timer();
        initLevelBtn();

        // Must come before fristLoad, because fristLoad may call startMeasure at once, and
        // startMeasure decides between a fresh start and a resume from this bundle.
        mSavedInstanceState = savedInstanceState;
        fristLoad();

        // 检查是否定位成功
        mRequestLocationNumber = 0;
        // processValue receives the result as what 101 (fix) or 102 (failure). Resetting the
        // counter first gives the failure path its full 15 retries.
        LocationSearchListener.getinstance(mHandler).InitLocation();
    }

    // Stops BaoGattService, then either begins or resumes the session. A restored session whose
    // saved command is neither 41 nor 5 gets its address fields back, registers on the bus and
    // restarts reception with command 5. A missing bundle, or a saved 41 or 5, goes through
    // tell_device_begin_is like a fresh start.
    private void startMeasure() {
        stopService(new Intent(this, BaoGattService.class));
        if (mSavedInstanceState == null) {
            tell_device_begin_is();
        } else {
            mCurrentCommand = mSavedInstanceState.getByte("mCurrentCommand");
            if (mCurrentCommand != 41 && mCurrentCommand != 5) {
                mAddress = mSavedInstanceState.getString("Address");
                mProvince = mSavedInstanceState.getString("Province");
                mCity = mSavedInstanceState.getString("City");
                mDistr = mSavedInstanceState.getString("Distr");
                mStreet = mSavedInstanceState.getString("Street");
                mStreetNum = mSavedInstanceState.getString("StreetNum");
                mCurrentCommand = 5;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                BleEventBus.getInstance().register(this);
                startReceiveRayData(this, mCurrentCommand);
                mRegister = true;
            } else {
                tell_device_begin_is();
            }

        }
    }

    // Shows the intro overlay until the user has dismissed it once. The "MeasureStop" preference
    // records this in normal mode and "MeasurePoi" in point-of-interest mode. If the flag is
    // already set, measuring starts immediately and the overlay stays hidden. Otherwise
    // startMeasure waits for the tap on the overlay, which also saves the flag.
    private void fristLoad() {
        boolean measureStop = BaoPlusSharepreference.getInstance(this).getBoolean("MeasureStop");
        if (mPoiModel != null) {

            mFristLoadIv.setImageResource(R.drawable.img_zhefu_measure_poi);
            measureStop = BaoPlusSharepreference.getInstance(this).getBoolean("MeasurePoi");

        } else {
            mFristLoadIv.setImageResource(R.drawable.img_zhefu_measure_z);
        }

        if (!measureStop) {
            mFristLoadIv.setVisibility(View.VISIBLE);
        } else {
            startMeasure();
            mFristLoadIv.setVisibility(View.GONE);
        }

        mFristLoadIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                startMeasure();
                if (mPoiModel != null) {
                    BaoPlusSharepreference.getInstance(ActivityMeasurementCom3Bao.this).saveBoolean("MeasurePoi", true);

                } else {
                    BaoPlusSharepreference.getInstance(ActivityMeasurementCom3Bao.this).saveBoolean("MeasureStop", true);
                    mFristLoadIv.setImageResource(R.drawable.img_zhefu_measure_z);
                }
                mFristLoadIv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current command and the address fields, so startMeasure can resume the session
        // with its location after recreation.
        super.onSaveInstanceState(outState);
        CLog.d(TAG, "onSaveInstanceState ***********" + mCurrentCommand);
        outState.putByte("mCurrentCommand", mCurrentCommand);
        // 保存地址信息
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
        // Replaces mSavedInstanceState with the restored bundle. The "28" reply handler and
        // startSendCommand read it later.
        super.onRestoreInstanceState(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        CLog.d(TAG, "onRestoreInstanceState ***********" + mSavedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the session ended while the screen was in the background, goToResult runs again.
        // mMeasureBg is cleared first, so this time it opens the result screen instead of
        // notifying.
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
        // Marks the screen as backgrounded. Dialogs are suppressed and results become
        // notifications until onResume clears the flag.
        mMeasureBg = true;
    }

    public void onclick_go_back(View view) {
        finish();
    }

    public void onclick_help(View view) {
        Intent intent = new Intent(this, ActivityMeasureHelp.class);
        startActivity(intent);
    }

    // With at least one known device, it sets command 5 and calls whenCallOnCreate. In every case
    // it starts a fresh reconnect timer and watchdog and resets the connection flags, so even an
    // empty device list leads to repeatConnectDevice after 4 s.
    private void tell_device_begin_is() {

        List<BleBean> mBLEBeanList = INSTANCE.getmBLEBeanList();
        if (mBLEBeanList != null && mBLEBeanList.size() != 0) {
            mCurrentCommand = 5;
            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
            whenCallOnCreate(this, mCurrentCommand);
        }

        mContentTimer = new Timer();
        startTimeTask();
        mConnected = false;
        mDisConnectNum = 0;
    }

    // Schedules a one-shot task 4000 ms later that runs repeatConnectDevice on the UI thread.
    // repeatConnectDevice calls back here, so this repeats about every 4 s until task is
    // cancelled: on connection, on reply 29, on EVENT_BEGIN_IS or in stopContentTimer. The new
    // task overwrites the field, so only the latest one can be cancelled through it.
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
        // Cancels both timers and the watchdog, then sends stop command 19. onStop normally runs
        // first and sets mMeasureBg, so the loading dialog that requestNextSenser opens is
        // skipped.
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
        mStopMeasure = false;
        // requestNextSenser(19) has just set mCurrentCommand to 19; it is reset to 0 here, and the
        // same 0 is stored in the application object.
        mCurrentCommand = 0x00;
        BaoPlusApplication.getInstance().setmRequestSenserDataType(mCurrentCommand);
        // Makes any later location failure stop the client instead of scheduling another retry.
        mRequestLocationNumber = 30;
        whenCallOnDestroy(this);
        mTimer = null;
        CLog.d(TAG, "onDestroy+++++++++++++++++++");
    }

    /**
     * 1.加载服务 2.设置服务需要的参数
     */
    private void startReceiveRayData(int msg) {

        // Example: with mDisconnectTime still 0, the elapsed time is the whole epoch time, far
        // above 180 s, so the command becomes 5 and the timestamp restarts from now.
        long _timeSpace = System.currentTimeMillis() - mDisconnectTime;
        // 如果与设备最后一次的交互时间超过三分钟，就需要重新启动测量
        if ((_timeSpace / 1000) > 180) {

            CLog.d(TAG, "_timeSpace:" + _timeSpace + " 超过三分钟重新启动测量");
            mCurrentCommand = 5;
            mDisconnectTime = System.currentTimeMillis();
            msg = 5;

        }
        // Command 0 is never passed on; it becomes 5 both in INSTANCE and in msg before the
        // service starts.
        if (msg == 0x00) {
            INSTANCE.setmRequestSenserDataType(5);
            msg = 5;
        }

        BaoPlusApplication.getInstance().setmRequestSenserDataType(msg);
        UtilMethod.startService(this, ServiceGetBaoPeriodData.class);
    }

    // Sends the next command by storing it in INSTANCE and posting EVENT_SEND_GOON_PERIOD_DATA. A
    // code of 0 is ignored. Code 19 (stop) shows the loading dialog and is sent 2 s later from a
    // new thread. Codes 1 and 41 go out at once. Every other code goes through mTimer after 50 ms.
    // Codes above 127 wrap on the byte cast: (byte) 0xc8 is -56, which takes the 50 ms path.
    // Delayed paths read mCurrentCommand only when they fire.
    private void requestNextSenser(byte msg) {
        CLog.d(TAG, "*********请求数据计时器");
        if (msg == 0x00) {
            return;
        }
        if (msg == 19) {
            // 延迟2秒后再发送停止综合测量命令
            showLodingDialog();
            mCurrentCommand = msg;
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(2000);
                        CLog.d(TAG, "发送停止综合测量命令******");
                        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                        ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                };
            }.start();
        } else if (msg == 1 || msg == 41) {
            mCurrentCommand = msg;
            INSTANCE.setmRequestSenserDataType(mCurrentCommand);
            ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
        } else {
            mCurrentCommand = msg;
            // onDestroy nulls mTimer, so it is recreated here on demand.
            if (mTimer == null) {
                mTimer = new Timer();
            }

            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
                }
            }, 50);
        }

    }

    @Subscribe
    public void onDiscoveryService(DiscoveryServiceEvent event) {

        switch (event.getmStatus()) {
            case BluetoothProfile.STATE_CONNECTED:
                Log.e(TAG, getString(R.string.string_connected));
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                if (!mConnected) {
                    mConnected = true;
                    UtilMethod.showToast(this, R.string.string_device_connected);
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                mDisConnectNum++;
                Log.e(TAG, getString(R.string.string_device_dis_connected) + "  mDisConnectNum:" + mDisConnectNum + "  信号：" + UtilConstants.BLUETOOTH_SIGNAL_STRENGTH);
                UtilMethod.openBluetooth();
                if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                    mDisConnectNum = 0;
                    UtilMethod.showToast(this, getString(R.string.string_try_again));
                    UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
                    startReceiveRayData(mCurrentCommand);
                    mConnected = false;
                } else if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH >= UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
                    // Counts as having a battery reading only if mPower is not GONE and its text
                    // is non-empty; INVISIBLE still counts. A level above 50 leaves the text empty
                    // after setPowerText, so it counts as no reading.
                    boolean powerValue =
                            mPower.getVisibility() == View.GONE ? false : mPower.getText() == null ? false : mPower.getText().toString()
                                    .equals("") ? false : true;
                    if (mTemperIntValue == -255 && mPmValue == -255
                            && mHumidValue == -255 && mNoiseValue == -255
                            && mGasValue == -255 && !powerValue) {
                        if (mRepeatPromotKey) {
                            mRepeatPromotKey = false;
                            BleEventAdapter.getInstance().stopScanning(this);
                            showAlertDialog(R.string.string_device_dis_connected, R.string.str_stop_measure, R.string.string_scan_ble_again,
                                    mScanAgainClick, mStopClick);
                        }

                    } else {
                        repeatConnectDevice();
                    }
                    mDisConnectNum = 0;
                } else {
                    repeatConnectDevice();
                }
                break;
            default:
                break;
        }
    }

    // Restarts the data service with the current command and re-arms the 4 s watchdog. After an
    // identity failure it shows a one-time "bind again" dialog instead of retrying. It also warns
    // the user about distance when more than two disconnects happened with a weak signal.
    private void repeatConnectDevice() {

        UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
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
                BleEventAdapter.getInstance().stopScanning(this);
                showOneBtnDialog(R.string.string_bind_again, getResources().getString(R.string.string_determine), mStopClick);
            }

        }
        if (mDisConnectNum > 2 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
            UtilMethod.showToast(this, getString(R.string.str_disconnect_keep_space));
        }
    }

    // Replaces the label text, including any number written just before, with the status string
    // and puts the battery icon on its left. setBounds is required because setCompoundDrawables
    // draws nothing for a drawable without bounds.
    private void setPowerText(String stateStr, Drawable powerDrawable, int deviceState, int color) {
        powerDrawable.setBounds(0, 0, powerDrawable.getMinimumWidth(), powerDrawable.getMinimumHeight());
        mPower.setText(stateStr);
        mPower.setCompoundDrawables(powerDrawable, null, null, null);
        mPower.setTextColor(color);
    }

    @Subscribe
    public void onControl(ControlEvent event) {

        int events = event.getmEvents();
        byte[] _temp = event.getmByteContent();
        switch (events) {
            case 1000:
                mDisconnectTime = System.currentTimeMillis();
                CLog.d(TAG, "实时数据返回");
                BaoPlusSharepreference.getInstance(getBaseContext()).saveBoolean("key_open_clear_model", false);
                String value = ConfigMain.value(_temp);
                String[] _values = value.split(",");
                // ConfigMain.value must yield at least three comma-separated fields, because
                // _values[2] is read without a check.
                if (_values[2].equalsIgnoreCase("29")) {
                    // 开始测量
                    Log.e(TAG, "可以开始要数据了");
                    // The device is answering, so the watchdog is cancelled. startMeasureTimer
                    // then begins the countdown; each call starts a separate tick chain. Command 1
                    // follows immediately.
                    mStartMeasure = true;
                    if (task != null) {
                        task.cancel();
                        task = null;
                    }
                    // 开始设置定时器
                    startMeasureTimer();
                    mCurrentCommand = 1;
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    requestNextSenser(mCurrentCommand);

                } else if (_values[2].equalsIgnoreCase("28")) {
                    CLog.d(TAG, "发送设置命令成功返回 ");
                    // Reply 28 means the setup command was accepted. A restored session saved at
                    // 18 or 5 continues with 18, other restored commands go to 1, and a fresh
                    // session uses 18.
                    if (mSavedInstanceState != null) {
                        byte cms = mSavedInstanceState.getByte("mCurrentCommand");
                        if (cms == 18 || cms == 5) {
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

                } else {
                    // Any data packet proves the link works, so the time-out count starts over.
                    mTrySum = 0;
                    Message environmentModelMessage = EnvLeveFactoryManager.getData(_temp);
                    mHandler.sendMessage(environmentModelMessage);
                }
                break;
            case 117:
                Log.e(TAG, "uuid error");
                // Identity failure: the progress views are cleared, the service and countdown
                // stop, and mUUID_FAIL makes repeatConnectDevice prompt instead of retrying.
                mUUID_FAIL = true;
                clearAll();
                UtilMethod.showToast(this, R.string.string_bind_again);
                stopServiceAndChangeButton();
                break;

            case ControlEvent.EVENT_TIME_OUT:
                Log.e(TAG, "发送命令超时" + mTrySum);
                UtilMethod.openBluetooth();
                // Time-outs 1 to 4 retry the connection. Because mTrySum only resets when data
                // arrives, the fifth and every later time-out show the dialog.
                mTrySum++;
                if (mTrySum < 5) {
                    repeatConnectDevice();
                } else {
                    showAlertDialog(R.string.string_blue_command_time_out, R.string.str_stop_measure, R.string.string_scan_ble_again,
                            mScanAgainClick, mStopClick);
                }
                break;
            case ControlEvent.EVENT_END_SCAN_NOT_FOUND:
                Log.e(TAG, getString(R.string.string_scan_no_device));
                UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
                showAlertDialog(R.string.string_scan_no_device, R.string.str_stop_measure, R.string.string_scan_ble_again, mScanAgainClick,
                        mStopClick);
                break;
            case ControlEvent.EVENT_DEVICE_IS_UNBIND_STATUS:
                Log.e(TAG, "设备处于未绑定状态，请重新绑定！");
                if (mRepeatPromotKey) {
                    mRepeatPromotKey = false;
                    BleEventAdapter.getInstance().stopScanning(this);
                    showOneBtnDialog(R.string.string_no_deivce, getResources().getString(R.string.string_determine), mStopClick);
                }

                break;
            case ControlEvent.EVENT_STOP_IS:
                CLog.d(TAG, "停止综合测量");
                // Stores the current time through setmMeasureStartDate. The format-then-parse
                // round trip drops the milliseconds.
                try {
                    String time = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    Date dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
                    INSTANCE.setmMeasureStartDate(dates);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // With all five main readings present, the save runs on the UI thread, unless
                // mOnlyStop asks to close without saving. Otherwise the screen simply finishes.
                // mStopMeasure is set afterwards, so processValue ignores any later packet.
                if (mTemperIntValue != -255 && mPmValue != -255
                        && mHumidValue != -255 && mNoiseValue != -255
                        && mGasValue != -255) {
                    // 已经拿到了数据，可以做保存动作
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            clearAll();
                            dismissDialog();
                            if (mOnlyStop) {
                                finish();
                                return;
                            }

                            saveMeasureResult();
                            BleEventAdapter.getInstance().stopScanning(ActivityMeasurementCom3Bao.this);
                            stopServiceAndChangeButton();
                            whenCallOnDestroy(ActivityMeasurementCom3Bao.this);
                        }
                    });

                } else {
                    finish();
                }
                mStopMeasure = true;
                break;
            case ControlEvent.EVENT_BATTERY_LEVEL:
                // Byte 3 is the level, read unsigned (0x5A gives 90), and bit 7 of byte 4 is the
                // device state flag; the packet must hold at least five bytes.
                int powerNum = _temp[3] & 0xff;
                int _devicestate = (_temp[4] >> 7) & 0x01;
                Log.e(TAG, "返回电量成功 " + powerNum + " 设备状态: " + _devicestate);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStopMeasure) {
                            return;
                        }
                        mPowerProgressBar.setVisibility(View.GONE);
                        mPower.setVisibility(View.VISIBLE);
                        mPower.setText(powerNum + "");
                        String powerStr = "";
                        int powerColor;
                        // A level of 10 or less with flag 0 stops measurement behind a low-power
                        // dialog. Otherwise the level picks red (up to 20), yellow (up to 50) or
                        // green, and startSendCommand begins or resumes the data requests.
                        if (powerNum <= 10 && _devicestate == 0) {
                            powerStr = getString(R.string.str_low_power);
                            mPowerDrawable = getResources().getDrawable(R.drawable.img_power_red);
                            powerColor = getResources().getColor(R.color.red_power_color);
                            showOneBtnDialog(R.string.str_low_power, getString(R.string.string_confirm), mStopLowPower);
                            stopServiceAndChangeButton();
                        } else {
                            if (powerNum <= 20) {
                                mPowerDrawable = getResources().getDrawable(R.drawable.img_power_red);
                                powerStr = getString(R.string.str_low_power_charg);
                                powerColor = getResources().getColor(R.color.red_power_color);
                            } else if (powerNum <= 50) {
                                mPowerDrawable = getResources().getDrawable(R.drawable.img_power_yellow);
                                powerStr = getString(R.string.str_low_power_advice_charging);
                                powerColor = getResources().getColor(R.color.yellwo_power_color);
                            } else {
                                mPowerDrawable = getResources().getDrawable(R.drawable.img_power_green);
                                powerColor = getResources().getColor(R.color.green_power_color);
                            }
                            startSendCommand();
                        }
                        setPowerText(powerStr, mPowerDrawable, _devicestate, powerColor);

                    }
                });
                break;
            case ControlEvent.EVENT_BEGIN_IS:
                Log.e(TAG, "可以开始要数据了");
                // The device is ready: the watchdog is cancelled and command 5 is requested
                // through the 50 ms timer path of requestNextSenser.
                if (task != null) {
                    task.cancel();
                    task = null;

                }
                mCurrentCommand = 5;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                requestNextSenser(mCurrentCommand);
                break;
            default:
                break;
        }
    };

    // Skipped while backgrounded. The size uses integer division before scaling: a 1080 x 1920
    // display gives 1080 / 3 * 2 = 720 wide and 1920 / 5 * 2 = 768 high.
    private void showLodingDialog() {
        dismissDialog();
        if (mMeasureBg) {
            return;
        }
        mDialog = new Dialog(this, R.style.loading_dialog_style);
        DialogUitl.getInstance().showWaitDialog(mDialog);
        Display _display = getWindowManager().getDefaultDisplay();
        LayoutParams _lp = mDialog.getWindow().getAttributes();
        _lp.width = (int) (_display.getWidth() / 3) * 2;
        _lp.height = (_display.getHeight() / 5) * 2;
        mDialog.getWindow().setAttributes(_lp);
    }

    private void dismissDialog() {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    // Does nothing once measurement has stopped or while backgrounded. Touching outside does not
    // close the dialog, so the two listeners are the only way out; each of them calls
    // dismissDialog.
    private void showAlertDialog(int contentID, int pPostive, int pNegative, OnClickListener pOnClickPositiveListener,
                                 OnClickListener pOnClickNegativeListener) {
        if (mStopMeasure) {
            return;
        }
        dismissDialog();
        if (mMeasureBg) {
            return;
        }
        mDialog = new Dialog(this, R.style.loading_dialog_style);
        mDialog.setCanceledOnTouchOutside(false);
        DialogUitl.getInstance().showDialog(this, mDialog, contentID, pOnClickPositiveListener, pOnClickNegativeListener, pPostive, pNegative);
    }

    // Runs through runOnUiThread, so callers on any thread may use it. Unlike showAlertDialog, it
    // checks neither mStopMeasure nor mMeasureBg. The width is three quarters of the display, for
    // example 1080 / 4 * 3 = 810.
    private void showOneBtnDialog(final int pMessageID, final String pBtnStr, final OnClickListener pListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mDialog = new Dialog(ActivityMeasurementCom3Bao.this, R.style.loading_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                DialogUitl.getInstance().showSingleBtnDialog(mDialog, pMessageID, pListener, pBtnStr);
                Display _display = getWindowManager().getDefaultDisplay();
                LayoutParams _lp = mDialog.getWindow().getAttributes();
                _lp.width = (int) (_display.getWidth() / 4) * 3;
                mDialog.getWindow().setAttributes(_lp);

            }
        });
    }

    private void stopServiceAndChangeButton() {
        // Cancelling and nulling mMeasureTimer ends the countdown chain, because startMeasureTimer
        // only schedules on a non-null timer.
        if (mMeasureTimer != null) {
            mMeasureTimer.cancel();
            mMeasureTimer.purge();
            mMeasureTimer = null;
        }

        UtilMethod.stopService(this, ServiceGetBaoPeriodData.class);
    };

    /**
     * 初始化view
     */
    private void initView() {
        mTemperBtn = (Button) findViewById(R.id.id_btn_synthetic_celsius);
        mTemperText = (TextView) findViewById(R.id.id_tv_synthetic_celsius);
        mTemperTextUnit = (TextView) findViewById(R.id.textView1);
        mTemperTextUnit.setVisibility(View.GONE); // 隐藏单位摄氏度
        mTemperBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_celsius);

        mPmBtn = (Button) findViewById(R.id.id_btn_synthetic_pm);
        mPmText = (TextView) findViewById(R.id.id_tv_synthetic_pm);
        mPmTvUnit = (TextView) findViewById(R.id.id_tv_synthetic_pm_unit);
        mPmBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_pm);

        mHumidityBtn = (Button) findViewById(R.id.id_btn_synthetic_percentage);
        mHumidityText = (TextView) findViewById(R.id.id_tv_synthetic_percentage);
        mHumidityBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_percentage);
        mHumidityTextUnit = (TextView) findViewById(R.id.textView2);
        mHumidityTextUnit.setVisibility(View.GONE);

        mHarmfulGasBtn = (Button) findViewById(R.id.id_btn_synthetic_gas);
        mHarmfulGasBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_gas);

        mNoiseBtn = (Button) findViewById(R.id.id_btn_synthetic_noise);
        mNoiseText = (TextView) findViewById(R.id.id_tv_synthetic_noise);
        mNoiseBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_noise);
        mNoiseTextUint = (TextView) findViewById(R.id.textView3);
        mNoiseTextUint.setVisibility(View.GONE);

        mPm10Tv = (TextView) findViewById(R.id.id_pm10_value);
        mPm10Bar = (ProgressBar) findViewById(R.id.id_probar_synthetic_pm10);
        mPm10TvUnit = (TextView) findViewById(R.id.id_pm10_value_uint);
        mPm10Btn = (Button) findViewById(R.id.id_btn_synthetic_pm10);

        mTvocTv = (TextView) findViewById(R.id.id_tvoc_value);
        mTvocBtn = (Button) findViewById(R.id.id_btn_synthetic_tvoc);
        mTvocBar = (ProgressBar) findViewById(R.id.id_probar_synthetic_tvoc);
        mTvocTvUint = (TextView) findViewById(R.id.id_tvoc_value_uint);

        mCO2Tv = (TextView) findViewById(R.id.id_co2_value);
        mCO2Bar = (ProgressBar) findViewById(R.id.id_probar_synthetic_co2);
        mCO2TvUnit = (TextView) findViewById(R.id.id_co2_value_uint);
        mCO2Btn = (Button) findViewById(R.id.id_btn_synthetic_co2);

        mMeasureAdviseButton = (Button) findViewById(R.id.id_goback_measure);
        mMeasureAdviseButton.setOnClickListener(this);
        mShareMeasureButton = (Button) findViewById(R.id.id_share_measure);
        mSpaceLineBottom = findViewById(R.id.measure_btn_space_line);
        mShareMeasureButton.setOnClickListener(this);
        mShareMeasureButton.setVisibility(View.GONE);
        mMeasureAdviseButton.setVisibility(View.GONE);
        mSpaceLineBottom.setVisibility(View.GONE);

        mStopMeasureButton = (Button) findViewById(R.id.id_stop_measure);
        mStopMeasureButton.setVisibility(View.VISIBLE);
        mStopMeasureButton.setOnClickListener(this);
        mPowerUnit = (TextView) findViewById(R.id.id_power_unit);
        mPower = (TextView) findViewById(R.id.id_tv3_power_value);
        mPowerProgressBar = (ProgressBar) findViewById(R.id.id_probar_device_power);
        mShowTime = (TextView) findViewById(R.id.id_show_time);
        mGasValueTextView = (TextView) findViewById(R.id.id_gas_value);
        mGoBackButton = (ImageButton) findViewById(R.id.id_ibt_synthetic_return);
        mGoBackButton.setVisibility(View.GONE);

        mTemperIntValue = -255;
        mPmValue = -255;
        mHumidValue = -255;
        mNoiseValue = -255;
        mGasValue = -255;
        mCO2Value = -255;
        mPm10Value = -255;
        mTvocValue = -255;

        mStopMeasureButton.setText(R.string.str_stop_measure);
        mShowTime.setText(R.string.string_electrocardio_synthetic_remind);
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

        mTvPm25 = (TextView) findViewById(R.id.tv_wehter_pm25);
        mTvPm10 = (TextView) findViewById(R.id.tv_wehter_pm10);

        mWetherAqilayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);
        mWetherLinearCg3 = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);
        mPm25LL = (LinearLayout) findViewById(R.id.ll_wether_pm25);
        mPm10LL = (LinearLayout) findViewById(R.id.ll_wether_pm10);
        setWetherData(false);
        setLoactionData();

        Intent getIntent = getIntent();
        if (getIntent != null) {
            mPoiModel = (PoiModel) getIntent.getSerializableExtra("PoiModel");
            if (mPoiModel != null) {
                mShareMeasureButton.setVisibility(View.VISIBLE);
                mMeasureAdviseButton.setVisibility(View.VISIBLE);
                mSpaceLineBottom.setVisibility(View.VISIBLE);
                mStopMeasureButton.setVisibility(View.GONE);
            } else {
                mStopMeasureButton.setVisibility(View.VISIBLE);
                mShareMeasureButton.setVisibility(View.GONE);
                mMeasureAdviseButton.setVisibility(View.GONE);
                mSpaceLineBottom.setVisibility(View.GONE);
            }

        }

    }

    // Copies the application's last location into the address fields. Without one, the fields are
    // blanked and the address becomes the "unknown" string. saveMeasureResult calls this again, so
    // the saved record uses a fix that arrived during the session.
    private void setLoactionData() {
        LocationModel mLocationModel = INSTANCE.getmLocationModel();
        CLog.d(TAG, "_bdloaction:" + mLocationModel);
        if (mLocationModel != null) {
            mAddress = mLocationModel.getAddress();
            mProvince = mLocationModel.getProvince();
            mCity = mLocationModel.getCity();
            mDistr = mLocationModel.getDistrict();
            mStreet = mLocationModel.getStreet();
            mStreetNum = mLocationModel.getStreetNum();
            mLat = mLocationModel.getmLat();
            mLon = mLocationModel.getmLon();

        } else {
            mProvince = "";
            mCity = "";
            mDistr = "";
            mStreet = "";
            mStreetNum = "";
            mAddress = INSTANCE.getBaseContext().getResources().getString(R.string.string_do_not_know);
        }

    }

    // Puts every level button in its neutral state: a grey rounded background and the "unknown"
    // text. saveMeasureResult later treats a button still showing that text as having no reading.
    private void initLevelBtn() {
        Drawable drawable = GetRoundedCornerDrawable(this, "#d4d4d4");
        mTemperBtn.setBackground(drawable);
        mNoiseBtn.setBackground(drawable);
        mHumidityBtn.setBackground(drawable);
        mHarmfulGasBtn.setBackground(drawable);
        mPmBtn.setBackground(drawable);

        mPm10Btn.setBackground(drawable);
        mTvocBtn.setBackground(drawable);
        mCO2Btn.setBackground(drawable);

        mTemperBtn.setText(getResources().getString(R.string.string_do_not_know));
        mNoiseBtn.setText(getResources().getString(R.string.string_do_not_know));
        mHumidityBtn.setText(getResources().getString(R.string.string_do_not_know));
        mHarmfulGasBtn.setText(getResources().getString(R.string.string_do_not_know));
        mPmBtn.setText(getResources().getString(R.string.string_do_not_know));
        mPm10Btn.setText(getResources().getString(R.string.string_do_not_know));
        mTvocBtn.setText(getResources().getString(R.string.string_do_not_know));
        mCO2Btn.setText(getResources().getString(R.string.string_do_not_know));

    }

    /**
     * 清空所有的数据
     */
    private void clearAll() {
        // Hides only the spinners of the five main sensors; the PM10, TVOC and CO2 spinners stay
        // as they are. If the battery text is hidden or its spinner still showing, "unknown"
        // replaces it. runOnUiThread lets callers on any thread use this.
        runOnUiThread(new Runnable() {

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

    // Undoes clearAll for a new run. The five main spinners and the battery spinner reappear, and
    // the battery text and unit stay hidden until a level arrives.
    private void resetAll() {
        runOnUiThread(new Runnable() {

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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_goback_measure:
                if (mTemperIntValue == -255 && mPmValue == -255
                        && mHumidValue == -255 && mNoiseValue == -255
                        && mGasValue == -255) {
                    finish();
                } else {
                    mOnlyStop = true;
                    clickStopMeasure();
                }
                break;
            case R.id.id_share_measure:
                if (mTemperIntValue == -255 || mPmValue == -255
                        || mHumidValue == -255 || mNoiseValue == -255
                        || mGasValue == -255) {
                    UtilMethod.showToast(this, R.string.str_can_not_share);
                } else {
                    // 拍照获取图片
                    mOnlyStop = false;
                    mTakePicture = true;
                    clickStopMeasure();
                }
                break;

            case R.id.id_stop_measure:

                // The button's label decides between restarting and stopping, so it also serves as
                // session state.
                if (mStopMeasureButton.getText().toString().equals(getResources().getString(R.string.str_measure_again))) {
                    // 重新开始
                    resetAll();
                    mTimer = new Timer();
                    mStopMeasure = false;
                    UtilMethod.openBluetooth();
                    tell_device_begin_is();
                    mStopMeasureButton.setText(R.string.str_stop_measure);
                    mShowTime.setText(R.string.string_electrocardio_synthetic_remind);
                    mGoBackButton.setVisibility(View.GONE);
                } else {
                    if (mTemperIntValue == -255 || mPmValue == -255
                            || mHumidValue == -255 || mNoiseValue == -255
                            || mGasValue == -255 || mCO2Value == -255
                            || mPm10Value == -255 || mTvocValue == -255) {
                        if (mStartMeasure) {
                            showAlertDialog(R.string.str_compre_measure_pro, R.string.str_give_up, R.string.str_retry, mGoOnClik,
                                    mClickGiveUp);
                        } else {
                            finish();
                        }

                    } else {
                        mStopMeasure = true;
                        clickStopMeasure();
                    }
                }

                break;
            default:
                break;
        }

    }

    // Dismisses the prompt and sends the start or resume command again through startSendCommand.
    OnClickListener mGoOnClik = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            startSendCommand();
        }
    };
    // Abandons the session: the progress views are cleared and stop command 19 is sent. The stop
    // confirmation in onControl then decides whether anything is saved.
    OnClickListener mClickGiveUp = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            clearAll();
            requestNextSenser((byte) 19);
        }
    };

    private void clickStopMeasure() {
        // Goes through requestNextSenser, so the stop is sent 2 s later behind the loading dialog.
        requestNextSenser((byte) 19);
    }

    // Runs only if at least one of the five main readings exists. In the foreground it opens the
    // camera (share) or the result screen, then finishes. The result screen is
    // ActivityMeasureResult3Bao when INSTANCE.isThirdBao() is true, and it receives the PoiModel.
    // In the background it shows the end-of-measurement notification and leaves mOverMeasure set
    // for onResume.
    private void goToResult() {
        if (mTemperIntValue != -255 || mPmValue != -255
                || mHumidValue != -255 || mNoiseValue != -255
                || mGasValue != -255) {
            mOverMeasure = true;
            if (!mMeasureBg) {
                if (mTakePicture) {
                    takePicture();
                    return;
                }
                NotifyOverMeasure.cancleNotify(ActivityMeasurementCom3Bao.this);
                Intent intent = new Intent(this, ActivityMeasureResult.class);
                if (INSTANCE.isThirdBao()) {
                    intent = new Intent(this, ActivityMeasureResult3Bao.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("PoiModel", mPoiModel);
                intent.putExtras(bundle);
                startActivity(intent);

                finish();
            } else {
                NotifyOverMeasure.showMeasureOverNotify(ActivityMeasurementCom3Bao.this);
            }
        }
    }

    private void takePicture() {
        try {
            // Refuses when UtilMethod.getSDFreeSize_BYTE reports less than 2 * 1024, that is 2048.
            if (UtilMethod.getSDFreeSize_BYTE() < 2 * 1024) {
                UtilMethod.showToast(ActivityMeasurementCom3Bao.this, R.string.str_sdcard_no_free_space);
                return;
            }

            File out = new File(UtilConstants.SAVE_FILE_DIRECTORY);
            if (!out.exists()) {
                out.mkdirs();
            }
            Date date = new Date();

            // 设置图片的存储的名字
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.str_image_file_name_format));
            String pictureName = sdf.format(date) + ".jpg";
            // The camera result does not carry the file name, so it is kept in preferences and
            // onActivityResult rebuilds the path from that key.
            BaoPlusSharepreference.getInstance(ActivityMeasurementCom3Bao.this).saveColume("key_picture_file_name", pictureName);
            File pictureFile = new File(out, pictureName);
            CLog.d(TAG, "picture Name:" + pictureName);

            try {
                // The file is created empty and its Uri passed as EXTRA_OUTPUT, and request code 3
                // routes the result. A missing camera app is rethrown to the outer catch and shown
                // as a toast; other errors are only logged.
                pictureFile.createNewFile();
                Uri uriTakePicture = Uri.fromFile(pictureFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android自带的照相机
                intent.putExtra("orientation", 90);
                intent.putExtra("height", BaoPlusApplication.getInstance().getHeight());
                intent.putExtra("width", BaoPlusApplication.getInstance().getWidth());
                intent.putExtra("mime_type", "image/jpeg");
                intent.putExtra("_data", UtilConstants.SAVE_FILE_DIRECTORY + pictureName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTakePicture);
                startActivityForResult(intent, 3);

            } catch (ActivityNotFoundException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(ActivityMeasurementCom3Bao.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 取消重连任务
     */
    private void stopContentTimer() {

        // Only the task is cancelled; mContentTimer itself stays alive.
        if (task != null) {
            task.cancel();
            task = null;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 2 (gallery) passes the picked Uri to
        // ActivityShowCameraPicture with SELECT true. Request 3 (camera) checks the file named in
        // preferences and continues only if it exists.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(ActivityMeasurementCom3Bao.this, ActivityShowCameraPicture.class);
            if (requestCode == 2) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    intent.putExtra("SELECT", true);
                    intent.putExtra("URI", selectedImage.toString());
                    startActivity(intent); // 设置好预览图片之后，就跳转到预览UI
                } else {
                    Toast.makeText(ActivityMeasurementCom3Bao.this, "图片选择异常，重新选择！", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 3) {
                String pictureName = BaoPlusSharepreference.getInstance(getBaseContext()).getString("key_picture_file_name");
                CLog.d(TAG, "picture name:" + pictureName);
                File f = new File(UtilConstants.SAVE_FILE_DIRECTORY + pictureName);
                if (f.exists()) {
                    // Asks the media scanner to index the new photo, then opens the preview with
                    // its path and the PoiModel and finishes.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY
                            + pictureName)));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PoiModel", mPoiModel);
                    intent.putExtras(bundle);
                    intent.putExtra("SELECT", false);
                    intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY + pictureName);
                    startActivity(intent); // 找到图片之后，就跳转到预览UI
                    finish();

                    CLog.d(TAG, "startActivity 跳转到 照片预览 :" + pictureName);
                } else {
                    Toast.makeText(ActivityMeasurementCom3Bao.this, "图片不存在", Toast.LENGTH_SHORT).show();
                    CLog.d(TAG, "picture path :" + UtilConstants.SAVE_FILE_DIRECTORY + pictureName);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "back");
        // 已经停止测量才允许退出
        if (mStopMeasure) {
            finish();
        } else {
            UtilMethod.showToast(this, R.string.str_please_stop_befor_exit);
        }

    }

    // Stamps the time label, then resets to -255 any of the five main readings whose level button
    // still shows "unknown", so a value never displayed is not saved. If none remain, it finishes.
    // Otherwise it builds a history record from the last stored weather data, the refreshed
    // location, all eight readings and the account. It saves the record locally, keeps it as
    // mMeasureDataHistory, uploads it with the weather record and moves on through goToResult.
    private void saveMeasureResult() {
        Log.e(TAG, "saveXXXXXXXXXXXXXXXXX");
        Date date = new Date();
        String currentDateStr = UtilTime.dateToString(date, "yyyy年MM月dd日 HH时mm分ss秒");
        mShowTime.setText("测量时间:" + currentDateStr);
        String unKnows = getString(R.string.string_do_not_know);
        if (mTemperBtn.getText().toString().equals(unKnows)) {
            mTemperIntValue = -255;
        }
        if (mPmBtn.getText().toString().equals(unKnows)) {
            mPmValue = -255;
        }
        if (mHumidityBtn.getText().toString().equals(unKnows)) {
            mHumidValue = -255;
        }

        if (mNoiseBtn.getText().toString().equals(unKnows)) {
            mNoiseValue = -255;
        }
        if (mHarmfulGasBtn.getText().toString().equals(unKnows)) {
            mGasValue = -255;
        }

        if (mTemperIntValue == -255 && mPmValue == -255
                && mHumidValue == -255 && mNoiseValue == -255
                && mGasValue == -255) {
            CLog.d(TAG, "没有值 不应该保存**************");
            finish();
        } else {
            setLoactionData();
            BeanSQL_Wether_Data mSqlData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());
            BeanSQL_MeasureHistory mTmpData = new BeanSQL_MeasureHistory();
            CLog.d(TAG, "保存数据中**************");
            if (mSqlData != null) {
                // 设置天气信息
                mTmpData.setAir_aqi(mSqlData.getAir_aqi());
                mTmpData.setWeather_humidity(mSqlData.getWeather_humidity());
                mTmpData.setWeather_temp(mSqlData.getWeather_temp());
                mTmpData.setWeather_text(mSqlData.getWeather_text());
                mTmpData.setWeather_wind(mSqlData.getWeather_wind());
                // 设置空气PM信息
                mTmpData.setAir_description(mSqlData.getAir_description());
                mTmpData.setAir_level(mSqlData.getAir_level());
                mTmpData.setAir_no2(mSqlData.getAir_no2());
                mTmpData.setAir_pm10(mSqlData.getAir_pm10());
                mTmpData.setAir_pm25(mSqlData.getAir_pm25());
                mTmpData.setAir_pollutant(mSqlData.getAir_pollutant());
                mTmpData.setAir_so2(mSqlData.getAir_so2());
                mTmpData.setAir_source(mSqlData.getAir_source());
                mTmpData.setAir_time(mSqlData.getAir_time());
                mTmpData.setWether_img_id(mSqlData.getWether_img_id());
            }
            mTmpData.setLatitude(mLat);
            mTmpData.setLongitude(mLon);
            mTmpData.setCity(mAddress);
            mTmpData.setMeasuring_location_province(mProvince);
            mTmpData.setMeasuring_location_city(mCity);
            mTmpData.setMeasuring_location_district(mDistr);
            mTmpData.setMeasuring_location_street(mStreet);
            mTmpData.setMeasuring_location_street_number(mStreetNum);

            mTmpData.setTime(currentDateStr);
            mTmpData.setTemper(mTemperIntValue);
            mTmpData.setPm25(mPmValue);
            mTmpData.setPm10(mPm10Value);
            mTmpData.setEco2(mCO2Value);
            mTmpData.setTvoc(mTvocValue);

            mTmpData.setHumidity(mHumidValue);
            mTmpData.setNoise(mNoiseValue);
            // The gas column is always -255. The formaldehyde column gets mGasValue, which
            // processValue stored as the displayed value times 1000.
            mTmpData.setGas(-255);
            mTmpData.setHcho(mGasValue);
            mTmpData.setUserid(INSTANCE.getmCurrentAccountUID());
            mTmpData.setMobile_phone(INSTANCE.getmCurrentAccountPhone());
            // INSTANCE.getmAccountInfo() must be non-null here. The serial and MCU id are copied
            // only when present.
            if (INSTANCE.getmAccountInfo().getDevicesn() != null)
                mTmpData.setEnvbaoSn(INSTANCE.getmAccountInfo().getDevicesn());
            if (INSTANCE.getmAccountInfo().getMcuno() != null)
                mTmpData.setEnvbaoMcuid(INSTANCE.getmAccountInfo().getMcuno());
            mTmpData.setStatus(2);
            // The record id and the local picture path share one suffix: the hashCode of a random
            // UUID. It is an int and may carry a minus sign.
            String uuid = UUID.randomUUID().hashCode() + "";
            mTmpData.setMid("local_" + uuid);
            mTmpData.setPicture_local_path(UtilConstants.SAVE_FILE_DIRECTORY + "local_" + uuid + ".jpg");
            CLog.d(TAG, "mUid:" + INSTANCE.getmCurrentAccountUID());
            if (mPoiModel != null) {
                String poi_id = mPoiModel.getObjectId();
                String poi_address = mPoiModel.getAddress();
                String poi_title = mPoiModel.getName();
                mTmpData.setPoi_address(poi_address);
                mTmpData.setPoi_id(poi_id);
                mTmpData.setPoi_title(poi_title);

            }
            mTmpData.setThird_bao(true);
            UPLOAD_SUCCESS = false;
            MethodDB_MeasureHistory.saveData(mDB, mTmpData);

            mMeasureDataHistory = mTmpData;
            LeanCloudMeasureResult.getInstance().cloudSave3GBaoComprehensiveMeasureResult(mMeasureDataHistory, mSqlData);
            goToResult();
        }

    }

    /**
     * 为TextView 设置背景颜色
     */
    private void setTextData(final EnvLevelModel _modelLeve, TextView _pmText, TextView _UnitText, Button _textViewBtn, ProgressBar _PmBar) {
        _PmBar.setVisibility(View.GONE);
        int _color = Color.parseColor(_modelLeve.mColor);
        Drawable drawable = GetRoundedCornerDrawable(this, _modelLeve.mColor);
        _pmText.setTextColor(_color);
        if (_modelLeve.mType == 1 || _modelLeve.mType == 5
                || _modelLeve.mType == 6) {
            if (_modelLeve.mType == 6) {
                _pmText.setText(_modelLeve.mResultValueTem);
                mGasValueUnit.setVisibility(View.VISIBLE);
            } else {
                _pmText.setText(_modelLeve.mResultValueTem);
            }
        } else {
            _pmText.setText(_modelLeve.mResultValue + "");
        }

        _textViewBtn.setBackground(drawable);
        _textViewBtn.setText(_modelLeve.mLevelStr);
        _textViewBtn.setVisibility(View.VISIBLE);
        _pmText.setVisibility(View.VISIBLE);
        if (_UnitText != null) {
            _UnitText.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 蓝牙数据做处理
     *
     * @param msg
     */
    private void processValue(Message msg) {
        int hexValue = msg.arg1;
        // 如果是无效数据，发送下一条命令
        if (hexValue == -1) {
            requestNextSenser(mCurrentCommand);
            return;
        }
        switch (msg.what) {
            case 2:
                if (mStopMeasure) {
                    return;
                }
                mRequestPM_HCHO_Number++;
                CLog.i(TAG, "pm蓝牙原始值" + hexValue);

                mPmValue = hexValue;

                mModelLeve = EnvLeveFactoryManager.getFactory(PMEvnModel.class, hexValue);
                setTextData(mModelLeve, mPmText, mPmTvUnit, mPmBtn, mPmBar);

                requestNextSenser((byte) 0x11);

                break;
            case 1:
                if (mStopMeasure) {
                    return;
                }
                // A raw temperature below -30 restarts the session: stop command 19 is queued,
                // then command 41 is set and data reception restarted. The queued stop reads
                // mCurrentCommand only after its 2 s delay, so it picks up the 41 assigned here.
                if (hexValue < -30) {
                    requestNextSenser((byte) 19);
                    mCurrentCommand = 41;
                    mStopMeasure = false;
                    INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                    startReceiveRayData(mCurrentCommand);
                    return;
                }
                CLog.i(TAG, "温度蓝牙原始值" + hexValue);
                // Raw temperature is in tenths, and integer division truncates toward zero: 253
                // gives 25 and -25 gives -2.
                int lastData = hexValue / 10;
                mModelLeve = EnvLeveFactoryManager.getFactory(TemperatureModle.class, lastData);
                CLog.i(TAG, "温度计算后的值" + mModelLeve.mResultValue);
                setTextData(mModelLeve, mTemperText, mTemperTextUnit, mTemperBtn, mTemperBar);
                mTemperIntValue = lastData;
                requestNextSenser((byte) 0x06);
                break;
            case 4:

                if (mStopMeasure) {
                    return;
                }
                // The raw value packs a 2-bit state in bits 14 to 15 and the reading in the low 14
                // bits. For example, 0x4123 gives state 1 and reading 0x123 = 291. A reading of
                // 16383, all 14 bits set, is discarded and the current request repeated.
                int deviceState = (hexValue >> 14) & 0x03;
                int mReValue = hexValue & 0x3fff;

                if (mReValue == 16383) {
                    requestNextSenser(mCurrentCommand);
                    return;
                }
                // Every reading above this threshold is counted. From the third on, a stop is
                // requested, but the reading is still shown and the next request still sent.
                if (mReValue > 3358.2089552238804) {

                    mOverWaringNumber++;
                    if (mOverWaringNumber > 2) {
                        clickStopMeasure();
                    }
                }
                CLog.i(TAG, "有害气体蓝牙原始值" + mReValue + " _deviceState:" + deviceState);
                mModelLeve = EnvLeveFactoryManager.getFactory(HCHOModle.class, mReValue);
                // Stored scaled by 1000 and truncated to an int, so a displayed "0.5" becomes 500.
                mGasValue = (int) (Float.parseFloat(mModelLeve.mResultValueTem) * 1000);
                setTextData(mModelLeve, mGasValueTextView, mGasValueUnit, mHarmfulGasBtn, mHarmfulGasBar);

                requestNextSenser((byte) 0xc8);
                mRequestPM_HCHO_Number = 0;

                break;
            case 3:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "湿度蓝牙原始值" + hexValue);

                // Raw humidity is in hundredths, so 4567 gives 45.
                int lastHumVal = hexValue / 100;
                mModelLeve = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, lastHumVal);
                setTextData(mModelLeve, mHumidityText, mHumidityTextUnit, mHumidityBtn, mHumidityBar);

                mHumidValue = lastHumVal;
                requestNextSenser((byte) 0x08);
                break;
            case 7:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "噪声蓝牙原始值" + hexValue);

                mModelLeve = EnvLeveFactoryManager.getFactory(NoiseModel.class, hexValue);
                mNoiseValue = hexValue;
                setTextData(mModelLeve, mNoiseText, mNoiseTextUint, mNoiseBtn, mNoiseBar);
                requestNextSenser((byte) 0x0a);
                break;

            case 13:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "TVOC蓝牙原始值" + hexValue);

                mTvocValue = hexValue;
                mModelLeve = EnvLeveFactoryManager.getFactory(TVOCModle.class, hexValue);
                setTextData(mModelLeve, mTvocTv, mTvocTvUint, mTvocBtn, mTvocBar);
                requestNextSenser((byte) 0xc9);
                break;

            case 11:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "Co2蓝牙原始值" + hexValue);

                mCO2Value = hexValue;
                mModelLeve = EnvLeveFactoryManager.getFactory(CO2Model.class, hexValue);
                setTextData(mModelLeve, mCO2Tv, mCO2TvUnit, mCO2Btn, mCO2Bar);
                requestNextSenser((byte) 0x09);
                break;

            case 10:
                if (mStopMeasure) {
                    return;
                }
                CLog.i(TAG, "Pm10蓝牙原始值" + hexValue);

                mPm10Value = hexValue;
                mModelLeve = EnvLeveFactoryManager.getFactory(PM10Model.class, hexValue);
                setTextData(mModelLeve, mPm10Tv, mPm10TvUnit, mPm10Btn, mPm10Bar);
                requestNextSenser((byte) 0x01);
                break;

            case 720:
                if (mStopMeasure) {
                    return;
                }
                // Countdown tick from startMeasureTimer; ticks are ignored after a stop.
                mMeasureHCHONumber--;
                break;
            case 101:
                // 收到定位的消息
                BDLocation mLoaction = (BDLocation) msg.obj;
                // A fix is stored as the application's LocationModel, and the counter is set to 30
                // so later failures do not retry. The location client is stopped whether or not a
                // location came with the message.
                if (mLoaction != null) {
                    CLog.d(TAG, "定位成功综合测量*******************");

                    LocationModel lm = new LocationModel(mLoaction.getLatitude(), mLoaction.getLongitude(), mLoaction.getAddrStr(),
                            mLoaction.getStreet(), mLoaction.getDistrict(), mLoaction.getCity(), mLoaction.getProvince(), mLoaction
                            .getStreetNumber());
                    lm.setmMyLat(mLoaction.getLatitude());
                    lm.setmMyLon(mLoaction.getLongitude());
                    INSTANCE.setmLocationModel(lm);
                    mRequestLocationNumber = 30;
                }
                // 关闭定位
                INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
                INSTANCE.mLocationClient.stop();

                break;
            case 102:
                CLog.d(TAG, "定位失败综合测量*******************" + mRequestLocationNumber);
                // While fewer than 15 retries have been made, another lookup starts after 2 s.
                // After that, the client is stopped and the stored location cleared, so a later
                // save falls back to the "unknown" address.
                if (mRequestLocationNumber < 15) {

                    // The retry waits on its own thread, then starts the location lookup on the
                    // main thread.
                    new Thread() {

                        public void run() {

                            try {
                                sleep(2000);
                                mRequestLocationNumber++;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocationSearchListener.getinstance(mHandler).InitLocation();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        };
                    }.start();

                } else {
                    INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
                    INSTANCE.mLocationClient.stop();
                    INSTANCE.setmLocationModel(null);
                }
                CLog.d(TAG, "_bdloaction:" + (INSTANCE.getmLocationModel()));

                break;
            default:
                break;
        }

    }

    /**
     * start mMeasureTimer 启动定时器，每秒计数一次，计数结束后停止综合测量
     */
    private void startMeasureTimer() {
        // Each tick reschedules itself one second later instead of using a repeating timer. The
        // chain therefore ends as soon as mStopMeasure is set, mMeasureTimer is null or the
        // counter runs out. Each call to this method starts an independent chain.
        TimerTask mMeasureTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mStopMeasure) {
                    return;
                }
                if (mMeasureHCHONumber == 0 || mMeasureHCHONumber < 0) {
                    // 添加到主线程
                    runOnUiThread(new Runnable() {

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
        };
        if (mMeasureTimer != null) {
            mMeasureTimer.schedule(mMeasureTimerTask, 1000);
        }
    }

    // Retries after a failure dialog: re-arms the watchdog, turns Bluetooth on, restarts the data
    // service and resets the connection flags.
    OnClickListener mScanAgainClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            startTimeTask();
            UtilMethod.openBluetooth();
            UtilMethod.startService(ActivityMeasurementCom3Bao.this, ServiceGetBaoPeriodData.class);
            mConnected = false;
            mDisConnectNum = 0;

        }
    };

    // Ends the session from a dialog. It marks the session stopped, clears the views, stops the
    // service and countdown, and allows prompts again. It saves only when all five main readings
    // exist; otherwise it finishes.
    OnClickListener mStopClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            mStopMeasure = true;
            clearAll();
            whenCallOnDestroy(ActivityMeasurementCom3Bao.this);
            stopServiceAndChangeButton();
            mRepeatPromotKey = true;
            if (mTemperIntValue != -255 && mPmValue != -255
                    && mHumidValue != -255 && mNoiseValue != -255
                    && mGasValue != -255) {
                saveMeasureResult();
            } else {
                finish();
            }
        }
    };

    // Same teardown as mStopClick, but it always finishes without saving.
    OnClickListener mStopLowPower = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
            mStopMeasure = true;
            clearAll();
            whenCallOnDestroy(ActivityMeasurementCom3Bao.this);
            stopServiceAndChangeButton();
            mRepeatPromotKey = true;
            finish();
        }
    };

    // Chooses the first command after the battery check or a retry. A fresh session, or a restored
    // one saved at 41 or 5, uses 41; any other restored command uses 1. requestNextSenser sends
    // both codes at once.
    private void startSendCommand() {
        if (mSavedInstanceState != null) {
            byte cms = mSavedInstanceState.getByte("mCurrentCommand");
            if (cms == 41 || cms == 5) {
                mCurrentCommand = 41;
                requestNextSenser(mCurrentCommand);
            } else {
                mCurrentCommand = 1;
                INSTANCE.setmRequestSenserDataType(mCurrentCommand);
                requestNextSenser(mCurrentCommand);
            }
        } else {
            mCurrentCommand = 41;
            requestNextSenser(mCurrentCommand);
        }
    }

}
