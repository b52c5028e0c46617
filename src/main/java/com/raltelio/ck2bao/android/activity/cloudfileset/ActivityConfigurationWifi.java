/*
 * Drives a device through a fixed sequence of configuration commands over a Bluetooth event bus,
 * then polls the device's connection status until it reports success, an error, or a 90-second
 * overall timeout. Each step stores a command code and its content in fields, and `sendCommand`
 * posts them through `INSTANCE` and a `ControlEvent`. The device's replies come back through
 * `onControl`, which checks the status byte and queues the next command on `mHandler`. `mHandler`
 * re-sends the same command if no reply arrives within 5 seconds. Dialogs offer retry, give-up or
 * change-settings paths, and `mShowDialog` suppresses them while the page is stopped.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.MessageUtil;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.service.ServiceForBaoCommunication;
import com.raltelio.ck2bao.android.service.ServiceSetWifiData;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.gifview.GifView;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;

import java.util.Map;

/**
 * <p>
 * 功能描述：正在配置页面
 *
 */
@SuppressLint("ShowToast")
public class ActivityConfigurationWifi extends ActivityCloudFileSetMain
        implements OnClickListener {

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    // 配置总超时时间
    private int timeout = 90 * 1000;
    /**
     * Set once the overall timeout (message 1002) fires; while true, `onControl` drops every
     * device reply. Both retry-all and change-settings clear it again.
     */
    private boolean mTimeout = false;
    /**
     * Switched on in `onResume` and off in `onStop`, so error dialogs are only shown while the
     * activity is visible.
     */
    private boolean mShowDialog = true;// 页面可见时才显示对话框
    private TextView mStatusTV;
    /**
     * Read from the "wifi_model" intent extra and forwarded unchanged to
     * `ActivityConfigurationInfo`; the reply handlers take the SSID, password, MAC and place ID
     * from it without a null check.
     */
    private WifiModel mWifiModel;

    /**
     * Two animations share one slot: `updateView` shows exactly one of them, depending on whether
     * the command phase or the connection phase is running.
     */
    private GifView mGifViewBluetooth;
    private GifView mGifViewWifi;

    /**
     * Created in `initData`, so it must exist before `startSendCommand` queues the first delayed
     * message.
     */
    private Handler mHandler;
    /**
     * Sent as the content of command 33 once the MAC step succeeds.
     */
    private String mUrl = "upload.example/up";
    private static final int DELAY_TIME = 50;
    /**
     * Gap in milliseconds before the next or retried command after a reply; with `DELAY_TIME` it
     * is 50 ms.
     */
    private int mRetryCommandSpaceTime = DELAY_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole exchange, which can run the 3 s initial delay plus
        // several 5 s resend cycles plus the 90 s status window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        INSTANCE.addActivity(this);
        setContentView(R.layout.layout_configureation_wifi);
        // Registers `onDiscoveryService` and `onControl` as bus subscribers. Success,
        // change-settings and a confirmed back press each unregister again.
        BleEventBus.getInstance().register(this);
        CLog.i(TAG, "注册配置*********************");
        mActivity = this;

        // `initData` must run before `startSendCommand`, because the latter posts to `mHandler`,
        // which `initData` creates.
        initView();
        initData();
        startSendCommand();

        finishAConfigurationActivity();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility flag paired with `onStop` below.
        mShowDialog = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mShowDialog = false;
    }

    /**
     * Starts, or with retry-all restarts, the chain at command 38 with content "0". The first send
     * is delayed 3 s through `MSG_SEND_COMMAND_DELAY_TIME`.
     */
    private void startSendCommand() {
        mCurrentCommand = 38; // 查询 usb 供电状态
        mCurrentContent = "0";
        // 延时发送第一条命令
        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME,
                3 * 1000);
        // Shows the write-settings text, which also makes the Bluetooth animation visible and
        // hides the cloud one.
        updateView(getString(R.string.str_write_set));
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mGifViewBluetooth = (GifView) findViewById(R.id.com_gif_view_bluetooth);
        mGifViewWifi = (GifView) findViewById(R.id.com_gif_view_wifi);
        // Animation size keeps a 640:400 ratio inside the screen width minus 80 px. For example, a
        // 720 px wide screen gives width 640 and height 400, and 1080 gives 1000 by 625.
        int width = getWindowManager().getDefaultDisplay().getWidth() - 80;
        int height = (int) (width / 640f * 400f);
        mGifViewBluetooth.setShowDimension(width, height);
        mGifViewBluetooth.setGifImageType(GifView.GifImageType.COVER);
        mGifViewBluetooth.measure(width, height);

        mGifViewWifi.setShowDimension(width, height);
        mGifViewWifi.setGifImageType(GifView.GifImageType.COVER);
        mGifViewWifi.measure(width, height);

        mGifViewBluetooth.setGifImage(R.drawable.img_bluetooth_communication);
        mGifViewWifi.setGifImage(R.drawable.img_cloud_communication);

        mGifViewBluetooth.setVisibility(View.VISIBLE);
        // Only the Bluetooth animation is visible at first; `updateView` swaps the two when the
        // connection phase starts.
        mGifViewWifi.setVisibility(View.GONE);

        findViewById(R.id.go_back_ibtn).setOnClickListener(this);
        mStatusTV = (TextView) findViewById(R.id.tv_configuration_status);

    }

    private void initData() {
        if (getIntent() != null) {
            // The extra may be absent, which leaves `mWifiModel` null.
            mWifiModel = (WifiModel) getIntent().getSerializableExtra(
                    "wifi_model");
        }
        // Overriding `dispatchMessage` instead of `handleMessage` sends every message, whatever
        // its callback, straight into `processMsg` on the main thread.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                processMsg(msg);
            }

        };
    }

    /**
     * Copies the current command, content and Wi-Fi index into `INSTANCE`, then posts a send event
     * for them. It arms a 5 s `MSG_SEND_TIME_OUT` that re-sends the same command unless a reply
     * handler removes it first.
     */
    @Override
    public void sendCommand() {
        INSTANCE.setmSenserDataContent(mCurrentContent);
        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
        INSTANCE.setmWifiIndex(mWifiIndex);
        ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
        mHandler.sendEmptyMessageDelayed(
                UtilConstants.MSG_SEND_TIME_OUT, 5 * 1000);
    }

    /**
     * 处理 Handler 消息
     */
    private void processMsg(Message msg) {
        // Routes the three message kinds this activity queues: a delayed send, a reply timeout
        // that re-sends, and the overall timeout (1002).
        switch (msg.what) {
            // 延时发送命令
            case UtilConstants.MSG_SEND_COMMAND_DELAY_TIME:
                sendCommand();
                break;

            // 发送命令超时
            case UtilConstants.MSG_SEND_TIME_OUT:
                CLog.i(TAG, "发送命令超时*******");
                // Re-sends with unchanged fields, and `sendCommand` arms a new 5 s timeout, so a
                // silent device is retried every 5 s without limit until a reply or message 1002
                // stops it.
                sendCommand();
                break;
            // 配置总超时
            case 1002:
                // From here on, `onControl` ignores late replies, so the polling chain stops even
                // if one was in flight.
                mTimeout = true;
                // This cancels a pending delayed send and any armed resend. The dialog is shown
                // only while the page is visible.
                mHandler.removeMessages(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME);
                mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                if (mShowDialog) {
                    // Retry restarts from command 38 via `mReTryListenerAll`, and change-settings
                    // goes back to `ActivityConfigurationInfo`.
                    showDialog(getString(R.string.str_wifi_set_erro),
                            getString(R.string.str_wifi_connect_time_out),
                            getString(R.string.str_change_set),
                            getString(R.string.str_retry),
                            mChangeConfigureationListener, mReTryListenerAll);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设备连接状态
     *
     * @param pMsg
     */
    @Subscribe
    public void onDiscoveryService(DiscoveryServiceEvent pMsg) {
        // Only the connected and disconnected Bluetooth states are handled; any other status is
        // ignored.
        switch (pMsg.getmStatus()) {
            case BluetoothProfile.STATE_CONNECTED:
                diviceConnected();
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                diviceDisConnected();
                break;
        }
    }

    /**
     * 接收wifi 设置信息
     */
    @Subscribe
    public void onControl(ControlEvent pEvent) {
        // Handles one reply from the device. The event code says which command answered, and byte
        // 2 of the content usually carries the result, with 0x00 for success and 0x01 for failure.
        // Each handled case first cancels the pending 5 s resend, then either advances the command
        // or re-queues the same one after `mRetryCommandSpaceTime`.
        int _event = pEvent.getmEvents();
        byte[] _content = pEvent.getmByteContent();
        // Events without a byte payload are ignored entirely, including the loading-dialog
        // dismissal below.
        if (_content != null) {
            CLog.i(TAG, "_content:" + MessageUtil.toHex(_content) + "  _event:"
                    + _event);
            // After the overall timeout, replies are logged but not acted on.
            if (mTimeout) {
                return;
            }
            dismissLoadingDialog();
            switch (_event) {
                // After the URL step succeeds, it moves to command 34 carrying the place ID. On
                // failure it re-sends the URL after 50 ms.
                case 33: // Url 设置结果
                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        mCurrentCommand = 34;
                        mCurrentContent = mWifiModel.getmPlaceID();
                        CLog.i(TAG, "设置Url成功，开始设置PlaceID" + mCurrentContent);
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else if (_content[2] == 0x01) {
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                        CLog.i(TAG, "设置PlaceID  失败");
                    }
                    break;

                // When the place ID is accepted, it moves to command 45; `mCurrentContent` keeps
                // its previous value.
                case 34: // placeID 设置结果

                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        CLog.i(TAG, "设置PlaceID 成功 发送结束配置命令");
                        mCurrentCommand = 45;
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else if (_content[2] == 0x01) {
                        CLog.i(TAG, "设置placeId失败");
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    }
                    break;

                // When the MAC is accepted, it moves to the URL step. Unlike the other steps, any
                // non-zero status counts as a failure and is retried here.
                case 39: // mac 设置结果
                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        mCurrentCommand = 33;
                        mCurrentContent = mUrl;
                        CLog.i(TAG, "设置wifi Mac 成功，开始设置Url。"
                                + mCurrentContent);
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else {
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                        CLog.i(TAG, "设置wifi Mac失败。" + mWifiModel.getmMac());
                    }
                    break;

                // When power-on succeeds, the SSID is sent with the default Wi-Fi index. Any other
                // status stops the chain until the user picks retry (re-send 47) or give-up.
                case 47: // 开启供电结果
                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        mCurrentCommand = 23;
                        mCurrentContent = mWifiModel.getmSSID();
                        CLog.e(TAG, "开启供电成功 开始设置ssid： " + mCurrentContent);
                        mWifiIndex = mDefultWifiIndex;
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else {
                        if (mShowDialog) {
                            showDialog(
                                    getString(R.string.str_operate_faile),
                                    getString(R.string.str_please_restart_device),
                                    getString(R.string.str_give_up),
                                    getString(R.string.str_retry),
                                    mGiveUpListener, mReTryListener);
                        }
                    }
                    break;

                // When the SSID is accepted, the password is sent next as command 24.
                case 23: // 设置wifi名称结果
                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        mCurrentCommand = 24;
                        mCurrentContent = mWifiModel.getmWifiPwd();
                        CLog.i(TAG, "设置wifi 名称成功，开始设置wifi密码：" + mCurrentContent);
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else if (_content[2] == 0x01) {
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                        CLog.i(TAG, "设置wifi 名称失败。" + mWifiModel.getmSSID());
                    }
                    break;

                case 24: // 设置wifi密码结果

                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        mCurrentCommand = 39;
                        // Colons are stripped before sending, so "AA:BB:CC:DD:EE:FF" goes out as
                        // "AABBCCDDEEFF".
                        mCurrentContent = mWifiModel.getmMac().replace(
                                ":", "");
                        CLog.i(TAG, "设置wifi 密码成功，开始设置mac：" + mCurrentContent);
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else if (_content[2] == 0x01) {
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                        CLog.i(TAG, "设置wifi 密码失败");
                    }
                    break;

                // When the end-of-configuration command is accepted, the view switches to the
                // connection phase and status polling starts.
                case 45: // 结束配置命令结果

                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    if (_content[2] == 0x00) {
                        CLog.i(TAG, "发送结束配置命令成功  请求当前连接状态");
                        updateView(getString(R.string.str_start_use_set));

                        mCurrentCommand = 25;
                        // The first status query waits 3 * 2000 = 6000 ms; later polls are 1 s
                        // apart.
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 3 * 2000); // 延迟请求状态，避免频繁请求

                        // Arms the overall timeout, which fires 90 000 ms from now unless a
                        // success or error path removes message 1002.
                        mHandler.sendEmptyMessageDelayed(1002, timeout);
                    } else if (_content[2] == 0x01) {
                        CLog.i(TAG, "发送结束配置命令失败");
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME,
                                mRetryCommandSpaceTime);
                    }

                    break;

                case 25: // 请求状态

                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);

                    // Byte 5 decodes into the cloud status and byte 4 into the Wi-Fi status. Each
                    // map gives a display string and a flag that asks for an error dialog.
                    Map<String, Object> map_cloudstate = UtilMethod.getCloudStatusMap(_content[5]);
                    mCloudFileStateStr = (String) map_cloudstate.get("wlan_status");
                    boolean cloud_show_dialog = (Boolean) map_cloudstate.get("show_dialog");

                    Map<String, Object> map = UtilMethod.getWifiStatusMap(_content[4]);
                    mWifiStateStr = (String) map.get("wifi_status");
                    boolean show_dialog = (Boolean) map.get("show_dialog");
                    CLog.i(TAG, " 请求当前连接状态:" + mWifiStateStr + "   "
                            + mCloudFileStateStr);

                    if (_content[4] == 0x01) {// 连接中
                        updateView("环境宝正在连接Wi-Fi");
                    }

                    // Success needs all three conditions: Wi-Fi byte 0x05, cloud byte 0x01 and a
                    // non-zero byte 6. It cancels the overall timeout and leaves the page without
                    // polling again.
                    if ((_content[4] == 0x05) && (_content[5] == 0x01) && (_content[6] != 0x00)) { // 连接成功并注册成功
                        CLog.i(TAG, " 配置成功....");
                        mHandler.removeMessages(1002);
                        configurationSuccess();
                        return;
                    }
                    // A cloud error takes priority over a Wi-Fi error. Either one cancels the
                    // overall timeout and ends polling, whether or not the dialog is shown.
                    if (cloud_show_dialog || show_dialog) {
                        if (cloud_show_dialog) {
                            mHandler.removeMessages(1002);
                            if (mShowDialog) {
                                showDialog(getString(R.string.str_cloud_erro), mCloudFileStateStr,
                                        getString(R.string.str_change_set),
                                        getString(R.string.str_retry),
                                        mChangeConfigureationListener,
                                        mReTryListenerAll);
                            }
                        } else if (show_dialog) {
                            mHandler.removeMessages(1002);
                            if (mShowDialog) {
                                showDialog(getString(R.string.str_wifi_set_erro), mWifiStateStr,
                                        getString(R.string.str_change_set),
                                        getString(R.string.str_retry),
                                        mChangeConfigureationListener,
                                        mReTryListenerAll);
                            }
                        }
                        return;
                    }

                    if (cloud_show_dialog || show_dialog) {
                        return;
                    }
                    // No final state yet, so it asks for status 25 again after 1 s. The overall
                    // timeout bounds this loop.
                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 1 * 1000);
                    break;

                // ---------------USB
                case 38: // usb 供电状态

                    mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
                    // Status 0x01 moves on to power-on (command 47 with content "1"). Otherwise
                    // the user is told that external power is missing and must retry or give up.
                    if (_content[2] == 0x01) {
                        mCurrentCommand = 47;
                        mCurrentContent = "1";
                        mWifiIndex = mDefultWifiIndex;
                        CLog.e(TAG, "usb处于供电状态，发送开启供电命令0x2f: " + mCurrentContent);
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, mRetryCommandSpaceTime);
                    } else {
                        if (mShowDialog) {
                            showDialog(
                                    getString(R.string.str_no_external_power),
                                    getString(R.string.str_no_external_power_pro),
                                    getString(R.string.str_give_up),
                                    getString(R.string.str_retry),
                                    mGiveUpListener, mReTryListener);
                        }
                        CLog.e(TAG, "usb没连接 ");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the success page, closes the configuration pages, unregisters from the bus and stops
     * both communication services before finishing.
     */
    private void configurationSuccess() {
        Intent intent = new Intent(ActivityConfigurationWifi.this,
                ActivityConfigurationSuccess.class);
        startActivity(intent);

        finishAConfigurationActivity();
        BleEventBus.getInstance().unregister(this);
        stopService(new Intent(getBaseContext(), ServiceSetWifiData.class));
        stopService(new Intent(getBaseContext(),
                ServiceForBaoCommunication.class));
        finish();
    }

    /**
     * 重新配对
     */
    private void changeConfiguration() {
        // Returns to the settings page with the same `WifiModel`, so the user can edit the values
        // that were used.
        Intent intent = new Intent(ActivityConfigurationWifi.this,
                ActivityConfigurationInfo.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wifi_model", mWifiModel);
        intent.putExtras(bundle);
        startActivity(intent);
        BleEventBus.getInstance().unregister(this);
        finish();
    }

    /**
     * Posts to the UI thread so it can be called from bus callbacks. Only the two known status
     * strings swap the animations; any other non-null text only changes the label.
     */
    private void updateView(final String pStatusPro) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pStatusPro != null) {
                    if (pStatusPro
                            .equalsIgnoreCase(getString(R.string.str_start_use_set))) {
                        mGifViewBluetooth.setVisibility(View.GONE);
                        mGifViewWifi.setVisibility(View.VISIBLE);
                    } else if (pStatusPro.equalsIgnoreCase(getString(R.string.str_write_set))) {
                        mGifViewBluetooth.setVisibility(View.VISIBLE);
                        mGifViewWifi.setVisibility(View.GONE);
                    }
                }
                if (pStatusPro != null) {
                    mStatusTV.setText(pStatusPro);
                }
            }
        });

    }

    // 放弃按钮
    View.OnClickListener mGiveUpListener = new OnClickListener() {
        // Give-up dismisses the dialog, runs the parent's teardown and closes this page.
        @Override
        public void onClick(View v) {
            dismissLoadingDialog();
            whenCallOnDestroy();
            finish();
        }
    };

    // 重试按钮
    View.OnClickListener mReTryListener = new OnClickListener() {
        // Re-sends the last command with its stored content, which repeats only the failed step.
        @Override
        public void onClick(View v) {
            dismissLoadingDialog();
            sendCommand();
        }
    };

    /**
     * Clears the timeout flag and restarts the whole chain from command 38 after the 3 s delay.
     */
    View.OnClickListener mReTryListenerAll = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissLoadingDialog();
            mTimeout = false;
            startSendCommand();
        }
    };

    // 改变配置
    View.OnClickListener mChangeConfigureationListener = new OnClickListener() {
        // Clears the timeout flag before leaving for the settings page.
        @Override
        public void onClick(View v) {
            mTimeout = false;
            changeConfiguration();
        }
    };

    @Override
    public void onClick(View v) {
        // The back button in the layout behaves exactly like the system back key.
        switch (v.getId()) {
            case R.id.go_back_ibtn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all three queued message kinds, so no send or timeout runs after the activity is
        // gone.
        if (null != mHandler) {
            mHandler.removeMessages(UtilConstants.MSG_SEND_TIME_OUT);
            mHandler.removeMessages(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME);
            mHandler.removeMessages(1002);
        }
    }

    /**
     * 双击退出配置
     */
    private long mExitTime = 0; // 上一次点击返回键时间

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2000 ms after the last, only shows a toast and records
        // the time. Because `mExitTime` starts at 0, the first press always lands here. A second
        // press within 2 s unregisters, stops both services and closes every configuration page.
        if ((System.currentTimeMillis() - mExitTime) > 2000) { // 系统当前时长 -
            // 上次点击的时间（初始0）
            Toast.makeText(getApplicationContext(), "再按一次中断退出配置",
                    Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis(); // 更新上次点击时间为当前系统时间；
        } else {
            // 停止服务并关闭所有配置页面
            BleEventBus.getInstance().unregister(this);
            stopService(new Intent(getBaseContext(), ServiceSetWifiData.class));
            stopService(new Intent(getBaseContext(),
                    ServiceForBaoCommunication.class));
            finishAllConfigurationActivity();
        }
    }
}
