/*
 * Drives a firmware update of a Bluetooth LE device from an Android screen, covering a WiFi image,
 * a BLE image or both. At creation it registers a GATT broadcast receiver and asks a cloud storage
 * helper for the newest versions. The reply reaches mHandler, which checks the adapter, starts and
 * binds BluetoothLeService, and connects to the stored device address under a 10 second timeout.
 * After service discovery, a chain of commands is written to the health command characteristic,
 * and each notification reply, parsed in processNotifyData, picks the next command. The BLE image
 * is downloaded, checked against the cloud CRC and streamed in 16-byte blocks, one per block
 * request notification. mCurrentCommand, the shared progress counters and the mProgramming flag
 * tie these callbacks together.
 */
package com.raltelio.ck2bao.android.activity.updateble;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusHealth;
import com.raltelio.ck2bao.android.leancloud.LeanCloudCloudStorage;
import com.raltelio.ck2bao.android.util.DownLoadAsyncTask;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener only for the back button and the start button that initView wires to
 * this activity.
 */
public class ActivityUpdateBle extends ActivityBaoPlusHealth implements View.OnClickListener {
	private String TAG = "ActivityUpdateBle";
	/**
	 * Filled from the cloud reply in the REQUEST_FILE_DOWNLOAD_INFORMATION message and compared
	 * with the versions the device reports.
	 */
	private String bleFwImageUrl;
	private int wifiFwVer;
	private int bleFwVer;
	private int bleFwImageCrc;

	// bluetooth
	private BluetoothLeService mLeService;
	
	/**
	 * Left null until initChar finds both services with the expected characteristics.
	 */
	private BluetoothGattCharacteristic mCharIdentify = null;
	private BluetoothGattCharacteristic mCharBlock = null;
	private BluetoothGattCharacteristic m720healthCmd = null;
	private BluetoothGattCharacteristic m720healthNtfy = null;

	/**
	 * Set in checkBluetooth; the receiver reads its state when the adapter is switched on or off.
	 */
	public BluetoothAdapter mBtAdapter = null; // 蓝牙适配器
	/**
	 * Both flags guard onDestroy so that unbind and unregister run at most once; mRegisterReceiver
	 * also makes mHandler drop messages after teardown.
	 */
	private boolean mBindService;
	private boolean mRegisterReceiver = false;

	// File Data
	private static final int FILE_BUFFER_SIZE = 0x40000; // Maximum size of
															// the
															// Flash Image
	private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];

	/**
	 * 2 bytes of block index plus 16 bytes of data, 18 bytes per write; OAD_BLOCK_SIZE can be used
	 * before its declaration because it is a compile-time constant.
	 */
	private static final int OAD_BUFFER_SIZE = 2 + ActivityUpdateBle.OAD_BLOCK_SIZE;
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	/**
	 * Parsed from the loaded image; its crc0 must equal bleFwImageCrc before programming is
	 * allowed.
	 */
	private ImgHdr mFileImgHdr;

	// Programming
	private static final int HAL_FLASH_WORD_SIZE = 4;
	/**
	 * loadFile pads the image to a multiple of this size, so every block copy in programBlock
	 * reads a full 16 bytes.
	 */
	private static final int OAD_BLOCK_SIZE = 16;
	private static final int BLOCKS_PER_CONNECTION = 20;
	private static final int OAD_IMG_HDR_SIZE = 8;

	/**
	 * Compared with UUID.toString(), which gives lowercase hex, so these literals must stay
	 * lowercase to match.
	 */
	private static final String oadService_UUID = "f000ffc0-0451-4000-b000-000000000000"; // oad
	private static final String oadImageNotify_UUID = "f000ffc1-0451-4000-b000-000000000000";
	private static final String oadBlockRequest_UUID = "f000ffc2-0451-4000-b000-000000000000";
	private static final String health720Service = "09de2880-1415-4e2c-a48a-3938e3288537";

	/**
	 * Tracks block index, total blocks, bytes sent and elapsed time; reset from the image header
	 * in startProgramming.
	 */
	private ProgInfo mProgInfo = new ProgInfo();

	/**
	 * Text log built during loading and programming and printed once in stopProgramming.
	 */
	private StringBuffer mLog = new StringBuffer();

	// Timer
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Each timer tick adds this many milliseconds to mProgInfo.iTimeElapsed, so elapsed time moves
	 * in whole seconds.
	 */
	private static final long TIMER_INTERVAL = 1000;

	private List<BluetoothGattCharacteristic> mCharListOad;
	private BluetoothGattService mOadService;
	private List<BluetoothGattCharacteristic> mCharList720;
	private BluetoothGattService m720healthService;

	/**
	 * Never changed in the shown code, so each block request notification triggers programBlock.
	 */
	private boolean slowAlgo = true;
	private static final short OAD_SUPERVISION_TIMEOUT = 50; // 500ms
	private static final short OAD_CONN_INTERVAL = 6; // x1.25ms = 7.5ms

	/**
	 * Gate for programBlock: block requests that arrive while false are ignored.
	 */
	private boolean mProgramming = false;

	/**
	 * The bar counts WiFi ticks (0 to 60) plus BLE percent (0 to 100); with a WiFi update first
	 * the max is 160, so finishing WiFi shows 60/160.
	 */
	private int mWifiProgressnumber = 0;
	private int mBleProressnumber = 0;
	private int mWifiProgressMaxNumber = 60;
	private LeanCloudCloudStorage mLeanCloudStorage;

	private ProgressBar mProgressBar;
	private Button mBtnStart;

	private TextView mTvUpdateStatus;

	/**
	 * Armed by every send720Cmd call and by startConnectDevice; a matching notification or
	 * connection cancels it.
	 */
	private static final int TIME_OUT = 1000 * 10;

	private String mProgressStr;

	private String mFileName = "";

	/**
	 * Downloaded images are saved here as bleFwVer + ".bin", for example "261.bin" for version
	 * 261.
	 */
	private String mFilePath = UtilConstants.SAVE_FILE_DIRECTORY + "updatefile/";

	/**
	 * Message codes handled by mHandler; UPDATE_WIFI_FIREWARE_FAILED is also the one-second
	 * polling tick while the WiFi update runs.
	 */
	private static final int CMD_DOWN_LOAD_FILE_SUCCESS = 100;
	private static final int START_POLLING = 300;
	private static final int CMD_TIME_OUT = 317;
	private static final int REQUEST_FILE_DOWNLOAD_INFORMATION = 318;
	private static final int REQUEST_FILE_DOWNLOAD_INFORMATION_FAILED = 319;

	private static final int UPDATE_WIFI_FIREWARE_FAILED = 320;
	/**
	 * With mWifiProgressMaxNumber at 60, the WiFi update gets about 60 ticks of 1000 ms before it
	 * is reported as failed.
	 */
	private static final int UPDATE_WIFI_FIREWARE_CHECK_TIME = 1000;

	private int mDeviceWifiVersion;
	private int mDeviceBleVersion;
	/**
	 * Makes sure the WiFi result notification is acted on only once, even if the device repeats
	 * it.
	 */
	private boolean mReceiveUpdateWifiSuccess = false;

	/**
	 * Set once the whole update ends, so the disconnect that follows does not show the connection
	 * failed dialog.
	 */
	private boolean mUpdateOver;
	/**
	 * Last command sent; START_POLLING and the retry button send it again.
	 */
	private byte mCurrentCommand;

	/**
	 * The keep-screen-on flag is set before super.onCreate so the screen stays on for the whole
	 * update; the receiver is registered before any Bluetooth work starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_ble);
		initView();

		mRegisterReceiver = true;
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * Overrides dispatchMessage, so every message lands here directly; once onDestroy clears
	 * mRegisterReceiver, pending delayed timeouts and polls are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (!mRegisterReceiver) {
				return;
			}
			switch (msg.what) {
			// A timeout while connected means a command got no reply; before connection it means
			// the device was not found. Both dialogs close the screen.
			case CMD_TIME_OUT:
				if (mConnected) {
					showDialog("", getString(R.string.str_ble_opreate_time_out), getString(R.string.str_i_know), null,
							mGiveUpListener, null);
				} else {
					showDialog("", getString(R.string.str_can_not_found_ble_device), getString(R.string.str_i_know),
							null, mGiveUpListener, null);
				}

				break;
			// arg1 is 1 for a finished download; the file is then loaded, CRC-checked and the BLE
			// update begins.
			case CMD_DOWN_LOAD_FILE_SUCCESS:
				dismissLoadingDialog();
				// 下载结果： 成功：arg1 = 1; 失败：arg1 = 0;
				if (msg.arg1 == 1) {
					// 开始升级文件
					startUpdateBleFirmWare();
					updateStatus();
				} else {
					showDialog(getString(R.string.str_download_failed),
							getString(R.string.str_download_failed_please_try), getString(R.string.str_i_know), null,
							mGiveUpListener, null);
				}
				break;
			// checkBluetooth is called only here, so no Bluetooth work starts before the cloud
			// version info arrives.
			case REQUEST_FILE_DOWNLOAD_INFORMATION:
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				wifiFwVer = (int) hashMap.get("wifiFwVer");
				bleFwVer = (int) hashMap.get("bleFwVer");
				bleFwImageUrl = (String) hashMap.get("bleFwImageUrl");
				bleFwImageCrc = (int) hashMap.get("bleFwImageCrc");
				CLog.i(TAG,
						"wifiFwVer:" + wifiFwVer + "  bleFwVer:" + bleFwVer + "  bleFwImageUrl:" + bleFwImageUrl
								+ " bleFwImageCrc:" + bleFwImageCrc);
				checkBluetooth();
				break;
			case REQUEST_FILE_DOWNLOAD_INFORMATION_FAILED:
				String errMessage = (String) msg.obj;
				showDialog("", errMessage, getString(R.string.str_i_know), null, mGiveUpListener, null);
				break;
			// Sent 500 ms after service discovery; mCurrentCommand is 38 at that point, which
			// starts the command chain.
			case START_POLLING:
				send720Cmd(mCurrentCommand);
				break;
			// Each tick adds one to the WiFi progress and schedules the next; at 60 ticks it shows
			// failure. A WiFi result notification removes the pending tick.
			case UPDATE_WIFI_FIREWARE_FAILED:
				if (mWifiProgressnumber == mWifiProgressMaxNumber) {
					mWifiProgressnumber = 0;
					showDialog(getString(R.string.str_firmware_update_failed), null, getString(R.string.str_i_know), null,
							mGiveUpListener, null);
				} else {
					mWifiProgressnumber++;
					mHandler.sendEmptyMessageDelayed(UPDATE_WIFI_FIREWARE_FAILED, UPDATE_WIFI_FIREWARE_CHECK_TIME);
				}
				updateStatus();
				break;
			}
		}
	};

	/**
	 * The device connection starts as soon as the service binds.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mLeService = ((BluetoothLeService.LocalBinder) service).getService();
			CLog.i(TAG, "  绑定   mLeService");
			startConnectDevice();
			if (!mLeService.initialize()) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mLeService = null;
		}
	};
	/**
	 * Handles only the actions added in makeGattUpdateIntentFilter; status defaults to
	 * GATT_FAILURE when the extra is absent.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int status = intent.getIntExtra("com.example.ti.ble.common.EXTRA_STATUS", BluetoothGatt.GATT_FAILURE);
			CLog.i(TAG, "receiver 接收消息" + "* action：" + action + "  status:" + status);
			// When checkBluetooth had to ask the user to enable Bluetooth, the STATE_ON broadcast
			// is what starts the service.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = mBtAdapter.getState();
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					startBluetoothLeService();
					break;
				case BluetoothAdapter.STATE_OFF:
					Toast.makeText(context, getString(R.string.str_ble_close), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			} else if ("com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					List<BluetoothGattService> services = mLeService.getSupportedGattServices();
					for (int i = 0; i < services.size(); i++) {
						String uuidStr = services.get(i).getUuid().toString();
						if (uuidStr.compareTo(oadService_UUID) == 0) {
							mOadService = services.get(i);
							mCharListOad = mOadService.getCharacteristics();
						} else if (uuidStr.compareTo(health720Service) == 0) {
							m720healthService = services.get(i);
							mCharList720 = m720healthService.getCharacteristics();
						}
					}
					initChar();
					mCurrentCommand = 38;
					mLeService.setCharacteristicNotification(mCharBlock, true);
					mLeService.setCharacteristicNotification(m720healthNtfy, true);
					mHandler.sendEmptyMessageDelayed(START_POLLING, 500);
				}
			} else if ("com.example.ti.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mConnected = true;
					mLeService.getSupportedGattServices();
					if (mLeService.getNumServices() == 0) {
						if (BluetoothLeService.getBtGatt() != null) {
							BluetoothLeService.getBtGatt().discoverServices();
						}
					}
					mHandler.removeMessages(CMD_TIME_OUT);
					Toast.makeText(ActivityUpdateBle.this, getString(R.string.str_connect_success), 1000).show();
				}
				CLog.i(TAG, "蓝牙已连接*************");
			} else if ("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
				mHandler.removeMessages(CMD_TIME_OUT);
				if (!mUpdateOver) {
					showDialog(context.getString(R.string.str_ble_connect_failed),
							context.getString(R.string.str_ble_disconnect_to_retry), getString(R.string.str_i_know), null,
							mGiveUpListener, null);
				}
				CLog.e(TAG, "蓝牙断开连接*************");
			} else if ("com.example.ti.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
				processNotifyData(intent);
			} else if ("com.example.ti.ble.common.ACTION_DATA_WRITE".equals(action)) {
				if (status != BluetoothGatt.GATT_SUCCESS) { // 如果返回数据确定不是0，一般就是出错码，请参考
															// BluetoothGatt.GATT_SUCCESS
					Toast.makeText(context, "GATT error: status=" + status, Toast.LENGTH_SHORT).show();
				}
			} else if ("com.example.ti.ble.common.ACTION_DATA_READ".equals(action)) {
				byte[] b = intent.getByteArrayExtra("com.example.ti.ble.common.EXTRA_DATA");
				String s = intent.getStringExtra("com.example.ti.ble.common.EXTRA_UUID");
			}
		}
	};

	/**
	 * When the device WiFi version is older, the WiFi update (command 64) runs first and the BLE
	 * image is fetched after its result; otherwise the BLE image is downloaded straight away.
	 */
	View.OnClickListener mUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			mProgressBar.setVisibility(View.VISIBLE);
			
			if (mDeviceWifiVersion < wifiFwVer) {
				mProgressBar.setMax(mWifiProgressMaxNumber + 100);
				mProgressStr = getString(R.string.str_updating_device);
				send720Cmd((byte) 64);
			} else {
				mProgressBar.setMax(100);
				showWaitDialog(getString(R.string.str_start_download_firmware));
				mFileName = bleFwVer + ".bin";
				DownLoadAsyncTask task = new DownLoadAsyncTask(mHandler, mFileName, mFilePath);
				task.execute(bleFwImageUrl);
			}
			updateStatus();
			
		}
	};

	/**
	 * Posted to the UI thread because it is also called from broadcast and handler paths; the bar
	 * shows the sum of both counters.
	 */
	private void updateStatus() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvUpdateStatus.setText(mProgressStr);
				mProgressBar.setProgress(mWifiProgressnumber + mBleProressnumber);
			}
		});
	}

	View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
		}
	};

	/**
	 * Used by most dialogs: closing the dialog also ends the activity, and onDestroy then tears
	 * down the service.
	 */
	View.OnClickListener mGiveUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			finish();
		}
	};
	/**
	 * Resends the pending command, for example 38 again after the user connects external power.
	 */
	View.OnClickListener mReTryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			send720Cmd(mCurrentCommand);
		}
	};

	public static BluetoothManager mBluetoothManager;

	/**
	 * The firmware info request uses the current account UID and device serial; its result comes
	 * back through mHandler.
	 */
	private void initView() {
		mBtnStart = (Button) findViewById(R.id.start_update_firmware);
		findViewById(R.id.id_ibt_go_back).setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
		mLeanCloudStorage = new LeanCloudCloudStorage(mHandler);
		mLeanCloudStorage.getFwUpdateInfo(INSTANCE.getmCurrentAccountUID(), INSTANCE.getmAccountInfo().getDevicesn());

		mTvUpdateStatus = (TextView) findViewById(R.id.tv_show_update_status);
		mProgressStr = getString(R.string.str_check_firmware_update);
		updateStatus();
		mUpdateOver = false;

	}

	/**
	 * With no adapter the screen closes; with Bluetooth off it asks the user to enable it and
	 * waits for STATE_ON in the receiver.
	 */
	private void checkBluetooth() {
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = mBluetoothManager.getAdapter();
		// No Bluetooth adapter on this device
		if (mBtAdapter == null) {
			Toast.makeText(this, getString(R.string.str_not_have_ble), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// 确保已打开蓝牙，如果未打开，弹出提示。
		if (!mBtAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);
		} else {
			startBluetoothLeService();
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.ti.ble.common.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.example.ti.ble.common.ACTION_DATA_WRITE");
		intentFilter.addAction("com.example.ti.ble.common.ACTION_DATA_READ");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		return intentFilter;
	}

	/**
	 * Clearing mRegisterReceiver here also disables mHandler, so late timeouts cannot open dialogs
	 * on a finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shut down the service that maintains connections.
		if (mBindService) {
			mBindService = false;
			unbindService(mServiceConnection);
		}

		// Unregister the broadcast listener
		if (mRegisterReceiver) {
			mRegisterReceiver = false;
			unregisterReceiver(mGattUpdateReceiver);
		}

		// Make sure service has stopped
		if (mLeService != null) {
			String _mac = INSTANCE.getmEnvBaoMac();
			Class<?> cls = BluetoothLeService.class;
			UtilMethod.stopService(this, cls);
		}
		if (mHandler != null) {
			mHandler.removeMessages(CMD_TIME_OUT);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	// **************************************************************************************
	// ************ Main Application Logic for Device Firmware Programming
	// ***********
	// **************************************************************************************

	/************************ BLE Connection *************************/

	private void startBluetoothLeService() {
		// The service is both started and bound, so it keeps running until onDestroy stops it
		// explicitly.
		Intent i = new Intent(ActivityUpdateBle.this, BluetoothLeService.class);
		startService(i);
		mBindService = true;
		ActivityUpdateBle.this.bindService(i, mServiceConnection, BIND_AUTO_CREATE);
	}

	private boolean mConnected = false;

	/**
	 * Uses the static service instance; if no device address is stored, no connection is made and
	 * no timeout is armed.
	 */
	private void startConnectDevice() {
		mLeService = BluetoothLeService.getInstance();
		if (INSTANCE.getmEnvBaoMac() != null) {
			String str_mac = INSTANCE.getmEnvBaoMac();
			CLog.i(TAG, "_mac:" + str_mac);
			mHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, TIME_OUT);
			mLeService.connect(str_mac);
		}
	}

	/**
	 * Updates are offered when either version is older. Versions are shown as ble.wifi, for
	 * example device 260.5 against cloud 261.5.
	 */
	private void judgeVersionUpdateOrNot() {
		if ((mDeviceWifiVersion >= wifiFwVer) && (mDeviceBleVersion >= bleFwVer)) {
			mProgressStr = getString(R.string.str_current_version) + mDeviceBleVersion + "." + mDeviceWifiVersion
					+ getString(R.string.str_already_new_version);
			updateStatus();
		} else {
			String pPrompt = getString(R.string.str_current_version) + mDeviceBleVersion + "." + mDeviceWifiVersion + "\n"
					+ getString(R.string.str_new_version) + bleFwVer + "." + wifiFwVer + getString(R.string.str_need_update);
			showDialog(getString(R.string.str_update_firmwear), pPrompt, getString(R.string.str_wait_a_moment),
					getString(R.string.str_update), mGiveUpListener, mUpdateListener);
		}
	}

	/************************ Firmware Upload *************************/

	// Programming routines
	private void programBlock() {
		// Skip if not programming
		if (!mProgramming)
			return;

		// Block index goes into the first two bytes, low byte first, followed by 16 bytes of image
		// data; for block 300 the header is 0x2C, 0x01 and the data starts at offset 4800.
		if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
			String errMsg = new String();
			mProgramming = true;

			// Prepare block
			mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks); // index
																	// lo
			mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks); // index
																	// hi

			// Copy image data to OAD buffer
			System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);

			int iCurrBlock = mProgInfo.iBlocks % 0x100;

			// Send it over the air

			mCharBlock.setValue(mOadBuffer);
			// Counters advance only after a successful write. The BLE percent is
			// iBlocks*100/nBlocks, for example 1024 of 4096 blocks gives 25.
			boolean success = mLeService.writeCharacteristicNonBlock(mCharBlock);
			CLog.e(TAG,
					"Sent block :" + mProgInfo.iBlocks + "  iTimeElapsed:" + mProgInfo.iTimeElapsed + "  iBytes:"
							+ mProgInfo.iBytes + "  nBlocks:" + mProgInfo.nBlocks);
			if (success) {
				// Update stats
				mProgInfo.iBlocks++;
				mProgInfo.iBytes += OAD_BLOCK_SIZE;
				CLog.e(TAG, "process:" + mProgInfo.iBlocks * 100 / mProgInfo.nBlocks);
				mBleProressnumber = mProgInfo.iBlocks * 100 / mProgInfo.nBlocks;
				int pro = mBleProressnumber + mWifiProgressnumber;
				mProgressBar.setProgress(pro);
				mProgressBar.setVisibility(View.VISIBLE);

				// 升级完成
				if (mProgInfo.iBlocks == mProgInfo.nBlocks) {
					new PreferenceWR(mLeService.getConnectedDeviceAddress(), this).setBooleanPreference("refresh", true);
					showDialog(null, getString(R.string.str_update_over), getString(R.string.str_i_know), null, mGiveUpListener,
							null);
					mUpdateOver = true;

					mProgramming = false;
					mLog.append("Programming finished at block " + (mProgInfo.iBlocks + 1) + "\n");
				}
			} else {
				errMsg = "GATT writeCharacteristic failed\n";
				mProgramming = false;
				showDialog(getString(R.string.str_firmware_update_failed), null, getString(R.string.str_i_know), null,
						mGiveUpListener, null);
			}
			// Program error then report it
			if (!success)
				mLog.append(errMsg);
		} else
			mProgramming = false;

		// Stats are refreshed every 100 blocks, and once programming stops, stopProgramming runs
		// on the UI thread.
		if ((mProgInfo.iBlocks % 100) == 0)
			ActivityUpdateBle.this.runOnUiThread(new Runnable() {
				public void run() {
					displayStats();
				}
			});
		if (!mProgramming)
			ActivityUpdateBle.this.runOnUiThread(new Runnable() {
				public void run() {
					displayStats();
					stopProgramming();
				}
			});
	}

	// Initialize characteristic objects
	private void initChar() {
		// Characteristics are only mapped when the OAD service has exactly three; they are picked
		// by position, so their order decides which is identify, block, command and notify.
		if (null == mCharListOad || null == mCharList720) {
			CLog.e(TAG, "mCharListOad:" + mCharListOad + "  mCharList720:" + mCharList720);
		} else {
			boolean containsCharacteris = false;
			if (mCharListOad.size() == 3) {
				containsCharacteris = true;
			}
			if (containsCharacteris) {
				mCharIdentify = mCharListOad.get(0);
				mCharBlock = mCharListOad.get(1);
				mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

				m720healthCmd = mCharList720.get(0);
				m720healthNtfy = mCharList720.get(1);
			}
		}

	}

	// Start programming: send the image header, then blocks on request
	private void startProgramming() {
		// Writing the image header request to the identify characteristic makes the device start
		// sending block requests, and each one drives programBlock.
		mLog.append("Programming started\n");
		mProgramming = true;
		mCharIdentify.setValue(mFileImgHdr.getRequest());
		mLeService.writeCharacteristic(mCharIdentify);
		mProgInfo.reset(mFileImgHdr, OAD_BLOCK_SIZE, HAL_FLASH_WORD_SIZE);
		mTimer = new Timer();
		mTimerTask = new ProgTimerTask();
		mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Stop programming
	 */
	private void stopProgramming() {
		// Cancels the elapsed-time timer, zeroes both progress counters and the bar, and disables
		// block notifications. The log notes completion only if every block was sent.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mProgramming = false;
		
		mProgressBar.setProgress(0);
		mBleProressnumber = 0;
		mWifiProgressnumber = 0;
		mLeService.setCharacteristicNotification(mCharBlock, false);
		if (mProgInfo.iBlocks == mProgInfo.nBlocks) {
			mLog.append("Programming complete!\n");
		} else {
			mLog.append("Programming cancelled\n");
		}
		CLog.i(TAG, "mLog:" + mLog.toString());
	}

	/**
	 * Runs on the Timer thread and only adds to the elapsed time that displayStats reads.
	 */
	class ProgTimerTask extends TimerTask {
		@Override
		public void run() {
			mProgInfo.iTimeElapsed += TIMER_INTERVAL;
		}
	};

	// Load file to program
	private boolean loadFile(final String fileName, boolean fromAssets) {
		// Reads up to 256 KiB in one read call and pads to a 16-byte boundary with 0xFF. For
		// example, 1000 bytes gets 8 padding bytes, giving 1008 bytes or 63 blocks; any
		// IOException returns false.
		int i;
		try {
			InputStream strm;
			if (fromAssets) {
				strm = getAssets().open(fileName);
			} else {
				File file = new File(fileName);
				strm = new FileInputStream(file);
			}
			i = strm.read(mFileBuffer, 0, mFileBuffer.length);

			// Make sure it is a multiple of OAD_BLOCK_SIZE, padding with 0xFF
			if (i % OAD_BLOCK_SIZE != 0) {
				int pad = OAD_BLOCK_SIZE - (i % OAD_BLOCK_SIZE);
				for (int x = 0; x < pad; x++) {
					mFileBuffer[i + x] = (byte) 0xFF;
				}
				i += pad;
			}
			strm.close();
		} catch (IOException e) {
			return false;
		}

		// The header is built from the padded length, so block counts in ProgInfo cover the
		// padding bytes.
		mFileImgHdr = new ImgHdr(mFileBuffer, i);
		displayStats();

		mLog.append("Programming image : " + fileName + "\n");
		mLog.append("File size : " + i + " bytes (" + (i / OAD_BLOCK_SIZE) + ") blocks\n");
		mLog.append("Ready to program device!\n");
		CLog.i(TAG, " loadFile Log ****:" + mLog.toString());
		return true;
	}

	private void displayStats() {
		int timeSec = (int) mProgInfo.iTimeElapsed / 1000;
		if (timeSec > 0) {
			int bytesPerSec = mProgInfo.iBytes / timeSec; // Bytes per second
			float timeTotal = (float) (mFileImgHdr.len * 4) / (float) mProgInfo.iBytes * timeSec;
			String stats;
			stats = String.format("Time: %d / %d sec", timeSec, (int) timeTotal);
			stats += String.format("    Bytes: %d (%d/sec)", mProgInfo.iBytes, bytesPerSec);
		}
	}


	/**
	 * The start button runs the same load-and-check path as a finished download.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ibt_go_back:
			onBackPressed();
			break;
		case R.id.start_update_firmware:
			startUpdateBleFirmWare();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the downloaded file, compares header crc0 with the cloud CRC, asks for high connection
	 * priority on API 21 and later, then sends 62, which send720Cmd writes as 63.
	 */
	private void startUpdateBleFirmWare() {
		if (!loadFile(mFilePath + mFileName, false)) {
			showDialog(getString(R.string.str_file_check_failed), getString(R.string.str_file_check_failed_please_try),
					getString(R.string.str_i_know), null, mGiveUpListener, null);
			return;
		}
		CLog.e(TAG, "  crc0:" + mFileImgHdr.crc0 + "  bleFwImageCrc:" + bleFwImageCrc);
		if (mFileImgHdr.crc0 != bleFwImageCrc) {
			showDialog(getString(R.string.str_file_check_failed), getString(R.string.str_file_check_failed_please_try),
					getString(R.string.str_i_know), null, mGiveUpListener, null);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				boolean requestResult = mLeService.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
				Log.d("FWUpdateActivity_CC26xx", "Requested connection priority HIGH, result : " + requestResult);
			}
			send720Cmd((byte) 62);
		}
	}

	/**
	 * While the progress bar is shown, leaving needs confirmation; otherwise the screen closes at
	 * once.
	 */
	@Override
	public void onBackPressed() {
		if (mProgressBar.getVisibility() == View.VISIBLE) {
			showDialog("", getString(R.string.str_confirm_goback), getString(R.string.string_confirm), getString(R.string.cancel),
					mGiveUpListener, mCancelListener);
		} else {
			finish();
		}
	}

	/**
	 * Each call arms the 10 second timeout and records the command. Command 64 carries wifiFwVer
	 * low byte first, for example 0x0105 becomes {0x00, 64, 0x05, 0x01}; unknown values build no
	 * command and nothing is written.
	 */
	private void send720Cmd(byte paracmd) {
		mHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, TIME_OUT);
		mCurrentCommand = paracmd;
		byte[] command = null;
		switch (paracmd) {
		case 38:
		case 61:
		case 25:
		case 65:
			command = BleMessage.Command_Ck3_One(paracmd);
			break;
		case 62:
			// ble firmware update starts by reading the connection parameters
			command = BleMessage.Command_Ck3_One((byte) 63);
			break;
		case 63:
			command = BleMessage.Command_Ck3_One(paracmd);
			break;
		case 64:
			// wifi firmware update carries the target version, little endian
			command = new byte[4];
			command[0] = (byte) 0x00;
			command[1] = paracmd;
			command[2] = (byte) ((wifiFwVer) & 0xff);
			command[3] = (byte) ((wifiFwVer >> 8) & 0xff);
			break;
		default:
			break;
		}

		CLog.i(TAG, " 发送 command:" + ConfigMain.byteArrayToString(command));
		if (command == null) {
			return;
		}

		final byte[] _command = command;
		// The write is posted 100 ms later on the main looper, so the characteristic is written
		// from the main thread even when the call comes from elsewhere.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				m720healthCmd.setValue(_command);
				mLeService.writeCharacteristic(m720healthCmd);
			}
		}, 100);

	}


	/**
	 * Replaces any open dialog on the UI thread; these dialogs cannot be cancelled, so a button is
	 * the only way out.
	 */
	public void showDialog(final String pTitleStr, final String pPromptStr, final String pLeftBtnStr,
			final String pRightBtnStr, final android.view.View.OnClickListener pLeftListener,
			final android.view.View.OnClickListener pRightListener) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				mDialogLoading = new Dialog(ActivityUpdateBle.this, R.style.loading_dialog_style);
				mDialogLoading.setCanceledOnTouchOutside(false);
				mDialogLoading.setCancelable(false);
				DialogUitl.getInstance().showCk3Dialog(ActivityUpdateBle.this, mDialogLoading, pTitleStr, pPromptStr, pLeftBtnStr,
						pRightBtnStr, pLeftListener, pRightListener);
			}
		});
	}

	/**
	 * Reuses the existing dialog object when there is one, swapping its layout for the loading
	 * layout.
	 */
	public void showWaitDialog(final String pPro) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				if (mDialogLoading == null) {
					mDialogLoading = new Dialog(ActivityUpdateBle.this, R.style.loading_dialog_style);
				}
				mDialogLoading.setContentView(R.layout.layout_loading_dialog);
				TextView pro = (TextView) mDialogLoading.findViewById(R.id.id_tv_basic_dialog_prompt);
				if (pPro != null) {
					pro.setText(pPro);
				}
				mDialogLoading.setCancelable(false);
				mDialogLoading.setCanceledOnTouchOutside(false);
				mDialogLoading.show();
			}
		});
	}
	/**
	 * Byte 1 of a health notification is the command code; any such notification cancels the
	 * pending timeout before it is handled.
	 */
	private void processNotifyData(Intent data) {
		byte[] _bytes = data.getByteArrayExtra("com.example.ti.ble.common.EXTRA_DATA");
		String mUUID = data.getStringExtra("com.example.ti.ble.common.EXTRA_UUID");
		if (_bytes == null || mUUID == null) {
			return;
		}
		CLog.i(TAG, "BluetoothLeService.ACTION_DATA_NOTIFY*************" + ConfigMain.byteArrayToString(_bytes));
		if (mUUID.equals(m720healthNtfy.getUuid().toString())) {
			mHandler.removeMessages(CMD_TIME_OUT);
			byte cmd = _bytes.length > 1 ? _bytes[1] : 0;
			switch (cmd) {
			case 61: // ble version
				if (_bytes.length > 3) {
					// Versions are two bytes, low byte first: 0x12, 0x01 gives 0x0112 = 274, with
					// release 1 and beta 2 taken from the low byte.
					mDeviceBleVersion = ((_bytes[2] & 0xFF) | (_bytes[3]) << 8) & 0xFFFF;
					int release = (_bytes[2] >> 4) & 0xF;
					int beta = _bytes[2] & 0xF;
					byte alpha = _bytes[3];
					CLog.i(TAG,
							"ble version***** version:" + mDeviceBleVersion + " release:" + release + " beta: " + beta
									+ "  alpha:" + alpha);
					judgeVersionUpdateOrNot();
				}
				break;
			case 65: // wifi version
				if (_bytes.length > 3) {
					mDeviceWifiVersion = ((_bytes[2] & 0xFF) | (_bytes[3]) << 8) & 0xFFFF;
					int release = (_bytes[2] >> 4) & 0xF;
					int beta = _bytes[2] & 0xF;
					byte alpha = _bytes[3];
					CLog.i(TAG,
							"wifi version***** version:" + mDeviceWifiVersion + " release:" + release + " beta: " + beta
									+ "  alpha:" + alpha);
					// After the WiFi version comes back, the BLE version is asked for; its reply
					// calls judgeVersionUpdateOrNot.
					send720Cmd((byte) 61);
				}
				break;
			case 25:
				if (_bytes.length < 3) {
					break;
				}
				// Byte 2 equal to 0 stops the flow with a prompt; otherwise byte 5 equal to 1
				// moves on to reading the WiFi version.
				if (_bytes[2] == 0) {
					showDialog(null, getString(R.string.str_update_firmware_pro1), getString(R.string.str_i_know), null,
							mGiveUpListener, null);
				} else if (_bytes.length > 5) {
					if (_bytes[5] == 1) {
						send720Cmd((byte) 65);
					} else {
						showDialog(null, getString(R.string.str_update_ble_pro), getString(R.string.str_i_know), null,
								mGiveUpListener, null);
					}
				}
				break;
			case 38: // usb power status
				if (_bytes.length < 3) {
					break;
				}
				// Byte 2 equal to 1 continues with command 25; any other value offers give up or
				// retry, and retry resends 38.
				if (_bytes[2] == 1) {
					CLog.i(TAG, "usb处于供电状态  发送开启保持供电状态命令 ");
					send720Cmd((byte) 25);
				} else {
					showDialog(getString(R.string.str_no_external_power), getString(R.string.str_no_external_power_pro),
							getString(R.string.str_give_up), getString(R.string.str_retry), mGiveUpListener, mReTryListener);
					CLog.e(TAG, "usb没连接 ");
				}
				break;
			case 62:
				send720Cmd((byte) 63);
				break;
			case 63: // connection parameters
				// Needs at least six parameter bytes; they are only logged, and then the image
				// header is written to start programming.
				if (_bytes.length < 8) {
					break;
				}
				String valuesOfParams = String.format("%02x %02x %02x %02x %02x %02x", _bytes[2], _bytes[3], _bytes[4], _bytes[5],
						_bytes[6], _bytes[7]);
				Log.d(TAG, "读取连接参数******Received conn " + valuesOfParams);
				mProgressStr = getString(R.string.str_updating_device);
				updateStatus();
				startProgramming();
				break;
			case 64: // wifi firmware update accepted or refused
				if (_bytes.length < 3) {
					break;
				}
				// Byte 2 equal to 0 starts the one-second polling ticks that wait for the WiFi
				// result notification.
				if (_bytes[2] == 0) {
					mHandler.sendEmptyMessageDelayed(UPDATE_WIFI_FIREWARE_FAILED, UPDATE_WIFI_FIREWARE_CHECK_TIME);
				} else {
					showDialog(getString(R.string.str_firmware_update_failed), null, getString(R.string.str_i_know), null,
							mGiveUpListener, null);
				}
				break;
			case 66: // wifi firmware update result
				if (_bytes.length < 3) {
					break;
				}
				// On WiFi success the WiFi share of the bar is filled, polling stops and the BLE
				// image is downloaded if still outdated; otherwise the update is finished.
				if (_bytes[2] == 1) {
					if (!mReceiveUpdateWifiSuccess) {
						mReceiveUpdateWifiSuccess = true;
						mWifiProgressnumber = mWifiProgressMaxNumber;
						mHandler.removeMessages(UPDATE_WIFI_FIREWARE_FAILED);
						if (mDeviceBleVersion < bleFwVer) {
							updateStatus();
							mFileName = bleFwVer + ".bin";
							DownLoadAsyncTask task = new DownLoadAsyncTask(mHandler, mFileName, mFilePath);
							task.execute(bleFwImageUrl);
						} else {// 固件更新完成
							mUpdateOver = true;
							showDialog(null, getString(R.string.str_update_over), getString(R.string.str_i_know), null,
									mGiveUpListener, null);
						}
					}
				} else {
					if (!mReceiveUpdateWifiSuccess) {
						mReceiveUpdateWifiSuccess = true;
						showDialog(getString(R.string.str_firmware_update_failed), null, getString(R.string.str_i_know),
								null, mGiveUpListener, null);
					}
				}

				break;
			}
		}
		// The requested block index, read low byte first from bytes 0 and 1, is only logged;
		// programBlock always sends the next block from its own counter.
		if (mUUID.equals(mCharBlock.getUuid().toString()) && _bytes.length > 1) {
			String errCode = String.format("%02x%02x", _bytes[1], _bytes[0]);
			errCode = String.format("%d", _bytes[1] * 256 + (_bytes[0] & 0xFF));
			CLog.i(TAG, "Received block req: " + errCode);
			// If programming mode is stable then move to the next block
			if (slowAlgo) {
				programBlock();
			}

		}
	}
}
