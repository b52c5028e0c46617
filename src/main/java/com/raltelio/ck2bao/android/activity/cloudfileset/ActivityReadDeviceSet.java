/*
 * Reads each Wi-Fi slot stored on a paired Bluetooth device, lists the slots, and lets the user
 * switch the device to another slot's cloud data source. Each device reply arrives in onControl as
 * a ControlEvent. The matching branch records the data and sets the shared request fields for the
 * next step: mCurrentCommand, mCurrentContent and mWifiIndex. It then posts
 * MSG_SEND_COMMAND_DELAY_TIME, which mHandler turns into sendCommand. The normal chain is status
 * (25), command 43, SSID halves (44) and place-id halves (35) for every slot, a cloud name lookup,
 * then the power checks (38, 47), which lead back to status, so the screen keeps polling.
 * Cloud-helper results arrive through the same handler in processMsg, and mPause gates both event
 * handling and list refreshes while the screen is stopped.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterStorageWifiList;
import com.raltelio.ck2bao.android.leancloud.LeanCloudCloudStorage;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint({"CutPasteId", "HandlerLeak", "SdCardPath", "SimpleDateFormat"})
public class ActivityReadDeviceSet extends ActivityCloudFileSetMain implements View.OnClickListener,
        AdapterStorageWifiList.BtnClickCallBack {

    protected static final String TAG = "ActivityReadDeviceSet";

    // Status values taken from the command-25 reply: how many slots are set, which slot the device
    // is on now, and the raw Wi-Fi and cloud state codes. The state codes later go into the row
    // for the current slot.
    private int mWifiSumNumber, mCurrentWifiIndex, mWifiState, mCloudFileState;
    // Holding buffers for the two halves of the string being read, the SSID under command 44 or
    // the place id under 35. Both are reset to null once a string is complete, so a new string
    // never starts with a stale half.
    private String mSsidLow = null, mSsidHigh = null;
    private TextView mStateTv2;

    // Row data for the adapter. A row's position equals its zero-based slot index, and addWifiData
    // relies on this when it overwrites a row with set.
    private ArrayList<WifiModel> mWifiList;
    private AdapterStorageWifiList mWifiListAdapter;
    private ListView mWifiListView;
    private Button mSearchWifiBtn;

    // Row the user tapped to activate. Its 1-based index minus one becomes mWifiIndex for command
    // 46, and its states are updated while the activation result is polled.
    private WifiModel mStartWifimodel;

    // Whether this activity is registered on the Bluetooth event bus, so onResume and onDestroy
    // register or unregister only when needed.
    private boolean mRegisterReadDeviceSet = false;
    // Non-empty place ids collected during a read pass and sent to the cloud lookup after the last
    // slot. It is cleared when names come back or when a pass restarts.
    private JSONArray mPlaceIdArray;

    public static int mRequestCode = 10, mWifiResultCode = 11, mSpaceResultCode = 12;

    // True once the user has chosen a slot to activate. While set, the 43 reply and the names
    // result lead to command 46 instead of the normal read, and status replies are polled until
    // the Wi-Fi state settles.
    private boolean mClickReActivateWifi = false;
    // Milliseconds to wait for the command-43 reply before MSG_START_TIME_OUT skips ahead to
    // command 38.
    private int mStartTimeOut = 10000;
    // While true, the next sendRefreshWifiSet sends command 43 under the timeout; after that it
    // goes straight to reading SSIDs. It is re-armed during each activation.
    private boolean mFristRequestWifiSet = true;
    // Local message code for that timeout. The 43 reply removes it, so it fires only if the device
    // stays silent.
    private static final int MSG_START_TIME_OUT = -1;
    // Cleared in onStop so no dialog is raised over a hidden screen.
    private boolean mShowDialog = true;
    // While true, onControl drops every event and updateListView skips its UI work.
    private boolean mPause = false;

    // The screen-on flag is set before super.onCreate. Bus registration comes before
    // startRequstDeviceData so the first reply has a subscriber.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 屏幕保持长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_read_device_set);

        INSTANCE.addActivity(this);
        mActivity = this;
        mRegisterReadDeviceSet = true;
        BleEventBus.getInstance().register(this);

        initView();
        startRequstDeviceData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShowDialog = true;
        // Captured before clearing, so the branch below knows whether onStop ran since the last
        // resume.
        boolean wasPaused = mPause;
        mPause = false;
        // This re-registers only after startSearchWifi has unregistered. onCreate already
        // registers the first time. After onStop the read sequence is started again.
        if (!mRegisterReadDeviceSet) {
            BleEventBus.getInstance().register(this);
            startRequstDeviceData();
        } else if (wasPaused) {
            startRequstDeviceData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mShowDialog = false;
        mPause = true;
    }

    /**
     * @Description 指令在这里发送
     */
    @Override
    public void sendCommand() {
        // The command, its content and the slot index reach the sender only through INSTANCE, so
        // all three must be set before this call. Every delayed send ends here.
        INSTANCE.setmSenserDataContent(mCurrentContent);
        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
        INSTANCE.setmWifiIndex(mWifiIndex);

        ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
    }

    // Connection changes only. A disconnect goes to diviceDisConnected, a connect goes to
    // diviceConnected and closes the loading dialog, and any other state is ignored.
    @Subscribe
    public void onDiscoveryService(DiscoveryServiceEvent event) {
        int status = event.getmStatus();
        switch (status) {
            case BluetoothProfile.STATE_DISCONNECTED:
                diviceDisConnected();

                break;
            case BluetoothProfile.STATE_CONNECTED:
                diviceConnected();

                dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * @param event
     * @Description 接收到蓝牙反馈处理类
     */
    @Subscribe
    public void onControl(ControlEvent event) {
        // Events that arrive while stopped are discarded. onResume restarts the read instead of
        // resuming a half-finished sequence.
        if (mPause) {
            return;
        }

        int events = event.getmEvents();
        byte[] data = event.getmByteContent();

        switch (events) {
            case 46: // 激活wifi 返回

                CLog.d(TAG, "激活wifi 返回");
                // A reply to command 46 starts a fresh status read for the default slot; this is
                // how the outcome of an activation is polled.
                mCurrentCommand = 25;
                mCurrentContent = "0";
                mWifiIndex = mDefultWifiIndex;

                sendCommand();
                break;

            case ControlEvent.EVENT_TIME_OUT: // 发送超时
                CLog.d(TAG, "发送超时**************");
                // A timeout on command 43 raises no dialog, because that request has its own
                // MSG_START_TIME_OUT fallback to command 38.
                if (mCurrentCommand != 43) {
                    dismissLoadingDialog();
                    if (mShowDialog) {
                        showDialog(
                                null,
                                getString(R.string.str_send_command_time_out_retry),
                                getString(R.string.str_give_up),
                                getString(R.string.str_retry),
                                mGiveUpListener, mReTryListener);
                    }
                }
                break;

            case 25: {
                // 设置wifi设置了多少组，以及当前设置的是那组wifi，以及wifi的连接状态和连接上传状态
                if (data.length > 6) {
                    // The reply needs at least seven bytes. Bytes 2 to 6 hold the slot count,
                    // current slot, Wi-Fi state, cloud state and a scan-finished flag. A shorter
                    // reply is ignored and nothing further is scheduled.
                    mWifiSumNumber = data[2];
                    mCurrentWifiIndex = data[3];
                    mWifiState = data[4];
                    mCloudFileState = data[5];
                    boolean isFinish = data[6] == 0 ? false : true;
                    mCloudFileStateStr = UtilMethod
                            .getCloudStatusString(mCloudFileState);
                    mWifiStateStr = UtilMethod.getWifiStatusString(mWifiState);
                    CLog.d(TAG, "当前一共设置了："
                            + mWifiSumNumber
                            + "组 wifi，  "
                            + "当前连接的wifi是："
                            + mCurrentWifiIndex
                            + ",连接状态："
                            + mWifiStateStr
                            + ",上传状态："
                            + mCloudFileStateStr
                            + ", 是否完成一次扫描："
                            + data[6]);

                    // There are three outcomes. If slots exist and the scan is done, refresh the
                    // slot list. If slots exist but the scan is still running, query again after
                    // one second. If there are no slots, open the search screen and close this
                    // one.
                    if (mWifiSumNumber > 0 && isFinish) {
                        // 如果进行了重新激活操作，等待设备 返回
                        if (mClickReActivateWifi) {
                            // Re-arms the 43 handshake for the refresh after activation. State 5
                            // copies the states into the tapped row and then refreshes. States 0,
                            // 2, 3 and 4 refresh without copying. Any other value copies the
                            // states and polls again after one second.
                            mFristRequestWifiSet = true;

                            if (mWifiState == 5) {
                                mClickReActivateWifi = false;
                                mStartWifimodel.setmWifiState(mWifiState);
                                mStartWifimodel.setmCloudState(mCloudFileState);
                                sendRefreshWifiSet();
                            } else if (mWifiState == 0
                                    || mWifiState == 2
                                    || mWifiState == 3
                                    || mWifiState == 4) {
                                mClickReActivateWifi = false;
                                sendRefreshWifiSet();
                            } else {
                                // 状态未定，稍后再查询
                                mStartWifimodel.setmWifiState(mWifiState);
                                mStartWifimodel.setmCloudState(mCloudFileState);
                                mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 1000);
                            }

                            updateListView();

                        } else {
                            sendRefreshWifiSet();
                        }

                    } else if (mWifiSumNumber > 0 && !isFinish) {
                        // 扫描未完成，继续查询wifi和cloud信息
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 1000);
                    } else if (mWifiSumNumber == 0) {
                        startSearchWifi();
                        finish();
                    }
                }
                break;
            }

            case 44: // 申请wifi ssid 的接收

                // Byte 2 is the payload length and the payload starts at byte 3. A negative length
                // byte is clamped to 0, and copying stops at the end of the array. Example: a
                // 16-byte reply with data[2] = 13 copies bytes 3 to 15; with data[2] = 20, the
                // last 7 bytes of ssidByte stay zero.
                int dataLength = data.length > 2 ? Math.max(data[2], 0) : 0;
                byte[] ssidByte = new byte[dataLength];
                for (int k = 3; k < data.length && k - 3 < dataLength; k++) {
                    ssidByte[k - 3] = data[k];
                }

                // 是处理高位还是低位
                if (mCurrentContent.equals("0")) {
                    // mCurrentContent still holds the half that was requested, "0" for the first
                    // and "1" for the second, so it tells which buffer this reply fills.
                    if (dataLength != 0) {
                        // Decoded with the platform default charset.
                        mSsidLow = new String(ssidByte);
                    } else {
                        mSsidLow = "";
                    }
                    mWifiNameStr = mSsidLow;
                    CLog.d(TAG, "处理wifi ssid 低位:**" + mSsidLow
                            + "  mWifiIndex: " + mWifiIndex);
                } else {
                    if (dataLength != 0) {
                        mSsidHigh = new String(ssidByte);
                    } else {
                        mSsidHigh = "";
                    }
                    // The full name is the first half followed by the second.
                    mWifiNameStr = mSsidLow + mSsidHigh;
                    CLog.d(TAG, "处理wifi ssid 高位:**" + mSsidHigh
                            + "  mWifiNameStr:" + mWifiNameStr
                            + "  mWifiIndex: " + mWifiIndex);
                }

                // 是否需要进行下一步处理
                if (mCurrentContent.equals("0") && data.length >= 16) {
                    // A second half is requested only when the first-half reply is at least 16
                    // bytes long. A shorter reply is taken as the whole SSID, and the read moves
                    // on to the place id.
                    mCurrentCommand = 44;
                    mCurrentContent = "1";

                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
                } else {
                    CLog.d(TAG, "跳过请求wifi ssid高位************" + mWifiNameStr);
                    // 申请 placeid
                    mSsidLow = null;
                    // Both buffers are cleared before case 35 reuses them.
                    mSsidHigh = null;
                    mCurrentCommand = 35;
                    mCurrentContent = "0";
                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
                }

                break;

            case 35: // 申请wifi 的信息 placeid 的接收

                // Same length-prefixed layout as the SSID reply.
                int dataLength1 = data.length > 2 ? Math.max(data[2], 0) : 0;
                byte[] ssidByte_place = new byte[dataLength1];
                for (int k = 3; k < data.length && k - 3 < dataLength1; k++) {
                    ssidByte_place[k - 3] = data[k];
                }

                // 是处理高位还是低位
                if (mCurrentContent.equals("0")) {
                    if (dataLength1 != 0) {
                        mSsidLow = new String(ssidByte_place);
                    } else {
                        mSsidLow = "";
                    }
                } else {
                    if (dataLength1 != 0) {
                        mSsidHigh = new String(ssidByte_place);
                    } else {
                        mSsidHigh = "";
                    }
                }

                // Unlike the SSID, the place id is always read in two parts, and the second reply
                // hands the finished slot to addWifiData.
                if (mCurrentContent.equals("0")) {
                    mPlaceIdStr = mSsidLow;
                    CLog.e(TAG, "读取高位的 placeIDStr：" + mPlaceIdStr
                            + " mWifiIndex: " + mWifiIndex);

                    mCurrentCommand = 35;
                    mCurrentContent = "1";
                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);

                } else {
                    mPlaceIdStr = mSsidLow + mSsidHigh;
                    CLog.e(TAG, "设备返回placeIDStr：" + mPlaceIdStr
                            + " mWifiIndex: " + mWifiIndex);
                    mSsidLow = null;
                    mSsidHigh = null;

                    addWifiData();
                }

                break;

            case 47: // 开启保持供电返回
                // When byte 2 is 0, status is read again after 100 ms, which closes the polling
                // loop. Any other value stops the chain at a retry dialog.
                if (data[2] == 0) {
                    mCurrentCommand = 25;
                    mCurrentContent = "0";
                    mWifiIndex = mDefultWifiIndex;
                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);

                    CLog.e(TAG, "开启供电成功 开始读取当前wifi配置状态 ");
                } else {
                    // 开启供电失败
                    if (mShowDialog) {
                        showDialog(getString(R.string.str_operate_faile),
                                getString(R.string.str_please_restart_device),
                                getString(R.string.str_give_up),
                                getString(R.string.str_retry), mGiveUpListener,
                                mReTryListener);
                    }
                    CLog.e(TAG, "开启供电失败..... ");
                }

                break;

            case 38: // 是否是外部供电
                // When byte 2 is 1, the keep-power command 47 is sent with content "1". Any other
                // value shows the no-external-power dialog and waits for the user to retry or give
                // up.
                if (data[2] == 1) {

                    CLog.e(TAG, "usb处于供电状态  发送开启保持供电状态命令 ");
                    mCurrentCommand = 47;
                    mCurrentContent = "1";
                    mWifiIndex = mDefultWifiIndex;
                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
                } else {
                    // usb处于断开状态
                    if (mShowDialog) {
                        showDialog(getString(R.string.str_no_external_power),
                                getString(R.string.str_no_external_power_pro),
                                getString(R.string.str_give_up),
                                getString(R.string.str_retry), mGiveUpListener,
                                mReTryListener);
                    }

                    CLog.e(TAG, "usb没连接 ");
                }

                break;

            case ControlEvent.EVENT_END_SCAN_NOT_FOUND: // 无法连接
                // Unlike the other failure dialogs, the retry choice here uses mReSeachListener.
                if (mShowDialog) {
                    showDialog(
                            getString(R.string.str_unable_connect),
                            getString(R.string.str_unable_connect_pro),
                            getString(R.string.str_give_up),
                            getString(R.string.str_retry), mGiveUpListener,
                            mReSeachListener);
                }

                break;
            case 43:

                // 取消延迟超时退出
                mHandler.removeMessages(MSG_START_TIME_OUT);

                // During activation, the 43 reply leads to command 46 for the tapped slot after
                // two seconds, and the SSID read is skipped.
                if (mClickReActivateWifi) {
                    mCurrentCommand = 46;
                    mWifiIndex = mStartWifimodel.getmIndex() - 1;
                    mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 2000);
                    return;
                }
                // Otherwise the SSID read starts at the default slot only when byte 2 is 0. Any
                // other value, or a reply shorter than three bytes, leaves the chain idle.
                if (data.length >= 3 && data[2] == 0) {
                    mCurrentCommand = 44;
                    mCurrentContent = "0";
                    mWifiIndex = mDefultWifiIndex;
                    sendCommand();
                }

                break;
            default:
                break;
        }
    }

    // The first call sends command 43 after 500 ms, guarded by the mStartTimeOut fallback. Later
    // calls go straight to the first half of the default slot's SSID after 100 ms.
    private void sendRefreshWifiSet() {
        if (mFristRequestWifiSet) {
            mFristRequestWifiSet = false;
            mCurrentCommand = 43;
            mHandler.sendEmptyMessageDelayed(
                    MSG_START_TIME_OUT, mStartTimeOut);
            mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 500);
        } else {
            mCurrentCommand = 44;
            mCurrentContent = "0";
            mWifiIndex = mDefultWifiIndex;
            mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
        }
    }

    // Cancels pending sends, sets mPause so late events are ignored, and leaves the bus. onResume
    // then sees mRegisterReadDeviceSet false, so it re-registers and restarts the read.
    private void startSearchWifi() {
        mPause = true;
        startActivity(new Intent(this, ActivitySearchWifi.class));
        mHandler.removeMessages(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME);
        mRegisterReadDeviceSet = false;
        BleEventBus.getInstance().unregister(this);
    }

    // Builds the row for slot mWifiIndex with a 1-based index. Only the slot matching the device's
    // current slot gets the live states; the others show state 0 and the not-connected text.
    private void addWifiData() {
        WifiModel model = new WifiModel();
        model.setmIndex(mWifiIndex + 1);

        if (mWifiIndex == mCurrentWifiIndex) {
            model.setmPlaceID(mPlaceIdStr);
            model.setmSSID(mWifiNameStr);
            model.setmWifiState(mWifiState);
            model.setmWifiStateStr(mWifiStateStr);
            model.setmCloudState(mCloudFileState);
            model.setmCloudStateStr(mCloudFileStateStr);
            model.setmCurrentWifi(true);
        } else {
            model.setmPlaceID(mPlaceIdStr);
            model.setmSSID(mWifiNameStr);
            model.setmWifiState(0);
            model.setmCurrentWifi(false);
            model.setmWifiStateStr(getString(R.string.str_not_connect));
            model.setmCloudState(0);
            model.setmCloudStateStr(getString(R.string.str_not_connect));
        }

        // On a repeated pass, rows are overwritten in place, so there stays one row per slot.
        // Appending assumes slots are read in order from 0.
        if (mWifiList.size() > mWifiIndex) {
            mWifiList.set(mWifiIndex, model);
        } else {
            mWifiList.add(model);
        }

        // Null or empty place ids are left out of the cloud lookup.
        if (mPlaceIdStr != null && !mPlaceIdStr.equals("")) {
            mPlaceIdArray.put(mPlaceIdStr);
        }

        CLog.d(TAG, "mPlaceIdStr:" + mPlaceIdStr + "  mWifiNameStr:" + mWifiNameStr + "  mWifiIndex:" + mWifiIndex);
        // Example with mWifiSumNumber = 3: after slots 0 and 1 the index advances and the SSID
        // read repeats. After slot 2 the test 2 < 2 fails and the pass ends.
        if (mWifiIndex < mWifiSumNumber - 1) {
            mWifiIndex++;
            CLog.d(TAG, "请求下一组 wifi" + mWifiIndex + "  mWifiSumNumber:" + mWifiSumNumber);
            mCurrentCommand = 44;
            mCurrentContent = "0";
            mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
        } else {

            // More ids than rows happens when ids from an earlier pass are still in the array. The
            // array is then reset and the chain restarts from command 38 with no lookup. Otherwise
            // the lookup's result returns through mHandler as the names success or failure
            // message.
            if (mPlaceIdArray.length() > mWifiList.size()) {
                mCurrentCommand = 38;
                mCurrentContent = "0";
                mWifiIndex = mDefultWifiIndex;

                mPlaceIdArray = new JSONArray();
                mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME,
                        100);
            } else {
                // 获取云存储文件名称
                new LeanCloudCloudStorage(mHandler)
                        .getCloudStorageNames(mPlaceIdArray);

            }
        }
    }

    /**
     * @Description 更新界面wifi 列表界面信息
     */
    private void updateListView() {
        // Posts to the UI thread and does nothing while paused. Otherwise it hides the status
        // text, refreshes the rows and shows the search button.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!mPause) {
                    mStateTv2.setVisibility(View.GONE);
                    mWifiListAdapter.notifyDataSetChanged();
                    mSearchWifiBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued send and the start timeout, so nothing fires into a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mRegisterReadDeviceSet) {
            mRegisterReadDeviceSet = false;
            CLog.i(TAG, "注销获取设备信息*********************");
            BleEventBus.getInstance().unregister(this);
        }
    }

    // Must run before the first read, because onControl, addWifiData and processMsg all use
    // mWifiList, the adapter and mPlaceIdArray.
    private void initView() {
        findViewById(R.id.id_ib_go_back).setOnClickListener(this);
        mStateTv2 = (TextView) findViewById(R.id.device_state_tv2);

        mWifiList = new ArrayList<>();
        mWifiListView = (ListView) findViewById(R.id.lv_set_wifi_list);
        mWifiListAdapter = new AdapterStorageWifiList(this, mWifiList, this);
        mWifiListView.setAdapter(mWifiListAdapter);

        mSearchWifiBtn = (Button) findViewById(R.id.btn_start_new_wifi);
        mSearchWifiBtn.setOnClickListener(this);

        mPlaceIdArray = new JSONArray();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ib_go_back:
                onBackPressed();
                break;
            case R.id.btn_start_new_wifi:

                startSearchWifi();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // whenCallOnDestroy runs before finish.
        whenCallOnDestroy();
        this.finish();
    }

    @Override
    public void btnOnClick(View view) {
        // The view's tag is read as the row position in mWifiList. Tapping the current slot does
        // nothing. Any other slot starts a cloud ownership check whose result returns as
        // MSG_CHECK_CLOUD_SOURCE_SUCCESS or _FAILED.
        int index = (Integer) view.getTag();
        mStartWifimodel = mWifiList.get(index);
        if (!mStartWifimodel.ismCurrentWifi()) {
            showWaitDialog(getString(R.string.string_please_wait_moment));
            // 检测此placeid是否在使用
            new LeanCloudCloudStorage(mHandler)
                    .checkCloudStorageDataSource(
                            mStartWifimodel.getmPlaceID(),
                            INSTANCE.getmCurrentAccountUID(),
                            INSTANCE.getmAccountInfo().getDevicesn());
        }
    }

    /**
     * @Description 放弃
     */
    View.OnClickListener mGiveUpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Gives up: closes the dialog, runs whenCallOnDestroy and leaves the screen.
            dismissLoadingDialog();
            whenCallOnDestroy();
            finish();
        }
    };

    /**
     * @Description 重试
     */
    View.OnClickListener mReTryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissLoadingDialog();
            // Resets the request fields and buffers and empties the list before restarting, so
            // rows from the failed pass do not mix with the new ones.
            mCurrentCommand = 25;
            mCurrentContent = "0";
            mSsidLow = null;
            mSsidHigh = null;
            mWifiIndex = mDefultWifiIndex;
            mWifiList.clear();
            mWifiListAdapter.notifyDataSetChanged();
            startRequstDeviceData();
        }
    };

    /**
     * @Description 重新搜索
     */
    View.OnClickListener mReSeachListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same teardown as giving up, but the device read starts again instead of the screen
            // closing.
            dismissLoadingDialog();
            whenCallOnDestroy();

            startRequstDeviceData();
        }
    };

    // Handles delayed sends, the start timeout and cloud-helper results, all on the thread of
    // mHandler's looper.
    @SuppressWarnings("unchecked")
    private void processMsg(Message msg) {
        switch (msg.what) {

            case UtilConstants.MSG_SET_NEW_DATA_SOURCE_SUCCESS:
                dismissLoadingDialog();

                // The data source is assigned in the cloud. The list is locked and the flag steers
                // the next 43 reply or names result to command 46.
                mClickReActivateWifi = true;
                mWifiListAdapter.setmClickable(false);
                updateListView();

                break;

            case UtilConstants.MSG_SET_NEW_DATA_SOURCE_FAILED:
                dismissLoadingDialog();

                Toast.makeText(getBaseContext(), getString(R.string.str_change_failed), Toast.LENGTH_LONG).show();

                break;
            case UtilConstants.MSG_GET_CLOUD_STORAGE_NAMES_FAILED:

                Toast.makeText(getBaseContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();

                break;
            case UtilConstants.MSG_CHECK_CLOUD_SOURCE_FAILED:
                dismissLoadingDialog();

                Toast.makeText(getBaseContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();

                break;
            case UtilConstants.MSG_CHECK_CLOUD_SOURCE_SUCCESS:
                dismissLoadingDialog();
                String newDeviceSN = (String) msg.obj;
                // The result string picks the branch. "same dataSourceSN" assigns the data source
                // right away, and "not owner" only shows a notice. A serial that differs from the
                // paired device's asks whether to switch, and changeListener does the assignment.
                // A serial equal to the paired device's only closes the wait dialog.
                if (newDeviceSN.equals("same dataSourceSN")) {
                    mClickReActivateWifi = true;
                    mWifiListAdapter.setmClickable(false);
                    updateListView();
                    CLog.d(TAG, "激活wifi 返回  开始发送 启动wifi命令");
                    new LeanCloudCloudStorage(mHandler).assignCloudStorageDataSource(
                            mStartWifimodel.getmPlaceID(),
                            INSTANCE.getmCurrentAccountUID(), INSTANCE
                                    .getmAccountInfo().getDevicesn());

                } else if (newDeviceSN.equals("not owner")) {
                    // 不是自己文件提示
                    if (mShowDialog) {
                        showDialog(getString(R.string.str_start_failed), mStartWifimodel.getmCloudFileName()
                                + getString(R.string.str_file_belong_to_you), null,
                                getString(R.string.str_ok), null, negateListener);
                    }
                } else if (!newDeviceSN.equals(INSTANCE.getmAccountInfo()
                        .getDevicesn())
                        && mStartWifimodel != null) {
                    // 提示是否要更换
                    String titleStr = mStartWifimodel.getmCloudFileName()
                            + getString(R.string.str_original_data) + newDeviceSN
                            + getString(R.string.str_now_pair_device)
                            + INSTANCE.getmAccountInfo().getDevicesn()
                            + getString(R.string.str_change_it);
                    if (mShowDialog) {
                        showDialog(getString(R.string.str_data_souce_to_change), titleStr, getString(R.string.str_no),
                                getString(R.string.str_change), negateListener, changeListener);
                    }
                }

                break;

            case UtilConstants.MSG_GET_CLOUD_STORAGE_NAMES_SUCCESS:
                // 更新界面名称
                List<WifiModel> wifiModels = (List<WifiModel>) msg.obj;

                // Names are paired with rows by position and accepted only when the place id at
                // that position matches. A stale or reordered result leaves the row name
                // unchanged.
                if (wifiModels != null && wifiModels.size() > 0) {
                    for (int i = 0; i < wifiModels.size(); i++) {
                        String cloudFileName = wifiModels.get(i)
                                .getmCloudFileName();
                        String placeID = wifiModels.get(i).getmPlaceID();

                        // 检测名称是否为空
                        if (placeID != null
                                && placeID.equals(mWifiList.get(i).getmPlaceID())
                                && cloudFileName != null) {
                            mWifiList.get(i).setmCloudFileName(cloudFileName);
                        }
                    }

                    CLog.d(TAG, "mWifiList:" + mWifiList);
                    mPlaceIdArray = new JSONArray();

                    // 如果激活wifi后更新名称
                    if (mClickReActivateWifi) {
                        // After the names, an activation continues with command 46 for the tapped
                        // slot. Otherwise the list is unlocked and the loop continues with command
                        // 38.
                        mCurrentCommand = 46;
                        mWifiIndex = mStartWifimodel.getmIndex() - 1;
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
                    } else {
                        if (!mWifiListAdapter.ismClickable()) {
                            mWifiListAdapter.setmClickable(true);
                        }

                        mCurrentCommand = 38;
                        mCurrentContent = "0";
                        mWifiIndex = mDefultWifiIndex;
                        mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
                    }

                    updateListView();
                }
                break;
            case MSG_START_TIME_OUT:
                // There was no command-43 reply within mStartTimeOut, so the handshake is skipped
                // and the chain goes on to command 38.
                mCurrentCommand = 38;
                mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 200);
                break;
            case UtilConstants.MSG_SEND_COMMAND_DELAY_TIME:
                sendCommand();
                break;

            default:
                break;
        }
    }

    /**
     * @Description 主处理handler
     */
    private Handler mHandler = new Handler() {

        // Overriding dispatchMessage sends every message straight to processMsg. A Handler built
        // with no looper argument binds to the thread creating the activity.
        @Override
        public void dispatchMessage(Message msg) {
            processMsg(msg);
        }
    };

    /**
     * 不需要更改更改Wifi
     */
    private View.OnClickListener negateListener = new View.OnClickListener() {

        // Closes the dialog only; no slot is changed.
        @Override
        public void onClick(View view) {
            dismissLoadingDialog();
        }
    };

    /**
     * 需要更改wifi
     */
    private View.OnClickListener changeListener = new View.OnClickListener() {

        // Confirms the switch and assigns the data source. The result arrives as
        // MSG_SET_NEW_DATA_SOURCE_SUCCESS or _FAILED.
        @Override
        public void onClick(View view) {
            showWaitDialog(getString(R.string.string_please_wait_moment));
            new LeanCloudCloudStorage(mHandler).assignCloudStorageDataSource(
                    mStartWifimodel.getmPlaceID(),
                    INSTANCE.getmCurrentAccountUID(), INSTANCE
                            .getmAccountInfo().getDevicesn());
        }
    };

}
