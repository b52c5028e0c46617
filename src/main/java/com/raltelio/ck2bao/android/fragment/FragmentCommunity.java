/*
 * Drives the community screen: it builds a list whose headers hold a search bar and a weather
 * panel with a paged category strip, and fills the rows with nearby places that arrive
 * asynchronously. Location, weather and place lookups all report back through mHandler.
 * processHandlerMsg routes each message to one of three outcomes: redraw the weather panel from
 * the last stored weather row, swap in a new list adapter, or react to a location fix or failure.
 * Pull-to-refresh calls InitLocation to locate again, while a result from the location switch
 * screen calls purposeModel, which reuses the application's stored location. A row's measure
 * button checks the place's distance from the user, registers the place remotely when it lacks an
 * object id, and then opens a guide, device selection or measuring screen depending on account and
 * device state.
 */
package com.raltelio.ck2bao.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBDMapModel;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityCommunityClassDetail;
import com.raltelio.ck2bao.android.activity.ActivityCommunityDataDetail;
import com.raltelio.ck2bao.android.activity.ActivityGuideMeasure;
import com.raltelio.ck2bao.android.activity.ActivityPoiSearchList;
import com.raltelio.ck2bao.android.activity.ActivitySelectDevice;
import com.raltelio.ck2bao.android.activity.ActivitySwitchLoaction;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.adapter.AdapterCommunityListView;
import com.raltelio.ck2bao.android.adapter.ClassViewPagerAdapter;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_POI;
import com.raltelio.ck2bao.android.leancloud.OperationLeanCloud;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.CommunityClassModel;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.CommunityModel;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.PM10Model;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.sinapoi.OperationSinaPoi;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.BuyViewPager;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.PullRefreshListView;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FragmentCommunity extends Fragment implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this class; the item click, measure click and
	 * map handlers all read the latest place result from it.
	 */
	public static CommunityModel mCommunityModel;

	private View mView;

	private TextView mSeeMapTv;
	private ClassViewPagerAdapter mClassAdapter;
	private BuyViewPager mClassViewPager;
	private LinearLayout mSearchLL, mTitltDataLayout;
	private View mWetherLayout;
	private ProgressBar mLoadWetherBar;

	private TextView mAddressTv, mTemTV, mHumiTV, mAqiTV, mLeveTV, mConditionTV, mSourceTV;

	private ImageView mWetherImage,mNoDataIv;


	private Dialog mDialog;
	public AdapterCommunityListView mAdapter;
	/**
	 * Application singleton read once when the class loads; it holds the location model, the
	 * location client, account and device state used throughout.
	 */
	protected static final BaoPlusApplication INSTANCE = BaoPlusApplication.getInstance();
	private LinearLayout mPointLayout;

	/**
	 * Index of the highlighted page dot; it starts at 0 to match the first dot, which initData
	 * draws as selected.
	 */
	private int mPointPosition;
	/**
	 * Coordinates used for nearby searches and the search and map screens; set by a location fix
	 * (message 101) or by purposeModel, and 0 until either runs.
	 */
	private double mLat, mLon;
	private PullRefreshListView mDataListView;
	/**
	 * Place built by judgeDistance; kept so the add-place success message and the device binding
	 * result can resume measuring with the same place.
	 */
	private PoiModel mPoiModel;

	private String TAG = getClass().getSimpleName();
	private LinearLayout mWetherAqiLinear;//空气质量

	int lastX, lastY;
	private ImageView mFristLoadIv;
	private LinearLayout mWetherCk3Linear;
	private TextView mTvPm25, mTvPm10;
	private LinearLayout mPm25LL, mPm10LL;
	/**
	 * Mirrors the "ck3_bao" preference, re-read on every onResume; it chooses between the PM panel
	 * and the AQI panel.
	 */
	private boolean mIsBao3;

	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message, including one posted
	 * with a callback, goes straight to processHandlerMsg on the looper of the thread that built
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			processHandlerMsg(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run first: both bindListener and initData use the views it looks up, and
		// initView itself reads mView, so mView has to be assigned before it.
		mView = inflater.inflate(R.layout.layout_fragment_community, container, false);
		initView(mView);
		bindListener();
		initData();

		return mView;
	}

	private void initData() {
		// Each entry of class_types names another string array holding that category's type names;
		// the icons of category i come from array "class_type_icon" + (i + 1), so the first
		// category uses class_type_icon1. A name with no matching resource gives id 0, and
		// getStringArray then throws.
		String[] classNames = getResources().getStringArray(R.array.class_types);

		final List<CommunityClassModel> classModels = new ArrayList<>();

		for (int i = 0; i < classNames.length; i++) {
			String string = classNames[i];
			String class_type_icon = ("class_type_icon" + (i + 1));
			int classNameId = getActivity().getResources().getIdentifier(string, "array",
					getActivity().getPackageName());
			int typeIconId = getActivity().getResources().getIdentifier(class_type_icon, "array",
					getActivity().getPackageName());
			String[] typeNames = getResources().getStringArray(classNameId);
			String[] iconKeys = getResources().getStringArray(typeIconId);
			classModels.add(new CommunityClassModel(typeNames, iconKeys));
		}

		mClassAdapter = new ClassViewPagerAdapter(getActivity(), classModels);
		mClassViewPager.setAdapter(mClassAdapter);

		mClassViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position is reduced modulo the category count to find the dot, so with 4
				// categories page 5 lights dot 1; the previous dot is reset before the new one is
				// selected.
				final int location = position % classModels.size();
				CLog.d(TAG, "arg0:" + location);
				((ImageView) mPointLayout.getChildAt(mPointPosition)).setImageResource(R.drawable.img_community_point);
				((ImageView) mPointLayout.getChildAt(location))
						.setImageResource(R.drawable.img_community_point_select);
				mPointPosition = location;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Clears the dot strip so it holds exactly one dot per category, with dot i matching the
		// index computed in onPageSelected.
		mPointLayout.removeAllViews();

		for (int i = 0; i < classModels.size(); i++) {
			ImageView pointIV = new ImageView(getActivity());
			pointIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
			pointIV.setPadding(10, 0, 10, 0);
			if (0 == i) {
				pointIV.setImageResource(R.drawable.img_community_point_select);
			} else
				pointIV.setImageResource(R.drawable.img_community_point);

			mPointLayout.addView(pointIV, i);
		}
		// Starts with an empty adapter so only the headers show until a place result arrives.
		ArrayList<CommunityDataModel> dataModels = new ArrayList<>();
		mAdapter = new AdapterCommunityListView(getActivity(),
				dataModels, mMeasureClickListener);
		mDataListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders the rows, then re-reads the device-type preference and the last stored
		// weather, so the header reflects changes made while the fragment was hidden.
		if (mAdapter != null) {
			CLog.d(TAG, "环境圈onResume");
			mAdapter.notifyDataSetChanged();
		}
		updateView();
	}

	/**
	 * 更新界面，判断是否为CK2新气
	 */
	private void updateView() {
		mIsBao3 = BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ck3_bao");
		if (mIsBao3) {
			mWetherCk3Linear.setVisibility(View.VISIBLE);
			mWetherAqiLinear.setVisibility(View.GONE);
		} else {
			mWetherCk3Linear.setVisibility(View.GONE);
			mWetherAqiLinear.setVisibility(View.VISIBLE);
		}
		setLastWetherData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the wait dialog and spinner, clears the address, and starts a location request with
	 * mHandler; processHandlerMsg treats what 101 carrying a BDLocation as a fix and 102 as a
	 * failure.
	 */
	public void InitLocation() {
		showWaitDialog();
		mLoadWetherBar.setVisibility(View.VISIBLE);
		mAddressTv.setText("");
		LocationSearchListener.getinstance(mHandler).InitLocation();
	}

	private void setLastWetherData() {
		// The panel is filled only from the newest stored weather row, never directly from a
		// network reply, which is why messages 3 and 4 simply call this method again.
		BeanSQL_Wether_Data lastMeasuerData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());
		if (lastMeasuerData != null) {
			// Numbers are concatenated with "" so setText receives text; passing an int would make
			// setText treat it as a string resource id.
			mTemTV.setText(""+lastMeasuerData.getWeather_temp());
			mHumiTV.setText(lastMeasuerData.getWeather_humidity()+"%");
			mLeveTV.setText(""+lastMeasuerData.getAir_description());
			mConditionTV.setText(""+lastMeasuerData.getWeather_text());
			String temp = "室外天气数据来源：" + lastMeasuerData.getAir_source() + " 更新时间："
					+ OperationSinaPoi.updateTime(lastMeasuerData.getAir_time());
			mSourceTV.setText(temp);
			int wetherImageID = OperationLeanCloud.getWetherImageID(lastMeasuerData.getWether_img_id());
			mWetherImage.setImageResource(wetherImageID);
			mAqiTV.setText(""+lastMeasuerData.getAir_aqi());
			mTvPm10.setText("" + lastMeasuerData.getAir_pm10());
			mTvPm25.setText("" + lastMeasuerData.getAir_pm25());
			if (mIsBao3) {
				//如果是CK3新气
				int air_pm10 = lastMeasuerData.getAir_pm10();
				// A stored -255 is shown as the "do not know" text, and the block keeps its
				// previous background.
				if (air_pm10 == -255) {
					mTvPm10.setText(R.string.string_do_not_know);
				} else {
					// The PM10 colour comes from the PM10 level table using the PM10 value, while
					// the PM2.5 block below takes its colour from the AQI through PMEvnModel.
					EnvLevelModel factory = EnvLeveFactoryManager.getFactory(PM10Model.class, air_pm10);

					Drawable share = UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
					mTvPm10.setText(lastMeasuerData.getAir_pm10() + "");
					Drawable mDrawable = UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
					mPm10LL.setBackground(mDrawable);
				}
				int air_pm25 = lastMeasuerData.getAir_pm25();
				if (air_pm25 == -255) {
					mTvPm25.setText(R.string.string_do_not_know);
				} else {
					EnvLevelModel factory = EnvLeveFactoryManager.getFactory(PMEvnModel.class,
							lastMeasuerData.getAir_aqi());
					Drawable mDrawable = UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
					mTvPm25.setText(air_pm25 + "");
					mPm25LL.setBackground(mDrawable);
				}
			} else {
				//如果是CK2新气
				EnvLevelModel aqiFactory = EnvLeveFactoryManager.getFactory(PMEvnModel.class,
						lastMeasuerData.getAir_aqi());
				// In the non-CK3 layout the whole AQI block is coloured by the AQI level.
				Drawable aqiDrawable = UtilMethod.GetRoundedCornerDrawableShare(aqiFactory.mColor);
				mWetherAqiLinear.setBackground(aqiDrawable);
			}
		} else {
			// With no stored row only the source line changes; the other fields keep what they
			// showed before.
			mSourceTV.setText(R.string.str_can_not_get_wether_data);
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 *            主布局View
	 */
	private void initView(View view) {
		// The weather panel is inflated on its own and added as a list header, so most fields are
		// looked up in it rather than in the fragment root.
		mWetherLayout = View.inflate(getActivity(), R.layout.layout_community_wether, null);
		mPointLayout = (LinearLayout) mWetherLayout.findViewById(R.id.ll_community_point);
		mClassViewPager = (BuyViewPager) mWetherLayout.findViewById(R.id.class_view_pager);

		mSeeMapTv = (TextView) mWetherLayout.findViewById(R.id.community_see_map_tv);
		mAddressTv = (TextView) mWetherLayout.findViewById(R.id.community_nearby_address_tv);
		mLoadWetherBar = (ProgressBar) mWetherLayout.findViewById(R.id.community_load_wether_bar);

		mDataListView = (PullRefreshListView) view.findViewById(R.id.community_data_listview);
		mTitltDataLayout = (LinearLayout) view.findViewById(R.id.community_data_layout);
		mTemTV = (TextView) mWetherLayout.findViewById(R.id.wether_temp_tv);
		mHumiTV = (TextView) mWetherLayout.findViewById(R.id.wether_humidity_tv);
		mAqiTV = (TextView) mWetherLayout.findViewById(R.id.wether_aqi_tv);
		mLeveTV = (TextView) mWetherLayout.findViewById(R.id.wether_aqi_leve_tv);
		mConditionTV = (TextView) mWetherLayout.findViewById(R.id.wether_leve_tv);
		mSourceTV = (TextView) mWetherLayout.findViewById(R.id.wether_source_tv);
		mWetherImage = (ImageView) mWetherLayout.findViewById(R.id.wether_iv);
		mWetherAqiLinear = (LinearLayout) mWetherLayout.findViewById(R.id.show_wether_aqi_linear);

		// List headers need AbsListView.LayoutParams; the height is a fixed dimension.
		View headerView = View.inflate(getActivity(), R.layout.layout_fragment_community_search, null);
		mSearchLL = (LinearLayout) headerView.findViewById(R.id.community_search_ll);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.community_data_search_layout)));
		// Headers come before data rows in adapter positions, search header first and weather
		// panel second; the item click handler treats positions 0 to 2 as header positions.
		mDataListView.addHeaderView(headerView);
		mDataListView.addHeaderView(mWetherLayout);

		// 设置无数据提示图和首次引导页
		mNoDataIv = (ImageView) view.findViewById(R.id.iv_community_no_data);
		mNoDataIv.setVisibility(View.GONE);
		mFristLoadIv = (ImageView) view.findViewById(R.id.iv_zhefu_com_home);
		// The guide overlay shows until it is tapped, because onClick then saves "ComHome" as
		// true.
		if (!BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ComHome")) {
			mFristLoadIv.setVisibility(View.VISIBLE);
		} else {
			mFristLoadIv.setVisibility(View.GONE);
		}
		// Looked up through mView, which is the same view passed in from onCreateView.
		mWetherCk3Linear = (LinearLayout) mView.findViewById(R.id.show_wether_linear_ck3);
		mTvPm25 = (TextView) view.findViewById(R.id.tv_wehter_pm25);
		mTvPm10 = (TextView) view.findViewById(R.id.tv_wehter_pm10);
		mPm25LL = (LinearLayout) view.findViewById(R.id.ll_wether_pm25);
		mPm10LL = (LinearLayout) view.findViewById(R.id.ll_wether_pm10);

	}

	private void bindListener() {
		mSeeMapTv.setOnClickListener(this);
		mAddressTv.setOnClickListener(this);
		mSearchLL.setOnClickListener(this);
		mTitltDataLayout.setOnClickListener(this);
		mFristLoadIv.setOnClickListener(this);

		mDataListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mDataListView.scrollState = scrollState;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mDataListView.firstVisibleItem = firstVisibleItem;
				// Once the first header has scrolled off, the fixed search bar in the fragment
				// layout appears, so search stays reachable; it opens the same search screen as
				// the header.
				if (firstVisibleItem >= 1) {
					mTitltDataLayout.setVisibility(View.VISIBLE);
				} else {
					mTitltDataLayout.setVisibility(View.GONE);
				}

			}
		});
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 前三项为列表头部
				if (position > 2) {
					// The data index is the position minus 3, so position 3 opens item 0; the
					// chosen model is also stored on the application for other screens.
					CommunityDataModel model = mCommunityModel.getmCommunityDataModel().get(position - 3);
					Intent intent = new Intent(getActivity(), ActivityCommunityDataDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("CommunityDataModel", model);
					intent.putExtras(bundle);
					startActivity(intent);
					INSTANCE.mCommunityDataModel = model;
				}

			}

		});

		mDataListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh locates again, which reloads both the weather and the nearby
				// places.
				InitLocation();
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), ActivityCommunityClassDetail.class);
		intent.putExtra("lon", mLon);
		intent.putExtra("lat", mLat);
		switch (v.getId()) {
		case R.id.community_nearby_address_tv:
			Intent intentSwitch = new Intent(getActivity(), ActivitySwitchLoaction.class);
			// The chosen mode comes back in onActivityResult under LOCATION_MODEL_REQUEST_CODE.
			startActivityForResult(intentSwitch, UtilConstants.LOCATION_MODEL_REQUEST_CODE);

			break;
		case R.id.community_see_map_tv:
			Intent intentMap = new Intent(getActivity(), ActivityBDMapModel.class);
			// The map opens only after a place result has arrived; the current coordinates are
			// first written into the shared model.
			if (null != mCommunityModel) {
				mCommunityModel.setmLat(mLat);
				mCommunityModel.setmLon(mLon);
				startActivity(intentMap);
			}
			break;
		case R.id.community_data_layout:
		case R.id.community_search_ll:
			Intent intentSearch = new Intent(getActivity(), ActivityPoiSearchList.class);
			intentSearch.putExtra("lat", mLat);
			intentSearch.putExtra("lon", mLon);
			startActivity(intentSearch);
			break;
		case R.id.iv_zhefu_com_home:
			mFristLoadIv.setVisibility(View.GONE);
			BaoPlusSharepreference.getInstance(getActivity()).saveBoolean("ComHome", true);
			break;

		default:
			break;
		}

	}

	/**
	 * Uses the application's stored location instead of locating, so getmLocationModel must be
	 * non-null here; message 102 sets it to null. The address shows the district and street of
	 * that model.
	 */
	public void purposeModel() {
		showWaitDialog();
		mLoadWetherBar.setVisibility(View.GONE);
		mLat = INSTANCE.getmLocationModel().getmLat();
		mLon = INSTANCE.getmLocationModel().getmLon();
		mAddressTv.setText("目的(" + INSTANCE.getmLocationModel().getDistrict() + INSTANCE.getmLocationModel().getStreet()+")");

		// 保存定位到的信息
		ActivityBaoPlusMenu.refreshBDLocation = INSTANCE.getmLocationModel();
		// 记住最近刷新位置的时间,不用重新计时
		ActivityBaoPlusMenu.refreshTime = System.currentTimeMillis() / 1000;

		// The weather and place requests run independently and each reports back through mHandler,
		// so the dialog may close before the weather appears.
		new OperationLeanCloud(mHandler).getWetherFromCloud(mLat, mLon);

		new LeanCloud_Commnunity_POI(mHandler).bdGetNearbyPois(mLat, mLon);
	}

	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 3:
		case 4:
			setLastWetherData();
			break;
		case UtilConstants.COMMUNITY_REQUEST_POI_SUCCESS:
			dismissDialog();
			// A non-null result replaces the shared model and gets a fresh adapter; an empty data
			// list shows the no-data image over an empty adapter.
			if (msg.obj != null) {
				mCommunityModel = (CommunityModel) msg.obj;
				if (null != mCommunityModel && mCommunityModel.getmCommunityDataModel() != null
						&& mCommunityModel.getmCommunityDataModel().size() > 0) {
					// 有数据，则不显示无数据提示图
					mAdapter = new AdapterCommunityListView(getActivity(),
							mCommunityModel.getmCommunityDataModel(), mMeasureClickListener);
					mDataListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					mNoDataIv.setVisibility(View.GONE);
				} else {
					// 没数据，显示无数据提示图
					mNoDataIv.setVisibility(View.VISIBLE);
					mAdapter = new AdapterCommunityListView(getActivity(),
							new ArrayList<CommunityDataModel>(), mMeasureClickListener);
					mDataListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}

			} else {
				// A null result leaves mCommunityModel as it was and uses it only to pick the
				// no-data image, while the list itself is emptied.
				if (null != mCommunityModel && mCommunityModel.getmCommunityDataModel() != null
						&& mCommunityModel.getmCommunityDataModel().size() > 0) {
					// 有数据，则不显示无数据提示图
					mNoDataIv.setVisibility(View.GONE);
				} else {
					// 没数据，显示无数据提示图
					mNoDataIv.setVisibility(View.VISIBLE);
				}
				mAdapter = new AdapterCommunityListView(getActivity(),
						new ArrayList<CommunityDataModel>(), mMeasureClickListener);
				mDataListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}

			break;
		// Keeps the current rows and shows msg.obj as a toast; a null obj is shown as the text
		// "null" through string concatenation.
		case UtilConstants.COMMUNITY_REQUEST_POI_FAILED:
			dismissDialog();
			if (null != mCommunityModel && mCommunityModel.getmCommunityDataModel() != null
					&& mCommunityModel.getmCommunityDataModel().size() > 0) {
				// 有数据，则不显示无数据提示图
				mNoDataIv.setVisibility(View.GONE);
			} else {
				// 没数据，显示无数据提示图
				mNoDataIv.setVisibility(View.VISIBLE);
			}
			UtilMethod.showToast(getActivity(), msg.obj + "");
			break;
		case UtilConstants.ADD_PRIVATE_POI_SUCCESS:
			dismissDialog();
			// The new cloud object id is set on the pending place, so the measuring screen
			// receives a registered place.
			String objectId = (String) msg.obj;
			mPoiModel.setObjectId(objectId);
			startMeasureActivtiy(mPoiModel);
			break;
		case UtilConstants.ADD_PRIVATE_POI_FAILED:
			dismissDialog();
			UtilMethod.showToast(getActivity(), msg.obj + "");
			break;

		case 101:
			// A fix sets mLat and mLon, stores a new location model on the application, records
			// the refresh time, and then requests the weather and nearby places for that point.
			BDLocation msgObj = (BDLocation) msg.obj;
			if (msgObj != null) {

				CLog.d(TAG, "定位成功環境圈*******************");
				mLoadWetherBar.setVisibility(View.GONE);

				mLat = msgObj.getLatitude();
				mLon = msgObj.getLongitude();

				// 保存到InitValue
				LocationModel locationModel = new LocationModel(msgObj.getLatitude(), msgObj.getLongitude(),
						msgObj.getAddrStr(), msgObj.getStreet(), msgObj.getDistrict(), msgObj.getCity(),
						msgObj.getProvince(), msgObj.getStreetNumber());
				// These "my" coordinates are what judgeDistance measures from; purposeModel does
				// not change them.
				locationModel.setmMyLat(mLat);
				locationModel.setmMyLon(mLon);

				INSTANCE.setmLocationModel(locationModel);

				mAddressTv.setText("当前(" + msgObj.getAddress().district + msgObj.getAddress().street + ")");

				// 保存定位到的信息
				ActivityBaoPlusMenu.refreshBDLocation = new LocationModel(msgObj.getLatitude(), msgObj.getLongitude(),
						msgObj.getAddrStr(), msgObj.getStreet(), msgObj.getDistrict(), msgObj.getCity(),
						msgObj.getProvince(), msgObj.getStreetNumber());
				// 记住最近刷新位置的时间,不用重新计时
				ActivityBaoPlusMenu.refreshTime = System.currentTimeMillis() / 1000;

				new OperationLeanCloud(mHandler).getWetherFromCloud(msgObj.getLatitude(), msgObj.getLongitude());

				new LeanCloud_Commnunity_POI(mHandler).bdGetNearbyPois(mLat, mLon);

			} else {

				setLastWetherData();
			}
			// Runs for both a fix and a null object, so each request delivers at most one handled
			// fix before the client stops.
			INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
			INSTANCE.mLocationClient.stop();
			break;

		// Failure clears the application's location model; a later measure click then fails inside
		// judgeDistance and shows its error toast.
		case 102:
			CLog.d(TAG, "定位失败環境圈*******************");
			dismissDialog();
			INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
			INSTANCE.mLocationClient.stop();
			INSTANCE.setmLocationModel(null);
			mAddressTv.setText(R.string.str_location_failed);
			mLoadWetherBar.setVisibility(View.GONE);
			setLastWetherData();
			if (null != mCommunityModel && mCommunityModel.getmCommunityDataModel() != null
					&& mCommunityModel.getmCommunityDataModel().size() > 0) {
				// 有数据，则不显示无数据提示图
				mNoDataIv.setVisibility(View.GONE);
			} else {
				// 没数据，显示无数据提示图
				mNoDataIv.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	public void showWaitDialog() {
		// 调用 dialog先消除
		dismissDialog();

		// dismissDialog clears only a showing dialog, so if mDialog is still set but hidden, or
		// the fragment is detached, this returns without showing anything.
		if (mDialog == null && getActivity() != null) {
			mDialog = new Dialog(getActivity(), R.style.loading_dialog_style);
			DialogUitl.getInstance().showWaitDialog(mDialog);
		} else {
			return;
		}
		// 设置dialog的尺寸
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		// Integer division runs first: a 1080×1920 display gives 1080/3*2 = 720 wide and 1920/5*2
		// = 768 high.
		params.width = display.getWidth() / 3 * 2;
		params.height = display.getHeight() / 5 * 2;
		mDialog.getWindow().setAttributes(params);

		// Clears the field when the dialog is closed by other means, so the next call can build a
		// new one.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialog = null;
			}
		});
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Button listener for the distance warning dialog; it closes that dialog.
	 */
	View.OnClickListener ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
		}
	};

	private AdapterCommunityListView.MeasureClickListener mMeasureClickListener = new AdapterCommunityListView.MeasureClickListener() {

		@Override
		public void onMeasureClick(int position, View v) {
			// The position here is already a data index with no header offset, unlike the list's
			// item click.
			INSTANCE.mCommunityDataModel = mCommunityModel.getmCommunityDataModel().get(position);
			
			judgeDistance(mCommunityModel.getmCommunityDataModel().get(position));
		}
	};

	/**
	 * Builds the pending place from the row, then measures the distance from the user's own
	 * coordinates. Beyond 300 it shows a warning. Otherwise a place with no object id is first
	 * added remotely, and measuring resumes on ADD_PRIVATE_POI_SUCCESS; a place that has one is
	 * measured at once. Any exception, such as a null location model, ends in the error toast.
	 */
	private void judgeDistance(CommunityDataModel communityDataModel) {
		try {

			String distanceResult = communityDataModel.getDistance();
			String name = communityDataModel.getName();
			String address = communityDataModel.getAddress();
			String objectId = communityDataModel.getObjectId();
			double lat = communityDataModel.getLat();
			double lon = communityDataModel.getLon();
			String baidu_id = communityDataModel.getBaidu_id();
			int lbs_id = communityDataModel.getLbs_id();

			mPoiModel = new PoiModel(baidu_id, lbs_id, name, address, objectId, distanceResult);// 测量实体
			mPoiModel.setLat(lat);
			mPoiModel.setLon(lon);

			double mMyLon = INSTANCE.getmLocationModel().getmMyLon();
			double mMyLat = INSTANCE.getmLocationModel().getmMyLat();
			// GetDistance takes longitude before latitude for both points.
			double distance = LeanCloud_Commnunity_POI.GetDistance(lon, lat, mMyLon, mMyLat);

			if (distance > 300) {//距离太远
				mDialog = new Dialog(getActivity(), R.style.loading_dialog_style);
				DialogUitl.getInstance().showSingleBtnDialog(mDialog, R.string.str_distance_confrim, ok, "确定");
				mDialog.setCanceledOnTouchOutside(true);
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
				// The warning dialog takes three quarters of the width, so 1080 pixels gives
				// 1080/4*3 = 810.
				params.width = display.getWidth() / 4 * 3;
				mDialog.getWindow().setAttributes(params);
			} else {
				if (objectId == null || objectId.equals("")) {
					showWaitDialog();
					// 添加到云端POI
					new LeanCloud_POI(mHandler)
							.addPoiFromBaidu(baidu_id, name, address, lat, lon, objectId, null, lbs_id);
				} else {
					startMeasureActivtiy(mPoiModel);
				}
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "距离判断异常，无法测量", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful device binding resumes measuring with the place saved in mPoiModel.
		if (requestCode == UtilConstants.BIND_REQUEST_CODE
				&& resultCode == UtilConstants.BIND_RESUTL_CODE) {
			CLog.d(TAG, "配对返回******");
			startMeasureActivtiy(mPoiModel);
		} else if (requestCode == UtilConstants.LOCATION_MODEL_REQUEST_CODE
				&& resultCode == UtilConstants.LOCATION_GO_PURPOSE_MODEL) {
			CLog.d(TAG, "回到目的模式");
			purposeModel();

		} else if (requestCode == UtilConstants.LOCATION_MODEL_REQUEST_CODE
				&& resultCode == UtilConstants.LOCATION_GO_CURRENT_MODEL) {
			CLog.d(TAG, "回到当前模式" + " " + " fragment community");
			// Switching back to current mode only sets the static mode flag; nothing is reloaded
			// here.
			ActivityBaoPlusMenu.CURRENT_LOCATION_MODEL = 2;

		}
	}

	private void startMeasureActivtiy(PoiModel poiModel) {
		// With no account the guide screen receives the place. With no device address, device
		// selection is started for a result, and a successful binding calls this method again.
		if (INSTANCE.getmCurrentAccountStatus() == null) {
			Intent intent = new Intent(getActivity(), ActivityGuideMeasure.class);
			CLog.d(TAG, "传递的poimodel：" + poiModel.toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("PoiModel", poiModel);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			if (INSTANCE.getmEnvBaoMac() == null) {
				Intent intent = new Intent(getActivity(), ActivitySelectDevice.class);
				startActivityForResult(intent, UtilConstants.BIND_REQUEST_CODE);
			} else {
				if (poiModel != null) {
					// On this device type the user sees a toast and no measuring screen opens.
					if (INSTANCE.isThirdBao()) {
						Toast.makeText(getActivity(), R.string.str_measure_pro, Toast.LENGTH_SHORT).show();
						return;
					} else {
						Intent intent = new Intent(getActivity(), ActivityMeasureSyntheticHCHO.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("PoiModel", poiModel);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			}
		}
	}

}
