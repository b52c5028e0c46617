/*
 * Shows the device buzzer state and lets the user switch it on or off over Bluetooth. onCreate
 * registers on BleEventBus, builds the views and starts a query: both services are stopped,
 * command 80 with content "00" is stored locally and on INSTANCE, and ServiceSetWifiData is
 * started again. Connection changes arrive in onDiscoveryService, and device replies arrive in
 * onControl, which updates mBuzzerOpen and repaints through updateView. A tap on the toggle posts
 * command 80 with the string for the opposite state. Every exit path goes through finish(), which
 * sets mFinish and calls whenCallOnDestroy.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Turns the device buzzer on or off
 * 
 * 
 */
@SuppressLint({ "CutPasteId", "HandlerLeak", "SdCardPath", "SimpleDateFormat" })
public class ActivityCloseBuzzer extends ActivityCloudFileSetMain implements
		View.OnClickListener {
	protected static final String TAG = "ActivityShutdownDevice";
	private ImageView mIVOpen;
	private ImageView mIvStatus;
	private TextView mTvStatus;
	// mRegisterEventBus lets onDestroy unregister only after a registration has happened; mFinish
	// is set by finish() so a disconnect reported while closing shows no dialog.
	private boolean mRegisterEventBus = false, mFinish = false;
	// Starts as true until a command 80 status reply arrives; it picks the string the toggle sends
	// and the images updateView shows.
	private boolean mBuzzerOpen = true;
	
	// Content strings for command 80; onClick sends the one for the state opposite to mBuzzerOpen.
	private String mOpenStr="01;01";
	private String mCloseStr = "01;00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_close_buzzer);
		INSTANCE.addActivity(this);
		// The flag is set together with the registration, so onDestroy's unregister always has a
		// matching register.
		mRegisterEventBus = true;
		BleEventBus.getInstance().register(this);

		initView();

		// Must follow initView, because replies to this query call updateView, which uses the
		// views found there.
		startRequstDeviceData();
	}

	private void initView() {
		findViewById(R.id.btn_cancle_shutdown).setOnClickListener(this);
		mIVOpen = (ImageView) findViewById(R.id.btn_shutdown);
		mIvStatus = (ImageView) findViewById(R.id.iv_buzzer_status);
		mTvStatus = (TextView) findViewById(R.id.tv_buzzer_status);

		mIVOpen.setOnClickListener(this);
		findViewById(R.id.go_back_imb).setOnClickListener(this);
	}

	@Override
	public void startRequstDeviceData() {
		// The dialog is dismissed when STATE_CONNECTED arrives or when a retry or cancel button is
		// pressed.
		showWaitDialog(getString(R.string.str_connecting_bao));
		// Both services are stopped first, so ServiceSetWifiData is started anew by
		// whenCallOnCreate after the command and content are stored on INSTANCE.
		stopService(new Intent(ActivityCloseBuzzer.this, BaoGattService.class));
		UtilMethod.stopService(ActivityCloseBuzzer.this,
				ServiceSetWifiData.class);
		// 80: buzzer command
		whenCallOnCreate((byte) 80, "00");
	}

	// Used for the first query: it stores the command and content and then starts the service.
	// sendCommand stores the same values but reuses the running link by posting an event.
	private void whenCallOnCreate(byte commdPower, String commondState) {
		mCurrentCommand = commdPower;
		mCurrentContent = commondState;
		INSTANCE.setmRequestSenserDataType(mCurrentCommand);
		INSTANCE.setmSenserDataContent(mCurrentContent);
		UtilMethod.startService(ActivityCloseBuzzer.this,
				ServiceSetWifiData.class);
	}

	// Sets the same state as whenCallOnCreate without starting a service;
	// EVENT_SEND_GOON_PERIOD_DATA asks the running connection to send the stored command.
	public void sendCommand(byte commdPower, String commondState) {
		mCurrentCommand = commdPower;
		INSTANCE.setmRequestSenserDataType(mCurrentCommand);
		mCurrentContent = commondState;
		INSTANCE.setmSenserDataContent(mCurrentContent);
		ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
	}

	/** 蓝牙连接状态 **/
	@Subscribe
	public void onDiscoveryService(DiscoveryServiceEvent deviceStatus) {
		int status = deviceStatus.getmStatus();
		// Only connected and disconnected are handled; other profile states are ignored.
		switch (status) {
		case BluetoothProfile.STATE_CONNECTED: // 连接成功
			diviceConnected();
			dismissLoadingDialog();
			break;
		case BluetoothProfile.STATE_DISCONNECTED: // 设备下线
			if(!mFinish){
				showDialog("", getString(R.string.str_blue_disconnect),
						getString(R.string.str_goback),
						getString(R.string.str_retry), mCancleListener,
						mRetryListener);
			}
			break;
		}
	}

	// Retry runs the whole start sequence again, including stopping and restarting the services.
	View.OnClickListener mRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
			startRequstDeviceData();
		}
	};
	// Shared by the disconnect, old-version, timeout and not-found dialogs; in each case it closes
	// this screen.
	View.OnClickListener mCancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
			whenCallOnDestroy();
			ActivityCloseBuzzer.this.finish();
		}
	};

	/** 设备相关 **/
	@Subscribe
	public void onControl(ControlEvent controlEvent) {
		int event = controlEvent.getmEvents();
		byte mByteCommend[] = controlEvent.getmByteContent();
		switch (event) {
		case 61: // wifi 版本
			if (mByteCommend.length > 3) {
				// Version is byte 3 in the high byte and byte 2 in the low byte, masked to 16
				// bits. For example, bytes 0x05 and 0x10 give 0x1005; bytes 0x00 and 0x10 give
				// 0x1000.
				int version = (((mByteCommend[2] & 0Xff) | (mByteCommend[3] << 8)) & 0Xffff);
				CLog.i(TAG, "wifi version***** version:" + version
						+ " release:" + ((mByteCommend[2] >> 4) & 0Xf)
						+ " beta: " + (mByteCommend[2] & 0Xf) + "  alpha:"
						+ mByteCommend[3]);

				// At or below 0x1000 the user is asked to update; "go now" opens ActivityUpdateBle
				// through mGoUpdateListener.
				if (version <= 0x1000) {
					showDialog("", getString(R.string.str_update_bao_to_use_this_function),
							getString(R.string.str_wait),
							getString(R.string.str_go_now),
							mCancleListener, mGoUpdateListener);
				}
			}

			break;
		case 80: // 蜂鸣器
			// A byte 2 of 0 is treated as a status reply with the state in byte 3. A byte 3 other
			// than 0 or 1 keeps the old state but still repaints. A byte 2 of 1 closes the screen.
			if (mByteCommend[2] == 0) {
				if (mByteCommend[3] == 0) {
					mBuzzerOpen = false;
				} else if (mByteCommend[3] == 1) {
					mBuzzerOpen = true;
				}
				updateView();
			} else if (mByteCommend[2] == 1) {
				finish();
			}
			break;
		case ControlEvent.EVENT_TIME_OUT: // 发送命令超时
			showDialog("", getString(R.string.st_send_command_time_out),
					getString(R.string.str_i_know), null,
					mCancleListener, null);
			break;
		case ControlEvent.EVENT_END_SCAN_NOT_FOUND: // 未找到设备
			showDialog("", getString(R.string.str_not_found_device_please_check),
					getString(R.string.str_i_know), null,
					mCancleListener, null);

			break;
		}
	}
	
	

	View.OnClickListener mGoUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
			whenCallOnDestroy();
			startActivity(new Intent(ActivityCloseBuzzer.this,ActivityUpdateBle.class));
			ActivityCloseBuzzer.this.finish();
		}
	};

	// Posted with runOnUiThread so the view changes run on the UI thread whichever thread
	// delivered the event.
	private void updateView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When open, the button shows the close image because tapping it will close the
				// buzzer.
				if (mBuzzerOpen) {
					mIVOpen.setImageResource(R.drawable.img_btn_close_buzzer);
					mIvStatus.setImageResource(R.drawable.img_opened_buzzer);
					mTvStatus.setText(getString(R.string.str_buzzer_is_open));
				} else {
					mIVOpen.setImageResource(R.drawable.img_btn_open_buzzer);
					mIvStatus.setImageResource(R.drawable.img_closed_buzzer);
					mTvStatus.setText(getString(R.string.str_buzzer_is_closed));
				}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_shutdown:
			finish();
			break;
		case R.id.btn_shutdown:
			// mBuzzerOpen is not changed here; it changes only when a command 80 status reply
			// arrives in onControl.
			if (mBuzzerOpen) {
				sendCommand((byte) 80, mCloseStr);
			} else {
				sendCommand((byte) 80, mOpenStr);
			}
			break;
		case R.id.go_back_imb:
			onBackPressed();
			break;
		}
	}

	@Override
	public void finish() {
		// mFinish is set before cleanup so a disconnect event during teardown does not open a
		// dialog.
		mFinish=true;
		whenCallOnDestroy();
		super.finish();
	}



	@Override
	public void onBackPressed() {
		// Back is routed through finish() so the same flag and cleanup run.
		finish();
	}
}
