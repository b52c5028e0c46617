/*
 * Shows the detail page for one community location. It reads a PoiModel or CommunityDataModel from
 * the launching intent and asks LeanCloud_Commnunity_POI for the full detail on every resume. The
 * reply is rendered into counters, rating texts, a photo strip, up to 15 measurement rows and a
 * map. Every server reply arrives on mHandler and goes to processHandlerMsg; a detail reply fills
 * mDetailModel, calls setData and then starts location updates, whose listener places the marker
 * once, fits the map bounds and keeps the distance text current. The share, follow, hope and
 * measure buttons check login, data and distance first, and mClickId lets a successful login
 * replay a follow or hope tap through onActivityResult.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoaderSmall;
import com.raltelio.ck2bao.android.adapter.AdapterGallery;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_POI;
import com.raltelio.ck2bao.android.model.CommunityDataDetailModel;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.CommunityDetailMeasureDataModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.HorizontalListView;
import com.raltelio.ck2bao.android.view.NavigationSelectItemPopup;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.util.CLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 小区数据详情界面
 * 
 */
@SuppressLint({"NewApi", "CutPasteId"})
public class ActivityCommunityDataDetail extends ActivityBaoPlusHealth implements View.OnClickListener {

    // Log tag for CLog output. It comes from the runtime class name, so a subclass logs under its
    // own name.
    private final String TAG = getClass().getSimpleName();

    // Receives the replies of the LeanCloud_Commnunity_POI and LeanCloud_POI helpers.
    // dispatchMessage is overridden rather than handleMessage, so every message goes straight to
    // processHandlerMsg and only msg.what is acted on; a Runnable posted here would not be run.
    // The no-argument constructor binds it to the looper of the thread that builds the activity,
    // which lets processHandlerMsg update views directly.
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            processHandlerMsg(msg);
        }
    };
    // ----------------------------------view
    private TextView mTitleTv;
    // Used only by loadTitleImage, which treats a null return from loadImage as "no bitmap yet"
    // and shows the default picture instead.
    private AsyncImageLoaderSmall mLoaderSmall;

    // Toggle between the history list and mMapView, which share one area. It is visible only when
    // measurement history exists.
    private ImageView mShowMap;
    private MapView mMapView;
    // Map controller fetched from mMapView. It carries the marker, the info window, the
    // my-location dot and the bounds fitting.
    private BaiduMap mBDMap;
    // Replaced by startLocation after each successful detail load. A non-null value also tells
    // onDestroy that location teardown is needed.
    private LocationClient mLocClient;

    private TextView mCheckNumTv;
    // Starts with the distance text from the intent model; the location listener overwrites it on
    // every fix.
    private TextView mDistancTv;
    private TextView mHarmTv;
    private TextView mAgo;
    private TextView mTuCaoHarm;
    private TextView mComfor;
    private TextView mTuCaoComfor;

    // Share button. setData paints it green when measurements exist and grey otherwise.
    private LinearLayout mExposeLL;
    private ImageView mExposeIv;

    // Follow button. Its colours come from hasFollowed in setData and are set again when a follow
    // succeeds.
    private LinearLayout mFocusLL;
    private TextView mFocusTv;
    private ImageView mFocusIv;

    // Hope button. It follows the same pattern as follow, but it is also greyed whenever there are
    // no measurements.
    private LinearLayout mHopeLL;
    private TextView mHopeTv;
    private ImageView mHopeIv;

    // view of the layout
    private HorizontalListView mHorizontalListView;
    // Rebuilt in setData whenever the detail holds measurements. It receives the same truncated
    // list as the history rows, so strip positions match the first entries of the detail list.
    private AdapterGallery mHorizontalAdapter;

    private TextView mAddressTv;
    private ImageView mTitleImageIv;

    // ----------------------------------view

    private ScrollView mHistroyDataSV;
    // Emptied and refilled by setMeasureData with one row per shown measurement.
    private LinearLayout mHistoryDataLL;

    // post data
    private PoiModel mPoiModel;
    // Filled from the intent extras. requestDetailData uses mPoiModel when present, otherwise this
    // model, and finishes the activity when both are null.
    private CommunityDataModel mDataModel;
    // Shared by the wait dialog and the distance warning. dismissDialog nulls it after dismissing
    // a showing dialog, so showWaitDialog usually builds a fresh one.
    private Dialog mDialog;

    // Latest detail reply, set only on COMMUNITY_REQUEST_POI_DETAIL_SUCCESS. Until then it is
    // null, and the follow, hope, share and navigation paths return early.
    private CommunityDataDetailModel mDetailModel;

    // 保存点击事件的,以便登录后再调用
    private int mClickId;

    // 保存数据,根据是否有数据来显示不同效果
    private boolean mHasData = false;

    // Marker icon picked by geticon from the detail's harm text in locationOnMap.
    private BitmapDescriptor mBitmapDe;

    // Marker position set by locationOnMap on the first fix. The listener reads it right after
    // that call to compute the live distance.
    private LatLng mCenterLatlng;

    // Popup built by naviChoose. dismissPop closes it after either navigation choice.
    private NavigationSelectItemPopup mPopupName;

    // Mirror the server's follow and hope flags. A success reply sets them true, so a repeated tap
    // shows the thank-you toast instead of calling the server again.
    private boolean hasFollowed;
    private boolean hasHoped;

    // 第一次打开界面的遮幅
    private ImageView mFristLoadIv;

    // Bounds accumulator created once in initView. locationOnMap adds the marker, the first fix
    // adds the user point and a mirrored point, and onMapLoaded re-applies it. Nothing is ever
    // removed, so the bounds only grow for this activity instance.
    private LatLngBounds.Builder builder;
    // Location identity copied from whichever intent model requestDetailData used. judgeMeasure
    // and startMeasureActivtiy build their requests and PoiModel from these fields rather than
    // from mDetailModel.
    private double lat;
    private double lon;
    private String name;
    private String address;

    // Sent with every detail request and POI registration, together with lbs_id and objectId.
    private String baidu_id;

    private int lbs_id;
    // Empty or null means the POI has no server record yet. judgeMeasure then registers it first,
    // and ADD_PRIVATE_POI_SUCCESS stores the new id here.
    private String objectId;
    // Starts as the intent model's text and is replaced by each location fix. startMeasureActivtiy
    // passes the current value into the PoiModel.
    private String distance;

    // The layout must be set before initView looks up views. initListener must run after initView,
    // because it attaches listeners to the views found there.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_community_data_detail);
        initView();
        initListener();
    }

    // mMapView.onResume keeps the map in step with the activity lifecycle. The map-loaded callback
    // fits the map to the points gathered in builder. requestDetailData runs on every resume, so
    // coming back from login, measuring or the gallery refetches and redraws the detail.
    @Override
    protected void onResume() {
        mMapView.onResume();
        mBDMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // builder is null only before initView runs. The null checks keep the callback
                // harmless if it fires in that window.
                if (mBDMap != null && builder != null) {
                    mBDMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }
        });
        super.onResume();
        // Runs after super.onResume so the request starts once the activity is fully resumed. Each
        // successful reply also restarts location through startLocation.
        requestDetailData();
    }

    // The map is paused before the activity's own pause, the reverse of the order used in
    // onResume.
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    // Finds the views and reads the intent extras. It shows the first-use overlay unless the
    // "ComPoiDetail" preference is true, and sets the map to normal tiles with the my-location
    // layer on.
    private void initView() {
        mLoaderSmall = new AsyncImageLoaderSmall(this, true);
        mTitleTv = (TextView) findViewById(R.id.data_detail_name_tv);
        mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontal_listview);
        mHistoryDataLL = (LinearLayout) findViewById(R.id.com_data_history_data_ll);
        mShowMap = (ImageView) findViewById(R.id.com_data_show_map_iv);
        mHistroyDataSV = (ScrollView) findViewById(R.id.history_img_data_sv);

        mMapView = (MapView) findViewById(R.id.com_data_mapview);

        mCheckNumTv = (TextView) findViewById(R.id.com_data_check_tv);
        mDistancTv = (TextView) findViewById(R.id.com_data_distance_tv);
        mHarmTv = (TextView) findViewById(R.id.com_data_harm_leve);
        mAgo = (TextView) findViewById(R.id.com_data_time_tv);

        mTuCaoHarm = (TextView) findViewById(R.id.com_data_talk_harm_tv);
        mComfor = (TextView) findViewById(R.id.com_data_comfor_leve);
        mTuCaoComfor = (TextView) findViewById(R.id.com_data_talk_comfor_tv);

        mExposeLL = (LinearLayout) findViewById(R.id.com_data_exposure_ll);
        mExposeTv = (TextView) findViewById(R.id.com_data_exposure_tv);
        mExposeIv = (ImageView) findViewById(R.id.com_data_exposure_iv);

        mFocusLL = (LinearLayout) findViewById(R.id.com_data_focus_ll);
        mFocusTv = (TextView) findViewById(R.id.com_data_focus_tv);

        mHopeLL = (LinearLayout) findViewById(R.id.com_data_hope_better_ll);
        mHopeTv = (TextView) findViewById(R.id.com_data_hope_better_tv);

        mAddressTv = (TextView) findViewById(R.id.com_data_address_tv);
        mTitleImageIv = (ImageView) findViewById(R.id.com_data_title_picture);

        mBDMap = mMapView.getMap();

        mFocusIv = (ImageView) findViewById(R.id.com_data_focus_iv);
        mHopeIv = (ImageView) findViewById(R.id.com_data_hope_better_iv);

        findViewById(R.id.data_detail_goto_tv).setOnClickListener(this);

        if (getIntent() != null) {
            mDataModel = (CommunityDataModel) getIntent().getSerializableExtra("CommunityDataModel");
            mPoiModel = (PoiModel) getIntent().getSerializableExtra("PoiModel");
        }

        // The overlay stays visible while the saved flag is false. Tapping it in onClick saves
        // true, so it stays hidden on later visits.
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.community_roundprogress);
        mRLChumailv = (RelativeLayout) findViewById(R.id.rl_community_chumailv);
        mTvChumailv = (TextView) findViewById(R.id.tv_chumailv);
        mTvChumailvUnit = (TextView) findViewById(R.id.tv_chumailv_unit);
        mFristLoadIv = (ImageView) findViewById(R.id.iv_zhefu_poi_detail);
        boolean firstLoad = BaoPlusSharepreference.getInstance(this).getBoolean("ComPoiDetail");
        if (!firstLoad) {
            mFristLoadIv.setVisibility(View.VISIBLE);
        } else {
            mFristLoadIv.setVisibility(View.GONE);
        }

        // Reset here so that the first location fix after creation places the marker and fits the
        // bounds exactly once.
        isFirstLoc = true;

        mBDMap = mMapView.getMap();
        mBDMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBDMap.setMyLocationEnabled(true);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBDMap.setMyLocationConfigeration(config);
        // A fresh builder per activity instance. Points added here persist across resumes.
        builder = new LatLngBounds.Builder();


    }

    // The "goto" button already got its listener in initView. This wires the remaining buttons,
    // the overlay and the photo strip to onClick or to the gallery.
    private void initListener() {
        mShowMap.setOnClickListener(this);
        mFristLoadIv.setOnClickListener(this);
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The gallery gets the whole detail model plus the tapped index. Because the strip
                // shows the first 15 entries of that list in order, the index refers to the same
                // entry.
                CLog.d(TAG, "*********arg2:" + position);
                Intent intent = new Intent(ActivityCommunityDataDetail.this, ActivityImageGallery.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DetailModel", mDetailModel);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                ActivityCommunityDataDetail.this.startActivity(intent);
            }
        });

        mExposeLL.setOnClickListener(this);
        mFocusLL.setOnClickListener(this);
        mHopeLL.setOnClickListener(this);
    }

    // Shows the wait dialog, copies the title, distance and location fields from the intent model,
    // and starts the detail request. The reply arrives on mHandler. uid stays empty when nobody is
    // logged in. The mPoiModel branch does not touch mHasData, so its previous value holds until
    // setData recomputes it.
    private void requestDetailData() {
        showWaitDialog();

        if (mPoiModel != null) {
            String poiName = mPoiModel.getName();
            mTitleTv.setText(poiName);
            distance = mPoiModel.getDistance();
            mDistancTv.setText(distance);
            name = mPoiModel.getName();
            address = mPoiModel.getAddress();
            lat = mPoiModel.getLat();
            lon =mPoiModel.getLon();
            objectId = mPoiModel.getObjectId();
            baidu_id = mPoiModel.getBaidu_id();
            lbs_id = mPoiModel.getLbs_id();
            String uid = "";
            if (INSTANCE.getmCurrentAccountUID() != null) {
                uid = INSTANCE.getmCurrentAccountUID();
            }
            new LeanCloud_Commnunity_POI(mHandler).bdGetPoiDetail(baidu_id, name, address, lat,lon, objectId,
                    uid, lbs_id);
            return;
        }
        if (mDataModel != null) {
            String poiName = mDataModel.getName();
            mTitleTv.setText(poiName);
            distance = mDataModel.getDistance();
            mDistancTv.setText(distance);
            name = mDataModel.getName();
            address = mDataModel.getAddress();
            lat = mDataModel.getLat();
            lon = mDataModel.getLon();
            objectId = mDataModel.getObjectId();
            baidu_id = mDataModel.getBaidu_id();
            lbs_id = mDataModel.getLbs_id();

            // For the list model, mHasData is first taken from whether the list entry's harm text
            // is empty. That value holds until setData recomputes it from the actual measurements.
            if (!TextUtils.isEmpty(mDataModel.getHarmForList())) {
                mHasData = true;
            } else {
                mHasData = false;
            }
            String uid = "";
            if (INSTANCE.getmCurrentAccountUID() != null) {
                uid = INSTANCE.getmCurrentAccountUID();
            }
            new LeanCloud_Commnunity_POI(mHandler).bdGetPoiDetail(baidu_id, name, address, lat, lon, objectId,
                    uid, lbs_id);
        } else {
            // With neither extra there is nothing to request, so the activity finishes.
            finish();
        }
    }

    // Renders mDetailModel into the views and then dismisses the wait dialog. With a null model
    // only the dismissal happens. mHasData is recomputed here from the measurement list and
    // overrides the guess made in requestDetailData.
    private void setData() {
        if (mDetailModel != null) {
            List<CommunityDetailMeasureDataModel> mListMeasureData = mDetailModel.getmListMeasureData();
            String imgUrl = null;
            if (mListMeasureData != null && mListMeasureData.size() > 0) {
                // At most 15 measurements are shown. subList returns a view backed by the detail's
                // own list, not a copy. For example, with 20 entries, items 0 to 14 feed the strip
                // and the history rows, and item 0's image becomes the title picture.
                if (mListMeasureData.size() > 15) {
                    mListMeasureData = mListMeasureData.subList(0, 15);
                }
                imgUrl = mListMeasureData.get(0).getImageUrl();
                mHasData = true;
            } else {
                mHasData = false;
            }

            String address = mDetailModel.getAddress();
            String checkNum = mDetailModel.getViewedCount() + "";

            int expose = mDetailModel.getExposedCount();
            int focus = mDetailModel.getFollowersCount();
            int hope = mDetailModel.getHopersCount();

            hasFollowed = mDetailModel.isHasFollowed();
            hasHoped = mDetailModel.isHasHoped();

            String harm = mDetailModel.getHarmForDetail();
            String harmTucao = mDetailModel.getHarmTucao();

            String comfor = mDetailModel.getComfortForDetail();
            String comforTucao = mDetailModel.getComfortTucao();

            String date = mDetailModel.getAgo();
            // Already followed gives grey text with the plain icon. Not followed gives green text
            // with the "press" icon. The hope button below uses the same mapping.
            if (hasFollowed) {
                mFocusIv.setImageResource(R.drawable.img_community_detail_focus_icon);
                mFocusTv.setTextColor(getResources().getColor(R.color.set_gray_color));
            } else {
                mFocusTv.setTextColor(getResources().getColor(R.color.green_leader_color));
                mFocusIv.setImageResource(R.drawable.img_community_detail_focus_icon_press);
            }

            if (hasHoped) {
                mHopeIv.setImageResource(R.drawable.img_community_detail_hope_better_icon);
                mHopeTv.setTextColor(getResources().getColor(R.color.set_gray_color));
            } else {
                mHopeTv.setTextColor(getResources().getColor(R.color.green_leader_color));
                mHopeIv.setImageResource(R.drawable.img_community_hope_detail_better_icon_press);
            }

            // With measurements, the share button turns green, the strip and history rows are
            // built, and the history area replaces the map. The toggle shows the show-map icon so
            // the user can switch.
            if (mListMeasureData != null && mListMeasureData.size() > 0) {
                mExposeTv.setTextColor(getResources().getColor(R.color.green_leader_color));
                mExposeIv.setImageResource(R.drawable.img_community_detail_exposure_icon_press);

                mHorizontalAdapter = new AdapterGallery(ActivityCommunityDataDetail.this, mListMeasureData);
                mHorizontalListView.setAdapter(mHorizontalAdapter);
                setMeasureData(mListMeasureData);

                mHistroyDataSV.setVisibility(View.VISIBLE);

                mMapView.setVisibility(View.GONE);
                mShowMap.setImageResource(R.drawable.img_map_show_icon);
                mShowMap.setVisibility(View.VISIBLE);
            } else {
                // Without measurements mHasData is false, so showOrGoneMapView leaves the map
                // visible through its first or third branch. The toggle is then hidden. The share
                // and hope buttons are greyed even when hasHoped is false, matching hopePoiClick,
                // which refuses without data.
                CLog.d(TAG, "  没有环境数据 隐藏数据部分 显示 地图");
                showOrGoneMapView();
                mShowMap.setVisibility(View.GONE);

                mExposeTv.setTextColor(getResources().getColor(R.color.set_gray_color));
                mExposeIv.setImageResource(R.drawable.img_community_detail_exposure_icon);

                mHopeIv.setImageResource(R.drawable.img_community_detail_hope_better_icon);
                mHopeTv.setTextColor(getResources().getColor(R.color.set_gray_color));
                
            }

            // Null or empty server texts are replaced by placeholder strings. Both tucao texts
            // fall back to the same follow prompt.
            if (TextUtils.isEmpty(harm)) {
                harm = getString(R.string.str_env_not_found);
            }

            if (TextUtils.isEmpty(comfor)) {
                comfor = getString(R.string.str_tem_hum_not_found);
            }

            if (TextUtils.isEmpty(harmTucao)) {
                harmTucao = getString(R.string.str_click_to_follow);
            }

            if (TextUtils.isEmpty(comforTucao)) {
                comforTucao = getString(R.string.str_click_to_follow);
            }
            mCheckNumTv.setText(checkNum);

            mAddressTv.setText(address);

            mExposeTv.setText(getString(R.string.str_pgyx) + "(" + expose + ")");
            mFocusTv.setText(getString(R.string.str_follow) + "(" + focus + ")");
            mHopeTv.setText(getString(R.string.str_hope_better) + "(" + hope + ")");

            mHarmTv.setText(harm);
            mComfor.setText(comfor);

            mTuCaoHarm.setText(harmTucao);
            mTuCaoComfor.setText(comforTucao);

            mAgo.setText(date);

            // 设置出卖率，-255 表示没有数据
            int chumainli = mDetailModel.getChumailv();
            // The value is passed unchanged to the round progress bar.
            // UtilMethod.getProgressBarColor returns two colours: index 0 colours the arc and both
            // texts, and index 1 colours the ring behind it.
            if(chumainli!=-255){
                mRLChumailv.setVisibility(View.VISIBLE);
                int[] colors = UtilMethod.getProgressBarColor(chumainli);
                mRoundProgressBar.setProgress(chumainli);
                mRoundProgressBar.setCricleProgressColor(colors[0]);
                mRoundProgressBar.setCricleColor(colors[1]);
                mTvChumailv.setText(chumainli+"");
                mTvChumailv.setTextColor(colors[0]);
                mTvChumailvUnit.setTextColor(colors[0]);
            }else{
                mRLChumailv.setVisibility(View.INVISIBLE);
            }
            
            CLog.d(TAG, "  url:" + imgUrl);
            // imgUrl is still null when there are no measurements. In that case loadTitleImage
            // only resets the scaling.
            loadTitleImage(imgUrl);
        }

        // Runs even when mDetailModel is null, so the wait dialog opened by requestDetailData
        // always closes here after a successful reply.
        dismissDialog();
    }

    // Each successful detail load calls this, and that happens on every resume. Stopping the
    // earlier client first keeps only one client sending fixes.
    private void startLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates match the map's coordinate system, so fixes can be drawn and compared
        // with the marker directly. A scan span of 1000 ms makes onReceiveLocation fire
        // repeatedly, about once a second, rather than once.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    // When the loader returns a bitmap it is shown centre-cropped. When it returns null the
    // default community picture is shown with the same cropping. With no url the current image
    // stays, and only the scaling switches to fit-centre without bound adjustment.
    private void loadTitleImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The url is stored as the view's tag before loading starts. A progress drawable fills
            // the view until a result is set.
            mTitleImageIv.setTag(url);
            mTitleImageIv.setImageResource(R.drawable.drawble_image_progress);
            Bitmap bitmap = mLoaderSmall.loadImage(mTitleImageIv, url);

            if (bitmap != null) {
                mTitleImageIv.setImageBitmap(bitmap);
                mTitleImageIv.setAdjustViewBounds(true);
                mTitleImageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                mTitleImageIv.setImageResource(R.drawable.img_community_defult_pictrue);
                mTitleImageIv.setAdjustViewBounds(true);
                mTitleImageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            mTitleImageIv.setAdjustViewBounds(false);
            mTitleImageIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    // Called only on the first fix. It clears all overlays and adds one fixed marker centred on
    // the detail location. It adds that point to builder and opens an info window offset -47 on
    // the y axis; tapping the window starts navigation through naviChoose.
    private void locationOnMap() {
        if (mDetailModel == null) {
            return;
        }
        // clear removes any earlier marker and info window, so only one of each is on the map.
        mBDMap.clear();
        mBitmapDe = geticon(mDetailModel.getHarmForDetail());

        mCenterLatlng = new LatLng(mDetailModel.getLat(), mDetailModel.getLon());
        MarkerOptions option = new MarkerOptions().icon(mBitmapDe).position(mCenterLatlng).draggable(false).visible(true)
                .anchor(0.5f, 0.5f);
        mBDMap.addOverlay(option);
        
        builder.include(mCenterLatlng);
        
        View view = View.inflate(this, R.layout.layout_community_data_detail_map_info_window, null);

        InfoWindow.OnInfoWindowClickListener listener = null;
        listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                naviChoose();
            }
        };
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), mCenterLatlng, -47, listener);
        mBDMap.showInfoWindow(mInfoWindow);
    }

    // Three cases. If the history is visible, the map replaces it and the toggle shows the hide
    // icon. If the history is hidden and data exists, the history comes back with the show icon.
    // Otherwise the map is shown and the toggle hidden. With data, one tap switches from history
    // to map and the next tap switches back.
    private void showOrGoneMapView() {
        if (mMapView != null && mHistroyDataSV.getVisibility() == View.VISIBLE) {
            mHistroyDataSV.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);

            mShowMap.setImageResource(R.drawable.img_map_gone_icon);
        } else if (mHasData && mMapView != null) {
            mHistroyDataSV.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);

            mShowMap.setImageResource(R.drawable.img_map_show_icon);
            mShowMap.setVisibility(View.VISIBLE);
        } else if (mMapView != null) {
            mHistroyDataSV.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);

            mShowMap.setVisibility(View.GONE);
        }

    }

    // Builds one row per measurement with 20-pixel margins on all sides. Each reading goes through
    // EnvLeveFactoryManager.getFactory with its model class. The returned EnvLevelModel supplies
    // the display text and a colour string, which Color.parseColor turns into the text and line
    // colour. parseColor throws IllegalArgumentException for a string it cannot parse.
    private void setMeasureData(List<CommunityDetailMeasureDataModel> mListMeasureData) {

        // Clearing first keeps repeated setData calls, one per resume, from stacking duplicate
        // rows.
        mHistoryDataLL.removeAllViews();

        for (int i = 0; i < mListMeasureData.size(); i++) {

            CommunityDetailMeasureDataModel data = mListMeasureData.get(i);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View view = mInflater.inflate(R.layout.layout_com_data_history_item, null);

            // 添加布局
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.bottomMargin = 20;
            param.topMargin = 20;
            param.leftMargin = 20;
            param.rightMargin = 20;
            mHistoryDataLL.addView(view, param);

            // 获得控件设置数据和颜色
            TextView mTime = (TextView) view.findViewById(R.id.id_tv_time);

            TextView mTemp = (TextView) view.findViewById(R.id.id_tv_temp);
            View mTempLine = (View) view.findViewById(R.id.id_tv_temp_line);

            TextView mHumidity = (TextView) view.findViewById(R.id.id_tv_humidity);
            View mHumidityLine = (View) view.findViewById(R.id.id_tv_humidity_line);

            TextView mNoise = (TextView) view.findViewById(R.id.id_tv_noise);
            View mNoiseLine = (View) view.findViewById(R.id.id_tv_noise_line);

            TextView mPm = (TextView) view.findViewById(R.id.id_tv_pm);
            View mPmLine = (View) view.findViewById(R.id.id_tv_pm_line);

            TextView mCH2o = (TextView) view.findViewById(R.id.id_tv_hcho);
            View mCH2oLine = (View) view.findViewById(R.id.id_tv_hcho_line);

            mTime.setText(data.getMeasuring_time());

            // Temperature and HCHO display mResultValueTem, while humidity, noise and PM display
            // mResultValue. Each value gets its own unit suffix, except PM, which has none.
            EnvLevelModel temF = EnvLeveFactoryManager.getFactory(TemperatureModle.class, data.getTemperature());
            int temcolor = Color.parseColor(temF.mColor);
            mTemp.setText(temF.mResultValueTem + "℃");
            mTemp.setTextColor(temcolor);
            mTempLine.setBackgroundColor(temcolor);

            EnvLevelModel humF = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, data.getHumidity());
            int humColor = Color.parseColor(humF.mColor);
            mHumidity.setText(humF.mResultValue + "%");

            mHumidity.setTextColor(humColor);
            mHumidityLine.setBackgroundColor(humColor);

            EnvLevelModel noiseF = EnvLeveFactoryManager.getFactory(NoiseModel.class, data.getNoise());
            int noiseColor = Color.parseColor(noiseF.mColor);
            mNoise.setText(noiseF.mResultValue + "dB");
            mNoise.setTextColor(noiseColor);
            mNoiseLine.setBackgroundColor(noiseColor);

            EnvLevelModel pmF = EnvLeveFactoryManager.getFactory(PMEvnModel.class, data.getPm());
            int pmColor = Color.parseColor(pmF.mColor);
            mPm.setText(pmF.mResultValue + "");
            mPm.setTextColor(pmColor);
            mPmLine.setBackgroundColor(pmColor);

            // The raw value is divided by 1.34 before classification, so both the text and the
            // colour reflect the scaled figure. For example, a raw 0.134 is passed in as 0.1.
            EnvLevelModel cH2oF = EnvLeveFactoryManager.getFactory(HCHOModle.class, data.getCh2o() / 1.34f);
            int cH2oColor = Color.parseColor(cH2oF.mColor);
            mCH2o.setText(cH2oF.mResultValueTem + "mg/m³");
            mCH2o.setTextColor(cH2oColor);
            mCH2oLine.setBackgroundColor(cH2oColor);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Location teardown only runs when a location client was started, that is after
        // detail data loaded at least once. The map view is destroyed either way.
        if (mLocClient != null) {
            mLocClient.stop();
            mBDMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            // Setting mMapView to null makes any fix delivered after this point return early in
            // onReceiveLocation.
            mMapView = null;
        } else {
            mMapView.onDestroy();
        }
    }

    // Closes the screen. It takes a View so it can serve as a click handler.
    public void goback(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // dismissDialog runs first and nulls a showing dialog, so a new Dialog is usually built here.
    // Width and height are integer-divided before scaling. On a 1080 by 1920 display this gives
    // (1080/3)*2 = 720 wide and (1920/5)*2 = 768 high.
    private void showWaitDialog() {
        dismissDialog();
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.loading_dialog_style);
        }
        DialogUitl.getInstance().showWaitDialog(mDialog);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (display.getWidth() / 3) * 2;
        p.height = (int) (display.getHeight() / 5) * 2;
        mDialog.getWindow().setAttributes(p);
    }

    // Only a showing dialog is dismissed and released. One that was created but is not showing
    // stays in mDialog, and showWaitDialog reuses it.
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // judgeMeasure may warn about distance, register the POI or start measuring. After that,
        // if data exists, the history view is brought back in place of the map.
        case R.id.data_detail_goto_tv:
            judgeMeasure() ;
            if (mHasData) {
                mHistroyDataSV.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.GONE);
                mShowMap.setImageResource(R.drawable.img_map_show_icon);
            }

            break;
        case R.id.com_data_exposure_ll:// 曝光
            // mClickId is saved before any check so that a login result can route back. On replay
            // the exposure case does nothing.
            mClickId = R.id.com_data_exposure_ll;
            if (mHasData) {

                String url = null;
                // uid is filled only when an account status exists. Otherwise the share link
                // carries an empty u parameter.
                BeanSQLAccountStatus status = INSTANCE.getmCurrentAccountStatus();
                String uid = "";
                if (status != null) {
                    uid = INSTANCE.getmCurrentAccountUID();
                }
                
                if (mDetailModel == null) {
                    return;
                }
                url = "http://u.health-app.example/poi?id=" + mDetailModel.getObjectId() + "&u=" + uid;
                String shareContent = mDetailModel.getShareText();
                String productId = mDetailModel.getObjectId();
                String title = mDetailModel.getName();
                String thumbImageUrl = "";

                // The thumbnail is the first measurement's image from the full list, the same
                // image loadTitleImage shows. It stays empty without measurements.
                if (mDetailModel.getmListMeasureData() != null && mDetailModel.getmListMeasureData().size() > 0) {
                    thumbImageUrl = mDetailModel.getmListMeasureData().get(0).getImageUrl();
                }

                ShareRecordModel shareModel = new ShareRecordModel();

                shareModel.setmUrl(url);
                shareModel.setmIsSharePicture(false);
                // The title joins the POI name and the share text with a comma, giving
                // "Name,Text".
                shareModel.setmUrlTitle(title + "," + shareContent);
                shareModel.setmUrlDescription(shareContent);
                shareModel.setmThumbImageUrl(thumbImageUrl);
                shareModel.setmBitmapByte(null);
                shareModel.setmProductId(productId);
                // Util.mHandler is a static field. Share results go to this activity's
                // mSharePoiHandler until another screen replaces it.
                Util.mHandler = mSharePoiHandler;
                new SharePlatformItemPopup(this, findViewById(R.id.title_relativelayout), shareModel);
            } else {
                UtilMethod.showToast(this, getString(R.string.str_puguangshuju_to_share));
            }

            break;
        case R.id.com_data_focus_ll:// 关注
            // Following needs a loaded detail but not measurement data. Hope and share do need
            // measurement data.
            if (mDetailModel == null) {
                return;
            }
            followPoiClick();
            break;
        case R.id.com_data_hope_better_ll:// 希望

            if (mDetailModel == null) {
                return;
            }
            hopePoiClick();
            break;
        case R.id.com_data_show_map_iv:
            showOrGoneMapView();
            break;
        // Hides the first-use overlay and saves the flag so initView keeps it hidden next time.
        case R.id.iv_zhefu_poi_detail:
            mFristLoadIv.setVisibility(View.GONE);
            BaoPlusSharepreference.getInstance(this).saveBoolean("ComPoiDetail", true);
            break;
        default:
            break;
        }

    }

    // Compares the POI position with INSTANCE's location model (mMyLon and mMyLat), passing
    // longitude before latitude for each point. Above 300 it only shows a one-button warning.
    // Within range, a POI with no objectId is first registered through LeanCloud_POI, and the
    // ADD_PRIVATE_POI_SUCCESS reply stores the id and starts measuring. Otherwise measuring starts
    // at once.
    private void judgeMeasure() {
        double dis = LeanCloud_Commnunity_POI.GetDistance(lon, lat, INSTANCE.getmLocationModel().getmMyLon(),
                INSTANCE.getmLocationModel().getmMyLat());

        if (dis > 300) {
            // This warning dialog is assigned straight to mDialog. The ok listener dismisses it
            // through dismissDialog.
            mDialog = new Dialog(this, R.style.loading_dialog_style);
            DialogUitl.getInstance().showSingleBtnDialog(mDialog, R.string.str_distance_confrim, ok, "确定");
            mDialog.setCanceledOnTouchOutside(true);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            // The dialog is three quarters of the display width. For example, a 1080-wide display
            // gives 1080/4*3 = 810.
            p.width = (int) (display.getWidth() / 4 * 3);
            mDialog.getWindow().setAttributes(p);
        } else {
            if (objectId == null || objectId.equals("")) {
                showWaitDialog();
                new LeanCloud_POI(mHandler).addPoiFromBaidu(baidu_id, name, address, lat,lon, objectId, null,lbs_id);
            } else {
                startMeasureActivtiy();
            }

        }
    }

    // Builds a PoiModel from the stored fields, including the live distance. Without an account it
    // opens the guide screen with the POI. Without a bound device MAC it opens device selection
    // for a result, and onActivityResult re-enters here on BIND_RESUTL_CODE. When isThirdBao is
    // true it shows a toast and stops. Otherwise it opens the HCHO measurement screen with the
    // POI.
    private void startMeasureActivtiy() {
        PoiModel poimodel = null;
        poimodel = new PoiModel(baidu_id, lbs_id, name, address, objectId, distance);
        poimodel.setLat(lat);
        poimodel.setLon(lon);
        if (INSTANCE.getmCurrentAccountStatus() == null) {
            Intent i = new Intent(this, ActivityGuideMeasure.class);
            CLog.d(TAG, "传递的poimodel：" + poimodel.toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("PoiModel", poimodel);
            i.putExtras(bundle);
            this.startActivity(i);
        } else {
            if (INSTANCE.getmEnvBaoMac() == null) {
                this.startActivityForResult(new Intent(this, ActivitySelectDevice.class), UtilConstants.BIND_REQUEST_CODE);
                return;
            }
            if(INSTANCE.isThirdBao()){
                Toast.makeText(this, R.string.str_measure_pro,Toast.LENGTH_SHORT).show();
                return;
                
            }
            Intent intent = new Intent(this, ActivityMeasureSyntheticHCHO.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PoiModel", poimodel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    // Positive button of the distance warning. dismissDialog closes the dialog and releases it.
    View.OnClickListener ok = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog();

        }
    };

    // If the package passed to isAvilible here is installed, a popup offers both navigation
    // choices. Otherwise startBdNavigation runs directly. The dismiss listener sets the window
    // alpha back to 1.
    private void naviChoose() {
        if (mDetailModel == null) {
            return;
        }

        if (isAvilible(this, "com.autonavi.minimap")) {
            mPopupName = new NavigationSelectItemPopup(this, mBaidu, mGaoDe);
            mPopupName.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
            mPopupName.showAtLocation((View) findViewById(R.id.title_relativelayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            startBdNavigation();
        }
    }
    
    View.OnClickListener mGaoDe = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            double[] bd = map_tx2bd(mDetailModel.getLat(),mDetailModel.getLon());
            
            bd_decrypt(bd[0],bd[1]);
            CLog.d(TAG, "mDetailModel.getLat():"+mDetailModel.getLat()+" mDetailModel.getLon():"+mDetailModel.getLon()+" name :"+mDetailModel.getName());
            // The navi URI carries the detail's name, lat and lon, with style=2 and dev=0.
            // setPackage limits the intent to that one app. startActivity throws
            // ActivityNotFoundException if nothing handles it.
            String url = "androidamap://navi?sourceApplication=环境点评&poiname=" + mDetailModel.getName()
                    + "&lat=" + mDetailModel.getLat() + "&lon=" +mDetailModel.getLon()+ "&style=2" + "&dev=" + 0;
            
            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri
                    .parse(url));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
            dismissPop();
        }
    };

    // Closes the navigation popup only when it exists and is showing, so calling it twice is
    // harmless.
    private void dismissPop() {
        if (mPopupName != null && mPopupName.isShowing()) {
            mPopupName.dismiss();
        }
    }

    View.OnClickListener mBaidu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startBdNavigation();
            dismissPop();
        }
    };

    // Returns true only when packageName appears among the packages PackageManager reports. A null
    // list gives false. The list is rebuilt on every call.
    private boolean isAvilible(Context context, String packageName) {

        final PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        List<String> pName = new ArrayList<String>();

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);
    }
    
    //百度导航
    private void startBdNavigation() {
        // The start point comes from the location model's mLat, mLon, street and district.
        // judgeMeasure instead uses mMyLat and mMyLon from the same model.
        double start_lat = INSTANCE.getmLocationModel().getmLat();
        double start_lon = INSTANCE.getmLocationModel().getmLon();
        String start_name = INSTANCE.getmLocationModel().getStreet();
        String end_name = mDetailModel.getName();
        String address = mDetailModel.getAddress();
        String region = INSTANCE.getmLocationModel().getDistrict();

        // With the Baidu map app installed, an intent: URI with the bdapp scheme and that app's
        // package is parsed and started. A URISyntaxException is printed and nothing opens.
        // Otherwise the web directions page is opened in a viewer through ACTION_VIEW, with the
        // district and address added as origin and destination regions.
        if (isAvilible(this, "com.baidu.BaiduMap")) {
            String uriString = "intent://map/direction?origin=latlng:" + start_lat + "," + start_lon + "|name:"
                    + start_name
                    + "&destination=latlng:" + mDetailModel.getLat() + "," + mDetailModel.getLon() + "|name:"
                    + end_name
                    + "&mode=driving&src=环境点评#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

            try {
                Intent intent = Intent.getIntent(uriString);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            String uri = "http://api.map.baidu.com/direction?origin=latlng:" + start_lat + "," + start_lon + "|name:"
                    + start_name
                    + "&destination=latlng:" + mDetailModel.getLat() + "," + mDetailModel.getLon() + "|name:"
                    + end_name
                    + "&mode=driving" + "&origin_region=" + region + "&destination_region=" + address
                    + "&output=html&src=环境点评";

            Uri u = Uri.parse(uri);
            startActivity(new Intent(Intent.ACTION_VIEW, u));
        }
    }

    // --------------------------------------------以下业务逻辑

    private void hopePoiClick() {
        // Hoping needs measurement data and a login. Without a login the login dialog appears, and
        // mClickId lets onActivityResult repeat this call. An earlier hope only shows the
        // thank-you toast. Otherwise a server request goes out with the wait dialog shown, and the
        // reply comes back as COMMUNITY_REQUEST_HOPE_POI_SUCCESS or FAILED.
        mClickId = R.id.com_data_hope_better_ll;
        if (mHasData) {
            if (INSTANCE.getmCurrentAccountStatus() == null) {
                DialogUitl.getInstance().showLoginRegisterDialog(this);
                return;
            }

            if (hasHoped) {
                UtilMethod.showToast(this, R.string.str_thank_you_already_record);
            } else {
                showWaitDialog();
                String uid = INSTANCE.getmCurrentAccountUID();
                String poiId = mDetailModel.getObjectId();
                new LeanCloud_Commnunity_POI(mHandler).hopePoi(uid, poiId);
            }
        } else {
            UtilMethod.showToast(this, R.string.str_to_have_the_data_for_your_comment_soon);
        }
    }

    private void followPoiClick() {

        // Following needs only a login, not data. The flow is the same as hopePoiClick, and the
        // reply comes back as COMMUNITY_REQUEST_FLLOW_POI_SUCCESS or FAILED.
        mClickId = R.id.com_data_focus_ll;
        if (INSTANCE.getmCurrentAccountStatus() == null) {
            DialogUitl.getInstance().showLoginRegisterDialog(this);
            return;
        }

        if (hasFollowed) {
            UtilMethod.showToast(this, R.string.str_thank_you_already_record_attention);
        } else {
            showWaitDialog();
            String uid = INSTANCE.getmCurrentAccountUID();
            String poiId = mDetailModel.getObjectId();
            new LeanCloud_Commnunity_POI(mHandler).followPoi(uid, poiId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LOGIN_RESUTL_CODE must match as both the request code and the result code before the
        // saved click is replayed. The replay re-runs every check in followPoiClick or
        // hopePoiClick.
        if (requestCode == UtilConstants.LOGIN_RESUTL_CODE && resultCode == UtilConstants.LOGIN_RESUTL_CODE) {

            switch (mClickId) {
            case R.id.com_data_exposure_ll:
                break;

            case R.id.com_data_focus_ll:
                followPoiClick();
                break;
            case R.id.com_data_hope_better_ll:
                hopePoiClick();
                break;

            default:
                break;
            }
        } else if (requestCode == UtilConstants.BIND_REQUEST_CODE && resultCode == UtilConstants.BIND_RESUTL_CODE) {
            // After a device is bound, the measure flow restarts from the top and re-checks the
            // account, MAC and device type.
            startMeasureActivtiy();
        }
    }

    // Handles every reply posted to mHandler. Each success updates the views and local flags, and
    // each failure shows msg.obj as a toast. Every case except the detail success, which leaves it
    // to setData, dismisses the wait dialog itself.
    private void processHandlerMsg(Message msg) {
        switch (msg.what) {
        
        case UtilConstants.COMMUNITY_REQUEST_POI_DETAIL_SUCCESS:// 获取小区数据成功
            // A null payload changes nothing here. Location starts only after setData, because
            // locationOnMap and the distance code need mDetailModel and mCenterLatlng.
            if (msg.obj != null) {
                mDetailModel = (CommunityDataDetailModel) msg.obj;
                setData();
                startLocation();
                
            }
            break;

        case UtilConstants.COMMUNITY_REQUEST_POI_DETAIL_FAILED:
            // String concatenation turns a null msg.obj into the text "null" rather than throwing.
            UtilMethod.showToast(this, "" + msg.obj);
            dismissDialog();
            break;

        case UtilConstants.COMMUNITY_REQUEST_FLLOW_POI_SUCCESS:// 关注成功

            // The payload is cast to Integer, the new follower count. A non-Integer payload throws
            // ClassCastException. The grey frame set here is never set by setData, so it stays
            // until the activity is recreated.
            String countFollow = "" + (Integer) msg.obj;
            hasFollowed = true;
            UtilMethod.showToast(this, R.string.str_thank_you_already_record_attention);
            mFocusTv.setText(getString(R.string.str_follow) + "(" + countFollow + ")");
            mFocusTv.setTextColor(getResources().getColor(R.color.set_gray_color));
            mFocusLL.setBackgroundResource(R.drawable.img_com_data_detail_hui_kuang);
            mFocusIv.setImageResource(R.drawable.img_community_detail_focus_icon);
            dismissDialog();
            break;

        case UtilConstants.COMMUNITY_REQUEST_FLLOW_POI_FAILED:

            UtilMethod.showToast(this, "" + msg.obj);
            dismissDialog();
            break;

        case UtilConstants.COMMUNITY_REQUEST_HOPE_POI_SUCCESS:// 希望地点更好成功

            // Same pattern as the follow success. hasHoped becomes true first, so later taps only
            // show the toast.
            hasHoped = true;
            String countHope = "" + (Integer) msg.obj;
            mHopeTv.setText(getString(R.string.str_hope_better) + "(" + countHope + ")");
            mHopeTv.setTextColor(getResources().getColor(R.color.set_gray_color));
            mHopeLL.setBackgroundResource(R.drawable.img_com_data_detail_hui_kuang);
            mHopeIv.setImageResource(R.drawable.img_community_detail_hope_better_icon);

            UtilMethod.showToast(this, R.string.str_thank_you_already_record);
            dismissDialog();
            break;

        case UtilConstants.COMMUNITY_REQUEST_HOPE_POI_FAILED:

            UtilMethod.showToast(this, "" + msg.obj);
            dismissDialog();
            break;

        // Only the exposure count text changes. The button colours set in setData stay as they
        // were.
        case UtilConstants.COMMUNITY_REQUEST_EXPOSE_POI_SUCCESS:// 更新曝光数

            String countExpose = "" + (Integer) msg.obj;
            mExposeTv.setText(getString(R.string.str_pgyx) + "(" + countExpose + ")");

            dismissDialog();
            break;
        case UtilConstants.ADD_PRIVATE_POI_SUCCESS:
            // The new id is kept so that later judgeMeasure calls skip registration. The measure
            // flow starts before the wait dialog is dismissed.
            objectId = (String) msg.obj;
            startMeasureActivtiy();
            dismissDialog();
            break;

        case UtilConstants.ADD_PRIVATE_POI_FAILED:
            dismissDialog();
            UtilMethod.showToast(this, "" + msg.obj);
            break;

        default:
            break;
        }
    }

    // 定位
    private boolean isFirstLoc = true;// 是否首次定位

    // Receives fixes from the LocationClient made in startLocation. onReceivePoi is empty.
    public class MyLocationListenner implements BDLocationListener {

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }

            CLog.d(TAG, "收到实时定位返回地址 isFirstLoc:" + isFirstLoc);
        
            // The accuracy circle uses the fix's radius, and the direction is fixed at 100.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBDMap.setMyLocationData(locData);
            // Runs once per activity. It places the marker, then adds the user point and that
            // point mirrored through the user. This keeps the user at the centre of the fitted
            // bounds. For example, marker (30.0, 120.0) and user (30.1, 120.2) give mirror (30.2,
            // 120.4); the bounds span 30.0 to 30.2 and 120.0 to 120.4, centred on the user.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                locationOnMap();
                //计算zoom  *2的方式  在就近的位置
                builder.include(ll);
                double dNewLat = 2 * location.getLatitude() - mCenterLatlng.latitude;
                double dNewLon = 2 * location.getLongitude() - mCenterLatlng.longitude;
                LatLng njresult1 = new LatLng(dNewLat, dNewLon);
                builder.include(njresult1);
                mBDMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                
            }

            // Measures from the marker to each fix, passing longitude before latitude. Above
            // 100*1000 a "far" string is used. Otherwise the value is truncated to an int and
            // formatted by UtilMethod.distanceMath, so 2345.8 becomes "2345". The result is also
            // stored in distance, which startMeasureActivtiy passes on.
            double distanceMeters = LeanCloud_Commnunity_POI.GetDistance(mCenterLatlng.longitude, mCenterLatlng.latitude, location.getLongitude(), location.getLatitude());
            location.getLongitude();
            if(distanceMeters > 100*1000){
                distance = getString(R.string.str_is_so_far);
            }else {
                distance = UtilMethod.distanceMath("" + (int) distanceMeters);
            }

            mDistancTv.setText(distance);
            
        }
    }
    // ------------------------------------定位

}
