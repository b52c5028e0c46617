/*
 * Runs a Wi-Fi scan on the connected device over the BLE command channel and lists the networks it
 * reports so the user can pick one. Each request goes out through the inherited sendCommand, using
 * whatever mCurrentCommand, mCurrentContent and mWifiIndex hold at that moment. Replies arrive as
 * ControlEvent on the event bus, and onControl picks the next command. The chain is 38 (power
 * check), 47 (keep power on), 40 (start scan), 41 (fetch one entry by index), then 42 (read its
 * SSID, in two parts when long). addWifi then stores the entry and moves to the next index.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.util.MessageUtil;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterWifiModelList;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearchWifi extends ActivityCloudFileSetMain implements
		View.OnClickListener {
	protected static final String TAG = "ActivitySearchWifi";

	private List<WifiModel> mScanResults;
	/**
	 * Filled from the latest status-1 reply to command 41 and read later by case 42 and addWifi,
	 * so they always describe the entry being read.
	 */
	private int _leve;
	private int _totalNumber;
	private int _authMode;
	private int _ssidLen;
	private String _ssidname;
	private String macwifi;

	private AdapterWifiModelList mAdapterWifi;
	private ListView mWifiListView;
	private TextView mStateTv;
	private TextView mEmptyWifiList;
	private Button mReSecanBtn;
	/**
	 * Shared by the retry paths of commands 40 and 41, and reset to zero on each success.
	 */
	private int retryCount = 0;

	/**
	 * Tracks bus registration so register and unregister each run once. onControl and
	 * onDiscoveryService only receive events while registered.
	 */
	private boolean isReciver = false;
	/**
	 * Chooses in startNextActivity whether the picked network is returned as a result or opens
	 * password entry.
	 */
	private boolean isFormConInfoActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Keeps the screen on while the multi-step scan runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_wifi);
		INSTANCE.addActivity(this);
		mActivity = this;
		if (getIntent() != null) {
			isFormConInfoActivity = getIntent().getBooleanExtra(
					"from_con_info", false);
		}
		isReciver = true;
		BleEventBus.getInstance().register(this);
		initView();
		startScanWifi();
	}

	/**
	 * Set while paused; onControl then drops replies, which stops the command chain, and
	 * updateListView skips refreshes.
	 */
	private boolean pause = false;

	@Override
	protected void onResume() {
		super.onResume();
		pause = false;
		if (!isReciver) {
			isReciver = true;
			BleEventBus.getInstance().register(this);
		}

		// Refreshes the list because changes made while paused were not shown.
		updateListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;

		if (isReciver) {
			isReciver = false;
			BleEventBus.getInstance().unregister(this);
		}
		// Shows the finished text so the rescan button is visible when the user returns.
		updateView(getString(R.string.str_searching_wifi_over));
	}

	/**
	 * The message carries no data. sendCommand therefore sends whatever the command fields hold
	 * when the delay ends, not when it was posted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == UtilConstants.MSG_SEND_COMMAND_DELAY_TIME) {
				sendCommand();
			}
		}

	};

	private void startScanWifi() {
		updateView(getString(R.string.str_searching_wifi));
		// The command field is set right after posting but a second before the message fires, so
		// 38 is what gets sent.
		mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 1000);
		// 查询当前是否是供电状态
		mCurrentCommand = 38;
	}

	@Subscribe
	public void onDiscoveryService(DiscoveryServiceEvent discoveryServiceEvent) {
		switch (discoveryServiceEvent.getmStatus()) {

		case BluetoothProfile.STATE_DISCONNECTED:
			diviceDisConnected();

			break;

		case BluetoothProfile.STATE_CONNECTED: {
			
			diviceConnected();
			break;

		}

		default:
			break;
		}
	}

	@Subscribe
	public void onControl(ControlEvent pControlEvent) {
		if (pause) {
			updateView(getString(R.string.str_searching_wifi_over));
			return;
		}
		int events = pControlEvent.getmEvents();
		// In every reply handled here, b[2] is the status code. Status-1 replies to 41 also carry
		// the total at b[3], the index at b[4], and level, auth mode and SSID length at b[5] to
		// b[7].
		byte[] b = pControlEvent.getmByteContent();

		switch (events) {
		case ControlEvent.EVENT_TIME_OUT:
			CLog.i(TAG, "发送超时**************重发");
			showDialog(null, getString(R.string.str_send_command_time_out_retry), getString(R.string.str_give_up), getString(R.string.str_retry), mGiveUpListener, mReTryListener);

			break;
		case 38: {

			// A status of 1 means external power is present. The code then asks for keep-power
			// with content "1".
			if (b[2] == 1) {
				CLog.e(TAG, "usb处于供电状态  发送开启保持供电状态命令 ");
				// 设置开启保持供电
				mCurrentCommand = 47;
				mCurrentContent = "1";
				mWifiIndex = mDefultWifiIndex;
				sendCommand();
			} else {
				showDialog(getString(R.string.str_no_external_power),
						getString(R.string.str_no_external_power_pro),
						getString(R.string.str_give_up),
						getString(R.string.str_retry), mGiveUpListener,
						mReTryListener);
				CLog.e(TAG, "usb没连接 ");
			}

			break;
		}
		case 47: {
			if (b[2] == 0) {
				// 设置开启保持供电成功，开始读取当前WIFI配置状态
				mCurrentCommand = 40;
				mCurrentContent = "0";
				mWifiIndex = mDefultWifiIndex;
				sendCommand();
				CLog.e(TAG, "开启供电成功 开始读取当前wifi配置状态 ");
			} else {

				showDialog(getString(R.string.str_operate_faile),
						getString(R.string.str_please_restart_device),
						getString(R.string.str_give_up),
						getString(R.string.str_retry), mGiveUpListener,
						mReTryListener);
				CLog.e(TAG, "开启供电失败..... ");
			}

			break;
		}
		case 40: {
			// Status 0 clears the list and asks for entry 0. On other statuses it resends after 20
			// ms while retryCount is 0 to 3, which gives four resends, and shows the failure
			// dialog on the fifth failure.
			if (b[2] == 0) {
				// scan started, request the first wifi entry
				mScanResults.clear();
				updateListView();
				retryCount = 0;
				mCurrentCommand = 41;
				mWifiIndex = 0;
				sendCommand();
			} else if (retryCount > 3) {
				retryCount = 0;
				showDialog(null, getString(R.string.str_start_san_failed),
						getString(R.string.str_give_up),
						getString(R.string.str_retry), mGiveUpListener,
						mReTryListener);
			} else {
				retryCount++;
				mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 20);
			}

			break;
		}
		case 41: {
			CLog.i(TAG, "状态码：" + b[2]);
			// Status 0 means entries are not ready yet, so index 0 is polled again after 100 ms.
			if (b[2] == 0) {
				retryCount = 0;
				mCurrentCommand = 41;
				mWifiIndex = 0;
				mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
			
			} else if (b[2] == 1) {
				retryCount = 0;
				_totalNumber = b[3];
				final int returnIndex = b[4];
				_leve = b[5];
				_authMode = b[6];
				_ssidLen = b[7];
				// The MAC is taken from the text form of the whole reply, with commas turned into
				// colons and the first 24 characters dropped.
				macwifi = ConfigMain.value(b).replace(",", ":").substring(24);
				CLog.i(TAG,
						"设备返回 请求状态 mac:" + macwifi + "  _leve:" + _leve
								+ " totalNumber:" + _totalNumber + " index:"
								+ mWifiIndex + " 返回Index" + returnIndex
								+ " ssidlen:" + _ssidLen);
				if (_totalNumber > 0) {
					// A reply for a different index than the one asked for causes the same index
					// to be requested again after 100 ms.
					if (mWifiIndex != returnIndex) {
						mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
					} else {
						mCurrentCommand = 42;
						mCurrentContent = "0";
						sendCommand();
					}
				} else {
					// With no networks it sends 40 again and shows the empty-list text.
					mCurrentCommand = 40;
					mCurrentContent = "0";
					mWifiIndex = mDefultWifiIndex;
					sendCommand();
					updateView(getString(R.string.str_search_no_wifi));
				}

			} else if (b[2] == 3 || b[2] == -1 || b[2] == 2) {
				// After four resends the whole chain restarts from the power check.
				if (retryCount > 3) {
					retryCount = 0;
					mCurrentCommand = 38;
					sendCommand();
				} else {
					retryCount++;
					mHandler.sendEmptyMessageDelayed(UtilConstants.MSG_SEND_COMMAND_DELAY_TIME, 100);
				}
			}

			break;
		}
		case 42: {
			// long SSIDs are read in two parts: "0" the low 16 bytes, "1" the rest
			if (_ssidLen < 16 || !mCurrentContent.equals("0")) {

				if (mCurrentContent.equals("0")) {
					// Copies the SSID bytes from offset 4. For example, b[3] = 5 in a 20-byte
					// reply gives min(5, 16) = 5 bytes.
					byte[] bs = new byte[ssidPartLength(b, b.length - 4)];
					for (int i = 4; i < bs.length + 4; i++) {
						bs[i - 4] = b[i];
					}

					// Short names are decoded with the platform default charset, while the
					// two-part path uses UTF-8.
					_ssidname = new String(bs);
					addWifi();

				} else if (mCurrentContent.equals("1")) {

					// The second part is written from offset 16 with a capacity of 16, so it stays
					// inside the 32-byte buffer. For example, b[3] = 10 fills indexes 16 to 25,
					// and 26 bytes are decoded.
					int partLength = ssidPartLength(b, _ssidconnect.length - 16);
					for (int i = 4; i < (partLength + 4); i++) {
						ssid_length = (i - 4) + 16;
						_ssidconnect[ssid_length] = b[i];
					}
					CLog.i(TAG, "高位拼接之后:" + ssid_length + "   "
							+ new String(_ssidconnect));

					String string = null;

					try {
						string = new String(_ssidconnect, 0,
								(ssid_length + 1), "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// An empty or failed decode keeps the name from the first part.
					if (string != null) {
						if (!string.equals("")) {
							_ssidname = string;
						}
					}
					addWifi();
				}

				break;
			} else {

				// ssid_length ends as the last index written, so the decoded length is ssid_length
				// + 1.
				_ssidconnect = new byte[32];
				ssid_length = 0;
				int partLength = ssidPartLength(b, _ssidconnect.length);
				for (int i = 4; i < (partLength + 4); i++) {
					ssid_length = (i - 4);
					_ssidconnect[ssid_length] = b[i];
				}

				try {

					_ssidname = new String(_ssidconnect, 0,
							(ssid_length + 1), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				CLog.i(TAG, MessageUtil.toHex(b) + "\nSSID低位结果：" + _ssidname);
				// mWifiIndex is left unchanged, so the second part is requested for the same
				// entry.
				mCurrentCommand = 42;
				mCurrentContent = "1";
				sendCommand();
				break;
			}

		}
		case 43:
			CLog.e(TAG, "上个读取延迟的返回************* ");
			// A late reply to an earlier read restarts the scan from the power check.
			startScanWifi();

			break;
		default:
			break;

		}

	}

	byte[] _ssidconnect = new byte[32];
	int ssid_length = 0;

	/**
	 * Returns the SSID byte count in a reply: b[3], clipped to the bytes after the 4-byte header
	 * and to capacity, and never negative. A null or short reply gives 0. For example, b[3] = 40
	 * with 24 bytes and capacity 32 gives min(40, 20) = 20.
	 */
	private static int ssidPartLength(byte[] b, int capacity) {
		if (b == null || b.length < 4) {
			return 0;
		}
		int len = Math.min(b[3], b.length - 4);
		return Math.max(0, Math.min(len, capacity));
	}

	/**
	 * Moves to the next index and requests it before storing the current entry. With _totalNumber
	 * 3, entries read at indexes 0 to 2 are stored. The entry read at index 3 moves the index to
	 * 4, so it is not stored and the finished text is shown.
	 */
	private void addWifi() {
		mCurrentCommand = 41;
		mWifiIndex = mWifiIndex + 1;
		if (mWifiIndex <= _totalNumber) {
			sendCommand();
			final WifiModel wifiModel = new WifiModel();
			wifiModel.setmSSID(_ssidname);
			wifiModel.setmMac(macwifi);
			wifiModel.setmDeviceSN(INSTANCE.getmAccountInfo().getDevicesn());
			wifiModel.setmLeve(_leve);
			wifiModel.setmAuthMode(_authMode);
			CLog.i(TAG, "wifiModel:" + wifiModel.toString());
			// Entries that WifiModel's equals reports as already present are skipped.
			if (mScanResults != null && !mScanResults.contains(wifiModel)) {
				mScanResults.add(wifiModel);
			}
			updateListView();
		} else {

			updateView(getString(R.string.str_searching_wifi_over));

		}
	}

	/**
	 * Posts to the UI thread so it can be called from bus handlers.
	 */
	private void updateListView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!pause) {
					if (mAdapterWifi != null)
						mAdapterWifi.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Three display cases are chosen by comparing the text with string resources: finished, no
	 * networks, or any other status.
	 */
	private void updateView(final String pStatusPro) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (pStatusPro != null) {
					if (pStatusPro
							.equals(getString(R.string.str_searching_wifi_over))) {
						mReSecanBtn.setVisibility(View.VISIBLE);
						mStateTv.setText(pStatusPro);
					} else if (pStatusPro
							.equals(getString(R.string.str_search_no_wifi))) {
						mEmptyWifiList.setVisibility(View.VISIBLE);
					} else {
						mEmptyWifiList.setVisibility(View.GONE);
						mStateTv.setText(pStatusPro);
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isReciver) {
			isReciver = false;
			CLog.i(TAG, "注销搜索*********************");
			BleEventBus.getInstance().unregister(this);
			CLog.i(TAG, "注销搜索wanbi *********************");
		}
	}

	private void initView() {

		mReSecanBtn = (Button) findViewById(R.id.btn_retry_scan);
		mReSecanBtn.setOnClickListener(this);
		findViewById(R.id.id_ib_go_back).setOnClickListener(this);

		mStateTv = (TextView) findViewById(R.id.device_state_tv);

		mWifiListView = (ListView) findViewById(R.id.wifi_list_view);

		mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startNextActivity(position);
			}
		});

		// The adapter shares this list, so clearing or adding to it followed by updateListView
		// updates the screen.
		mScanResults = new ArrayList<WifiModel>();
		mAdapterWifi = new AdapterWifiModelList(this, mScanResults);
		mWifiListView.setAdapter(mAdapterWifi);

		mEmptyWifiList = (TextView) findViewById(R.id.tv_wifi_list_is_empty);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry_scan:
			// Resets the screen and list before restarting from the power check.
			mEmptyWifiList.setVisibility(View.GONE);
			mReSecanBtn.setVisibility(View.GONE);
			mScanResults.clear();
			updateListView();
			startScanWifi();
			break;
		case R.id.id_ib_go_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void startNextActivity(int position) {

		WifiModel wifiModel = mScanResults.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", wifiModel);
		if (isFormConInfoActivity) {

			Intent intent = new Intent(this, ActivityConfigurationInfo.class);
			intent.putExtras(bundle);

			// Hands the chosen network back to the caller instead of opening a new screen.
			setResult(ActivityConfigurationInfo.mWifiResultCode, intent);
			finish();
		} else {
			Intent intent = new Intent(this, ActivityInputWifiPwd.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	View.OnClickListener mGiveUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Giving up closes the dialog and every configuration screen.
			dismissLoadingDialog();
			finishAllConfigurationActivity();
		}
	};
	View.OnClickListener mReTryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			dismissLoadingDialog();

			mScanResults.clear();

			updateView(getString(R.string.str_searching_wifi));
			mEmptyWifiList.setVisibility(View.GONE);
			mReSecanBtn.setVisibility(View.GONE);
			updateListView();
			// 下行 查询当前是否是供电状态
			mCurrentCommand = 38;
			mCurrentContent = "0";
			mWifiIndex = mDefultWifiIndex;
			sendCommand();

		
		}
	};

}
