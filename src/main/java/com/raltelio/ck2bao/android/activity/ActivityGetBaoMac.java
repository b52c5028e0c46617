/*
 * Reads a device's MAC address over BLE through ServiceSetWifiData in a fixed command chain. It
 * registers on the BLE bus in onCreate and sends command 38 with content "0". A reply whose byte 2
 * is 1 leads to command 65, whose little-endian version value picks between an update prompt and
 * command 81. The 81 reply becomes colon-separated text on screen. Disconnect, timeout and
 * not-found events open dialogs whose listeners retry, leave or go to ActivityUpdateBle.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityCloudFileSetMain;
import com.raltelio.ck2bao.android.activity.updateble.ActivityUpdateBle;
import com.raltelio.ck2bao.android.service.ServiceSetWifiData;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

/***
 * 获取宝的MAC地址
 *
 */

@SuppressLint({"CutPasteId", "HandlerLeak", "SdCardPath", "SimpleDateFormat"})
public class ActivityGetBaoMac extends ActivityCloudFileSetMain
		implements View.OnClickListener {

	private TextView mMacTV;
	private TextView mStatusTV;

	protected static final String TAG = "ActivityShutdownDevice";
	// Set before registering, so onDestroy unregisters only after a registration.
	private boolean mRegisterEventBus = false;

	// Once finish has run, later disconnect events open no dialog.
	private boolean mFinish = false;
	// Starts empty and is set only by reply 81, so the MAC text stays blank until then.
	private String mMac = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on for the whole exchange; set before super.onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_get_bao_mac);
		INSTANCE.addActivity(this);
		mRegisterEventBus = true;
		BleEventBus.getInstance().register(this);
		initView();
		startRequstDeviceData();
	}

	private void initView() {
		findViewById(R.id.id_ibt_go_back).setOnClickListener(this);
		mMacTV = (TextView) findViewById(R.id.tv_bao_mac);
		mStatusTV = (TextView) findViewById(R.id.tv_get_mac_status);
	}

	@Override
	public void startRequstDeviceData() {
		showWaitDialog(getString(R.string.str_connecting_bao));
		stopService(new Intent(this, BaoGattService.class));
		UtilMethod.stopService(this, ServiceSetWifiData.class);
		whenCallOnCreate((byte) 38, "0");

	}

	// Stores the command and content in the fields and on INSTANCE before starting the service
	// that reads them.
	private void whenCallOnCreate(byte pCommand, String pContent) {
		mCurrentCommand = pCommand;
		this.mCurrentContent = pContent;
		INSTANCE.setmRequestSenserDataType(mCurrentCommand);
		INSTANCE.setmSenserDataContent(mCurrentContent);
		UtilMethod.startService(this, ServiceSetWifiData.class);
	}

	// Sends a follow-up command to the running service through EVENT_SEND_GOON_PERIOD_DATA instead
	// of restarting it.
	public void sendCommand(byte pCommand) {
		mCurrentCommand = pCommand;
		INSTANCE.setmRequestSenserDataType(pCommand);
		ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
	}

	@Subscribe
	public void onDiscoveryService(DiscoveryServiceEvent event) {
		int pCurrentSatatus = event.getmStatus();
		switch (pCurrentSatatus) {
			case BluetoothProfile.STATE_DISCONNECTED:

				if (!mFinish) {
					showDialog("", getString(R.string.str_disconnect), getString(R.string.str_goback),
							getString(R.string.str_retry),
							mCancleListener, mRetryListener);
				}
				break;
			case BluetoothProfile.STATE_CONNECTING:
				break;
			case BluetoothProfile.STATE_CONNECTED:
				diviceConnected();
				dismissLoadingDialog();
				break;

			default:
				break;
		}
	}

	@Subscribe
	public void onControl(ControlEvent event) {

		int pEvents = event.getmEvents();
		byte[] pBytes = event.getmByteContent();
		switch (pEvents) {
			// The reply to command -9, sent by btn_shutdown, closes the screen.
			case -9:
				finish();
				break;
			case 38:
				// Byte 2 equal to 1 moves on to command 65; any other value opens the retry
				// dialog.
				byte pUSBStatus = pBytes[2];
				if (pUSBStatus == 0x01) {
					sendCommand((byte) 65);
				} else {
					showDialog(getString(R.string.str_no_external_power), getString(R.string.str_usb_not_connect),
							getString(R.string.str_cancle), getString(R.string.str_re_test), mCancleListener,
							mRetryListener);
					CLog.e(TAG, "usb没连接 ");
				}
				break;
			case ControlEvent.EVENT_TIME_OUT:
				showDialog("", getString(R.string.st_send_command_time_out),
						getString(R.string.str_i_know),
						null, mCancleListener, null);
				break;
			case ControlEvent.EVENT_END_SCAN_NOT_FOUND:
				showDialog("", getString(R.string.str_not_found_device_please_check),
						getString(R.string.str_i_know),
						null, mCancleListener, null);
				break;
			case 65:
				// Replies of 4 bytes or fewer are ignored and the chain stops here.
				if (pBytes.length > 3) {
					byte pLowByte = pBytes[2];
					byte pHeightByte = pBytes[3];
					// 低字节在前，高字节在后
					int pVersion = (pHeightByte << 8 | (pLowByte & 0xff)) & 0xffff;
					CLog.i("ActivityShutdownDevice", "wifi version***** version:" + pVersion);
					if (pVersion < 4352) {
						showDialog("", getString(R.string.str_pro_get_wifi_mac),
								getString(R.string.str_wait),
								getString(R.string.str_go_now), mCancleListener, mGoUpdateListener);
					} else {
						updateView(getResources().getString(R.string.str_getting_mac));
						sendCommand((byte) 81);
					}
				}
				break;
			case 81:
				// Commas become colons, and the first six characters are dropped.
				mMac = ConfigMain.value(pBytes).replace(",", ":");
				mMac = mMac.substring(6);
				updateView("请求成功");
				break;

		}

	}

	// Runs on the UI thread; sets the MAC text, then the status line.
	private void updateView(final String pStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mMac) {
					mMacTV.setText(mMac);
				}
				mStatusTV.setText(pStatus);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterEventBus) {
			BleEventBus.getInstance().unregister(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_shutdown:
				sendCommand((byte) -9);
				break;
			case R.id.id_ibt_go_back:
				finish();
				break;

			default:
				break;
		}

	}

	// Closes the dialog and reruns the chain from command 38.
	View.OnClickListener mRetryListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			startRequstDeviceData();
		}
	};
	View.OnClickListener mCancleListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			whenCallOnDestroy();
			ActivityGetBaoMac.this.finish();
		}
	};

	View.OnClickListener mGoUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			whenCallOnDestroy();
			Intent pIntent = new Intent(ActivityGetBaoMac.this, ActivityUpdateBle.class);
			startActivity(pIntent);
			ActivityGetBaoMac.this.finish();
		}
	};

	// Sets mFinish and stops the data exchange before the platform finish, so exits through this
	// method suppress the disconnect dialog.
	@Override
	public void finish() {
		mFinish = true;
		whenCallOnDestroy();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
