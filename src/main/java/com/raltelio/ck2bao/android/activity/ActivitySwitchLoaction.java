/*
 * Lets the user pick a location on a map and returns it to the caller. The user can drag the map,
 * choose a city from a popup, take a POI search result, or ask for the device's current position.
 * Each of these paths moves or reads a map point, shows a placeholder through markerAddress, and
 * calls getAddressFromLatLon, whose reverse-geocode callback rebuilds mLocation, the city title
 * and the address text. Tapping the address stores mLocation in the shared INSTANCE and finishes
 * with the purpose result code. The "current" button finishes with a different code and leaves the
 * model alone.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.view.PopupLocationCityView;
import com.welsavik.health.util.CLog;

public class ActivitySwitchLoaction extends ActivityBaoPlusHealth implements
		View.OnClickListener {

	private String TAG = getClass().getSimpleName();

	private MapView mMapView;
	private BaiduMap mBDMap;
	/**
	 * Set only when initMaker finds a stored location; onMapLoaded fits the map to it, so with no
	 * stored location the map keeps its default view.
	 */
	private LatLngBounds.Builder builder;

	/**
	 * Result code that ActivityPoiSearchList must send back; onActivityResult ignores any other
	 * code for the search request.
	 */
	public static int mSearchResultCode = 2;
	private int mSearchRequestCode = 1;

	private String[] mCityArray;
	private PopupLocationCityView mCityPopup;
	private View mShadowView;

	private TextView mSwitchLocationTv;
	private TextView mAddressTV;

	// 定位SDK的核心类
	private LocationClient mLocClient;
	private MyLocationListenner myListener;

	/**
	 * Only the first fix after startLocation moves the map; the my-location button sets this back
	 * to true before restarting the client.
	 */
	private boolean mFristLocation = true;
	private LocationModel mLocation;

	private String mCityStr = "北京市";

	/**
	 * False from the start of each reverse geocode until a result with a non-null address arrives,
	 * so the address cannot be confirmed while a lookup is pending or after one that returned no
	 * address.
	 */
	private boolean mCenterViewClickable = true; // 是否允许点击中间的图标

	/**
	 * Holds a picked POI's name so the next markerAddress shows it instead of the district and
	 * street; markerAddress clears it once used.
	 */
	private String mPoiName = null; // POI名字缓存

	/****************************************************************************************
	 * LIFECYCLE
	 ***************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_switch_location);

		initView();

		// 设置标记点
		initMaker();

		fristLoad();
	}

	private void fristLoad() {
		// The hint image stays visible until it is tapped once; the tap saves true under
		// "SwitchLocation", so later launches hide it.
		boolean _isFrist = BaoPlusSharepreference.getInstance(this).getBoolean(
				"SwitchLocation");
		final ImageView _firstLoad = (ImageView) findViewById(R.id.frist_zhefu_iv);
		if (!_isFrist) {
			_firstLoad.setVisibility(View.VISIBLE);
		} else {
			_firstLoad.setVisibility(View.GONE);
		}
		_firstLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaoPlusSharepreference.getInstance(ActivitySwitchLoaction.this)
						.saveBoolean("SwitchLocation", true);
				_firstLoad.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and its listener removed before the map is destroyed, so no fix is
		// handled once the map is gone.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mMapView.onDestroy();
		// onReceiveLocation checks mMapView for null, so clearing it makes any late fix a no-op.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume(); // 生命周期
		CLog.d(TAG, "MODEL onResume:" + INSTANCE.mCommunityDataModel);

		// 设置地图完成后加载的回调方法 以调整地图大小
		mBDMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// builder holds a single point, so fitting the bounds centres the map on the
				// stored location.
				if (mBDMap != null && builder != null) {
					mBDMap.setMapStatus(MapStatusUpdateFactory
							.newLatLngBounds(builder.build()));
					CLog.d(TAG, " 地图加载完成******");
				}
			}
		});
	}

	/**
	 * start location service
	 */
	private void startLocation() {
		// Releases any earlier client first, so repeated taps on the my-location button never
		// leave two clients delivering fixes.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 设置是否需要位置语义化结果
		option.setIsNeedLocationDescribe(true);
		// 设置是否需要地址信息，默认为无地址
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/****************************************************************************************
	 * ACTIONS
	 ***************************************************************************************/

	private void initView() {
		mMapView = (MapView) findViewById(R.id.mapview_to_switch);
		mAddressTV = (TextView) findViewById(R.id.location_switch_address);

		// 地图
		mBDMap = mMapView.getMap();
		mBDMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 初始化城市列表数据源
		mCityArray = getResources().getStringArray(R.array.location_city);

		findViewById(R.id.location_search_iv).setOnClickListener(this);
		findViewById(R.id.location_my_iv).setOnClickListener(this);

		mSwitchLocationTv = (TextView) findViewById(R.id.map_title_tv);
		mSwitchLocationTv.setOnClickListener(this);

		mShadowView = findViewById(R.id.view_shadow);

		mAddressTV.setOnClickListener(this);

		findViewById(R.id.goback_tv).setOnClickListener(this);
		findViewById(R.id.goback_current_tv).setOnClickListener(this);
	}

	/**
	 * 初始化Maker，传递是需要设置经纬度
	 */
	private void initMaker() {

		// Seeds the screen from the shared model: mLocation, the city title, and district plus
		// street as the address text. With no model, the default city and an empty address remain.
		if (INSTANCE.getmLocationModel() != null) {
			mLocation = INSTANCE.getmLocationModel();
			double _latitude = INSTANCE.getmLocationModel().getmLat();
			double _longitude = INSTANCE.getmLocationModel().getmLon();

			mCityStr = INSTANCE.getmLocationModel().getCity();
			if (mCityStr != null) {
				mSwitchLocationTv.setText(mCityStr);
			}

			LatLng _ll = new LatLng(_latitude, _longitude);
			markerAddress(_ll, INSTANCE.getmLocationModel().getDistrict()
					+ INSTANCE.getmLocationModel().getStreet());

			// 地图加载完成后显示该位置
			this.builder = new LatLngBounds.Builder();
			this.builder.include(_ll);
		}

		// Every finished pan or zoom re-geocodes the new map centre, which keeps mLocation in step
		// with what the user sees.
		mBDMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Shows the loading text first; the address replaces it when the reverse geocode
				// returns.
				CLog.d(TAG, " onMapStatusChangeFinish监听完成 信息arg0:"
						+ mapStatus.target.toString());
				markerAddress(mapStatus.target,
						getString(R.string.str_get_location_ing));
				// 地址显示，调整到中心位置
				getAddressFromLatLon(mapStatus.target);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				CLog.d(TAG, " onMapStatusChange 信息arg0:" + mapStatus.target.toString());
			}
		});
	}

	/**
	 * 根据经纬度，获取地址
	 * 
	 * @param pLocation
	 */
	private void getAddressFromLatLon(LatLng pLocation) {
		// Reset before the request; only the callback below sets it back, and only when an address
		// comes back.
		mCenterViewClickable = false; // 当正在获取地址，点击按钮不让跳转
		// 创建地理编码检索实例
		final GeoCoder gCoder = GeoCoder.newInstance();
		// 设置地址编码检索监听者，来处理编码结果
		gCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			// The GeoCoder is destroyed in this callback whether or not a result arrived, so each
			// call creates and releases its own instance.
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null) {
					CLog.d(TAG, " onGetReverseGeoCodeResult" + result.getAddress());
					if (result.getAddress() != null) {

						mCenterViewClickable = true; // 地址获取完成，允许点击跳转

						// Concatenates district and street; for example a district "A" and street
						// "B" give "AB". The empty-string prefix turns the expression into string
						// concatenation.
						String _address = "" + result.getAddressDetail().district
								+ result.getAddressDetail().street;
						String _address2 = result.getAddress();
						// Built from the geocoder's returned location and address parts, replacing
						// whatever mLocation held before.
						mLocation = new LocationModel(result.getLocation().latitude,
								result.getLocation().longitude, _address2,
								result.getAddressDetail().street,
								result.getAddressDetail().district,
								result.getAddressDetail().city,
								result.getAddressDetail().province,
								result.getAddressDetail().streetNumber);
						mCityStr = result.getAddressDetail().city;
						mSwitchLocationTv.setText(mCityStr);

						markerAddress(result.getLocation(), _address);
					}

				}
				// 释放检索实例
				gCoder.destroy();
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null) {
					CLog.d(TAG, "onGetGeoCodeResult:" + result.getAddress());
				}
			}
		});
		// 发起反地理编码请求(经纬度->地址信息)
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		// 设置反地理编码位置坐标
		reverseGeoCodeOption.location(pLocation);
		gCoder.reverseGeoCode(reverseGeoCodeOption);
	}

	/**
	 * 根据城市名字，跳转到城市中心
	 * 
	 * @param pCity
	 */
	private void goToCity(String pCity) {
		// The chosen city name is passed as both city and district name, and only the result's
		// centre point is used.
		final DistrictSearch _districtSearch = DistrictSearch.newInstance();
		DistrictSearchOption option = new DistrictSearchOption();
		option.cityName(pCity);
		option.districtName(pCity);
		_districtSearch.searchDistrict(option);
		_districtSearch
				.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {

					@Override
					public void onGetDistrictResult(DistrictResult result) {
						if (result != null) {
							// Moves the map, shows the loading text and reverse-geocodes the
							// centre, the same chain used after a POI pick.
							if (result.getCenterPt() != null) {
								// A result without a center point changes nothing.
								mBDMap.setMapStatus(MapStatusUpdateFactory
										.newLatLng(result.getCenterPt()));
								markerAddress(result.getCenterPt(),
										getString(R.string.str_get_location_ing));
								getAddressFromLatLon(result.getCenterPt());
							}
						}
						// Released after the single result, whether or not it had a centre point.
						_districtSearch.destroy();
					}
				});
	}

	/**
	 * Takes a View so it can be bound as a click handler; does the same as the goback_tv case in
	 * onClick.
	 */
	public void goback(View view) {
		finish();
	}

	public void back_to_current(View view) {
		// This value of 2 and the value of 1 set when an address is confirmed tell
		// ActivityBaoPlusMenu which exit was taken.
		ActivityBaoPlusMenu.CURRENT_LOCATION_MODEL = 2;
		setResult(UtilConstants.LOCATION_GO_CURRENT_MODEL);
		finish();
	}

	@Override
	public void onBackPressed() {
		// finish() runs before the default back handling, which would also end the activity.
		finish();
		super.onBackPressed();
	}

	/**
	 * 重置图标
	 * 
	 * @param llA
	 * @param marker
	 * @param position
	 */
	public void resetMakerIcon(LatLng llA, Marker marker, int position) {
		// position is a drawable resource id. The bitmap is scaled by 1.05 on each side, so a
		// 40x40 icon becomes 42x42, and it is anchored at its centre.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), position);
		Matrix matrix = new Matrix();
		matrix.postScale(1.05f, 1.05f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		marker.setPosition(llA);
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizeBmp));
		marker.setAnchor(0.5f, 0.5f);
	}

	/****************************************************************************************
	 * LISTENERS
	 ***************************************************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_tv:
			finish();
			break;
		case R.id.goback_current_tv: // 回到当前位置
			ActivityBaoPlusMenu.CURRENT_LOCATION_MODEL = 2;
			setResult(UtilConstants.LOCATION_GO_CURRENT_MODEL);
			finish();
			break;
		case R.id.location_search_iv:
			mPoiName = null; // 缓存信息置空
			// The search screen needs the current coordinates, so without mLocation it is not
			// opened.
			if (mLocation == null) {
				Toast.makeText(getBaseContext(), "定位异常，请重试...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent _intent = new Intent(this, ActivityPoiSearchList.class);
			// The flag and coordinates are extras for ActivityPoiSearchList; its answer comes back
			// through onActivityResult with mSearchRequestCode.
			_intent.putExtra("switchLocation", true);
			_intent.putExtra("lon", mLocation.getmLon());
			_intent.putExtra("lat", mLocation.getmLat());
			startActivityForResult(_intent, mSearchRequestCode);
			break;
		case R.id.location_my_iv: // 回到我的位置
			mFristLocation = true;
			startLocation();
			break;
		case R.id.map_title_tv: // 城市列表

			// The popup gets the city list, the confirm listener and the current city; the shadow
			// view is shown while it is open and hidden on dismiss.
			mCityPopup = new PopupLocationCityView(this, mCityArray,
					mDetermineOnClick, mCityStr);
			// 显示阴影
			mShadowView.setVisibility(View.VISIBLE);
			mCityPopup.showAtLocation((View) findViewById(R.id.location_my_iv),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mCityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// 关闭阴影
					mShadowView.setVisibility(View.GONE);
				}
			});

			break;
		case R.id.location_switch_address: // 点击地址，进入确定位置

			// Confirmation needs a location and no pending lookup; otherwise the tap does nothing.
			if (mLocation != null && mCenterViewClickable) {
				INSTANCE.setmLocationModel(mLocation);
				setResult(UtilConstants.LOCATION_GO_PURPOSE_MODEL);
				ActivityBaoPlusMenu.CURRENT_LOCATION_MODEL = 1;
				finish();
			}

			break;
		}

	}

	/**
	 * 监听确定按钮
	 */
	View.OnClickListener mDetermineOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If the popup has no city selected, the title, map and popup stay as they are.
			mCityStr = mCityPopup.getmCityStr();
			if (mCityStr != null) {
				mSwitchLocationTv.setText(mCityStr);
				// 更新地图
				goToCity(mCityStr);
				mCityPopup.dismiss();
			}
		}
	};

	/**
	 * 监听定位
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every accepted fix rebuilds mLocation and stores it in INSTANCE, even before the
			// user confirms anything.
			if (location != null && mMapView != null) {

				CLog.d(TAG, " 回到当前位置：" + location.getAddress());

				mLocation = new LocationModel(location.getLatitude(),
						location.getLongitude(), location.getAddrStr(),
						location.getStreet(), location.getDistrict(),
						location.getCity(), location.getProvince(),
						location.getStreetNumber());
				// The device's own coordinates are kept separately in the model, apart from the
				// selected point.
				mLocation.setmMyLat(location.getLatitude());
				mLocation.setmMyLon(location.getLongitude());

				INSTANCE.setmLocationModel(mLocation);

				// Only the first fix moves the map and triggers a lookup; the client is then
				// stopped and unregistered, so one tap gives one centring.
				if (mFristLocation) {
					mFristLocation = false;
					LatLng _ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					mBDMap.setMapStatus(MapStatusUpdateFactory.newLatLng(_ll));
					markerAddress(_ll,
							getString(R.string.str_get_location_ing));
					getAddressFromLatLon(_ll);

					// 定位完成后停止定位
					if (mLocClient != null) {
						mLocClient.stop();
						// 取消监听 SDK
						mLocClient.unRegisterLocationListener(myListener);
					}

				}
			}
		}

		public void onReceivePoi(BDLocation location) {

		}
	}

	/*************************************************************
	 * POI搜索街道相关
	 *****************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the POI search request with mSearchResultCode is handled; a missing intent or POI
		// leaves the map unchanged.
		if (requestCode == mSearchRequestCode
				&& resultCode == mSearchResultCode) {
			if (data != null) {
				PoiModel _poiModel = (PoiModel) data
						.getSerializableExtra("poiModel");
				if (_poiModel != null) {
					double _latitude = _poiModel.getLat();
					double _longitude = _poiModel.getLon();
					LatLng _ll = new LatLng(_latitude, _longitude);
					MapStatus.Builder _MapStatusBuilder = new MapStatus.Builder();
					_MapStatusBuilder.target(_ll);
					// Moves the map to the POI while keeping the current zoom, since only the
					// target is set.
					mBDMap.setMapStatus(MapStatusUpdateFactory
							.newMapStatus(_MapStatusBuilder.build()));

					markerAddress(_ll, getString(R.string.str_get_location_ing));
					getAddressFromLatLon(_ll);

					// Set after markerAddress has already shown the placeholder, so the name is
					// used by the next markerAddress call: the one in the reverse-geocode
					// callback. The POI name then replaces the district and street.
					mPoiName = _poiModel.getName();

				} else {
					mPoiName = null;
				}
			}
		}

	}

	/**
	 * 截取字符串
	 * 
	 * @param pContent
	 * @return
	 */
	private String processContentLength(String pContent) {
		// Content of 9 or more characters is cut to 8 plus "...". For example, 11 characters
		// become the first 8 followed by "...", while 8 characters are returned as they are. A
		// null string is not allowed.
		if (pContent.length() >= 9) {
			return pContent.substring(0, 8) + "...";
		} else {
			return pContent;
		}
	}

	/**
	 * 显示地址
	 * 
	 * @param point
	 * @param pAddress
	 */
	private void markerAddress(LatLng point, String pAddress) {
		// A pending POI name wins over the given address once and is then cleared, so later calls
		// show the address again.
		if (mPoiName == null) {
			mAddressTV.setText(processContentLength(pAddress));
		} else {
			mAddressTV.setText(processContentLength(mPoiName));
			mPoiName = null;
		}
	}

}
