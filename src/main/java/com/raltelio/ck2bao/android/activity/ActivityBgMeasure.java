/*
 * Reads stored background measurements from a Bluetooth device through ServiceBgData and shows
 * them as accumulated text. On create it asks for the measuring status. Replies arrive as
 * ControlEvent posts on the event bus, and each reply queues the next request through
 * SenserRequestHandler, cycling temperature, humidity, noise, PM and formaldehyde once per pass. A
 * command is sent by storing it on the application object and posting a send event after a short
 * delay. Disconnects, send timeouts and a four-second connection watchdog restart the service, and
 * repeated failures end in a dialog asking the user to bind again.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.notify.NotifyOverMeasure;
import com.raltelio.ck2bao.android.service.ServiceBgData;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.ShareSelectItemPopup;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleBean;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 保＋数据后台测量界面
 * 
 * 
 */
@SuppressLint({ "SimpleDateFormat", "SdCardPath", "CutPasteId", "HandlerLeak" })
public class ActivityBgMeasure extends ActivityBaoPlusHealth implements
		View.OnClickListener {
	private String TAG = "ActivityBgMeasure";
	// Set by event 117. Afterwards repeatConnectDevice shows the bind-again dialog instead of
	// restarting the service.
	private boolean mUUID_FAIL = false;// UUID有问题
	// Lets the bind-again dialog appear at most once, until StopClickListener sets this back to
	// true.
	boolean mRepeatPromotKey = true;// 重连次数过多提示并绑定
	// True once this activity is registered on BleEventBus and has started the service.
	// whenCallOnDestroy only unregisters while it is set, so it stays paired with the
	// registration.
	private boolean mRegister = false;// 记录当前服务是否已经注册当前actvity，进而操作服务

	// Text log of all readings. onControl appends to it, and UpdateViewRunnable writes the whole
	// buffer into mShowInputtingData, so it grows for the life of the activity.
	StringBuffer mContentBuf = new StringBuffer();

	// Timer for the four-second reconnect watchdog. It is null after stopContentTimer, and
	// startTimeTask then schedules nothing.
	private Timer mContentTimer;

	private RelativeLayout mWaitLayout;

	// 后台数据开始同步时间显示文本
	private TextView mTvStartSyTime;

	private ShareSelectItemPopup mPopupName;

	/** 数据列表 */
	private ListView mDataListView;

	/** 保存显示 的Layout */
	private LinearLayout mDataLayout;

	/** 显示结果 */
	TextView mShowInputtingData;

	/** 当前命令 */
	byte mCurrentCommand;
	
	/*开始定时器*/
    private Timer mTimer;
    
	// 下拉控件
	private Spinner mSpinner;
	// Spinner labels loaded from the bg_time_model array. TimeSelectedListener indexes this array
	// by position to log the choice.
	String[] mItems;
	/********************* 数据显示相关********************/
	//设备中已有的数据条数
	private int mDeviceDataNumber;
	//请求进度
	public static int mRequestNumber = 0;
	// Static, so every instance shares the count. A data reply or scan-again resets it, and five
	// timeouts in a row restart the service.
	static int mTrySum = 0;// 超时尝试次数
	// Message codes for mHandler. SenserRequestHandler maps 1 to 5 onto the five sensor requests
	// in this order.
	private final int Temp = 1;// 温度
	private final int Hum = 2;// 湿度
	private final int Noise = 3;// 噪声
	private final int PM = 4;// PM
	private final int HCHO = 5;// 甲醛
	Dialog mDialog;

	// Created while the activity is constructed on the main thread, so sendEmptyMessage from
	// onControl hands each next request to that thread.
	private Handler mHandler = new SenserRequestHandler(this);
	// Both listeners go to the two-button dialog in AlertDialogRunnable. mStopClick is also the
	// only button of the one-button dialog.
	View.OnClickListener mScanAgainClick = new ScanAgainClickListener(this);
	View.OnClickListener mStopClick = new StopClickListener(this);

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_read:
			finish();
			break;
		}
	}

	@Subscribe
	public void onControl(ControlEvent event) {
		int eventType = event.getmEvents();
		byte[] datas = event.getmByteContent();

		switch (eventType) {
		// The dialog is shown only the first time. Scanning is stopped so that no further connect
		// attempts run behind it.
		case ControlEvent.EVENT_DEVICE_IS_UNBIND_STATUS:
			Log.e(TAG, "设备处于未绑定状态，请重新绑定！");
			// 告诉用户需要重新绑定设备
			if (mRepeatPromotKey) {
				mRepeatPromotKey = false;
				// 注销上次的连接断开监听
				BleEventAdapter.getInstance().stopScanning(this);
				showOneBtnDialog(R.string.string_no_deivce,
						getResources().getString(R.string.string_determine));
			}

			break;
		case ControlEvent.EVENT_BEGIN_IS:
			Log.e(TAG, "可以开始要数据了  EVENT_BEGIN_IS");

			break;
		// Scanning ended without finding the device. The service is stopped, and the user chooses
		// between stopping and scanning again.
		case ControlEvent.EVENT_END_SCAN_NOT_FOUND:
			Log.e(TAG,
					this.getString(R.string.string_scan_no_device));
			UtilMethod.stopService(this, ServiceBgData.class);
			showAlertDialog(R.string.string_scan_no_device,
					R.string.str_stop_scan, R.string.string_scan_ble_again);
			break;
		// Example: timeouts one to four resend mCurrentCommand after 100 ms. The fifth sets
		// mTrySum back to 0 and restarts the service with the same command.
		case ControlEvent.EVENT_TIME_OUT:// 发送命令超时
			Log.e(TAG, "发送命令超时" + mTrySum);
			UtilMethod.openBluetooth();
			mTrySum++;
			if (mTrySum < 5) {
				// 重新发送命令
				requestNextSenser(mCurrentCommand);
			} else {
				// 连续5次发不出，则重启服务重新接收
				mTrySum = 0;
				UtilMethod
						.stopService(this, ServiceBgData.class);
				startReceiveRayData(mCurrentCommand);
			}
			break;
		/** 数据处理 */
		case 1000:
			mTrySum = 0;
			// The reply is turned into a comma separated string. The branches below compare
			// parts[2] and parts[3], while the numeric values are read straight from the raw
			// bytes.
			String result = ConfigMain
					.value(datas);
			String[] parts = result.split(",");

			if (parts[2].equals("25")) {
				// 已经测量次数
				int mDeviceDataNumber2 = datas[5] << 8 | (datas[4] & 0xff);
				
				// Bytes 4 and 5 hold the record count, low byte first. Example: datas[4]=0x2C and
				// datas[5]=0x01 give 0x012C = 300.
				mDeviceDataNumber = mDeviceDataNumber2;
				CLog.d(
						TAG, "是否处于背景测量模式："
								+ parts[3] + " 已经测量过的次数："
								+ mDeviceDataNumber2
								+ " 当前是否正处于北京测量中：" + parts[6]);

				// Reading starts only in background mode: message Temp sends the first temperature
				// request. Otherwise nothing more is requested, and only the view is refreshed.
				if (parts[3].equals("01")) {// 有历史数据
							mContentBuf.append("设备处于背景测量模式,目前已有" + mDeviceDataNumber + "条数据\n");
							mHandler.sendEmptyMessage(Temp);
				} else {
					CLog.d(
							TAG, "未在背景模式之下");
				}
				updataView();
			} else if (parts[2].equals("27")) {
				// Sub-status "00" only logs the device state found in byte 4. Any other sub-status
				// treats byte 4 as the outcome of a command.
				if (parts[3].equals("00")) {
					switch (datas[4]) {
					case 0:
						CLog.d(
								TAG, "sleep状态");
						break;
					case 1:
						CLog.d(
								TAG, "正在一次测量");
						break;
					case 2:
						CLog.d(
								TAG, "正在标定模式");
						break;
					}
				} else {
					switch (datas[4]) {
					case 0:
						// On success with sub-status "01", the flag and the start time in seconds
						// are saved, and the screen closes.
						if (parts[3].equals("01")) {
							UtilMethod.showToast(
									this,"开启成功");
							// 记录开启成功时间
							BaoPlusSharepreference.getInstance(
									getBaseContext())
									.saveBoolean("key_open_clear_model", true);
							BaoPlusSharepreference.getInstance(
									getBaseContext())
									.saveColume("key_open_clear_model_time",
											""
													+ (System
															.currentTimeMillis() / 1000));
							finish();
							CLog.d(
									TAG, "开启净化功能成功");

						} else if (parts[3].equals("02")) {
							CLog.d(
									TAG, "校对开始成功");
						} else if (parts[3].equals("05")) {
							CLog.d(
									TAG, "停止风扇成功 ");
							// After the fan-stop reply, command 40 is sent next through the same
							// delayed path.
							requestNextSenser((byte) 40);
						}
						break;
					case 1:
						CLog.d(
								TAG, "正处于测量中，需要先停止");
						break;
					case 2:
						CLog.d(
								TAG, "正处于校对中， 需要先停止");
						break;
					case 3:
						CLog.d(
								TAG, "发的时长超出了正常范围");
						break;
					}
				}
			} else {
				mTrySum = 0;
				// 获取时间
				int i0 = (datas[3] & 0xff);
				int i1 = (datas[4] & 0xff);
				int i2 = (datas[5] & 0xff);
				int i3 = (datas[6] & 0xff);
				int time = i0 | (i1 << 8) | (i2 << 16) | (i3 << 24);
				// 获取数据
				int _d1 = (datas[7] & 0xff);
				// The low byte is masked to 0..255, while byte 8 keeps its sign. Example: bytes
				// 0x8A and 0x02 give 0x028A = 650.
				int _d2 = datas[8];
				float _resultdata = _d1 | _d2 << 8;
				try {
					// The reading time is now minus that count of seconds. A time of 3600 gives
					// the clock one hour ago, formatted to the second.
					String timeString = UtilTime.longToString((System
							.currentTimeMillis() / 1000 - time) * 1000,
							"yyyy-MM-dd HH:mm:ss");
					CLog.d(TAG,
							"时间：" + time+" _resultdata:"+_resultdata+ " mRequestNumber:"+mRequestNumber);
				// Each reply appends one line and queues the next sensor, so one pass runs
				// temperature, humidity, noise, PM and formaldehyde in turn.
				if (parts[2].equals("20")) {// 温度
					DecimalFormat df = new DecimalFormat(".0");
					// Example: raw 650 gives 650 / 10 - 40 = 25.0, printed as "25.0". The pattern
					// drops a leading zero, so 0.5 prints as ".5".
					String t = df.format(_resultdata / 10 - 40);
					mContentBuf.append("温度:" + t + " 时间："
							+timeString + "\n");
					mHandler.sendEmptyMessage(Hum);
				} else if (parts[2].equals("21")) {// 湿度
					mContentBuf.append("湿度:" + _resultdata + " 时间："
							+ timeString + "\n");
						mHandler.sendEmptyMessage(Noise);
				} else if (parts[2].equals("22")) {// 噪声
					mContentBuf.append("噪声:" + _resultdata + " 时间："
							+timeString + "\n");
						mHandler.sendEmptyMessage(PM);
				} else if (parts[2].equals("23")) { // PM
					// When both the raw value and the time are zero, the reading is shown as
					// unknown.
					if (_resultdata == 0 && time == 0) {
						mContentBuf.append("PM:未知" + "\n");
					} else {
						mContentBuf.append("PM:" +_resultdata + " 时间："
								+timeString + "\n");
					}
						//get hcho
						mHandler.sendEmptyMessage(HCHO);
				} else if (parts[2].equals("24")) {
					// Example: raw 100 gives 1.34 * 100 / 1000 = 0.134, printed as "0.13".
					_resultdata = 1.34F * _resultdata / 1000.0F;
					DecimalFormat df = new DecimalFormat("0.00");
					String dataString = df.format(_resultdata);
					
					if (_resultdata == 0 && time == 0) {
						mContentBuf.append("甲醛:未知\n");
					} else {
						mContentBuf.append("甲醛:"
								+dataString
								+ " 时间："
								+ timeString + "\n");
					}
					// Formaldehyde ends a pass. If mRequestNumber equals the stored count, the log
					// closes and the view refreshes; otherwise the counter rises and temperature
					// is requested again. With a count of 2, passes run at 0, 1 and 2. The view is
					// refreshed only here and on the status reply.
					if (mDeviceDataNumber == mRequestNumber) {
						mContentBuf.append("over***************\n");
						CLog.d(TAG, mContentBuf.toString());
						updataView();
					} else if (mRequestNumber < mDeviceDataNumber) {
						mRequestNumber+=1;
						mContentBuf.append("next***************" + mRequestNumber+"\n");
						//请求汇总数据
						mHandler.sendEmptyMessage(Temp);
					}
					}
				} catch (ParseException e) {
					// A ParseException drops this reply, and no next message is queued from here.
					e.printStackTrace();
				}
			}

			break;
		case 117:
			Log.e(TAG, "uuid error");
			mUUID_FAIL = true;
			UtilMethod
					.showToast(this, R.string.string_bind_again);
			stopServiceAndChangeButton();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bg_measure_activity);
		// initView ends by sending the first status request, so the bus registration and service
		// start happen during onCreate.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mPopupName != null && mPopupName.isShowing())
			mPopupName.dismiss();
		
		// Both timers are cancelled before the request type is cleared and the listener removed,
		// so no delayed task sends a command after this point.
		stopContentTimer();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// 清空数据
		mCurrentCommand = 0;
		// Resets the shared request type to 0. startReceiveRayData replaces a 0 with 1.
		BaoPlusApplication.getInstance().setmRequestSenserDataType(mCurrentCommand);
		whenCallOnDestroy(this);
		CLog.d(
				TAG, "onDestroy+++++++++++++++++++");

	}

	@Subscribe
	public void onDiscoveryService(
			DiscoveryServiceEvent status) {
		switch (status.getmStatus()) {
		case BluetoothProfile.STATE_CONNECTED:
			// 已连接
			Log.e(TAG,
					this.getString(R.string.string_connected));
			// A connection cancels the pending watchdog, so repeatConnectDevice does not fire. The
			// toast appears only on the change from unconnected to connected.
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (!mConnected) {
				mConnected = true;
				UtilMethod
						.showToast(this,
								R.string.string_device_connected);
			}
			break;
		case BluetoothProfile.STATE_DISCONNECTED:
			// 断开连接之后，开始重连
			mConnected = false;
			// Example: disconnects one to five call repeatConnectDevice. On the sixth, the service
			// restarts if the signal value is below the limit; otherwise the bind-again dialog
			// shows once. In both cases the count restarts from 0.
			mDisConnectNum++;
			if (mDisConnectNum > 5 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
				mDisConnectNum = 0;
				UtilMethod.stopService(
						this, ServiceBgData.class);
				startReceiveRayData(mCurrentCommand);
			} else if (mDisConnectNum > 5
					&& UtilConstants.BLUETOOTH_SIGNAL_STRENGTH >= UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
				if (mRepeatPromotKey) {
					mRepeatPromotKey = false;
					// 注销上次的连接断开监听
					BleEventAdapter.getInstance().stopScanning(this);
					showOneBtnDialog(R.string.string_bind_again,
							getResources().getString(R.string.string_determine));
				}
				mDisConnectNum = 0;
			} else {
				repeatConnectDevice();
			}
			break;
		}
	}

	// Counts disconnects since the last reset. readStatusFrist sets it to 0, and the disconnect
	// handler resets it once it passes 5.
	private int mDisConnectNum;

	@Override
	protected void onResume() {
		super.onResume();
		NotifyOverMeasure.cancleNotify(this);
	}

	public void onclick_go_back(View v) {
		finish();
	}

	/**
	 * 停止后台数据服务
	 */
	final void stopServiceAndChangeButton() {

		UtilMethod.stopService(this,
				ServiceBgData.class);
	}

	/**
	 * 当前是否已经连接上
	 */
	boolean mConnected = false;

	final void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 尝试重连 Try to connect again
	 */
	final void repeatConnectDevice() {
		// Stops the service before anything else. Unless a UUID error was reported, it then
		// restarts the service with the current command and rearms the four-second watchdog.
		// Because the watchdog calls this method again, a device that never connects is retried
		// every four seconds.
		UtilMethod.stopService(this,
				ServiceBgData.class);

		UtilMethod.openBluetooth();
		CLog.d(
				TAG, "开始重连*************" + mUUID_FAIL);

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
				showOneBtnDialog(R.string.string_bind_again,
						getResources().getString(R.string.string_determine));
			}
		}

		// After more than two disconnects with the signal value below the limit, a toast with
		// str_disconnect_keep_space is also shown.
		if (mDisConnectNum > 2 && UtilConstants.BLUETOOTH_SIGNAL_STRENGTH < UtilConstants.BLUETOOTH_SIGNAL_LIMIT) {
			UtilMethod.showToast(this,
					this.getString(R.string.str_disconnect_keep_space));
		}

	}

	
	
	protected void startTimeTask() {
		// The task is stored in task so that a connect or scan-again can cancel it. The watchdog
		// fires once, 4000 ms later.
		task = new ReconnectTimerTask(this);
		if (mContentTimer != null) {
			mContentTimer.schedule(task, 4000);
		}
	}

	/**
	 * 发送当前的命令 @param command
	 */
	final void requestNextSenser(byte command) {
		// Command 0 is ignored. Otherwise it becomes mCurrentCommand, which a timeout resends, and
		// SendCommandTask sends it 100 ms later from the timer thread.
		if (command != 0) {
			mCurrentCommand = command;
			if (mTimer == null)
				mTimer = new Timer();
			mTimer.schedule(new SendCommandTask(this), 100);
		}
	}

	/**
	 * 设置View界面
	 */
	private void initView() {
		findViewById(R.id.btn_cancle_read).setOnClickListener(this);

		mDataLayout = (LinearLayout) findViewById(R.id.ll_show_bg_data);
		mWaitLayout = (RelativeLayout) findViewById(R.id.rl_wait_layout);
		mShowInputtingData = (TextView) findViewById(R.id.tv_show_bg_data);
		mDataListView = (ListView) findViewById(R.id.lv_show_bg_data);
		// 后台同步时间下拉框
		mSpinner = (Spinner) findViewById(R.id.sp_time_select);
		// 后台开始同步界面时间显示
		mTvStartSyTime = (TextView) findViewById(R.id.tv_synchronization_time);
		// 获取时间选择字符串数组
		mItems = getResources().getStringArray(R.array.bg_time_model);
		// 创建ArrayAdapter对象
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		// 创建将ArrayAdapter绑定 到spinner
		mSpinner.setAdapter(sAdapter);
		// 设置默认选择第一项
		mSpinner.setSelection(0);
		// 设置选中监听
		mSpinner.setOnItemSelectedListener(new TimeSelectedListener(this));

		
		// The static request counter is reset here, since an earlier instance may have left it
		// raised.
		mRequestNumber = 0;
		readStatusFrist();
	}

	/**
	 * 注册成功后，第一次开启读取状态
	 */
	private void readStatusFrist() {
		// 注销之前的服务
		stopService(new Intent(this, BaoGattService.class));
		List<BleBean> mBleDevices = INSTANCE
				.getmBLEBeanList();
		// The status command is sent only when a device list exists, but the watchdog below starts
		// either way.
		if (mBleDevices != null && mBleDevices.size() != 0) {
			// 初始读取背景测量状态
			mCurrentCommand = BleMessage.BG_MEASURE_STATUS;
			INSTANCE
					.setmRequestSenserDataType(mCurrentCommand);
			if (!mRegister) {
				BleEventBus.getInstance()
						.register(this);
				INSTANCE
						.setmRequestSenserDataType(mCurrentCommand);
				UtilMethod.startService(this,
						ServiceBgData.class);
				mRegister = true;
			}
		}

			mContentTimer = new Timer();
			startTimeTask();

		mConnected = false;
		mDisConnectNum = 0;
	}

	/**
	 * 数据开启接收 @param request_command
	 */
	private void startReceiveRayData(int request_command) {
		// Example: with no device listed, mCurrentCommand stays 0, so a restart stores request
		// type 1 instead.
		if (request_command == 0) {
			request_command = 1;
			INSTANCE
					.setmRequestSenserDataType(request_command);
		}
		BaoPlusApplication.getInstance().setmRequestSenserDataType(request_command);
		// 启动服务
		UtilMethod.startService(this,
				ServiceBgData.class);
	}

	private void showOneBtnDialog(int messageid, String sureString) {
		runOnUiThread(new OneBtnDialogRunnable(this,
				messageid, sureString));
	}

	/** 更新显示 */
	private void updataView() {
		// The text is set through runOnUiThread, so callers on any thread can use this method.
		runOnUiThread(new UpdateViewRunnable(this));
	}

	private void showAlertDialog(int messageid, int cancleResourceId,
			int sureResourceId) {
		if (this != null) {
			runOnUiThread(new AlertDialogRunnable(this,
					messageid, cancleResourceId, sureResourceId));
		}
	}

	/** 停止打印 */
	private void stopContentTimer() {
		// purge drops the cancelled tasks, and the null makes later startTimeTask calls schedule
		// nothing.
		if (mContentTimer != null) {
			mContentTimer.cancel();
			mContentTimer.purge();
			mContentTimer = null;
		}
	}

	protected void whenCallOnDestroy(Activity observerActivity) {
		// Undoes only the registration made in readStatusFrist. A second call does nothing,
		// because mRegister is cleared here.
		if (mRegister) {
			observerActivity.stopService(new Intent(observerActivity,
					ServiceBgData.class));
			BleEventBus.getInstance().unregister(
					observerActivity);
			mRegister = false;
		}
	}

	/** 依次请求温度、湿度、噪声、PM、甲醛 */
	static class SenserRequestHandler extends Handler {
		private final ActivityBgMeasure act;

		SenserRequestHandler(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				act.requestNextSenser(BleMessage.BG_MEASURE_TEM);
				break;
			case 2:
				act.requestNextSenser(BleMessage.BG_MEASURE_HUMIDITY);
				break;
			case 3:
				act.requestNextSenser(BleMessage.BG_MEASURE_NOISE);
				break;
			case 4:
				act.requestNextSenser(BleMessage.BG_MEASURE_PM);
				break;
			case 5:
				act.requestNextSenser((byte) 36);
				break;
			}
		}
	}

	/** 重新扫描 */
	static class ScanAgainClickListener implements View.OnClickListener {
		private final ActivityBgMeasure act;

		ScanAgainClickListener(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {
			// Cancels and rearms the watchdog, restarts Bluetooth and the service, and resets the
			// connection state and the timeout count.
			act.dismissDialog();
			if (act.task != null) {
				act.task.cancel();
				act.task = null;
			}
			act.startTimeTask();
			UtilMethod.openBluetooth();
			UtilMethod.stopService(act, ServiceBgData.class);
			UtilMethod.startService(act, ServiceBgData.class);
			act.mConnected = false;
			mTrySum = 0;
		}
	}

	/** 停止并退出 */
	static class StopClickListener implements View.OnClickListener {
		private final ActivityBgMeasure act;

		StopClickListener(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {
			act.dismissDialog();
			// The service is stopped and the listener unregistered here, so onDestroy later finds
			// mRegister false and skips that step.
			act.whenCallOnDestroy(act);
			act.stopServiceAndChangeButton();
			act.mRepeatPromotKey = true;
			act.finish();
		}
	}

	/** 后台同步时间选择 */
	static class TimeSelectedListener implements AdapterView.OnItemSelectedListener {
		private final ActivityBgMeasure act;

		TimeSelectedListener(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			CLog.d(act.TAG, "选择同步时间：" + act.mItems[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 显示已读到的数据 */
	static class UpdateViewRunnable implements Runnable {
		private final ActivityBgMeasure act;

		UpdateViewRunnable(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void run() {
			act.mShowInputtingData.setText(act.mContentBuf.toString());
		}
	}

	/** 4秒未连接则重连 */
	static class ReconnectTimerTask extends TimerTask {
		private final ActivityBgMeasure act;

		ReconnectTimerTask(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void run() {
			// The timer thread only posts the work, and repeatConnectDevice runs on the UI thread.
			act.runOnUiThread(new RepeatConnectRunnable(act));
		}
	}

	static class RepeatConnectRunnable implements Runnable {
		private final ActivityBgMeasure act;

		RepeatConnectRunnable(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void run() {
			act.repeatConnectDevice();
		}
	}

	/** 发送当前命令 */
	static class SendCommandTask extends TimerTask {
		private final ActivityBgMeasure act;

		SendCommandTask(ActivityBgMeasure act) {
			this.act = act;
		}

		@Override
		public void run() {
			// mCurrentCommand is read when the task runs, not when it was scheduled. A second
			// requestNextSenser within the 100 ms changes what gets sent.
			act.INSTANCE.setmRequestSenserDataType(act.mCurrentCommand);
			ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
		}
	}

	static class AlertDialogRunnable implements Runnable {
		private final ActivityBgMeasure act;
		private final int messageid, cancleResourceId, sureResourceId;

		AlertDialogRunnable(ActivityBgMeasure act, int messageid, int cancleResourceId, int sureResourceId) {
			this.act = act;
			this.messageid = messageid;
			this.cancleResourceId = cancleResourceId;
			this.sureResourceId = sureResourceId;
		}

		@Override
		public void run() {
			act.dismissDialog();
			// Any open dialog is dismissed first, so at most one mDialog is shown at a time.
			act.mDialog = new Dialog(act, R.style.loading_dialog_style);
			act.mDialog.setCanceledOnTouchOutside(false);
			DialogUitl.getInstance().showDialog(act, act.mDialog, messageid,
					act.mScanAgainClick, act.mStopClick, cancleResourceId, sureResourceId);
		}
	}

	static class OneBtnDialogRunnable implements Runnable {
		private final ActivityBgMeasure act;
		private final int messageid;
		private final String sureString;

		OneBtnDialogRunnable(ActivityBgMeasure act, int messageid, String sureString) {
			this.act = act;
			this.messageid = messageid;
			this.sureString = sureString;
		}

		@Override
		public void run() {
			act.dismissDialog();
			act.mDialog = new Dialog(act, R.style.loading_dialog_style);
			act.mDialog.setCanceledOnTouchOutside(false);
			DialogUitl.getInstance().showSingleBtnDialog(act.mDialog, messageid,
					act.mStopClick, sureString);
			Display display = act.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = act.mDialog.getWindow().getAttributes();
			// Integer arithmetic: a width of 1080 gives 1080 / 4 * 3 = 810 pixels.
			params.width = display.getWidth() / 4 * 3;
			act.mDialog.getWindow().setAttributes(params);
		}
	}
}
