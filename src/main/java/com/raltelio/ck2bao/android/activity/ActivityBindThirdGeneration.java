/*
 * Runs the third-generation pairing of a BLE device whose MAC comes from the launching intent.
 * Binding BaoGattService starts a connection, and bus events (descriptor write, connection state,
 * characteristic change) then drive a command exchange. Once notifications are enabled it sends
 * start-pair (27), polls the button query (28) every 500 ms until the device reports a press, then
 * sends end-pair (29). Each written command arms a one-shot timeout that resends the current
 * command up to twice before offering to leave. On success the current account record is updated
 * and the activity finishes with the bind result code; register and unRegister own the binding,
 * the bus subscription and the timer.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.MessageUtil;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.gifview.GifView;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 第三代配对
 */
@SuppressLint("ShowToast")
public class ActivityBindThirdGeneration extends ActivityBaoPlusHealth implements OnClickListener
{
    protected static final String TAG = "ActivityBindThirdGeneration";

    /**
     * Handler message code that closes the success dialog and leaves; it is kept apart from 28,
     * which the same handler uses for the button poll.
     */
    private static final int MSG_PAIR_OVER = 2000;

    private int REQUEST_ENABLE_BT = 1;

    private boolean mEnableBtRequested = false;

    private TextView mReturnInfoTv;

    private EditText mInputSnET;

    private String mDeviceSN;

    /**
     * Field default that saveInfo stores as the MCU number; nothing in this class changes it.
     */
    private String mDeviceMCUID = "00000000";

    /**
     * Last command sent. The timeout task resends whatever is here, so it must be updated before
     * each sendCommand call it should cover.
     */
    private byte mCurrentCommandType = 0;

    private boolean mConnected = false;

    private BluetoothDevice mDevice;

    private boolean mPairOver = false;

    /**
     * Set only when the device answers the query with 1c/00 (button pressed). It decides whether
     * an end-pair or read-SN success saves the binding or finishes as failed.
     */
    private boolean mClickDevice = false;

    /**
     * Once goback has run, further 1c replies with status 01 or 02 no longer restart polling or
     * pairing, so the device can be released.
     */
    private boolean mGoBack = false;

    private AlertDialog mOverDialog;

    /**
     * Second byte of the end-pair command: 0x00 after a confirmed press, 0x01 when the user leaves
     * before pressing.
     */
    private int mStopPairType = 0;

    private Timer mTimeOutTimer;

    private String mSn;

    /**
     * Counts disconnect events; the sixth in a row shows the unable-to-connect dialog and resets
     * the count.
     */
    private int mRetryNumber = 0;

    private String mMac;

    private BluetoothAdapter mBluetoothAdapter = BaoPlusApplication.getInstance().getmBluetoothAdapter();

    private Handler mHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            // The handler is created with the activity on the main thread, so both cases run
            // there.
            switch (msg.what)
            {
                case 28:
                    /* 第三代等待点击配对按钮提示 */
                    CLog.d(TAG, "发送查询点按按钮命令******* ");
                    // The 500 ms delayed half of the button poll: sendCommand(28) only posts this
                    // message, and the actual write happens here through the byte-array overload,
                    // which also arms the timeout.
                    byte[] command1 = BleMessage.Command_Ck3_Pair((byte) 28, (byte) 0x00);
                    sendCommand(command1);
                    break;
                case MSG_PAIR_OVER:
                    // Reached 3 s after showOverDialog; goback then returns the success or failure
                    // result, depending on mPairOver.
                    dismissOverDialog();
                    goback();
                    break;
            }
        }
    };

    View.OnClickListener gobackListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            // Leaving without pairing: reports failure to the caller and releases the service, the
            // bus and the timer before finishing.
            mRetryNumber = 0;
            dismissLoadingDialog();
            setResult(UtilConstants.BIND_RESUTL_FAILED_CODE);
            unRegister();
            finish();
        }
    };

    View.OnClickListener reTryListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            // Unlike onResume, this asks to enable Bluetooth each time retry is pressed, with no
            // one-shot flag.
            if (!mBluetoothAdapter.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            mRetryNumber = 0;
            dismissLoadingDialog();
            // unRegister followed by register rebinds the service, so onServiceConnected runs
            // again and restarts the connection.
            unRegister();
            register();
        }
    };

    /**
     * Timeout retries for the current command: values 1 and 2 resend it, and the third timeout
     * shows the time-out dialog.
     */
    private int mTryCount = 0;

    public ServiceConnection mBaoConn = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            CLog.i(TAG, "mBaoService -> onServiceConnected");
            mBaoService = ((BaoGattService.LocalBinder) service).getService();
            // The binding callback is delivered on the main thread after onCreate returns, so
            // mDevice has normally been set from the intent by this point.
            startConnectDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            CLog.i(TAG, "mBaoService -> onServiceDisconnected");
        }
    };

    private BaoGattService mBaoService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        INSTANCE.addActivity(this);
        setContentView(R.layout.layout_activity_bind_third_generation);
        // mGoMy is a field of the base activity; it is only read from the intent here.
        mGoMy = getIntent().getBooleanExtra("mGoMy", false);
        initView();
        bindListener();
        // register runs before mDevice is assigned; this is fine because the connection starts
        // only from onServiceConnected.
        register();
        if (getIntent() != null)
        {
            mMac = this.getIntent().getStringExtra("mac");
            // The MAC extra is taken as given; getRemoteDevice is expected to receive a valid
            // address string.
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMac);
        }

    }

    private void startConnectDevice()
    {
        // With no device from the intent, no connection is attempted and no bus events follow.
        if (mDevice != null)
        {
            BleEventAdapter.getInstance().setBluetoothDevice(mDevice);
            BleEventAdapter.getInstance().connectDevice(this, mDevice, ConfigMain.IS_BAO);
        }
    }

    private void bindListener()
    {
        findViewById(R.id.go_back_imb).setOnClickListener(this);
        findViewById(R.id.btn_set_sn).setOnClickListener(this);
    }

    private void initView()
    {
        mReturnInfoTv = (TextView) findViewById(R.id.show_return_info);
        mInputSnET = (EditText) findViewById(R.id.input_sn);
        GifView pair_gif_view = (GifView) findViewById(R.id.pair_gif_view);

        // 按屏幕宽度缩放动图，保持 1080x959 的比例
        int w = 1080;
        // The GIF view height follows the screen width at the 1080:959 ratio. For example, a width
        // of 720 gives (720/1080)*959 = 639.33, truncated to 639.
        int h = 959;
        int ww = getWindowManager().getDefaultDisplay().getWidth();
        int hh = (int) ((ww / (float) w) * h);
        pair_gif_view.setShowDimension(ww, hh);
        pair_gif_view.measure(ww, hh);

        pair_gif_view.setGifImage(R.drawable.img_pair_3v_animation);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The enable-Bluetooth prompt is shown at most once per activity instance, even though
        // onResume runs again after the prompt closes.
        if (!mBluetoothAdapter.isEnabled() && !mEnableBtRequested)
        {
            mEnableBtRequested = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Subscribe
    public void onDescriptorWrite(final DescriptorWriteEvent event)
    {
        // A successful descriptor write means notifications are on, so replies can be received.
        // startPair writes command 27 without a timeout, then sendCommand(27) writes it again with
        // the timeout armed.
        if (event.getStatus() == BluetoothGatt.GATT_SUCCESS)
        {
            startPair();
            mCurrentCommandType = 27;
            sendCommand(mCurrentCommandType);
        }
    }

    @Subscribe
    public void onDiscoveryService(final DiscoveryServiceEvent event)
    {
        switch (event.getmStatus())
        {
            case BluetoothProfile.STATE_CONNECTED:
                CLog.d(TAG, getString(R.string.string_connected));
                // The account UID hex string is converted to bytes and passed to the service
                // before any pairing command is sent.
                mBaoService.setmUid(MessageUtil.fromHex(INSTANCE.getmCurrentAccountUID()));
                mConnected = true;
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // The pending timeout is dropped because a reply cannot come over a lost link; a
                // reconnect is attempted right away.
                stopTimeOutTimer();
                mConnected = false;
                CLog.d(TAG, getString(R.string.string_disconnected));
                startConnectDevice();
                mRetryNumber++;
                // Strictly greater than 5, so five reconnect attempts pass silently and the sixth
                // disconnect opens the dialog.
                if (mRetryNumber > 5)
                {
                    mRetryNumber = 0;

                    showDialog(getString(R.string.str_unable_connect), getString(R.string.str_put_device_to_near), getString(R.string.str_goback_measure), getString(R.string.str_try_again),
                            gobackListener, reTryListener);
                }
                break;

            default:
                break;
        }
    }

    private void showDialog(final String pTitleStr, final String pPromptStr, final String pLeftBtnStr, final String pRightBtnStr, final OnClickListener pLeftListener,
            final OnClickListener pRightListener)
    {
        // Bus events may arrive off the main thread, so the dialog is always built on the UI
        // thread after the loading dialog is closed.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                dismissLoadingDialog();
                DialogUitl.getInstance().showCk3Dialog(ActivityBindThirdGeneration.this, mDialogLoading, pTitleStr, pPromptStr, pLeftBtnStr, pRightBtnStr, pLeftListener, pRightListener);
            }
        });
    }

    private void startPair()
    {
        if (mDevice != null)
        {
            byte[] command = BleMessage.Command_Ck3_Pair((byte) 27, (byte) 0x00);

            // Skips silently when the service, its GATT handle or its write characteristic is not
            // ready yet.
            if (command != null && mBaoService != null && mBaoService.getWriteCharacteristics() != null && mBaoService.getmBluetoothGatt() != null)
            {

                CLog.d(TAG, "发送开启配对命令：" + MessageUtil.toHex(command));
                mBaoService.getWriteCharacteristics().setValue(command);
                mBaoService.getmBluetoothGatt().writeCharacteristic(mBaoService.getWriteCharacteristics());
            }
        }
    }

    @Subscribe
    public void onCharacteristicChanged(final CharacteristicChangedEvent event)
    {
        byte[] value = event.getCharacteristic().getValue();
        // The reply is rendered as comma-separated text: item 1 is the command code in hex, and
        // item 2 is the status.
        String[] revByDtail = ConfigMain.value(value).split(",");
        // Any notification counts as a reply and cancels the timeout, even one too short to be
        // handled.
        stopTimeOutTimer();

        if (revByDtail.length > 2)
        {
            updateView(revByDtail, value);
        }
    }

    private void sendCommand(final byte pComand)
    {
        byte[] command = null;
        switch (pComand)
        {
        /* 查询是否已点击配对按钮 */
            case 28:
                CLog.d(TAG, "发送查询点按按钮命令******* ");
                // Command 28 is written only after a delay through mHandler. command stays null
                // here, and the pComand != 28 test below also keeps this call from writing.
                mHandler.sendEmptyMessageDelayed(28, 500);
                break;
            case 27:
                CLog.d(TAG, "发送开启配对命令*******");
                command = BleMessage.Command_Ck3_Pair((byte) 27, (byte) 0x00);
                break;
            case 29:
                CLog.d(TAG, "发送结束配对命令******* ");
                // End-pair is written from a short-lived thread after a 100 ms pause, using
                // mStopPairType as read at that moment. command is left null so nothing is written
                // synchronously.
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        byte[] command = BleMessage.Command_Ck3_Pair((byte) 29, (byte) mStopPairType);
                        sendCommand(command);
                        updateReturn("发送结束配对命令*****");
                    }
                }.start();
                command = null;
                break;
            case 20:
                // mSn is rewritten in place with the "CG3" prefix before its bytes are sent.
                mSn = "CG3" + mSn;
                command = BleMessage.Command_Ck3_Set_SN(mSn.getBytes());
                updateReturn("发送设置sn号命令*****" + mSn);
                break;
            case 21:
                CLog.d(TAG, "发送 读取sn号命令*****");
                command = BleMessage.Command_Ck3_One((byte) 21);
                updateReturn("发送 读取sn号命令*****");
                break;
            default:
                break;
        }
        // Only commands built synchronously (27, 20, 21) reach this write, and each one arms the
        // timeout first.
        if (mBaoService != null && mBaoService.getWriteCharacteristics() != null && command != null && pComand != 28 && mBaoService.getmBluetoothGatt() != null)
        {
            startTimeOutTask();
            mBaoService.getWriteCharacteristics().setValue(command);
            mBaoService.getmBluetoothGatt().writeCharacteristic(mBaoService.getWriteCharacteristics());
        }
    }

    private void updateView(final String[] revByDtail, byte[] value)
    {
        // Reply to the button query (28): 00 means pressed, 01 means still waiting, and 02 means
        // the device left pairing mode.
        if (revByDtail[1].equalsIgnoreCase("1c") /* 查询配对状态 */)
        {
            if (revByDtail[2].equalsIgnoreCase("00"))
            {
                updateReturn(getString(R.string.str_yiquedingpeidui));
                /* 点击过配对设备 */
                mClickDevice = true;
                mCurrentCommandType = 29;
                mStopPairType = 0x00;
                sendCommand(mCurrentCommandType);
            }
            else if (revByDtail[2].equalsIgnoreCase("01"))
            {
                // While the user is leaving, polling stops, so goback's end-pair exchange is not
                // interleaved with new queries.
                if (!mGoBack)
                {
                    updateReturn(getString(R.string.str_press_btn_pair));
                    /* 发送查询点按按钮命令 */
                    mCurrentCommandType = 28;
                    sendCommand(mCurrentCommandType);
                }
            }
            else if (revByDtail[2].equalsIgnoreCase("02"))
            {
                /* 设备未进入配对状态 */
                if (!mGoBack)
                {
                    updateReturn(getString(R.string.str_device_not_pair_state));
                    updateReturn(getString(R.string.str_start_pair_state));
                    // Re-enters pairing through the direct write, without arming a timeout.
                    startPair();
                }
            }
        }
        else if (revByDtail[1].equalsIgnoreCase("1b")/* 启动配对 */)
        {
            /* 启动配对成功 */
            if (revByDtail[2].equalsIgnoreCase("00"))
            {

                updateReturn(getString(R.string.str_confir_pair_to_press_btn));
                /* 先发送查询点按按钮命令 */
                mCurrentCommandType = 28;
                sendCommand(mCurrentCommandType);
            }
            else
            {
                updateReturn(getString(R.string.str_start_failed_to_pair));
            }
        }
        else if (revByDtail[1].equalsIgnoreCase("1d")/* 结束配对 */)
        {
            /* 成功 */
            if (revByDtail[2].equalsIgnoreCase("00"))
            {
                updateReturn(getString(R.string.str_pair_over_sucee));
                // With no confirmed press, a successful end-pair is the answer to goback's cancel
                // (type 0x01), so the activity finishes as failed here.
                if (mClickDevice)
                {
                    visableSetSn();
                    saveInfo(value);
                }
                else
                {
                    setResult(UtilConstants.BIND_RESUTL_FAILED_CODE);
                    unRegister();
                    finish();
                }
            }
            else if (revByDtail[2].equalsIgnoreCase("01"))
            {
                updateReturn(getString(R.string.str_device_not_pair_state));
            }
        }
        else if (revByDtail[1].equalsIgnoreCase("14")/* 设置SN号 */)
        {
            /* 成功 */
            if (revByDtail[2].equalsIgnoreCase("00"))
            {
                updateReturn(getString(R.string.str_set_success));
                // A successful SN write leads to the same 3 s success dialog and exit path as
                // pairing.
                showOverDialog();
            }
            else if (revByDtail[2].equalsIgnoreCase("01"))
            {
                updateReturn(getString(R.string.str_set_failed));
            }
        }
        else if (revByDtail[1].equalsIgnoreCase("15")/* 读取SN号 */)
        {
            updateReturn(getString(R.string.str_read_success));
            // Same outcome as a successful end-pair: the binding is saved only if the button press
            // was confirmed.
            if (mClickDevice)
            {
                visableSetSn();
                saveInfo(value);
            }
            else
            {
                setResult(UtilConstants.BIND_RESUTL_FAILED_CODE);
                unRegister();
                finish();
            }
        }
    }

    private void updateReturn(final String pContent)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Appends one line per message to the on-screen log; it is safe to call from any
                // thread.
                mReturnInfoTv.append(pContent + "\n");
            }
        });
    }

    private void saveInfo(byte[] value)
    {
        // The record of the current account is loaded and updated in place; if it is missing,
        // nothing is stored, but the pair still counts as over.
        BeanSQLAccountInfo userInfo = MethodDB_Account.getCurrentUserInfo(INSTANCE.getmDB(), INSTANCE.getmCurrentAccountUID());
        if (userInfo != null && this.mDevice != null)
        {
            userInfo.setDeviceIdEnvbao(mMac);
            userInfo.setDevice_envbao_bind_state(1);
            // A device name such as "3GABC" gives the SN "ABC". A name without the "3G" prefix
            // shows a toast and leaves mDeviceSN as it was, possibly null.
            if (mDevice.getName().length() > 2)
            {
                if (mDevice.getName().substring(0, 2).equals("3G"))
                {
                    this.mDeviceSN = mDevice.getName().substring(2);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.str_lanyaxuliehaoyouwenti), Toast.LENGTH_LONG).show();
                }
            }
            CLog.d(TAG, "  sn号：" + mDeviceSN);
            userInfo.setMcuno(mDeviceMCUID);
            userInfo.setDevicesn(mDeviceSN);
            // This preference flag is set whenever a binding is saved here.
            BaoPlusSharepreference.getInstance(this).saveBoolean("ck3_bao", true);
            MethodDB_Account.upDateAccountInfo(INSTANCE.getmDB(), userInfo);
        }
        // Marks success so that goback, triggered by the dialog 3 s later, returns
        // BIND_RESUTL_CODE.
        mPairOver = true;
        showOverDialog();
    }

    private String getDeviceSN(byte[] value)
    {
        // Returns bytes 2 to 9 as a UTF-8 string. A 12-byte value yields value[2]..value[9], and
        // anything shorter than 10 bytes yields "".
        if (value.length < 10)
        {
            return "";
        }
        int j = 0;
        byte[] b = new byte[8];
        for (int i = 2; i < 10; i++)
        {
            b[j] = value[i];
            j++;
        }
        String s = "";
        try
        {
            s = new String(b, "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return s;
    }

    protected void startTimeOutTask()
    {
        // A cancelled Timer cannot take new tasks, so stopTimeOutTimer nulls it and a new one is
        // created here when needed.
        if (mTimeOutTimer == null)
        {
            mTimeOutTimer = new Timer();
        }
        task = new TimerTask()
            {
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Timeouts are ignored while disconnected; the disconnect handler owns
                            // recovery then.
                            if (mConnected)
                            {
                                mTryCount++;
                                if (mTryCount < 3)
                                {
                                    CLog.i(TAG, "time out try " + mTryCount);
                                    // Resending mCurrentCommandType re-enters sendCommand. For 28
                                    // this posts another poll, and for 0 it does nothing.
                                    sendCommand(mCurrentCommandType);
                                }
                                else
                                {
                                    showDialog(getString(R.string.str_pair_time_out), getString(R.string.str_pair_time_out_prompt), null, getString(R.string.str_i_know), null,
                                            gobackListener);
                                    showDialog(getString(R.string.str_pair_time_out), getString(R.string.str_pair_time_out_prompt), null, getString(R.string.str_i_know), null,
                                            gobackListener);
                                }
                            }
                        }
                    });
                }
            };
        if (mTimeOutTimer != null)
        {
            // One-shot delay of UtilConstants.SPLASH_DISPLAY_LENGHT2 milliseconds. Only the latest
            // task is tracked in task, so starting a new one replaces the reference to the
            // previous one.
            mTimeOutTimer.schedule(task, UtilConstants.SPLASH_DISPLAY_LENGHT2);
        }
    }

    public void stopTimeOutTimer()
    {
        try
        {
            if (mTimeOutTimer != null)
            {
                // Cancelling the Timer discards every task it has scheduled, and both references
                // are cleared so the next command starts fresh.
                mTimeOutTimer.cancel();
                mTimeOutTimer = null;
            }
            if (task != null)
            {
                task.cancel();
                task = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        goback();
    }

    private void register()
    {
        // Resets the current command so that a timeout firing before new traffic resends nothing.
        mCurrentCommandType = 0;
        // Any started instance of the service is stopped before binding, and BIND_AUTO_CREATE then
        // creates it so onServiceConnected fires.
        this.stopService(new Intent(this, BaoGattService.class));
        this.bindService(new Intent(this, BaoGattService.class), mBaoConn, BIND_AUTO_CREATE);

        // The guard keeps the activity from subscribing twice when retry calls register again.
        if (m_register_status == UtilConstants.UNREGISTER)
        {
            BleEventBus.getInstance().register(this);
            m_register_status = UtilConstants.REGISTED;
        }
    }

    private int m_register_status = UtilConstants.UNREGISTER;

    private void unRegister()
    {
        // Unbinding and stopping happen only while registered, but the timeout is cancelled in
        // every case.
        if (m_register_status == UtilConstants.REGISTED)
        {
            BleEventBus.getInstance().unregister(this);
            m_register_status = UtilConstants.UNREGISTER;
            unbindService(mBaoConn);
            this.stopService(new Intent(this, BaoGattService.class));
            if (mBaoService != null)
            {
                mBaoService.stopSelf();
            }
        }
        stopTimeOutTimer();
    }

    protected void goback()
    {
        mGoBack = true;
        // After a saved pair the result is success regardless of the other flags.
        if (mPairOver)
        {
            setResult(UtilConstants.BIND_RESUTL_CODE);
        }
        else
        {
            if (!mClickDevice)
            {
                // Connected without a confirmed press: the device is first told to cancel pairing
                // (type 0x01), and the activity stays open until the 1d reply finishes it as
                // failed.
                if (mConnected)
                {
                    mCurrentCommandType = 29;
                    mStopPairType = 0x01;
                    sendCommand(mCurrentCommandType);
                    return;
                }
            }
            setResult(UtilConstants.BIND_RESUTL_FAILED_CODE);
        }
        unRegister();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.go_back_imb:
                goback();
                break;
            case R.id.btn_set_sn:
                mSn = mInputSnET.getText().toString();
                // An empty SN skips the write and goes straight to the success dialog and exit.
                if (mSn != null && !mSn.equals(""))
                {
                    mCurrentCommandType = 20;
                    this.sendCommand((byte) 20);
                }
                else
                {
                    showOverDialog();
                }
                break;
            default:
                break;
        }
    }

    private void sendCommand(byte[] pCommand)
    {

        // Same readiness checks as the byte overload; every successful write here arms the
        // timeout, including the delayed end-pair and poll writes.
        if (mBaoService != null && mBaoService.getWriteCharacteristics() != null && pCommand != null && mBaoService.getmBluetoothGatt() != null)
        {
            startTimeOutTask();
            mBaoService.getWriteCharacteristics().setValue(pCommand);
            mBaoService.getmBluetoothGatt().writeCharacteristic(mBaoService.getWriteCharacteristics());
        }
    }

    private void visableSetSn()
    {
    }

    private void showOverDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog cannot be cancelled by the user; MSG_PAIR_OVER closes it after 3000
                // ms and leaves through goback.
                mOverDialog = new AlertDialog.Builder(ActivityBindThirdGeneration.this).setMessage(getString(R.string.str_pair_success_please_wait)).setCancelable(false).show();
                mHandler.sendEmptyMessageDelayed(MSG_PAIR_OVER, 3000);
            }
        });
    }

    private void dismissOverDialog()
    {
        // The isShowing check lets this run safely when the dialog was never created or is already
        // gone.
        if (mOverDialog != null && mOverDialog.isShowing())
        {
            mOverDialog.dismiss();
        }
    }
}
