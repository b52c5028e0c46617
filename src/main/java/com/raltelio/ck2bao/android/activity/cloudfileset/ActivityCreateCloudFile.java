/*
 * Lets the user name a new cloud file for the Wi-Fi model passed in the intent, then creates it in
 * LeanCloud storage with the current location and a time-zone number. On start it either reuses
 * the location held by INSTANCE or starts a location search. The location result triggers a
 * weather-city lookup, whose result fills the city fields on the model. Every async result comes
 * back through mHandler to processMsg, which closes the wait dialog opened before each request.
 * After a successful create, the returned object ID becomes the place ID and the flow moves to
 * configuration info or Wi-Fi configuration, as the from_con_info flag decides.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudCloudStorage;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.util.CLog;

import java.util.TimeZone;

public class ActivityCreateCloudFile extends ActivityCloudFileSetMain implements View.OnClickListener{

	protected final String TAG=this.getClass().getSimpleName();
	
	private Button mSurebtn;
	private EditText mSpaceNameEt;
	private TextView mWetherSpaceTv;
	private TextView mTimeZoneTv;
	private LeanCloudCloudStorage mLeanCloudCloudStorage;
	/**
	 * Short display name of the device's default time zone; it is only shown on screen and is not
	 * sent with the create request.
	 */
	private String mTimeZone;
	private String mPlaceName;
	/**
	 * Time-zone number sent with the create request; it stays 0 unless a weather-city lookup
	 * succeeds.
	 */
	private int mTimeZoneInt = 0;
	/**
	 * Model carried through the setup flow; the city, file name and place ID are written into it
	 * before it is passed to the next screen.
	 */
	private WifiModel mWifiModel;
	/**
	 * Chooses the screen opened after a successful create: configuration info when true, Wi-Fi
	 * configuration otherwise.
	 */
	private boolean mFromConInfo = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_create_cloud_file);
		INSTANCE.addActivity(this);
		mActivity = this;
		// initView has to run first because initData writes into mTimeZoneTv.
		initView();
		initData();	
	}
	
	private void initData(){
		mTimeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		// The storage object reports every result to mHandler, so all replies land in processMsg.
		mLeanCloudCloudStorage = new LeanCloudCloudStorage(mHandler);
		
		if(getIntent() != null){
			this.mWifiModel = (WifiModel) getIntent().getSerializableExtra("wifi_model");
			this.mFromConInfo = getIntent().getBooleanExtra("from_con_info", false);
		}else{
			this.finish();
		}
		
		// This dialog is closed in processMsg by the weather result, the weather failure, a null
		// location or a location failure.
		showWaitDialog(getString(R.string.string_please_wait_moment));
		
		mTimeZoneTv.setText(mTimeZone);
		
		// A location kept in INSTANCE from an earlier search is reused, which skips the search and
		// goes straight to the city lookup.
		if(INSTANCE.getmLocationModel() ==null){
			LocationSearchListener.getinstance(mHandler).InitLocation();
		}else{
			this.mLongitude = INSTANCE.getmLocationModel().getmLon();
			this.mLatitude = INSTANCE.getmLocationModel().getmLat();
			mLeanCloudCloudStorage.getWeatherCityFromGeoLocation(mLongitude, mLatitude);
		}
	}
	
	private void initView(){
		mSurebtn = (Button) findViewById(R.id.sure_set_space_btn);
		mSurebtn.setOnClickListener(this);
		findViewById(R.id.id_ib_go_back).setOnClickListener(this);
		mWetherSpaceTv = (TextView) findViewById(R.id.tv_location_info);
		mTimeZoneTv = (TextView) findViewById(R.id.tv_time_zone_info);
		mSpaceNameEt = (EditText) findViewById(R.id.space_name_et);
	}


	private void startSelectCloudFileActivity(){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_ib_go_back:
			onBackPressed();
			break;
		case R.id.sure_set_space_btn:
			// Trimming means a name made only of spaces counts as empty.
			this.mPlaceName = mSpaceNameEt.getText().toString().trim();
			
			if(mPlaceName !=null && !mPlaceName.equals("")){	
				showWaitDialog(getString(R.string.string_please_wait_moment));
				mWifiModel.setmCloudFileName(mPlaceName);
				// The result arrives as MSG_GET_CREATE_CLOUD_STORAGE_SUCCESS or
				// MSG_GET_CREATE_CLOUD_STORAGE_FAILED.
				mLeanCloudCloudStorage.createCloudStorage(mWifiModel,INSTANCE.getmCurrentAccountUID(),mLongitude,mLatitude,mTimeZoneInt);
			}else{
				Toast.makeText(this, R.string.str_filename_is_not_empty, 1000).show();
			}
			break;
		}
		
	}
	
	private void startConfigurationInfo(){
		Intent intent = new Intent(this,ActivityConfigurationInfo.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", mWifiModel);
		intent.putExtras(bundle);
		intent.putExtra("from_con_info", mFromConInfo);
		startActivity(intent);
		// INSTANCE closes ActivitySelectCloudFile by class and this screen then finishes, so the
		// new screen replaces both.
		INSTANCE.finishActivity(ActivitySelectCloudFile.class);
		finish();
	}
	
	private void startConfigurationWifi(){
		Intent intent = new Intent(this,ActivityConfigurationWifi.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", mWifiModel);
		intent.putExtras(bundle);
		intent.putExtra("from_con_info", mFromConInfo);
		// Unlike startConfigurationInfo, this leaves this screen open beneath the new one.
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startSelectCloudFileActivity();
	}


	/**
	 * Overriding dispatchMessage sends every message straight to processMsg, bypassing
	 * handleMessage and any posted Runnable callbacks.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			processMsg(msg);
		}
	};
	
	// 101/102: location result, 303/304: weather city lookup, 305/306: cloud file creation
	private void processMsg(Message msg){
		switch (msg.what) {
		case 101:
			try {
				BDLocation myLocation = (BDLocation)msg.obj;
				if(myLocation !=null ){
					CLog.d(TAG, "定位成功  开始请求天气情况");
					// Storing the fix in INSTANCE lets later openings of this screen skip the
					// location search in initData.
					LocationModel model = new LocationModel(myLocation.getLatitude(), myLocation.getLongitude(), myLocation.getAddrStr(),myLocation.getStreet(), myLocation.getDistrict(), myLocation.getCity(), myLocation.getProvince(), myLocation.getStreetNumber());
					model.setmMyLat(myLocation.getLatitude());
					model.setmMyLon(myLocation.getLongitude());
					INSTANCE.setmLocationModel(model);
					mLongitude = INSTANCE.getmLocationModel().getmLon();
					mLatitude = INSTANCE.getmLocationModel().getmLat();
					mLeanCloudCloudStorage.getWeatherCityFromGeoLocation(mLongitude,mLatitude);
				}else{
					dismissLoadingDialog();
				}
				// The client is stopped after any result, including a null one, so each search
				// yields one fix.
				INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
				INSTANCE.mLocationClient.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case UtilConstants.MSG_GET_WEATHERCITY_INFO_SUCCESS:
			dismissLoadingDialog();
			WifiModel wifiModel = (WifiModel) msg.obj;
			if(wifiModel != null){
				// This is the only place the value changes, so a failed lookup leaves 0 for the
				// create request.
				mTimeZoneInt = 8;
				String weatherCity = wifiModel.getmCityName();
				String weatherCityID = wifiModel.getmCityID();
				mWifiModel.setmCityName(weatherCity);
				mWifiModel.setmCityID(weatherCityID);
				mWetherSpaceTv.setText(weatherCity);
			}
			break;
		case UtilConstants.MSG_GET_WEATHERCITY_INFO_FAILED:
			dismissLoadingDialog();
			Toast.makeText(getBaseContext(), getString(R.string.str_get_ctiy_info_failed), Toast.LENGTH_LONG).show();
			break;
		case UtilConstants.MSG_GET_CREATE_CLOUD_STORAGE_SUCCESS:
			dismissLoadingDialog();
			// A null ID leaves the place ID unchanged, but the flow still moves on.
			String objectID = (String) msg.obj;
			if(objectID != null){
				mWifiModel.setmPlaceID(objectID);
			}
			if(mFromConInfo){
				startConfigurationInfo();
			}else{
				startConfigurationWifi();
			}
			break;
		case UtilConstants.MSG_GET_CREATE_CLOUD_STORAGE_FAILED:
			dismissLoadingDialog();
			// msg.obj is appended as it is, so the toast shows whatever text that object gives,
			// including "null".
			Toast.makeText(getBaseContext(), getString(R.string.str_creat_file_failed)+msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 102:
			dismissLoadingDialog();
			CLog.d(TAG, "定位失败 ************");
			// Clearing the stored location makes the next initData run a fresh search.
			INSTANCE.setmLocationModel(null);
			INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
			INSTANCE.mLocationClient.stop();
			showDialog(getString(R.string.str_location_failed_str), getString(R.string.str_location_failed_can_not_request_wether), getString(R.string.str_give_up),getString(R.string.str_retry), mGiveUpListener, mReTryListener);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Give up closes the dialog and goes back, which finishes this screen through onBackPressed.
	 */
	View.OnClickListener mGiveUpListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			dismissLoadingDialog();
			onBackPressed();
		}
	};
	
	/**
	 * Retry restarts the search with this handler; the result comes back again as 101 or 102, but
	 * no wait dialog is reopened.
	 */
	View.OnClickListener mReTryListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			LocationSearchListener.getinstance(mHandler).InitLocation();
		}
	};
}
