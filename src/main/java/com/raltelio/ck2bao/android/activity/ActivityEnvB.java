/*
 * Runs the device-binding screen. After a first-time pairing hint, or at once when pairing has
 * already started, it restarts and binds BaoGattService, registers with BleEventBus and scans for
 * BLE devices. Otto @Subscribe handlers then carry the flow: a scan result of the right type
 * starts a connection, a connected status starts a failure timer, and a characteristic reply is
 * checked. On success its serial number is validated and the MAC, serial and MCU id are written to
 * the current account. A Handler loop plays the waiting animation until mStartAnimation is
 * cleared, and goback and onDestroy undo the registration, timer and animation.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.util.MessageUtil;
import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveryServiceEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 绑定Bao
 */
@SuppressLint("ShowToast")
public class ActivityEnvB extends ActivityBaoPlusHealth {
	protected static final String TAG = "ActivityEnvB";

	/**
	 * Request code sent with the system enable-Bluetooth prompt in onResume.
	 */
	private int  REQUEST_ENABLE_BT = 1;

	//手机蓝牙可用的话 绑定
	private  int   m_register_status  = 2;//关闭通道

	/**
	 * Taken from the application when the activity object is constructed; onResume uses it to
	 * check whether Bluetooth is on.
	 */
	private BluetoothAdapter mBluetoothAdapter = BaoPlusApplication.getInstance().getmBluetoothAdapter();

	/**
	 * 绑定信息有菊花
	 * 动画
	 */
	Handler mHandAnimationHander   = new Handler();
	/**
	 * Cleared by goback and onDestroy; mAnimationTask checks it and stops re-posting the animation
	 * loop once it is false.
	 */
	boolean mStartAnimation        = true;
	/**
	 * Reset to 0 in mAnimationPointTask once it has reached 3.
	 */
	int     mPointLightNum         = 0 ;

	int     mTryCount              = 0;

	/**
	 * Null until mBaoConn.onServiceConnected runs; onDiscoveredDevice and onDiscoveryService call
	 * setmUid on it.
	 */
	BaoGattService         mBaoService;
	//搜索到的设备
	BluetoothDevice        mDevice;
	//转圈
	TextView   mLoading;
	// 绑定状态
	TextView   mStatus;
	// 绑定蓝牙mac
	TextView   mBindDeviceMac;
	// 绑定蓝牙mac
	String   mMac;

	//下方弹出框
	Dialog    mDialog;	

	//重新获取
	Button mTryAgainBtn;
	//取消返回
	Button mCancleBtn;	

	//重新获取LIner
	LinearLayout mTryAgainLayout;

	/**
	 * 绑定动画
	 * mBangDingHandImgView
	 */
	private  ImageView   mBangDingHandImgView;
	/**
	 *硬件启动 三个点播放
	 * mBDPointImgView
	 */
	ImageView                                  mBDPointImgView;

	/**
	 * Holds the single slide-in translation built in onCreate, which startAnimation plays on the
	 * hand image.
	 */
	private           AnimationSet               mAnimationSet;

	/**
	 * A new Timer is created each time onDiscoveryService reports a connection. A bind reply,
	 * goback or unRegister cancels it, so promot_failed no longer fires.
	 */
	private Timer                                mTimer;

	/**
	 * 弹出框确定
	 */
	View.OnClickListener mSureClick = new View.OnClickListener() {
		// Positive button of showTwoBtnDialog: dismisses the dialog and leaves through goback.
		@Override
		public void onClick(View v) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			goback(ActivityEnvB.this);
		}
	};

	/**
	 * 弹出框取消
	 */
	View.OnClickListener mCancleClick = new View.OnClickListener() {
		// Negative button of showTwoBtnDialog: only dismisses, so the user stays on this screen.
		@Override
		public void onClick(View v) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	};

	/**
	 * 弹出框结束绑定
	 */
	View.OnClickListener mStopClick = new View.OnClickListener() {
		// Button of showOneBtnDialog; like mSureClick, it dismisses and leaves through goback.
		@Override
		public void onClick(View v) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			goback(ActivityEnvB.this);
		}
	};

	/**
	 * Finds the views and starts with the retry button disabled and grey and its layout hidden. It
	 * builds the hand slide animation and starts it before fristLoad decides whether to scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE.addActivity(this);
		setContentView(R.layout.layout_activity_envb);
		// mGoMy comes from the launching intent and defaults to false. When it is false, the
		// cancel button reads str_do_no_pair and goback may update the account status.
		mGoMy  = getIntent().getBooleanExtra("mGoMy", false);
		mStatus           = (TextView) findViewById(R.id.show_status_banding_text);
		mBindDeviceMac    = (TextView) findViewById(R.id.show_banded_device_text);
		mTryAgainBtn      = (Button) findViewById(R.id.try_to_again_btn);
		mBangDingHandImgView     = (ImageView) findViewById(R .id.imageview_bangding_hand);
		mBDPointImgView   = (ImageView) findViewById(R.id.imageview_bangding_point);
		mCancleBtn        = (Button) findViewById(R .id.cancle_btn);
		mLoading          = (TextView) findViewById(R .id.show_loading);

		mTryAgainLayout   = (LinearLayout) findViewById(R .id.try_to_again_layout);
		if(!mGoMy) mCancleBtn.setText(R.string.str_do_no_pair);		
		mTryAgainBtn.setEnabled(false);
		mTryAgainBtn.setTextColor(Color.GRAY);
		mTryAgainLayout.setVisibility(View.GONE);
		mAnimationSet     =  new AnimationSet(true);
		// Moves along x only, from BaoPlusApplication.getInstance().getWidth() to 0, over the 1000 ms set on the
		// set below.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, BaoPlusApplication.getInstance().getWidth(),
				Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f);
		mAnimationSet.addAnimation(animation);

		mAnimationSet.setDuration(1000);

		startAnimation();
		fristLoad();
	}

	/**
	 * @描述 首次进入时提示配对,已开始配对则直接注册
	 * @方法名 fristLoad
	 */
	private void fristLoad() {
		// The PairingStart preference decides. When unset, the pairing image is shown and register
		// waits for a tap on it; when set, register runs at once and the image is hidden.
		boolean c = BaoPlusSharepreference.getInstance(this).getBoolean("PairingStart");
		ImageView  open_pair = (ImageView) findViewById(R.id.iv_zhefu_pair);
		if(!c){
			open_pair.setVisibility(View.VISIBLE);
		}else{
			register();
			open_pair.setVisibility(View.GONE);
		}

		// Tapping the image hides it and calls register; the listener is attached in both cases.
		open_pair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				register();
			}
		});		
	}
	/**
	 * Shows the loading indicator, stops any running BaoGattService and binds it again. The bus
	 * registration and scan start only when m_register_status is 2; moving it to 1 keeps a repeat
	 * call from registering twice.
	 */
	final void register(){
		mLoading.setVisibility(View.VISIBLE);
		startWaitpointAnimation();
		mStatus.setText(R.string.string_scaning);

		//stopservice
		Intent  stopservice = new Intent(ActivityEnvB.this, BaoGattService.class);
		// Stopping first means the bind below starts from a newly created service, unless another
		// client still holds it bound.
		stopService(stopservice);
		//start baoservice
		Intent serviceIntent = new Intent(ActivityEnvB.this, BaoGattService.class);
		BaoPlusApplication.a().q();
		bindService(serviceIntent, mBaoConn, Context.BIND_AUTO_CREATE);

		if(m_register_status==2){
			// 注册广播
			BleEventBus.getInstance().register(this);
			BleEventAdapter.getInstance().startScanning(this);
			m_register_status=1;
		}	
	}
	@Override
	public void onResume() {
		super.onResume();

		// While Bluetooth is off, every resume asks the system to enable it, using
		// REQUEST_ENABLE_BT as the request code.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}
	/**
	 * 连接服务
	 */
	public ServiceConnection mBaoConn = new ServiceConnection() {
		// Casts the binder to BaoGattService.LocalBinder, then keeps the service for later setmUid
		// calls and initializes it.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 获取服务对象
			mBaoService = ((BaoGattService.LocalBinder) service).getService();
			mBaoService.initialize();			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBaoService.disconnect();

		}
	};

	/**
	 * 注销
	 */
	private void unRegister(){
		// Only when registered (status 1) does it unregister from the bus, reset the status to 2
		// and unbind mBaoConn, so calls from both goback and onDestroy unbind once. The timer
		// cancel and stopScanning run on every call.
		if(m_register_status==1){
			BleEventBus.getInstance().unregister(this);
			m_register_status=2;
			unbindService(mBaoConn);
		}
		if(mTimer!=null){
			mTimer.cancel();
		}
		BleEventAdapter.getInstance().stopScanning(this);
	}
	/**
	 * 发现设备
	 * @param event
	 */
	@Subscribe
	public void onDiscoveredDevice(DiscoveredDevicesEvent event) {


		// Null or empty scan records are ignored; byte 7 is read as the device type and byte 8 as
		// its state.
		byte[] scanRecord = event.getmScanData();
		if (scanRecord==null||scanRecord.length==0) {
			return;
		}
		byte  beantype = scanRecord[7];        //设备类型
		byte  binstate = scanRecord[8];//连接状态
		Log.e(TAG, "type--->"+beantype+"/////"+binstate);
		mDevice = event.getDevice();

		if (mDevice != null) {
			String  mac = mDevice.getAddress();

			// Only a device whose type byte equals ConfigMain.IS_BAO and whose state byte is 0 is connected to.
			// Its MAC is kept in mMac for changeView and saveInfo.
			if (beantype == ConfigMain.IS_BAO&&binstate==0) {				
				CLog.d(TAG, "discovered device->" + mDevice.getName() + "-->"
						+ mac + "  device->type "+beantype+" band "+binstate);
				mMac = mac;	
				//连接时要用到
				BleEventAdapter.getInstance().stopScanning(this);
				// Scanning stops before connecting. The current account UID, a hex string, is
				// converted with MessageUtil.fromHex and given to the service before the
				// connection starts.
				mBaoService.setmUid(MessageUtil.fromHex(INSTANCE.getmCurrentAccountUID()));		

				BleEventAdapter.getInstance().setBluetoothDevice(mDevice);
				BleEventAdapter.getInstance().connectDevice(this, mDevice,ConfigMain.IS_BAO);

			}


		}
	}
	/**
	 * Serial number and MCU id of the bound device; onCharacteristicChanged and saveInfo fill them
	 * and write them to the account row.
	 */
	private String mDeviceSN,mDeviceMCUID;



	/**
	 * @param event 绑定BAO
	 * @方法名 onCharacteristicChanged
	 */
	@Subscribe
	public void onCharacteristicChanged(CharacteristicChangedEvent event) {

		// The reply is turned into a string by ConfigMain.value and split on commas for
		// BleMessage.check_device_return_send_uuid_message. When that returns true, the reply is
		// handled as a bind.
		byte[] value = event.getCharacteristic().getValue();
		String  strvalue = ConfigMain.value(value);
		//收到蓝牙数据
		CLog.d(TAG,getString(R.string.string_bind_suc));

		boolean bindfail = BleMessage.check_device_return_send_uuid_message(strvalue.split(","));

		if(bindfail){
			CLog.d(TAG,getString(R.string.string_bind_suc));
			// Cancelling the timer here keeps promot_failed from overwriting the outcome shown
			// below.
			if(mTimer!=null) mTimer.cancel();
			BaoPlusSharepreference.getInstance(getBaseContext()).saveBoolean("key_open_clear_model", false);
			// The first three characters of the serial choose the outcome. A serial starting CK2
			// (any case) binds; CK1 gets the two-button dialog. Any other prefix, or a serial of
			// two characters or fewer, gets the one-button dialog that leaves the screen.
			mDeviceSN = getDeviceSN(value);
			if(mDeviceSN.length()>2){

				String  fst3 =  mDeviceSN.substring(0,3);
				if(!fst3.equalsIgnoreCase("CK2")){
					if(fst3.equalsIgnoreCase("CK1")){
						showTwoBtnDialog();
					}else{
						showOneBtnDialog(R.string.str_device_num_erro,"确定");
					}
				}else{
					changeStatus(R.string.string_bind_suc);
					changeView();
					//获取当前时间 变量
					try{
						// The current time is formatted and parsed back with the same pattern,
						// giving a Date at whole-second precision. A ParseException only prints
						// and leaves the start date unset.
						String currentDate = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss");

						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						Date date=  formatter.parse(currentDate);
						INSTANCE.setmMeasureStartDate(date);
					}
					catch(ParseException e){
						e.printStackTrace();
					}
					// saveInfo relies on mMac from onDiscoveredDevice and on mDeviceSN set above.
					saveInfo(value);
				}

			}else{
				showOneBtnDialog(R.string.str_device_num_erro,"确定");
			}

		}else{
			CLog.d(TAG,getString(R.string.string_bind_fail));
			// A reply that fails the check only updates the status text; the timer keeps running.
			changeStatus(R.string.string_bind_fail);

		}
	}
	/**
	 * Runs on the UI thread. Setting the cancel button text to str_over is what goback later
	 * compares to decide that binding finished.
	 */
	private void changeView(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				mBindDeviceMac.setText(mMac);	
				mTryAgainBtn.setText(R.string.msg_success);	
				mTryAgainBtn.setEnabled(false);

				mCancleBtn.setText(R.string.str_over);

			}
		});
	}
	/**
	 * 单按钮提示框
	 */
	private void showOneBtnDialog(final int msgId, final String btnText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread and stored in mDialog so that mStopClick can dismiss it.
				mDialog = new AlertDialog.Builder(ActivityEnvB.this)
						.setMessage(msgId)
						.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mStopClick.onClick(null);
							}
						})
						.create();
				mDialog.show();
			}
		});
	}
	/**
	 * 双按钮提示框
	 */
	private void showTwoBtnDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mDialog is replaced each time, so the shared click listeners always dismiss the
				// latest dialog.
				mDialog = new AlertDialog.Builder(ActivityEnvB.this)
						.setMessage(R.string.str_device_num_erro)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mSureClick.onClick(null);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCancleClick.onClick(null);
							}
						})
						.create();
				mDialog.show();
			}
		});
	}
	/**
	 * Loads the current account row and writes nothing if none exists. Otherwise it stores the
	 * MAC, bind state 1, serial and MCU id, then updates the row.
	 */
	private void saveInfo(byte[] value) {
		BeanSQLAccountInfo  info = MethodDB_Account.getCurrentUserInfo(INSTANCE.getmDB(), INSTANCE.getmCurrentAccountUID());

		if (info!=null) {
			info.setDeviceIdEnvbao(mMac);
			info.setDevice_envbao_bind_state(1);//bind BAO		
			info.setDevicesn(mDeviceSN);
			CLog.d(TAG, mDeviceSN);	
			mDeviceMCUID = getDeviceMCUID(value);
			CLog.d(TAG, mDeviceMCUID);	

			info.setMcuno(mDeviceMCUID);
			MethodDB_Account.upDateAccountInfo(INSTANCE.getmDB(), info);
		}
	}
	private String getDeviceMCUID(byte[] offsetValue) {
		byte[]   MCUSN         = null;
		String   device_mcu_sn = "";
		// Copies bytes from index 11 onward into MCUSN and converts them with MessageUtil.toHex. A
		// value shorter than 10 bytes returns an empty string.
		if(offsetValue.length >= 10){
			MCUSN  = new byte[8];
			for (int i = 11; i < 18; i++) {
				MCUSN[i - 11] = offsetValue[i];
			}
			// This hex string becomes the MCU id that saveInfo stores.
			device_mcu_sn = MessageUtil.toHex(MCUSN);
		}
		return device_mcu_sn;
	}
	/**
	 * Reads the eight bytes at indices 3 through 10 and decodes them as UTF-8. A value shorter
	 * than 10 bytes gives an empty string, which onCharacteristicChanged treats as an invalid
	 * serial.
	 */
	private String getDeviceSN(byte[] offsetValue) {
		byte[]   EID           = null;
		String   device_eid_sn = "";
		if(offsetValue.length >= 10){
			EID  = new byte[8];
			int j = 0;
			for (int i = 3; i < 11; i++) {
				EID[j] = offsetValue[i];
				j++;
			}
			try {
				// Every Java platform must support UTF-8, so the catch only satisfies the checked
				// exception.
				device_eid_sn = new String(EID,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return device_eid_sn;
	}
	@Override
	public void onBackPressed(){
		goback(ActivityEnvB.this);
		super.onBackPressed();
	}

	/**
	 * Cancels the timer. Only when mGoMy is false and binding finished (the cancel button reads
	 * str_over), it sets the first status found for the current UID to 200 in both INSTANCE and
	 * the database. It then stops the animation loop, unregisters and finishes o.
	 */
	protected void goback(Activity o){
		Log.d(TAG, "go-----back");
		if(mTimer!=null){
			mTimer.purge();
			mTimer.cancel();
		}
		if(!mGoMy){
			if(mCancleBtn.getText().equals(getResources().getString(R.string.str_over))){
				List<BeanSQLAccountStatus> listaccountstate = MethodDB_AccountStatus.findAccountStatusByPhone(mDB, INSTANCE.getmCurrentAccountUID());
				if(listaccountstate!=null&&listaccountstate.size()>0){
					BeanSQLAccountStatus accountstate = listaccountstate.get(0);
					//完成注册 进度200
					int  int_status  =  200;

					accountstate.setStatus(int_status);
					INSTANCE.setmCurrentAccountStatus(accountstate);
					MethodDB_AccountStatus.updateAccountStatus(mDB, accountstate);	
				}
			}
		}


		mStartAnimation  = false;
		unRegister();
		o.finish();
	}

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	public void onDestroy(){
		// Clearing the flag and removing all pending Handler callbacks keeps the animation
		// runnables from touching views after destruction. unRegister's status check keeps it from
		// unregistering twice after goback.
		mStartAnimation  = false;
		mHandAnimationHander.removeCallbacksAndMessages(null);
		unRegister();
		super.onDestroy();
	}
	/**
	 * @描述 取消操作
	 * @方法名 press_to_cancle 参数 @param view 参数 void 注释
	 */
	public  void press_to_cancle(View view) {	
		goback(ActivityEnvB.this);
	}



	/**
	 * 绑定结束后取消事件
	 * @方法名 waitToGoBack 参数 @param o 参数 void 注释
	 */
	protected   void  waitToGoBack(final Activity o) {
		// Sleeps setting.m_Waiting_GO_Back_To_Setting milliseconds on a new thread, then calls
		// goback from that thread; an interrupt only prints and skips goback.
		new Thread(){
			public void run(){
				try {
					Thread.sleep(setting.m_Waiting_GO_Back_To_Setting);
					goback(o);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * @描述  通信开始计时 到了就终结操作
	 * @param timer 
	 */
	protected  void startTimeTask(Timer timer) {
		// Stores the task in the inherited task field and schedules it once,
		// UtilConstants.SPLASH_DISPLAY_LENGHT2 milliseconds later, to run promot_failed on the UI
		// thread. With a null timer the task is created but never scheduled.
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						promot_failed();	
					}
				});
			}
		};
		if(timer!=null){
			timer.schedule(task, UtilConstants.SPLASH_DISPLAY_LENGHT2);
		}

	}

	/**
	 * @描述  更改状态
	 * @param status 
	 */
	final  void changeStatus(final int status) {	
		// Posts the text change to the UI thread so that bus handlers can call it from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mStatus.setText(status);		
			}
		});
	}


	@Subscribe
	public void onDiscoveryService(DiscoveryServiceEvent event){
		switch (event.getmStatus()) {
		// Status 0 only updates the text. Status 2 resends the UID, replaces the timer and starts
		// the failure countdown; other values are ignored.
		case 0: // 断开

			CLog.d(TAG,getString(R.string.string_disconnected));
			changeStatus(R.string.string_disconnected);
			break;		

		case 2: // 已连接
			CLog.d(TAG,getString(R.string.string_connected));
			//连接成功后 开启通信时间 
			mBaoService.setmUid(MessageUtil.fromHex(INSTANCE.getmCurrentAccountUID()));
			changeStatus(R.string.string_connected);
			// A cancelled java.util.Timer cannot schedule new tasks, so each connection gets a
			// fresh Timer.
			if(mTimer!=null) mTimer.cancel();
			mTimer = new Timer();
			startTimeTask(mTimer ); 
			break;
		default:
			break;
		}
	}

	@Subscribe
	public void onScanning(ScanningEvent event) {
		switch (event.getMScanning()) {
		// At scan end the no-device text appears only while mMac is still null, meaning no
		// matching device was chosen on this screen.
		case 3: // 扫描结束
			CLog.d(TAG,getString(R.string.string_scan_no_device)+"  mMac:"+mMac);			
			if(mMac == null) changeStatus(R.string.string_scan_no_device);

			break;
		}
	}
	/**
	 * 
	 * 重新获取按钮 按压
	 * @param view
	 */
	public void press_to_try_again(View view){
		// Stopping before starting restarts the scan. The UI returns to its scanning state with
		// the retry button disabled and hidden.
		BleEventAdapter.getInstance().stopScanning(this);
		BleEventAdapter.getInstance().startScanning(this);
		mLoading.setVisibility(View.VISIBLE);
		startWaitpointAnimation();
		changeStatus(R.string.string_scaning);
		mTryAgainBtn.setTextColor(Color.GRAY);
		mTryAgainBtn.setEnabled(false);
		mTryAgainBtn.setVisibility(View.GONE);
		mTryAgainLayout.setVisibility(View.GONE);

	}
	/**
	 * Touches views directly, so it must run on the UI thread, which startTimeTask arranges. It
	 * switches the status to smaller top-left text for the failure message and stops the loading
	 * indicator.
	 */
	final void promot_failed() {
		mStatus.setGravity(Gravity.LEFT | Gravity.TOP);
		mStatus.setTextSize(13f);
		mStatus.setText(R.string.str_pair_failed);
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}	
	/**
	 * 开启动画
	 */
	final  void startAnimation(){

		// Plays the 1000 ms hand slide-in, then after 3000 ms hands over to mAnimationTask, which
		// starts the repeating loop.
		mBangDingHandImgView.setVisibility(View.VISIBLE);
		mBangDingHandImgView.startAnimation(mAnimationSet);
		mHandAnimationHander.postDelayed(mAnimationTask, 3000);
	}
	/**
	 * 绑定动画
	 */
	private final Runnable mAnimationTask = new Runnable(){ 
		// Returns when mStartAnimation is false, which ends the loop; otherwise it posts
		// mAnimationHandTask at once.
		public void run() { 
			//如果该Activity处于Active状态 那么 会一直播放下去
			if (!mStartAnimation) 
				return; 
			mHandAnimationHander.postDelayed(mAnimationHandTask, 0); 
		} 
	};


	final Runnable mAnimationHandTask = new Runnable(){
		public void run() {
			// Hides the hand, restarts the fading indicator and queues mAnimationPointTask 500 ms
			// later. The cycle mAnimationTask, mAnimationHandTask, mAnimationPointTask therefore
			// repeats about every 500 ms.
			mBangDingHandImgView.setVisibility(View.GONE);
			startWaitpointAnimation();
			mHandAnimationHander.postDelayed(mAnimationPointTask, 500); 
		}
	};

	private void startWaitpointAnimation() {

		// Fades mLoading from 0.1 to full opacity over 1000 ms and restarts 20 more times (21
		// runs, about 21 s). Starting it again replaces the running animation.
		Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(20);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		mLoading.startAnimation(alphaAnimation);
	}

	final Runnable mAnimationPointTask = new Runnable(){
		public void run() {

			// Wraps the counter at 3 and posts mAnimationTask, closing the loop.
			if(mPointLightNum >=3){
				mPointLightNum = 0;
			}
			mHandAnimationHander.postDelayed(mAnimationTask, 0); 
		}
	};
}
