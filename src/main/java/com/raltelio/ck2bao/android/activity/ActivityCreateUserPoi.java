/*
 * Lets the user create a point of interest. The fields start from the launching Intent's title,
 * detail and coordinates, and whenever the map stops moving its center is reverse-geocoded to
 * refill the address and coordinates. A popup picks a location type from a string array. On save,
 * the name, address and type are checked, then LeanCloud_POI uploads the record with the current
 * coordinates. Its outcome arrives as a Message on mHandler, and on success the activity returns a
 * PoiModel carrying the new objectId and finishes.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_POI;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.PopupLocationCityView;
import com.welsavik.health.util.CLog;

/**
 * 新建地址的地址信息页面
 *
 */
@SuppressLint("NewApi")
public class ActivityCreateUserPoi extends ActivityBaoPlusHealth
		implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private MapView mMapView;
	private BaiduMap mBDMap;
	private Button mConfirmBtn;
	private EditText mNameET;
	private EditText mAddressET;
	private EditText mPhoneET;
	private String mNameStr;
	private String mAddressStr;
	private LeanCloud_POI mLeanCloudPOI;
	private PopupLocationCityView mLocationTypePopup;
	private String[] mTypeArray;
	private EditText mLocationTypeEt;
	private View mShadowView;

	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message posted here, including
	 * upload results from LeanCloud_POI, goes straight to processHandlerMsg on the thread that
	 * created the handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			processHandlerMsg(msg);
		}
	};
	/**
	 * Coordinates sent with the upload. They start at the Intent's lon/lat extras (0 when absent)
	 * and are replaced by each reverse-geocode result that has an address.
	 */
	private double mLon;
	private double mLat;
	/**
	 * Type value that is actually uploaded. It stays at this default until the popup's confirm
	 * button picks another, and it is passed to the popup as its current choice.
	 */
	private String mLocationTypeStr = "咖啡厅";
	private String mPhoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_poi_create);
		initView();
	}

	/**
	 * 初始化控件
	 *
	 */
	private void initView() {

		mShadowView = findViewById(R.id.view_shadow);
		mNameET = (EditText) findViewById(R.id.et_input_name);
		mAddressET = (EditText) findViewById(R.id.et_input_detail);
		mPhoneET = (EditText) findViewById(R.id.et_input_phone);
		mConfirmBtn = (Button) findViewById(R.id.comfirm_save_bt);
		mLocationTypeEt = (EditText) findViewById(R.id.location_type_et);
		mTypeArray = getResources().getStringArray(R.array.add_poi_type);
		// 地图
		mMapView = (MapView) findViewById(R.id.mapview_add_poi);
		// 监听
		mConfirmBtn.setOnClickListener(this);
		mLocationTypeEt.setOnClickListener(this);

		// Upload results come back through mHandler, which is set up as a field before initView
		// runs.
		mLeanCloudPOI = new LeanCloud_POI(mHandler);
		mBDMap = mMapView.getMap();
		mBDMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 显示地名和地址
		if (getIntent() != null) {
			String addressName = getIntent().getStringExtra("AddressTitle");
			String addressInfo = getIntent().getStringExtra("AddressDetail");
			mLon = getIntent().getDoubleExtra("lon", 0);
			mLat = getIntent().getDoubleExtra("lat", 0);
			// A missing or empty title or detail extra leaves that field as laid out, so the user
			// must type it.
			if (addressName != null && !addressName.equals("")) {
				mNameET.setText(addressName);
			}
			if (addressInfo != null && !addressInfo.equals("")) {
				mAddressET.setText(addressInfo);
			}
		}
		// 添加地图监听，当拖动地图的时候使用逆地理编码功能
		mBDMap.setOnMapStatusChangeListener(
				new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
					}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {

					}

					// 当停止拖动地图的时候。获取中心点的经纬度。然后填入到
					// 地址输入框
					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						CLog.d(TAG, " 监听完成 信息arg0:"
								+ mapStatus.target.toString());
						// target is the map center once a drag or zoom ends, and the address found
						// for it replaces whatever is in the address field.
						LatLng latLngCenter = mapStatus.target;
						// 获取地址信息
						getAddressFromLatLon(latLngCenter);
					}
				});
	}

	private void getAddressFromLatLon(LatLng latLng) {
		// A new GeoCoder is made each time the map stops moving. It is destroyed once its
		// reverse-geocode result arrives.
		GeoCoder mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null) {
					CLog.d(TAG, " onGetReverseGeoCodeResult"
							+ result.getAddress());
					if (result.getAddress() != null) {
						String strAddressStr = result.getAddress();
						// The coordinates are taken from the result, not from the center passed
						// in. They are only taken when an address came back, so mLon/mLat and the
						// address field stay in step.
						mLon = result.getLocation().longitude;
						mLat = result.getLocation().latitude;
						mAddressET.setText(strAddressStr);
					}
				}
				mGeoCoder.destroy();

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null) {
					CLog.d(TAG,
							"onGetGeoCodeResult:" + result.getAddress());
				}

			}
		});
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	@Override
	protected void onDestroy() {
		// The MapView is told the activity is ending so it can release its map resources.
		mMapView.onDestroy();
		super.onDestroy();
		System.gc();
	}

	public void goback(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.comfirm_save_bt:
				// 保存信息
				String phoneNumStr = mPhoneET.getText().toString();
				mNameStr = mNameET.getText().toString();
				mAddressStr = mAddressET.getText().toString();
				String accountUID = INSTANCE.getmCurrentAccountUID();
				boolean nameIsNull = mNameStr == null
						| mNameStr.trim().equals("");
				boolean addressIsNull = mAddressStr == null
						| mAddressStr.trim().equals("");
				boolean addressTypeIsNull = mLocationTypeEt.getText() == null
						| mLocationTypeEt.getText().toString().trim().equals("");
				// The checks run in the order name, address, type, and only the first empty one is
				// reported. Whitespace-only input counts as empty, so name "Home" with address "
				// " shows the address prompt and nothing is sent. The phone number is not checked
				// and is uploaded as typed.
				if (nameIsNull) {
					Toast.makeText(this, R.string.str_please_input_address_name,
							Toast.LENGTH_SHORT).show();
				} else if (addressIsNull) {
					Toast.makeText(this, R.string.str_please_input_address_info,
							Toast.LENGTH_SHORT).show();
				} else if (addressTypeIsNull) {
					Toast.makeText(this, R.string.str_please_input_address_type,
							Toast.LENGTH_SHORT).show();
				} else {
					//上传信息至云端，获得objectID后返回
					if (UtilMethod.checkNet(this)) {
						mLeanCloudPOI.addPoiFromUser(mNameStr, mAddressStr,
								phoneNumStr,mLocationTypeStr, mLat, mLon, accountUID);

					} else {
						Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
					}

				}
				break;
			case R.id.location_type_et:
				// A new popup is built on each tap and given the current type as its starting
				// choice. mDetermineOnClick reads its selection back.
				mLocationTypePopup = new PopupLocationCityView(
						ActivityCreateUserPoi.this, mTypeArray,mDetermineOnClick,mLocationTypeStr);
				// The shadow view dims the screen while the popup shows. The dismiss listener
				// hides it again however the popup closes.
				mShadowView.setVisibility(View.VISIBLE);
				mLocationTypePopup.showAtLocation(
						(View) findViewById(R.id.mapview_add_poi),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
				mLocationTypePopup
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								mShadowView.setVisibility(View.GONE);
							}
						});
				break;
		}
	}

	View.OnClickListener mDetermineOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// A null selection leaves the popup open and the current type unchanged.
			String typeStr = mLocationTypePopup.getmCityStr();
			if (typeStr != null) {
				mLocationTypeStr = typeStr;
				mLocationTypeEt.setText(mLocationTypeStr);
				mLocationTypePopup.dismiss();
			}
		}
	};

	private void processHandlerMsg(Message msg) {
		switch (msg.what) {
			// 上传成功
			case UtilConstants.USER_ADD_POI_SUCCESS:
				// On success obj carries the objectId of the new cloud record.
				String objectId = (String) msg.obj;
				CLog.d(TAG, "poi地址上传成功" + objectId);
				Intent intent = new Intent(this,ActivityPoiMarkList.class);
				//创建传递实体，并传回信息
				PoiModel poiModel = new PoiModel(null,-255, mNameStr, mAddressStr, objectId, null);
				Bundle b = new Bundle();
				b.putSerializable("PoiModel", poiModel);
				intent.putExtras(b);
				// The caller receives the model under the key "PoiModel" with
				// RESULT_POI_ADDRESS_CODE as the result code.
				setResult(UtilConstants.RESULT_POI_ADDRESS_CODE, intent);

				finish();
				break;
			// 上传失败
			case UtilConstants.USER_ADD_POI_FAILED:
				CLog.d(TAG, "poi地址上传失败" + msg.obj);
				// On failure obj is shown as text and the activity stays open.
				Toast.makeText(this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
		}
	}


}
