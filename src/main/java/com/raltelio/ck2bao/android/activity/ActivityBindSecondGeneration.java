/*
 * Runs the screen that pairs a second-generation bag device over Bluetooth LE. It binds the GATT
 * service, subscribes to the BLE event bus and scans until a matching advertisement appears, then
 * connects and waits for the device's reply. That reply's serial-number prefix decides between
 * recording the binding in the account database and showing a dialog. A single-shot timer retries
 * the connection a few times, and changeStatus keeps the status text from changing once binding
 * has succeeded. goback is the common exit: it stops the timer, unregisters the listeners, sets
 * the result and finishes. A looping hand-and-dot animation plays until goback stops it.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.raltelio.ck2bao.android.view.DialogUitl;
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

@SuppressLint({"ShowToast", "SimpleDateFormat"})
public class ActivityBindSecondGeneration extends ActivityBaoPlusHealth {

	protected static final String TAG = "ActivityBindSecondGeneration";

	// Request code passed to startActivityForResult when the system is asked to turn Bluetooth on.
	private int REQUEST_ENABLE_BT = 1;
	private boolean mEnableBtRequested = false;
	
	private BaoGattService mBaoService;
	// Guards register and unRegister so the event bus subscription and the service binding are
	// each made and released at most once per cycle.
	private int m_register_status = UtilConstants.UNREGISTER;
	
	private ImageView mBangDingHandImgView;//绑定讲解图片
	private AnimationSet mAnimationSet;
	private ImageView mBDPointImgView;//绑定讲解下面的点
	private Handler mHandAnimationHander = new Handler();

	private boolean mStartAnimation = true;
	private int mPointLightNum = 0;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mDevice;
	
	private TextView mStatus;
	
	private TextView mLoading;
	private TextView mBindDeviceMac;
	
	private String mMac;
	
	private Button mTryAgainBtn;
	
	private LinearLayout mTryAgainLayout;
	
	private Button mCancleBtn;
	
	private Timer mTimer;
	
	// Placeholder until a device reply is parsed; getDeviceSN overwrites it, and its first three
	// characters pick the branch in onCharacteristicChanged.
	private String mDeviceSN="2008test";
	
	private String mDeviceMCUID="2133334";
	private Dialog mDialog;
	//绑定是否成功
	private boolean mBindSuccess=false;
	
	// Shown only for a "CK1" device: opens ActivityPrize with a page address in the "url" extra,
	// then leaves through goback.
	View.OnClickListener mSureClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(ActivityBindSecondGeneration.this, ActivityPrize.class);
			intent.putExtra("url","http://u.example/productsCollectionPage?p=collection-jiance");
			startActivity(intent);
			goback(ActivityBindSecondGeneration.this);
		}
	};
	
	View.OnClickListener mCancleClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
			goback(ActivityBindSecondGeneration.this);
		}
	};
	
	// The single-button error dialog uses this, so dismissing it sends the screen into the same
	// failed state as a bad reply and shows the retry button.
	View.OnClickListener mStopClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
			changeStatus(R.string.string_bind_fail);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE.addActivity(this);

		setContentView(R.layout.layout_activity_bind_second_generation);
		
		// mGoMy is false when the intent does not carry the flag, which changes the cancel
		// button's text and lets goback mark the account status.
		mGoMy = getIntent().getBooleanExtra("mGoMy", false);
		
		mBluetoothAdapter=BaoPlusApplication.getInstance().getmBluetoothAdapter();

		mStatus=(TextView)findViewById(R.id.show_status_banding_text);
		mBindDeviceMac=(TextView)findViewById(R.id.show_banded_device_text);
		mTryAgainBtn=(Button)findViewById(R.id.try_to_again_btn);
		mBangDingHandImgView = (ImageView) findViewById(R.id.imageview_bangding_hand);
		mBDPointImgView = (ImageView) findViewById(R.id.imageview_bangding_point);
		mCancleBtn=(Button)findViewById(R.id.cancle_btn);
		mLoading=(TextView)findViewById(R.id.show_loading);
		mTryAgainLayout=(LinearLayout)findViewById(R.id.try_to_again_layout);
		
		if(!mGoMy){
			mCancleBtn.setText(R.string.str_do_no_pair);
		}
		
		// The retry controls stay disabled and hidden until changeStatus reports a failure.
		mTryAgainBtn.setEnabled(false);
		mTryAgainBtn.setTextColor(Color.GRAY);
		mTryAgainLayout.setVisibility(View.GONE);
		
		mAnimationSet = new AnimationSet(true);
		// Slides the hand image horizontally from a start equal to the application-reported width
		// to 0, with no vertical movement, over one second.
		TranslateAnimation _Translate = new TranslateAnimation(Animation.ABSOLUTE,
				BaoPlusApplication.getInstance().getWidth(), Animation.ABSOLUTE, 0,  
				Animation.ABSOLUTE, 0.0f,  
				Animation.ABSOLUTE, 0.0f); 
		mAnimationSet.addAnimation(_Translate);
		mAnimationSet.setDuration(1000L);
		startAnimation();
		
		fristLoad();
		
	}
	//判断首次进入绑定页面
		private void fristLoad() {
			// On the first visit the guide image is shown and scanning starts only when the user
			// taps it. After that tap has been saved, register runs at once.
			boolean fristChange = BaoPlusSharepreference.getInstance(this).getBoolean("PairingStart");
					final ImageView _fristIv = (ImageView) findViewById(R.id.iv_zhefu_pair);
					if(!fristChange){
						_fristIv.setVisibility(View.VISIBLE);
					}else{
						register();
						_fristIv.setVisibility(View.GONE);
					}
					_fristIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							register();
							BaoPlusSharepreference.getInstance(ActivityBindSecondGeneration.this).saveBoolean("PairingStart", true);
							_fristIv.setVisibility(View.GONE);
						}
					});
			}
	
	// Fades the loading text from 10% to full opacity, one second per cycle, restarted 20 times
	// after the first run.
	private void startWaitpointAnimation(){
		Animation _animation = new AlphaAnimation(0.1f,1.0f);
		_animation.setDuration(1000L);
		_animation.setRepeatCount(20);
		_animation.setRepeatMode(Animation.RESTART);
		mLoading.startAnimation(_animation);
	}
	
	public ServiceConnection mBaoConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CLog.i(TAG, "mBaoService -> onServiceConnected");
			// Keeps the bound service so the handlers can pass it the current account UID. The
			// fields stay null until this callback runs.
			mBaoService = ((BaoGattService.LocalBinder) service).getService();
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			CLog.i(TAG, "mBaoService -> onServiceDisconnected");
		}
	};
	
	@Override
	public void finish() {

		super.finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// While Bluetooth is off the user is asked once on this screen to turn it on.
		if (!mEnableBtRequested && !mBluetoothAdapter.isEnabled()) {
			mEnableBtRequested = true;
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		
	}
	
	@Subscribe
	public void onDiscoveredDevice(DiscoveredDevicesEvent event) {
		//判断设备类型
		final byte[] _scanData = event.getmScanData();
		if(_scanData==null||_scanData.length==0){
			return;
		}
		final byte _device_type = _scanData[7];
		final byte _has_arrived_data = _scanData[8];
		
        Log.e(TAG, "type--->"+_device_type+"/////"+_has_arrived_data);
		BluetoothDevice device = event.getDevice();
		if (device != null) {
			String _mac = device.getAddress();
			
			if (_device_type == ConfigMain.IS_BAO && _has_arrived_data==0) {
				mDevice = device;
				CLog.i(TAG, "discovered device->" + mDevice.getName() + "-->"
						+ _mac +"  device->type "+_device_type+" band "+_has_arrived_data);
				mMac = _mac;
				//如果是包设备
				BleEventAdapter.getInstance().stopScanning(this);
				
				if (INSTANCE.getmCurrentAccountUID() != null) {
					//先设置UUID
					if(mBaoService!=null){
					// The account UID is hex text converted to bytes for the service. If the
					// service is not bound yet, onDiscoveryService sets it again after the
					// connection.
					mBaoService.setmUid(MessageUtil.fromHex(INSTANCE
							.getmCurrentAccountUID()));
					}
					BleEventAdapter.getInstance().setBluetoothDevice(mDevice);
					BleEventAdapter.getInstance().connectDevice(this, mDevice,ConfigMain.IS_BAO);
				} else {
					changeStatus(R.string.string_scan_no_device);
				}
			}
		}

	}
	@Subscribe
	public void onScanning(ScanningEvent event) {
		// A scan state of 3 marks the end of the scan. Failure is reported only if no device was
		// accepted, because mMac is set on a match.
		if (event.getMScanning() == 3 ) {//扫描结束
			CLog.d(TAG, getString(R.string.string_scan_no_device) + "  mMac:" + mMac);
			if (mMac == null) {
				changeStatus(R.string.string_scan_no_device);
			}
		}
	}
	@Subscribe
	public void onDiscoveryService(DiscoveryServiceEvent event) {
		int _status = event.getmStatus();
		switch (_status) {
		case BluetoothProfile.STATE_CONNECTED://已连接
			CLog.d(TAG, getString(R.string.string_connected));
			// Nothing happens on connect until the service is bound, so the retry timer is armed
			// only when the UID could be set.
			if(mBaoService!=null){
			//绑定服务后设置当前uid
			mBaoService.setmUid(MessageUtil.fromHex(INSTANCE
					.getmCurrentAccountUID()));
			changeStatus(R.string.string_connected);
			if (mTimer != null) {
				mTimer.cancel();
			}
			// A fresh Timer is needed on each connect because a cancelled Timer cannot schedule
			// again.
			mTimer = new Timer();
			startTimeTask(mTimer);
			}
			break;
		case BluetoothProfile.STATE_DISCONNECTED://已断开
			CLog.d(TAG, getString(R.string.string_disconnected));

			changeStatus(R.string.string_disconnected);
			break;
		default:
			break;
		}

	}
	@Subscribe
	public void onCharacteristicChanged(CharacteristicChangedEvent event) {
		BluetoothGattCharacteristic characteristic = event.getCharacteristic();
		byte[] _bytes= characteristic.getValue();
		// The characteristic bytes become comma-separated text, and BleMessage checks that text
		// against the expected reply to the UID write.
		String _result=ConfigMain.value(_bytes);
		CLog.d(TAG, getString(R.string.string_bind_suc)+"  _result:"+_result);
		if (BleMessage.check_device_return_send_uuid_message(_result.split(","))) {
			CLog.d(TAG, getString(R.string.string_bind_suc));
			if(mTimer!=null){
				mTimer.cancel();
			}
			BaoPlusSharepreference.getInstance(getBaseContext()).saveBoolean("key_open_clear_model", false);
			//获取设备型号
			mDeviceSN=getDeviceSN(_bytes);
			// A serial needs at least three characters for the prefix test. getDeviceSN returns ""
			// for a short reply, which goes to the error dialog.
			if(mDeviceSN.length()>2){
				String _subStr=mDeviceSN.substring(0,3);
				if(_subStr.equalsIgnoreCase("CK2")){
					changeStatus(R.string.string_bind_suc);
					changeView();
					try {
						// The current time is formatted and parsed back with the same pattern, so
						// the stored measure start date has whole-second precision.
						String _currentTime = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date currentTime = simpledateformat.parse(_currentTime);
						INSTANCE.setmMeasureStartDate(currentTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					saveInfo(_bytes);
					
				}else if(_subStr.equalsIgnoreCase("CK1")){
					// A "CK1" prefix offers the two-button dialog instead of recording the
					// binding. Any other prefix gets the single-button error.
					showTwoBtnDialog();
				}else{
					showOneBtnDialog(R.string.str_device_num_erro,getString(R.string.str_queding));
				}
			}else{
				showOneBtnDialog(R.string.str_device_num_erro,getString(R.string.str_queding));
			}
			
			
		} else {
			CLog.d(TAG, getString(R.string.string_bind_fail));
			changeStatus(R.string.string_bind_fail);
		}

	}
	
	private void showOneBtnDialog(final int pMessageID,final String pBtnStr){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
	                mDialog.dismiss();
	            }
				mDialog = new Dialog(ActivityBindSecondGeneration.this, R.style.loading_dialog_style);
				mDialog.setCanceledOnTouchOutside(false);
				DialogUitl.getInstance().showSingleBtnDialog(mDialog,pMessageID, mStopClick,pBtnStr);
				Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		        // Integer division runs before the multiply: on a 1080-pixel-wide display 1080/4 =
		        // 270 and 270*3 = 810.
		        p.width = (int) (d.getWidth()/4*3); 
		        mDialog.getWindow().setAttributes(p); 
			}
		});
	}
	
	private void showTwoBtnDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
	                mDialog.dismiss();
	            }
				mDialog = new Dialog(ActivityBindSecondGeneration.this, R.style.loading_dialog_style);
				mDialog.setCanceledOnTouchOutside(false);
				DialogUitl.getInstance().showVersionDialog(ActivityBindSecondGeneration.this, mDialog, mSureClick, mCancleClick);
			}
		});
	}
	
	// Shows the device address in mBindDeviceMac, which also makes changeStatus ignore later
	// updates. Setting the cancel button to str_over is what goback checks before it marks the
	// account as bound.
	private void changeView(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mBindDeviceMac.setVisibility(View.VISIBLE);
				mBindDeviceMac.setText(mMac);
				mTryAgainBtn.setVisibility(View.GONE);
				mTryAgainLayout.setVisibility(View.GONE);
				mCancleBtn.setVisibility(View.VISIBLE);
				mCancleBtn.setText(R.string.str_over);
				mLoading.setVisibility(View.GONE);
			}
		});
	}
	
	private void saveInfo(byte[] _bytes){
		// Nothing is saved and mBindSuccess stays false when the current account has no info row,
		// so goback will not set the bind result code.
		BeanSQLAccountInfo _info = MethodDB_Account.getCurrentUserInfo(INSTANCE.getmDB(),INSTANCE.getmCurrentAccountUID());
		if(_info!=null){
			_info.setDeviceIdEnvbao(mMac);
			_info.setDevice_envbao_bind_state(1);
			_info.setDevicesn(mDeviceSN);
			CLog.d(TAG, mDeviceSN);
			mDeviceMCUID = getDeviceMCUID(_bytes);
			CLog.d(TAG, mDeviceMCUID);
			_info.setMcuno(mDeviceMCUID);
			BaoPlusSharepreference.getInstance(this).saveBoolean("ck3_bao",false);
			MethodDB_Account.upDateAccountInfo(INSTANCE.getmDB(), _info);
			mBindSuccess=true;
		}
	}
	
	private String getDeviceMCUID(byte[] _bytes){
		if(_bytes.length<10){
			return "";
		}
		
		byte[] _snByte=new byte[8];
		for (int i = 11; i < 18; i++) {
			_snByte[i-11] = _bytes[i];
		}
		
		return MessageUtil.toHex(_snByte);
	}
	
	// Copies the eight bytes at indexes 3 to 10 and decodes them as UTF-8. A reply of 10 bytes or
	// fewer yields "".
	private String getDeviceSN(byte[] _bytes){
		if(_bytes.length<11){
			return "";
		}
		
		byte[] _snByte=new byte[8];
		int _countIndex=0;
		//设备序号位于第3到第10字节
		for (int i = 3; i < 11; i++) {
			_snByte[_countIndex] = _bytes[i];
			_countIndex++;
		}
        try {
			return new String(_snByte, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	 
	private int mTryCount=0;
	// Each connect schedules one task on the given timer, and it fires once after
	// UtilConstants.SPLASH_DISPLAY_LENGHT2. mTryCount is a field, so the count carries across
	// every connect on this screen.
	protected void startTimeTask(Timer timer) {
		
		task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Calls 1 to 4 reconnect to mDevice. From the fifth call on, only the
						// cancel button text changes, so no further connect is attempted.
						mTryCount++;
						if (mTryCount < 5) {
							CLog.i(TAG,"time out try "+mTryCount);
							BleEventAdapter.getInstance().connectDevice(ActivityBindSecondGeneration.this, mDevice, ConfigMain.IS_BAO);
						} else {
							mCancleBtn.setText(R.string.str_goback_measure);
						}
					}
				});

			}
		};
		
		if (timer != null) {
			timer.schedule(task, UtilConstants.SPLASH_DISPLAY_LENGHT2);
		}
	}
	// Clearing mMac before scanning lets onScanning report "no device" again if this new scan
	// finds nothing.
	public void press_to_try_again(View v){
		
		BleEventAdapter.getInstance().stopScanning(this);
		mMac = null;
		BleEventAdapter.getInstance().startScanning(this);
		mLoading.setVisibility(View.VISIBLE);
		startWaitpointAnimation();
		changeStatus(R.string.string_scaning);
		mTryAgainBtn.setTextColor(Color.GRAY);
		mTryAgainBtn.setEnabled(false);
		
		mTryAgainBtn.setVisibility(View.GONE);
		mTryAgainLayout.setVisibility(View.GONE);
		
	}
	
	public void press_to_cancle(View v){
		goback(this);
	}
	@Override
	public void onBackPressed() {
		goback(this);
		super.onBackPressed();
	}
	
	
	private void register() {
		mLoading.setVisibility(View.VISIBLE);
		startWaitpointAnimation();
		mStatus.setText(R.string.string_scaning);
		// The service is stopped before binding, so each registration starts from a fresh service
		// instance.
		stopService(new Intent(this, BaoGattService.class));
		bindService(new Intent(this, BaoGattService.class), mBaoConn,
				BIND_AUTO_CREATE);
		if (m_register_status == UtilConstants.UNREGISTER) {
			BleEventBus.getInstance().register(this);
			//开始扫描
			BleEventAdapter.getInstance().startScanning(this);
			m_register_status = UtilConstants.REGISTED;
		}
	}

	private void unRegister() {
		if (m_register_status == UtilConstants.REGISTED) {
			BleEventBus.getInstance().unregister(this);
			m_register_status = UtilConstants.UNREGISTER;

			// The service is unbound only when registration happened, because unbinding an unbound
			// connection would throw.
			unbindService(mBaoConn);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		

		BleEventAdapter.getInstance().stopScanning(this);

	}
	
	private void changeStatus(final int pStringID) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Once success text is shown, or an address longer than five characters is
				// displayed, every later status change is dropped.
				if(mStatus.getText().equals(getResources().getString(R.string.string_bind_suc))){
					return;//绑定完成后不改变
				}
			
				if(mBindDeviceMac.getText()!=null&&mBindDeviceMac.getText().length()>5){
					return;//绑定完成后不改变
				}
				
				// Only bind-success, scanning and connected are shown as given. Any other string
				// shows the generic failure text instead.
				if (pStringID == R.string.string_bind_suc 
						|| pStringID == R.string.string_scaning || pStringID == R.string.string_connected) {
					mStatus.setTextSize(16);
					mStatus.setGravity(Gravity.CENTER);
					mStatus.setText(pStringID);
				}else{
					promot_failed();
				}
				
				switch (pStringID) {
					case R.string.string_bind_fail: {
						mLoading.setVisibility(View.GONE);
						mTryAgainBtn.setTextColor(getResources().getColor(R.color.text_green_color));
						mTryAgainBtn.setEnabled(true);
						mTryAgainBtn.setVisibility(View.VISIBLE);
						mTryAgainLayout.setVisibility(View.VISIBLE);
						promot_failed(); // 失败动画及文言
						break;
					}
					// There is no break here, so a "no device" result also runs the disconnected
					// steps below and shows the retry controls.
					case R.string.string_scan_no_device: {
						promot_failed();
					}
					case R.string.string_disconnected: {
						mLoading.setVisibility(View.GONE);
						mTryAgainBtn.setTextColor(getResources().getColor(R.color.text_green_color));
						mTryAgainBtn.setEnabled(true);
						mTryAgainBtn.setVisibility(View.VISIBLE);
						mTryAgainLayout.setVisibility(View.VISIBLE);
						promot_failed(); // 失败动画及文言
						break;
					}
					default:
						break;
				}
			}
		});
	}
	
	// Waits two seconds off the UI thread, marks the first account status row for the current UID
	// with status 200, then leaves through goback.
	protected void	waitToGoBack(final Activity activity){
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					
					//将当前帐号状态标记为已绑定
					List<BeanSQLAccountStatus> statusBeans = MethodDB_AccountStatus.findAccountStatusByPhone(mDB, INSTANCE.getmCurrentAccountUID());
					if(statusBeans != null && statusBeans.size() > 0){
						BeanSQLAccountStatus statusBean = statusBeans.get(0);
						statusBean.setStatus(200);
						INSTANCE.setmCurrentAccountStatus(statusBean);	
						MethodDB_AccountStatus.updateAccountStatus(mDB,statusBean);
					}					
			
					goback(ActivityBindSecondGeneration.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();		
	}
	
	protected void goback(Activity activity) {
		Log.d(TAG, "go-----back");
		if (mTimer != null) {
			// purge drops the cancelled tasks and cancel stops the timer thread, so no retry runs
			// after the screen closes.
			mTimer.purge();
			mTimer.cancel();
		}
		//绑定完成时将当前帐号状态标记为已绑定
		if (!mGoMy) {
			// The account is marked as bound only when the user came from the normal flow and
			// changeView has set the button to str_over.
			if (mCancleBtn.getText().equals(getResources().getString(R.string.str_over))) {				
				List<BeanSQLAccountStatus> statusBeans = MethodDB_AccountStatus.findAccountStatusByPhone(mDB, INSTANCE.getmCurrentAccountUID());
				if(statusBeans != null && statusBeans.size() > 0){
					BeanSQLAccountStatus statusBean = statusBeans.get(0);
					statusBean.setStatus(200);
					INSTANCE.setmCurrentAccountStatus(statusBean);	
					MethodDB_AccountStatus.updateAccountStatus(mDB,statusBean);
				}
			}
		}
		// Clearing this flag ends the animation chain, because every posted runnable checks it
		// before doing anything.
		mStartAnimation = false;
		if(mBindSuccess){
			setResult(UtilConstants.BIND_RESUTL_CODE);
		}
		unRegister();

		activity.finish();
	}
	
	// Starts the cycle: the hand slides in, and three seconds later mAnimationTask shows the dot
	// and hands over to the blink loop.
	private void startAnimation(){
		mBangDingHandImgView.setVisibility(View.VISIBLE);
		mBangDingHandImgView.startAnimation(mAnimationSet);
		mHandAnimationHander.postDelayed(mAnimationTask, 3000);
	}

	private final Runnable mAnimationTask = new Runnable() {


		@Override
		public void run() {
			if (mStartAnimation) {
				mBDPointImgView.setVisibility(View.VISIBLE);
				mHandAnimationHander.postDelayed(mAnimationPointTask, 1000);
			}
		}
	};
	private final Runnable mAnimationHandTask = new Runnable() {

		@Override
		public void run() {
			if (mStartAnimation) {
				startAnimation();
			}
		}
	};
	private final Runnable mAnimationPointTask = new Runnable() {

		@Override
		public void run() {
			// The dot toggles every second while the counter runs from 1 to 6. On the seventh tick
			// it resets to 0, hides the dot and restarts the hand three seconds later.
			if (mStartAnimation) {
				mPointLightNum ++;
				if (mPointLightNum > 6) {
					mPointLightNum = 0;
					mBDPointImgView.setVisibility(View.GONE);
					mHandAnimationHander.postDelayed(mAnimationHandTask, 3000);
				} else {
					if (mBDPointImgView.getVisibility() == View.VISIBLE) {
						mBDPointImgView.setVisibility(View.GONE);
					} else {
						mBDPointImgView.setVisibility(View.VISIBLE);
					}
					mHandAnimationHander.postDelayed(mAnimationPointTask, 1000);
				}
			}
		}
	};
	
	// Shows the failure text left-aligned at 13 units and stops the loading fade. changeStatus
	// calls this instead of setting the requested string.
	private void promot_failed() {
		mStatus.setGravity(Gravity.LEFT | Gravity.TOP);
		mStatus.setTextSize(13);
		mStatus.setText(R.string.str_pair_failed);
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}
}
