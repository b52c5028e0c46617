/*
 * Asks the connected device to power off. onCreate keeps the screen on and subscribes to the BLE
 * event bus. It then stops BaoGattService and any running ServiceSetWifiData, and starts
 * ServiceSetWifiData again with command 61 to fetch the WiFi version. Connection and control
 * events drive the dialogs: a lost link offers a retry, a version at or below 0x1000 offers an
 * update, and scan or send failures offer only a way back. Pressing shutdown sends command -9, and
 * the -9 event closes the screen.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityCloudFileSetMain;
import com.raltelio.ck2bao.android.activity.updateble.ActivityUpdateBle;
import com.raltelio.ck2bao.android.service.ServiceSetWifiData;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

@SuppressLint({ "SdCardPath", "HandlerLeak", "SimpleDateFormat", "CutPasteId" })
public class ActivityShutdownDevice extends ActivityCloudFileSetMain
		implements View.OnClickListener {

	protected static final String TAG = "ActivityShutdownDevice";
	// Set just before registering, so onDestroy only unregisters an object that was registered.
	private boolean mRegisterEventBus = false;
	// Set by finish, so a disconnect that arrives while the screen closes does not open the retry
	// dialog.
	private boolean mFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the display on while this screen is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shutdown_device);
		INSTANCE.addActivity(this);
		mRegisterEventBus = true;
		BleEventBus.getInstance().register(this);
		initView();
		startRequstDeviceData();

	}

	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
		}
	};

	private void initView() {
		findViewById(R.id.btn_cancle_shutdown).setOnClickListener(this);
		findViewById(R.id.btn_shutdown).setOnClickListener(this);
	}

	@Override
	public void startRequstDeviceData() {

		showWaitDialog(getString(R.string.str_connecting_bao));
		// Both services are stopped first, so ServiceSetWifiData starts again with the command
		// stored in whenCallOnCreate; the retry button also goes through here.
		stopService(new Intent(this, BaoGattService.class));
		UtilMethod.stopService(this, ServiceSetWifiData.class);
		// 61: 获取wifi版本
		whenCallOnCreate((byte) 61, "0");

	}

	private void whenCallOnCreate(byte cmd, String content) {
		// The command and its content are stored in INSTANCE before startService is called.
		mCurrentCommand = cmd;
		mCurrentContent = content;
		INSTANCE.setmRequestSenserDataType(mCurrentCommand);
		INSTANCE.setmSenserDataContent(mCurrentContent);
		UtilMethod.startService(this, ServiceSetWifiData.class);
	}

	// Unlike whenCallOnCreate, this leaves the stored content and the running service alone; it
	// only changes the request type and posts EVENT_SEND_GOON_PERIOD_DATA on the UI bus.
	public void sendCommand(byte cmd) {
		mCurrentCommand = cmd;
		INSTANCE.setmRequestSenserDataType(mCurrentCommand);
		ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
	}

	@Subscribe
	public void onDiscoveryService(DiscoveryServiceEvent event) {
		switch (event.getmStatus()) {
			case BluetoothProfile.STATE_CONNECTED: // 已连接
				diviceConnected();

				dismissLoadingDialog();
				break;

			case BluetoothProfile.STATE_DISCONNECTED: // 连接断开
				if (!mFinish) {
					showDialog("", getString(R.string.str_disconnect),
							getString(R.string.str_goback),
							getString(R.string.str_retry), mCancleListener,
							mRetryListener);
				}
				break;
		}
	}

	View.OnClickListener mRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();

			// Dismisses the dialog and runs the full restart sequence again.
			startRequstDeviceData();

		}
	};

	View.OnClickListener mCancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
			whenCallOnDestroy();
			finish();
		}
	};

	View.OnClickListener mGoUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
			whenCallOnDestroy();
			Intent intent = new Intent(ActivityShutdownDevice.this, ActivityUpdateBle.class);
			ActivityShutdownDevice.this.startActivity(intent);
			finish();
		}
	};


	@Subscribe
	public void onControl(ControlEvent event) {

		switch (event.getmEvents()) {

			//关机
			case -9:
				finish();
				break;

			//wifi 版本过低时提示升级
			case 61:

				byte[] wifiSVnByte = event.getmByteContent();
				// Four bytes are needed because bytes 2 and 3 are read. Byte 2 is the low byte and
				// byte 3 the high byte; the shift sign-extends byte 3, and the 0xffff mask removes
				// that. Example: byte 2 = 0x05 and byte 3 = 0x10 give 0x1005, above 0x1000, so no
				// prompt; byte 2 = 0x00 with byte 3 = 0x10 gives exactly 0x1000, and the prompt
				// appears.
				if (wifiSVnByte.length > 3) {
					int wifi_version = (wifiSVnByte[2] & 0xff)
							| (wifiSVnByte[3] << 8) ;
					wifi_version = wifi_version & 0xffff;
					// The nibbles and the alpha byte are only logged; the decision uses
					// wifi_version alone.
					int ble_release = (wifiSVnByte[2] >>4)&0XF;
					int ble_beta =wifiSVnByte[2] & 0XF;
					int ble_alpha = wifiSVnByte[3];

					CLog.i(TAG, "wifi version***** version:"+wifi_version+" release:"+ble_release+" beta: "+ble_beta +"  alpha:"+ble_alpha);
					if(wifi_version <= 0x1000){
						showDialog("", getString(R.string.str_update_bao_to_use_this_function),
								getString(R.string.str_wait), getString(R.string.str_go_now), mCancleListener,
								mGoUpdateListener);
					}

				}

				break;

			case ControlEvent.EVENT_END_SCAN_NOT_FOUND:// 连接设备返回错误码
				showDialog("",
						getString(R.string.str_not_found_device_please_check),
						getString(R.string.str_i_know), null, mCancleListener,
						null);
				break;
			case ControlEvent.EVENT_TIME_OUT:// 发送指令超时
				showDialog("",
						getString(R.string.st_send_command_time_out),
						getString(R.string.str_i_know), null, mCancleListener,
						null);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterEventBus) {
			BleEventBus.getInstance().unregister(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancle_shutdown:
				finish();
				break;
			case R.id.btn_shutdown:
				// -9: 关机指令
				sendCommand((byte) -9);
				break;
			default:
				break;
		}
	}

	@Override
	public void finish() {
		// Every exit, including back and the -9 reply, passes here, so mFinish is set and
		// whenCallOnDestroy runs before the activity closes.
		mFinish = true;
		whenCallOnDestroy();
		super.finish();

	}

	@Override
	public void onBackPressed() {
		// Skips super.onBackPressed, so back also goes through the overridden finish.
		finish();
	}

}
