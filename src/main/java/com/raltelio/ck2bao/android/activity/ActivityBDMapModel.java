/*
 * Shows the places in a shared community model as markers on a Baidu map, tracks the device
 * location, and fills an info panel for the marker that is tapped. Markers are added in list order
 * with their index as z-index, so a click maps back to its CommunityDataModel; the tapped marker
 * is enlarged and the one tapped before is restored from mBitmapDe. Tapping the panel opens the
 * detail screen and stores the model in INSTANCE.mCommunityDataModel, which onResume sends to a
 * LeanCloud refresh whose reply comes back through mHandler and redraws the marker and panel.
 * Tapping the no-data panel runs a distance check, may register the place with LeanCloud, and then
 * opens a measuring screen or the account or device setup that measuring needs.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoaderSmall;
import com.raltelio.ck2bao.android.fragment.FragmentCommunity;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_POI;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.CommunityModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;
import com.welsavik.health.util.CLog;

public class ActivityBDMapModel extends ActivityBaoPlusHealth implements OnClickListener {
    private String TAG = getClass().getSimpleName();
    private MapView mMapView;// 地图控件
    private LocationClient mLocClient;// 定位
    private BaiduMap mBDMap;// 百度地图对象

    /**
     * Read from the static FragmentCommunity.mCommunityModel in onCreate before init and initMaker
     * run, so that static must be filled before this activity starts; the order of its list
     * decides each marker's z-index.
     */
    private CommunityModel mModel; // 通过getmCommunityDataModel方法拿到所有marker数据
    /**
     * Normal icon of the marker tapped last, derived from its harm value, kept so the next tap can
     * put that marker back before enlarging the new one.
     */
    private BitmapDescriptor mBitmapDe;// marker的图片
    private Marker mMaker; // 当前选中的marker

    private AsyncImageLoaderSmall mAsyncImageLoader; // 异步加载图片

    private Dialog mDialog;
    private PoiModel mPoiModel;
    private CommunityDataModel mDataModel;// marker中包含的完整数据模型

    /**
     * Collects every marker point and later the first location fix; it stays null when the list is
     * empty, which is how onMapLoaded and the location listener know to skip fitting the camera.
     */
    private LatLngBounds.Builder builder; // 用于缩放地图的bounds

    /**
     * Only the first fix moves the camera; later fixes, about one per second, only move the
     * location dot.
     */
    boolean isFirstLoc = true;// 是否首次定位

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {// 自定义Handler
        @Override
        public void dispatchMessage(Message msg) {
            processHandlerMsg(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_bd);
        mModel = FragmentCommunity.mCommunityModel;
        init();// 初始化控件
        // initMaker must follow init because it draws on mBDMap, which init creates.
        initMaker(); // 加载marker
        mBDMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (null == marker) {
                    return false;
                }
                CLog.d(TAG, " marker_position:" + marker.getPosition());
                (findViewById(R.id.marker_info_layout)).setVisibility(View.VISIBLE);
                // 获取marker信息
                LatLng position = marker.getPosition();
                // mBitmapDe still describes the marker tapped before, so that marker gets its
                // normal icon back before mMaker moves to the new one.
                if (mMaker != null && mBitmapDe != null) {// 当从新点击marker时，恢复之前点击的marker
                    mMaker.setIcon(mBitmapDe);
                }
                mMaker = marker;// 点击时替换（此时会恢复）
                final double _lat = position.latitude;
                final double lon = position.longitude;
                CLog.e(TAG, "**************lon:" + lon + "  _lat:" + _lat);
                // initMaker set each marker's z-index to its list index, so this recovers the
                // model: the third marker added has z-index 2 and maps to get(2).
                int offset = Integer.valueOf(marker.getZIndex());
                if (null == mModel) {
                    return false;
                }
                // A non-null harm string picks the highlighted data icon; a null one picks the
                // highlighted no-data icon.
                final CommunityDataModel _model = mModel.getmCommunityDataModel().get(offset);
                if (_model.getHarmForList() != null) {
                    resetMakerIcon(position, marker, R.drawable.img_map_choose);
                } else {
                    resetMakerIcon(position, marker, R.drawable.img_map_nodata_choose);
                }
                // Computed after highlighting, so the next tap restores this marker with the icon
                // that matches its harm value.
                mBitmapDe = geticon(_model.getHarmForList()); // 获取marker相应颜色
                afterClickMarker(_model);

                // 当前marker详情
                findViewById(R.id.marker_info_layout)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The listener is attached again on every tap, so it holds the
                                // latest _model; storing that model in
                                // INSTANCE.mCommunityDataModel lets onResume refresh this place
                                // when the user comes back from the detail screen.
                                Intent intent = new Intent(ActivityBDMapModel.this,
                                        ActivityCommunityDataDetail.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CommunityDataModel", _model);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                INSTANCE.mCommunityDataModel = _model;
                            }
                        });

                // Returning false lets the map run its default marker handling after this
                // listener.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBDMap.setMyLocationEnabled(false);
        // The location client is stopped first so no fixes arrive after the map view is destroyed;
        // setting mMapView to null makes the location listener return early on any late fix.
        mMapView.onDestroy();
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
        mMapView.onResume();
        // 更新当前点击的poi点详情
        CLog.d(TAG, "MODEL onResume:" + INSTANCE.mCommunityDataModel);
        // Each resume requests fresh details for the model stored by the last panel tap; the reply
        // reaches mHandler as COMMUNITY_REQUEST_POI_REFRSH_SUCCESS or
        // COMMUNITY_REQUEST_POI_REFRSH_FAILED, and both cases clear the stored model.
        LeanCloud_Commnunity_POI mLeanCloud = new LeanCloud_Commnunity_POI(mHandler);
        mLeanCloud.getPoiDetailNoMeasure(INSTANCE.mCommunityDataModel);

        // Registered again on every resume; when markers exist, the camera is fitted to all points
        // in builder, which also holds the first location fix if it has already arrived.
        mBDMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mBDMap!=null && builder != null){
                    mBDMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }
        });

    }

    /**
     * 初始化控件
     */
    private void init() {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mapview);
        mBDMap = mMapView.getMap();
        mAsyncImageLoader = new AsyncImageLoaderSmall(this,true);
        mBDMap.setMapType(1);
        // 开启定位图层
        mBDMap.setMyLocationEnabled(true);

        // NORMAL mode leaves the camera where it is on location updates, true turns on the
        // direction arrow, and null keeps the SDK's default location icon.
        mBDMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));
        // 定位初始化
        mLocClient = new LocationClient(this);
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Scan span is in milliseconds, so the client reports a fix about once per second.
        option.setScanSpan(1000);
        // 定位后地址信息
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Start is called after setLocOption so the options set above apply from the first fix.
        mLocClient.start();
    }

    /**
     * 加载marker
     */
    private void initMaker() {
        // Removes earlier overlays so repeated calls do not stack duplicate markers.
        mBDMap.clear();
        // With no places there are no bounds to fit, so the map just zooms to level 15 and builder
        // stays null.
        if (mModel.getmCommunityDataModel() == null || mModel.getmCommunityDataModel().size() <= 0) {
            mBDMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
        } else {
            builder = new LatLngBounds.Builder();
            CommunityDataModel mMarkerItem;
            for (int i = 0; i < mModel.getmCommunityDataModel().size(); i++) {
                mMarkerItem = mModel.getmCommunityDataModel().get(i);
                double lon = mMarkerItem.getLon();
                double lat = mMarkerItem.getLat();
                LatLng point = new LatLng(lat, lon);
                MarkerOptions option = new MarkerOptions();
                option.icon(geticon(mMarkerItem.getHarmForList())).position(point).draggable(false).visible(true)
                        .anchor(0.5f, 0.5f).zIndex(i);
                mBDMap.addOverlay(option);
                // Every marker point is added so the fitted camera shows all of them.
                builder.include(point);
            }
        }
    }

    /**
     * 点击marker后显示信息
     */
    private void afterClickMarker(final CommunityDataModel pDataModel) {

        // Views are looked up on every call, so this method also serves the refresh path in
        // processHandlerMsg.
        ImageView mCommunityImgSmall = (ImageView) findViewById(R.id.community_img_small);
        TextView mCommunityNameTv = (TextView) findViewById(R.id.community_name_tv);
        TextView mCommunityAddressTv = (TextView) findViewById(R.id.community_address_tv);
        TextView mCommunityDisTv = (TextView) findViewById(R.id.community_distance_tv);
        TextView mCommunityTimeTv = (TextView) findViewById(R.id.community_time_tv);
        TextView mCommunityHarmTv = (TextView) findViewById(R.id.community_harmful_tv);
        TextView mCommunityComfortTv = (TextView) findViewById(R.id.community_comfor_tv);
        TextView mCommunityCheckTv = (TextView) findViewById(R.id.community_check_tv);
        TextView mCommunityFollorTv = (TextView) findViewById(R.id.community_focus_tv);
        TextView mCommunityHoptTv = (TextView) findViewById(R.id.community_hope_better_tv);
        TextView mCommunityExposureTv = (TextView) findViewById(R.id.community_exposure_tv);
        ImageView mCommunityComForPro = (ImageView) findViewById(R.id.community_comfor_progress);
        ImageView mCommunityHarmForPro = (ImageView) findViewById(R.id.community_harmful_progress);

        LinearLayout mLlHaveData = (LinearLayout) findViewById(R.id.ll_community_have_data);
        LinearLayout mLlNoData = (LinearLayout) findViewById(R.id.ll_community_no_data);

        RoundProgressBar mPhaseRound = (RoundProgressBar) findViewById(R.id.community_roundprogress);
        RelativeLayout mProgressRl = (RelativeLayout) findViewById(R.id.rl_community_chumailv);
        TextView mProgressVa = (TextView) findViewById(R.id.tv_chumailv);
        TextView mUnit = (TextView) findViewById(R.id.tv_chumailv_unit);

        // Kept in a field so onClick and the no-data listener act on the place shown most
        // recently.
        mDataModel = pDataModel;
        // 设置显示数据
        loadTitlePicture(mCommunityImgSmall, mDataModel.getImageUrl());
        // Each null text field becomes an empty string, so missing data shows as blank text
        // instead of reaching setText as null.
        String title = "";
        if (null != mDataModel.getName()) {
            title = mDataModel.getName();
        }
        String addStr = "";
        if (null != mDataModel.getAddress()) {
            addStr = mDataModel.getAddress();
        }
        String distance = "";
        if (null != mDataModel.getDistance()) {
            distance = mDataModel.getDistance();
        }
        String timeStr = "";
        if (null != mDataModel.getAgo()) {
            timeStr = mDataModel.getAgo();
        }
        String harmStr = "";
        // Without harm data the no-data text is shown in gray; when data exists this white is
        // later replaced by the place's harm colour.
        int harmTextColor = Color.WHITE;
        if (null != mDataModel.getHarmForList()) {
            harmStr = mDataModel.getHarmForList();
        } else {
            harmStr = getString(R.string.str_no_env_data);
            harmTextColor = getResources().getColor(R.color.set_gray_color);
        }
        String comfStr = "";
        if (null != mDataModel.getComfortForList()) {
            comfStr = mDataModel.getComfortForList();
        }
        String checkCount = "";
        if (null != mDataModel.getViewedCount()) {
            checkCount = mDataModel.getViewedCount();
        }
        String focusCount = "";
        if (null != mDataModel.getFollowersCount()) {
            focusCount = mDataModel.getFollowersCount();
        }
        String hopeCount = "";
        if (null != mDataModel.getHopersCount()) {
            hopeCount = mDataModel.getHopersCount();
        }
        String exposureCount = "";
        if (null != mDataModel.getExposedCount()) {
            exposureCount = mDataModel.getExposedCount();
        }
        // White is used when no colour is given; any colour string goes to Color.parseColor, which
        // throws IllegalArgumentException if it is malformed.
        String harmBgColor = "#ffffff";
        if (null != mDataModel.getHarmForListColor()) {
            harmBgColor = mDataModel.getHarmForListColor();
        }
        String comBgColor = "#ffffff";
        if (null != mDataModel.getComfortForListColor()) {
            comBgColor = mDataModel.getComfortForListColor();
        }
        // -255 here means there is no value; any other number is drawn as a ring progress value
        // below.
        int chuMai = mDataModel.getChumailv();
        mCommunityNameTv.setText(title);
        mCommunityAddressTv.setText(addStr);
        mCommunityDisTv.setText(distance);
        mCommunityTimeTv.setText(timeStr);
        mCommunityHarmTv.setText(harmStr);
        mCommunityHarmTv.setTextColor(harmTextColor);
        mCommunityComfortTv.setText(comfStr);
        mCommunityCheckTv.setText(checkCount);
        mCommunityFollorTv.setText(focusCount);
        mCommunityHoptTv.setText(hopeCount);
        mCommunityExposureTv.setText(exposureCount);
        // Exactly one of the two layouts is visible: no harm data shows the tap-to-measure layout,
        // otherwise the data layout with its coloured progress images.
        if (mDataModel.getHarmForList() == null) {
            mLlHaveData.setVisibility(View.GONE);
            mLlNoData.setVisibility(View.VISIBLE);
            // 无数据时点击进行监测
            mLlNoData.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Storing the model lets onResume refresh this place after a measurement made
                    // from here.
                    INSTANCE.mCommunityDataModel = pDataModel;
                    judgeDistance(mDataModel);
                }
            });
        } else {
            mLlHaveData.setVisibility(View.VISIBLE);
            mLlNoData.setVisibility(View.GONE);
            mCommunityHarmTv.setTextColor(Color.parseColor(harmBgColor));
            // UtilMethod maps the harm and comfort texts to the matching progress images.
            mCommunityHarmForPro.setImageResource(UtilMethod.getHarmfulBgId(harmStr));
            mCommunityComfortTv.setTextColor(Color.parseColor(comBgColor));
            mCommunityComForPro.setImageResource(UtilMethod.getComfulBgId(comfStr));
        }

        // -255 表示无数据
        if (chuMai != -255) {
            // 显示进度ui
            mProgressRl.setVisibility(View.VISIBLE);
            // Index 0 is the strong colour for the arc, the number and the unit; index 1 is the
            // lighter colour for the track.
            int mphaseRound[] = UtilMethod.getProgressBarColor(chuMai);
            mPhaseRound.setProgress(chuMai);
            mPhaseRound.setCricleProgressColor(mphaseRound[0]);
            // 设置进度条浅色颜色
            mPhaseRound.setCricleColor(mphaseRound[1]);
            mProgressVa.setText("" + chuMai);
            mProgressVa.setTextColor(mphaseRound[0]);
            mUnit.setTextColor(mphaseRound[0]);
        } else {
            // INVISIBLE rather than GONE keeps the ring's space, so the panel layout does not
            // shift between places.
            mProgressRl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载图片
     *
     * @param url
     */
    private void loadTitlePicture(final ImageView mImgTitle, String url) {
        if (null != url && !TextUtils.isEmpty(url)) {
            // The view is tagged with its URL and shows the progress placeholder until an image is
            // available.
            mImgTitle.setTag(url);
            mImgTitle.setImageResource(R.drawable.drawble_image_progress);
            mImgTitle.setAdjustViewBounds(false);
            mImgTitle.setScaleType(ScaleType.FIT_CENTER);
            Bitmap bitmap = mAsyncImageLoader.loadImage(mImgTitle, url);
            // A bitmap returned at once replaces the placeholder and is cropped to fill; a null
            // return leaves the placeholder fitted inside the view.
            if (bitmap != null) {
                mImgTitle.setImageBitmap(bitmap);
                mImgTitle.setAdjustViewBounds(true);
                mImgTitle.setScaleType(ScaleType.CENTER_CROP);
            } else {
                mImgTitle.setAdjustViewBounds(false);
                mImgTitle.setScaleType(ScaleType.FIT_CENTER);
            }
        } else { // 显示默认图片
            mImgTitle.setAdjustViewBounds(false);
            mImgTitle.setScaleType(ScaleType.FIT_CENTER);
            // A null or empty URL shows the default community picture.
            mImgTitle.setImageResource(R.drawable.img_community_defult_pictrue);
        }
    }

    /**
     * 返回
     *
     * @param v
     */
    public void goback(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Returns when there is no fix, or after onDestroy has set mMapView to null.
            if (location == null || mMapView == null)
                return;
            // Accuracy comes from the fix radius; the direction is fixed at 100 instead of coming
            // from a sensor.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBDMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBDMap.animateMapStatus(u);
                // The own position is added to the marker bounds and the camera is fitted to all
                // of them, which overrides the recentering just above whenever markers exist.
                if (mBDMap!=null && builder != null){
                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    mBDMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 点击地图上的大头针时，修改大头针图片
     *
     * @param point
     * @param maker
     */
    public void resetMakerIcon(LatLng point, Marker maker, int pId) {
        // The icon is scaled by 1.05 to mark it as selected, for example 40 by 40 pixels becomes
        // 42 by 42; the true flag filters the bitmap so the scaled edges are smoothed.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), pId);
        Matrix m = new Matrix();
        m.postScale(1.05f, 1.05f);
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        // Position and anchor are set again so the larger icon stays centred on the same point.
        maker.setPosition(point);
        maker.setIcon(BitmapDescriptorFactory.fromBitmap(bm));
        maker.setAnchor(0.5f, 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.marker_info_layout:
                // 进入详情界面
                if (mDataModel != null) {
                    // Uses mDataModel, the place afterClickMarker showed last, and stores it so
                    // onResume refreshes it on return.
                    Intent inTent = new Intent(ActivityBDMapModel.this, ActivityCommunityDataDetail.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("CommunityDataModel", mDataModel);
                    inTent.putExtras(mBundle);
                    startActivity(inTent);
                    INSTANCE.mCommunityDataModel = mDataModel;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Drawable GetRoundedCornerDrawable(Context context, String pColor) {
        // SRC_IN keeps the shape of the rounded-corner drawable and fills it with the given
        // colour, which Color.parseColor must be able to read.
        Drawable mroundcornerdraw = context.getResources().getDrawable(R.drawable.drawable_community_harmful_conner);
        mroundcornerdraw.setColorFilter(Color.parseColor(pColor), Mode.SRC_IN);
        return mroundcornerdraw;
    }

    /**
     * 距离大于300米时弹出提示框，否则进入监测界面
     */
    private void judgeDistance(CommunityDataModel pDataModel) {
        // Any exception, for example a missing location model or an unreadable field, ends in the
        // error toast instead of crashing the activity.
        try {
            String disStr = pDataModel.getDistance();
            String mName = pDataModel.getName();
            String mAddr = pDataModel.getAddress();
            String mObjId = pDataModel.getObjectId();
            String mBuId = pDataModel.getBaidu_id();
            int mType = pDataModel.getLbs_id();
            double mLat = pDataModel.getLat();
            double mLon = pDataModel.getLon();
            //用在监测页面，保存监测的POI详情
            mPoiModel = new PoiModel(mBuId, mType, mName, mAddr, mObjId, disStr);
            mPoiModel.setLat(mLat);
            mPoiModel.setLon(mLon);
            // GetDistance takes longitude before latitude for both points; a result of 350 exceeds
            // 300 and shows the single-button dialog, while 250 goes on to measuring.
            double dis = LeanCloud_Commnunity_POI.GetDistance(mLon, mLat, INSTANCE.getmLocationModel().getmMyLon(), INSTANCE
                    .getmLocationModel().getmMyLat());
            if (dis > 300) {
                mDialog = new Dialog(ActivityBDMapModel.this, R.style.loading_dialog_style);
                DialogUitl.getInstance().showSingleBtnDialog(mDialog, R.string.str_distance_confrim, ok,
                        getString(R.string.string_confirm));
                mDialog.setCanceledOnTouchOutside(true);
                Display display = getWindowManager().getDefaultDisplay();
                android.view.WindowManager.LayoutParams mParams = mDialog.getWindow().getAttributes();
                // Integer division comes first: a 1080-pixel display gives 1080 / 4 * 3 = 810
                // pixels of dialog width.
                mParams.width = display.getWidth() / 4 * 3;
                mDialog.getWindow().setAttributes(mParams);
                return;
            }
            // A place with an objectId is already registered and goes straight to measuring;
            // otherwise it is registered through LeanCloud_POI behind a wait dialog, and measuring
            // starts from the handler reply.
            if (mObjId != null && !mObjId.equals("")) {
                startMeasureActivtiy(mPoiModel);
            } else {
                showWaitDialog();
                LeanCloud_POI mLeanCloud = new LeanCloud_POI(mHandler);
                mLeanCloud.addPoiFromBaidu(mBuId, mName, mAddr, mLat, mLon, mObjId, null, mType);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.str_judge_distance_erro, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    OnClickListener ok = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    };

    /**
     * 显示等待提示框
     */
    public void showWaitDialog() {
        // A dialog that is showing is closed and dropped first; one that is not showing is reused.
        dismissDialog();
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.loading_dialog_style);
        }
        DialogUitl.getInstance().showWaitDialog(mDialog);
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        // On a 1080 by 1920 display this gives 720 by 768 pixels.
        layoutParams.width = display.getWidth() / 3 * 2;
        layoutParams.height = display.getHeight() / 5 * 2;
        mDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 进入监测页面
     */
    private void startMeasureActivtiy(PoiModel pPoiModel) {
        // The checks run in a fixed order: no account status opens the guide with the place, no
        // device MAC opens device selection, and only then is measuring considered.
        if (INSTANCE.getmCurrentAccountStatus() == null) {
            Intent mIntent = new Intent(ActivityBDMapModel.this, ActivityGuideMeasure.class);
            CLog.d(TAG, "传递的poimodel：" + pPoiModel.toString());
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("PoiModel", pPoiModel);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
            return;
        }
        if (null == INSTANCE.getmEnvBaoMac()) {
            Intent mintet = new Intent(ActivityBDMapModel.this, ActivitySelectDevice.class);
            // Started for a result with BIND_REQUEST_CODE so a device can be bound before a later
            // measuring attempt.
            startActivityForResult(mintet, UtilConstants.BIND_REQUEST_CODE);
            return;
        }
        if (null != pPoiModel) {
            // isThirdBao devices get a toast instead of the measuring screen.
            if (INSTANCE.isThirdBao()) {
                Toast.makeText(ActivityBDMapModel.this, R.string.str_measure_pro, Toast.LENGTH_SHORT).show();
            } else {
                Intent mIntent = new Intent(ActivityBDMapModel.this, ActivityMeasureSyntheticHCHO.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("PoiModel", pPoiModel);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }

        }
    }

    /**
     * 处理ＨＡＮＤＬＥＲ消息的具体处理函数
     *
     * @param mMsg 消息体
     */
    public void processHandlerMsg(Message mMsg) {
        switch (mMsg.what) {
            case UtilConstants.ADD_PRIVATE_POI_SUCCESS: // 新创建
                // 用户创建的poi成功，获取并保存objectId，进行监测
                String mObjId = (String) mMsg.obj;
                mPoiModel.setObjectId(mObjId);
                startMeasureActivtiy(mPoiModel);
                dismissDialog();
                break;
            case UtilConstants.ADD_PRIVATE_POI_FAILED: // 新创建失败
                dismissDialog();
                // The failure reply's obj is shown as the toast text.
                UtilMethod.showToast(ActivityBDMapModel.this, mMsg.obj + "");
                break;
            case UtilConstants.COMMUNITY_REQUEST_POI_REFRSH_SUCCESS: // poi点更新完成
                // 给当前点击的点添加环境信息
                if (INSTANCE.mCommunityDataModel != null) { // 重置当前位置的点环境信息
                    // mBitmapDe is recomputed from the refreshed harm value so the next tap
                    // restores this marker in the right colour; the highlighted icon only changes
                    // once harm data exists.
                    mBitmapDe = geticon(INSTANCE.mCommunityDataModel.getHarmForList());
                    if (mMaker != null && INSTANCE.mCommunityDataModel.getHarmForList() != null) {// 当存在环境信息时更新
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_map_choose);
                        Matrix m = new Matrix();
                        m.postScale(1.05f, 1.05f);
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                        mMaker.setIcon(BitmapDescriptorFactory.fromBitmap(bm));
                        mMaker.setAnchor(0.5f, 0.5f);
                    }
                    // 并且刷新显示当前位置的信息
                    afterClickMarker(INSTANCE.mCommunityDataModel);
                }
                // Cleared after both success and failure, so a later resume does not send the same
                // place again.
                INSTANCE.mCommunityDataModel = null;
                break;
            case UtilConstants.COMMUNITY_REQUEST_POI_REFRSH_FAILED:// poi更新失败
                INSTANCE.mCommunityDataModel = null;
                break;

        }
    }

    /**
     * 隐藏dialog
     */
    private void dismissDialog() {
        // The field is only cleared after a dialog that is showing is dismissed, so showWaitDialog
        // creates a new dialog in that case.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
