/*
 * Drives the home-screen fragment. It shows the newest stored measurement as colored bubbles
 * around a circular layout, along with a cached weather panel, a start-measure overlay and a
 * promotional popup. A preference flag, reread at creation and on every resume, chooses between
 * two layouts. The flag-set layout adds PM10, TVOC and ECO2 bubbles and a PM2.5/PM10 weather
 * strip; the other shows an AQI panel and runs a timed bubble animation. Location and weather
 * results arrive as messages on mHandler, which passes them to processHandlerMsg to reread stored
 * rows and repaint views. Tapping the start button checks login and a bound device before showing
 * the overlay that launches a measurement activity.
 */
package com.raltelio.ck2bao.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.util.UtilTime;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityPrize;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureOnlyHCHO;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasurementCom3Bao;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.leancloud.OperationLeanCloud;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.perioddata.CO2Model;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PM10Model;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TVOCModle;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.android.sinapoi.OperationSinaPoi;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.CircleLayout;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.gifview.GifView;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.welsavik.health.syn.events.UIEvent;
import com.welsavik.health.util.CLog;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"NewApi", "InflateParams", "HandlerLeak", "CutPasteId", "SimpleDateFormat"})
public class FragmentBao extends Fragment implements OnClickListener {
	private final String TAG = this.getClass().getSimpleName();// TAG
	private TextView mTemTV ;//温度
	private TextView mHumiTV;//湿度
	RelativeLayout mPM_Rela , mHumidity_Rela, mTvoc_Rela , mTem_Rela , mNoise_Rela;
	private TextView mAqiTV;//
	private TextView mLeveTV;//
	private TextView mConditionTV;//
	private TextView mSourceTV;//
	private TextView mLocationTV;//
	private TextView mUpdateTimeTV;
	private ImageView mWetherImage;

	public ImageView mActivityImg;

	public GifView mGifViewPrize;
	private Button mRefreshWetherBtn; //刷新天气按钮
	private ProgressBar mLoadWetherBar; //刷新进度条
	private LinearLayout mWetherAqiLinear; //检测到天气信息的布局
	private LinearLayout mWetherCk3Linear; //Bao3的天气信息布局
	private TextView mTvPm25 , mTvPm10;
	private LinearLayout mPm25LL , mPm10LL;

	// Application singleton captured once when the class loads. The database, account, device,
	// location model and location client are all reached through it.
	protected final static  BaoPlusApplication INSTANCE = BaoPlusApplication.getInstance();
	private GradientDrawable mGradientDrawable;
	// Mirrors the "ck3_bao" preference. It is reread in onCreateView, initMeasureResultView and
	// updateView, so the value read last decides which layout, animation branch and measurement
	// activity are used.
	private boolean mIsBao3 ;
	private TextView mLoactionText; // 检测地理位置文本
	private TextView mTimeText;//检测的时间文本

	private TextView mTemperatureText , mTemperTextUnit;//显示数量
	private TextView mHumidityText, mHumidityTextUnit;
	private TextView mNoiseText, mNoiseUnit;
	private TextView mPMText;
	private TextView mHchoText,mHchoTextUnit;
	private TextView mTempLeveText; //显示的级别
	private TextView mHumidityLeveText;
	private TextView mNoiseLeveText;
	private TextView mPMLeveText;
	private TextView mHchoLeveText;// 甲醛合成段的显示级别
	private Button mTemperatureBtn;//显示的颜色
	private Button mHumidityBtn;
	private Button mNoiseBtn;
	private Button mPMBtn;
	private Button mHchoBtn;
	private CircleLayout mCirclelayout;
	private Button mBegin;
	private TextView mPm10Text,mPm10LeveText; //增加了PM10/TVOC/ECO2和变量
	private Button mPM10Btn;//PM10气泡
	private TextView mTvocText,mTvocUnit,mTvocLeveText;
	private Button mTvocBtn;//TVOC的气泡
	private TextView mECo2Text,mECo2LeveText,mECo2Uint;
	private Button mECo2Btn;//ECO2气泡
	private RelativeLayout mStartBgRelative;//开始测量的背景
	public  View   mView; //主页的View
	private RelativeLayout mStartRelative; // 开始测量的布局
	// Step counter for the staged start animation. The timer task raises it and sends it as the
	// message code to mHandlerAnimation, which animates one group for codes 1 to 6. initView sets
	// it to 0 and onPause sets it to 8.
	private int mWhichAnimation  =0 ; //动画顺序
	//主线程更新界面
	private Handler mHandler  = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			processHandlerMsg(msg);
		}
	};

	// Shared by the promo popup and the no-device dialog. beaginMesure replaces it with a new
	// instance, so the reuse check in showDialog only sees whichever dialog was stored last.
	private Dialog  mDialog ;//提示框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_fragment_bao, container,false);
		// These unspecified measure specs are only written to the log below; nothing is measured
		// with them.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Read before initView and startTimer so both pick the right layout and animation branch.
		mIsBao3 = BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ck3_bao");
		initView(mView);

		// The refresh button stays hidden and the progress bar shown until setLastWetherData finds
		// a cached row or a location failure (code 102) arrives.
		mRefreshWetherBtn.setVisibility(View.GONE);
		mLoadWetherBar.setVisibility(View.VISIBLE);
		startTimer(); //开启定时器
		CLog.d(TAG, "onCreateView  fragment home width:"+mView.getMeasuredWidth()+ " height:"+mView.getMeasuredHeight()+"  w:"+w+"  h:"+h);
		return mView;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Raising the step past 6 means a task that still fires afterwards sends 9, which matches
		// no animation, and schedules nothing further.
		mWhichAnimation = 8;
		stopTimer();
		CLog.d(TAG, "onPause***********************");
	}
	@Override
	public void onResume(){
		super.onResume();
		Handler handler1 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mView.requestLayout();
				mView.invalidate();
				CLog.d(TAG, "onResume*************"+mCirclelayout.getMeasuredWidth()+"  h:"+mCirclelayout.getHeight());
				mCirclelayout.measure(mCirclelayout.getMeasuredWidth(), mCirclelayout.getHeight());
				mCirclelayout.requestLayout();
				mCirclelayout.invalidate();
				if(mIsFristLoad){
					mWhichAnimation =0;
					mIsFristLoad = false;
				}
			}
		};
		handler1.postDelayed(null, 100);
		// Reapplies the layout choice and refills measurement and weather data each time the
		// fragment resumes, so a model change or new record made on another screen shows here.
		updateView();
	}

	//初始化组件
	private void initView(View v){
		// Looks up the weather panel, promo views, start overlay and weather strips, and wires
		// their clicks to this fragment. It then binds the result bubbles through
		// initMeasureResultView. It must run after mView is inflated, because one strip lookup and
		// initMeasureResultView use mView rather than v.
		mLoactionText = (TextView) v.findViewById(R.id.location_textview);
		mTimeText = (TextView) v.findViewById(R.id.time_textview);
		//温度和湿度,AQI Leve
		mTemTV = (TextView) v.findViewById(R.id.wether_temp_tv);
		mHumiTV = (TextView) v.findViewById(R.id.wether_humidity_tv);
		mAqiTV = (TextView) v.findViewById(R.id.wether_aqi_tv);
		mLeveTV = (TextView) v.findViewById(R.id.wether_aqi_leve_tv);
		mConditionTV = (TextView) v.findViewById(R.id.wether_leve_tv);
		mSourceTV = (TextView) v.findViewById(R.id.wether_source_tv);
		mLocationTV = (TextView) v.findViewById(R.id.wether_location_tv);
		mRefreshWetherBtn = (Button) v.findViewById(R.id.wether_refresh_btn);
		mUpdateTimeTV = (TextView) v.findViewById(R.id.wether_updatetime_tv);
		mWetherImage  = (ImageView) v.findViewById(R.id.wether_iv);
		mRefreshWetherBtn.setOnClickListener(this);

		mLoadWetherBar = (ProgressBar) v.findViewById(R.id.id_load_wether_bar);
		mRefreshWetherBtn.setVisibility(View.GONE);
		mLoadWetherBar.setVisibility(View.VISIBLE);

		mWetherAqiLinear = (LinearLayout) v.findViewById(R.id.show_wether_aqi_linear);

		//活动组件
		mGifViewPrize =  (GifView) v.findViewById(R.id.id_gif);
		// Both the GIF and the static image open the same popup, which is built from mObjectPopup.
		mGifViewPrize.setOnClickListener(mActivityListener); ;
		mActivityImg = (ImageView)v.findViewById(R.id.id_img_activity);
		mActivityImg.setOnClickListener(mActivityListener);

		//开始测量遮幅效果
		mIvZheFu = (ImageView)v.findViewById(R.id.iv_zhefu_start_measure);
		mStartBgRelative = (RelativeLayout)v.findViewById(R.id.start_measure_bg_relativelayout);
		// Tapping the backdrop closes the overlay without starting a measurement.
		mStartBgRelative.setOnClickListener(this);
		mStartRelative = (RelativeLayout)v.findViewById(R.id.start_measure_relativelayout);
		v.findViewById(R.id.bt_start_measure_hcho).setOnClickListener(this);
		v.findViewById(R.id.bt_start_measure_sy).setOnClickListener(this);

		mWetherCk3Linear = (LinearLayout) mView.findViewById(R.id.show_wether_linear_ck3);
		mTvPm25 = (TextView) v.findViewById(R.id.tv_wehter_pm25);
		mTvPm10 = (TextView) v.findViewById(R.id.tv_wehter_pm10);
		mPm25LL = (LinearLayout) v.findViewById(R.id.ll_wether_pm25);
		mPm10LL = (LinearLayout) v.findViewById(R.id.ll_wether_pm10);

		mWhichAnimation = 0;
		// A fresh Timer for startTimer. stopTimer nulls it, and startTimer creates another when it
		// finds null.
		mTimer = new Timer();
		//初始化布局
		initMeasureResultView(v);
	}

	//初始化动画译结果显示布局，Bao3特殊处理
	private void initMeasureResultView(View v){
		// Binds every result field from whichever CircleLayout matches the flag, so all later
		// writes go into that layout. The PM10, TVOC and ECO2 fields are looked up in both cases,
		// but setLastData writes them only when the flag is set.
		mIsBao3 = BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ck3_bao");
		//选择布局
		if (mIsBao3) {
			mCirclelayout = (CircleLayout) v.findViewById( R.id.circlelayout3);
		}else {
			mCirclelayout = (CircleLayout) v.findViewById( R.id.circlelayout);
		}
		mView.invalidate();
		mCirclelayout.invalidate();
		//初始化显示数据效果
		//温度
		mBegin = (Button) mCirclelayout.findViewById(R.id.start_measure);
		// Each rebind attaches a new listener to the start button; that listener runs
		// beaginMesure.
		mBegin.setOnClickListener(beginMeasureOnClickEvent());
		mTemperatureText = (TextView)mCirclelayout.findViewById(R.id.text_temperatrue_result);
		mTemperTextUnit = (TextView)mCirclelayout.findViewById(R.id.id_temp_unit);
		mTemperatureBtn = (Button)mCirclelayout.findViewById(R.id.show_status_tem_btn);
		mTempLeveText = (TextView)mCirclelayout.findViewById(R.id.tem_leve_text);

		//湿度
		mHumidityText = (TextView)mCirclelayout.findViewById(R.id.text_humidity_result);
		mHumidityTextUnit = (TextView)mCirclelayout.findViewById(R.id.id_humidity_unit);
		mHumidityBtn = (Button)mCirclelayout.findViewById(R.id.show_status_humidity_btn);
		mHumidityLeveText = (TextView)mCirclelayout.findViewById(R.id.humidity_leve_text);

		//颗粒物
		mPMText = (TextView)mCirclelayout.findViewById(R.id.text_pm_result);
		mPMBtn = (Button)mCirclelayout.findViewById(R.id.show_status_pm_btn);
		mPMLeveText = (TextView)mCirclelayout.findViewById(R.id.pm_leve_text);
		//噪音
		mNoiseText = (TextView)mCirclelayout.findViewById(R.id.text_noise_result);
		mNoiseUnit = (TextView)mCirclelayout.findViewById(R.id.id_noise_unit);
		mNoiseBtn = (Button)mCirclelayout.findViewById(R.id.show_status_noise_btn);
		mNoiseLeveText = (TextView)mCirclelayout.findViewById(R.id.noise_leve_text);
		//甲醛
		mHchoText = (TextView)mCirclelayout.findViewById(R.id.text_hcho_result);
		mHchoBtn = (Button)mCirclelayout.findViewById(R.id.show_status_hcho_btn);
		mHchoTextUnit = (TextView)mCirclelayout.findViewById(R.id.text_hcho_result_uint);
		mHchoLeveText = (TextView)mCirclelayout.findViewById(R.id.hcho_leve_text);
		mPM_Rela = (RelativeLayout) mCirclelayout.findViewById(R.id.id_relati_pm);
		mTem_Rela = (RelativeLayout) mCirclelayout.findViewById(R.id.id_relati_tem);
		mHumidity_Rela = (RelativeLayout) mCirclelayout.findViewById(R.id.id_relati_humidity);
		mNoise_Rela = (RelativeLayout) mCirclelayout.findViewById(R.id.id_relati_noise);

		mTvoc_Rela = (RelativeLayout) mCirclelayout.findViewById(R.id.id_relati_tvoc);
		//eco2
		mECo2Text = (TextView)mCirclelayout.findViewById(R.id.text_eco2_result);
		mECo2LeveText = (TextView)mCirclelayout.findViewById(R.id.eco2_leve_text);
		mECo2Btn = (Button) mCirclelayout.findViewById(R.id.show_status_eco2_btn);
		//PM10
		mPm10Text = (TextView)mCirclelayout.findViewById(R.id.text_pm10_result);
		mPm10LeveText = (TextView)mCirclelayout.findViewById(R.id.pm10_leve_text);
		mPM10Btn = (Button) mCirclelayout.findViewById(R.id.show_status_pm10_btn);

		//TVOC
		mTvocText = (TextView)mCirclelayout.findViewById(R.id.text_tvoc_result);
		mTvocUnit = (TextView)mCirclelayout.findViewById(R.id.id_tvoc_unit);
		mTvocLeveText = (TextView)mCirclelayout.findViewById(R.id.tvoc_leve_text);
		mTvocBtn = (Button) mCirclelayout.findViewById(R.id.show_status_tvoc_btn);
	}

	//开始测量点击事件
	private OnClickListener beginMeasureOnClickEvent(){
		// Wraps beaginMesure in a new listener each time the result view is rebound.
		OnClickListener beginlistener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentBao.this.beaginMesure();
			}
		};
		return beginlistener;
	}
	//重置界面最后一次数据
	private void setLastData(){
		//获取数据库数据
		List<BeanSQL_MeasureHistory>  mHistorys = MethodDB_MeasureHistory.getLastMeasuerData
				(INSTANCE.getmDB(), INSTANCE.getmCurrentAccountUID(), mIsBao3);
		// Loads the newest stored measurements for the current account and model. With no rows,
		// every bubble is reset to its default look, units are hidden, and the promo image, GIF,
		// location text and time text are hidden. Otherwise only the first row is used.
		if (mHistorys == null || mHistorys.size() == 0) {
			mTempLeveText.setVisibility(View.GONE);
			mTemperTextUnit.setVisibility(View.GONE);
			defultView(mTemperatureText,mTemperatureBtn,mTempLeveText);

			mHumidityTextUnit.setVisibility(View.GONE);
			defultView(mHumidityText,mHumidityBtn,mHumidityLeveText);

			mNoiseUnit.setVisibility(View.GONE);
			defultView(mNoiseText,mNoiseBtn,mNoiseLeveText);

			defultView(mPMText,mPMBtn,mPMLeveText);

			mHchoTextUnit.setVisibility(View.GONE);
			defultView(mHchoText,mHchoBtn,mHchoLeveText);
			// The three extra bubbles are reset only for the flag-set layout, matching where
			// setLastData(model) fills them.
			if (mIsBao3) {
				defultView(mTvocText,mTvocBtn,mTvocLeveText);
				defultView(mPm10Text,mPM10Btn,mPm10LeveText);
				defultView(mECo2Text,mECo2Btn,mECo2LeveText);
			}
			//测量的时间和地点暂时不显示
			mActivityImg.setVisibility(View.GONE);
			mGifViewPrize.setVisibility(View.GONE);
			mLoactionText.setVisibility(View.GONE);
			mTimeText.setVisibility(View.GONE);
			return;
		}
		BeanSQL_MeasureHistory   model = mHistorys.get(0);
		CLog.d(TAG, "History:"+model.toString());
		if (null != model) {
			setLastData(model);
		}
	}

	// Fills every bubble from one history row; a reading of -255 resets that bubble to its
	// default. Address precedence is: a non-empty POI title, then district plus street (a null
	// street becomes empty), then city, then the unknown string. For district D with a null
	// street, the text is D. An empty time leaves the time text empty.
	private void setLastData(BeanSQL_MeasureHistory model) {
		String address = null;
		if (model.getMeasuring_location_district() != null
				&&!model.getMeasuring_location_district().equals("")) {
			String street = model.getMeasuring_location_street();
			if (street == null) {
				street = "";
			}
			address = model.getMeasuring_location_district()+ street;
		} else {
			address = model.getCity();
		}
		if (address == null || address.equals("")) {
			address = getResources().getString(R.string.string_do_not_know);
		}
		// Requires a non-null stored time. The literal marker text is removed first, and the rest
		// is reparsed from a year-to-second pattern into a month, day, hour and minute form behind
		// a resource prefix.
		String timeLong = model.getTime().replace("未知", "");
		String timeTxt = "";
		if (timeLong != null && !timeLong.equals("")) {
			timeTxt = getActivity().getString(R.string.str_composite_measurement_last_time) + UtilTime.strToString(timeLong,
					"yyyy年MM月dd日 HH时mm分ss秒", "MM月dd日 HH:mm");
		}
		int tempresult = model.getTemper();
		int humidityresult = model.getHumidity();
		int pmValue = model.getPm();
		int noiseResult = model.getNoise();
		int hchoResult = model.getHcho();

		if (model.getPoi_title() != null && !model.getPoi_title().equals("")) {
			address = model.getPoi_title();
		}
		// The same marker text is stripped from the chosen address before display.
		mLoactionText.setText(address.replace("未知", ""));
		mTimeText.setText(timeTxt);
		mLoactionText.setVisibility(View.VISIBLE);
		mTimeText.setVisibility(View.VISIBLE);
		// The temperature level is looked up before the -255 test. Its text comes from
		// mResultValueTem, while noise and PM below show the raw stored integer.
		EnvLevelModel factory = EnvLeveFactoryManager
				.getFactory(TemperatureModle.class, tempresult);
		if (tempresult != -255) {//设置温度
			mGradientDrawable = (GradientDrawable) mTemperatureBtn.getBackground();
			int color = Color.parseColor(factory.mColor);
			mGradientDrawable.setColor(color);
			mTemperatureText.setText(""+factory.mResultValueTem);
			mTemperatureText.setVisibility(View.VISIBLE);
			mTempLeveText.setText(factory.mLevelStr);
			mTempLeveText.setVisibility(View.VISIBLE);
			mTemperTextUnit.setVisibility(View.VISIBLE);
		} else {
			mTempLeveText.setVisibility(View.GONE);
			mTemperTextUnit.setVisibility(View.GONE);
			defultView(mTemperatureText,mTemperatureBtn,mTempLeveText);
		}
		if (humidityresult != -255) {//设置湿度
			factory = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, humidityresult);
			mHumidityTextUnit.setVisibility(View.VISIBLE);
			// Humidity shows the factory's mResultValue rather than the raw stored value.
			changeStatus(factory.mResultValue, factory, mHumidityText , mHumidityBtn, mHumidityLeveText);
		} else {
			mHumidityTextUnit.setVisibility(View.GONE);
			defultView(mHumidityText,mHumidityBtn,mHumidityLeveText);
		}
		if (noiseResult != -255) {//设置噪音
			// The static MeasureDateTime is assigned before the noise lookup, so it holds this
			// record's time when getFactory runs.
			NoiseModel.MeasureDateTime = timeLong;
			factory = EnvLeveFactoryManager.getFactory(NoiseModel.class, noiseResult);
			mNoiseUnit.setVisibility(View.VISIBLE);
			changeStatus(noiseResult, factory, mNoiseText , mNoiseBtn, mNoiseLeveText);
		} else {
			mNoiseUnit.setVisibility(View.GONE);
			defultView(mNoiseText,mNoiseBtn,mNoiseLeveText);
		}
		if (mIsBao3) {//BAO3才有的设备
			// With the flag set, the shared PM bubble shows PM2.5 instead of the generic PM
			// column, and the three extra readings are filled as well.
			pmValue = model.getPm25();
			int pm10 = model.getPm10(); //PM10
			int eco2 = model.getEco2();
			int  tvoc = model.getTvoc();
			if (pm10 != -255) {
				EnvLevelModel factorypm10 = EnvLeveFactoryManager.getFactory
						(PM10Model.class, pm10);
				changeStatus(factorypm10.mResultValue, factorypm10,
						mPm10Text ,mPM10Btn, mPm10LeveText);
			} else {
				defultView(mPm10Text,mPM10Btn,mPm10LeveText);
			}
			if (eco2 != -255) {
				EnvLevelModel  factoryco2= EnvLeveFactoryManager.getFactory
						(CO2Model.class, eco2);
				changeStatus(factoryco2.mResultValue, factoryco2,
						mECo2Text ,mECo2Btn, mECo2LeveText);
			} else {
				defultView(mECo2Text,mECo2Btn,mECo2LeveText);
			}
			if (tvoc != -255) {
				EnvLevelModel  factorytvoc= EnvLeveFactoryManager.getFactory(TVOCModle.class, tvoc);
				// changeStatus writes the raw TVOC value, and the next line replaces it with the
				// factory's display text while keeping the color and level set there.
				changeStatus(tvoc, factorytvoc, mTvocText ,mTvocBtn, mTvocLeveText);
				mTvocText.setText(factorytvoc.mResultValueTem);
			} else {
				defultView(mTvocText,mTvocBtn,mTvocLeveText);
			}
		}
		// Runs after the flag branch, so pmValue already holds PM2.5 when the flag is set.
		if (pmValue != -255) {// PM的数值来源根据BAO型号判定,BAO3 取PM25
			factory = EnvLeveFactoryManager.getFactory(PMEvnModel.class, pmValue);
			changeStatus(pmValue, factory, mPMText , mPMBtn, mPMLeveText);
		} else {
			defultView(mPMText,mPMBtn,mPMLeveText);
		}
		//甲醛合成段
		if (hchoResult != -255) {//设置甲醛
			// The level is looked up with the stored value divided by 1.34, so a stored 134 looks
			// up 100.0. The text written by changeStatus is then replaced by the factory's display
			// value. The unit is shown only in this branch.
			factory = EnvLeveFactoryManager.getFactory(HCHOModle.class, hchoResult/1.34F);
			mHchoTextUnit.setVisibility(View.VISIBLE);
			changeStatus(hchoResult, factory, mHchoText , mHchoBtn, mHchoLeveText);
			mHchoText.setText( factory.mResultValueTem + "");
		} else {
			mHchoTextUnit.setVisibility(View.GONE);
			defultView(mHchoText,mHchoBtn,mHchoLeveText);
		}
	}

	// Paints one bubble: it recolors the button background and shows the given integer and the
	// factory's level text. The background must be a GradientDrawable or the cast throws. mColor
	// must be a string Color.parseColor accepts, or it throws IllegalArgumentException. The first
	// parameter is used for every reading, not only noise.
	private void changeStatus(int noiseResult, EnvLevelModel factory,TextView textResult , Button btn , TextView txtLevel) {
		mGradientDrawable = (GradientDrawable) btn.getBackground();
		int color = Color.parseColor(factory.mColor);
		mGradientDrawable.setColor(color);
		textResult.setText(noiseResult + "");
		textResult.setVisibility(View.VISIBLE);
		txtLevel.setText(factory.mLevelStr);
		txtLevel.setVisibility(View.VISIBLE);
	}

	// True at declaration, and set true again in onDestroyView.
	public boolean mIsFristLoad = true;

	View.OnClickListener  mActivityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog();
		}
	};
	public ImageView mIvZheFu;
	// Popup data that showDialog reads under the keys eventPopupImageUrl and eventH5PageUrl. It
	// must be assigned before a promo view is tapped, because showDialog reads it directly.
	public Map<String, Object> mObjectPopup;
	public void showDialog() {
		// Returns early when the fragment is detached. The dialog object is reused, and if it is
		// already showing nothing is rebuilt, so repeated taps leave a single popup.
		if (getActivity() == null) {
			return;
		}
		if(mDialog == null){
			mDialog = new Dialog(getActivity(),R.style.MyDialog);
		}else if(mDialog.isShowing()){
			return;
		}
		mDialog.setContentView(R.layout.layout_dialog_prize_enter);
		ImageView imageview = (ImageView) mDialog.findViewById(R.id.id_popup_prize_img);
		Button btn = (Button) mDialog.findViewById(R.id.nodevice_cancle_btn);
		mDialog.show();
		Display d =  getActivity().getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p =  mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// The integer division happens first. A 1080-pixel display gives 1080/12 = 90, times 10 =
		// 900; a 1000-pixel display gives 83 times 10 = 830.
		p.width = (int) (d.getWidth() /12*10);    //宽度为屏幕的5/6
		mDialog.getWindow().setAttributes(p);     //设置生效
		Map<String, Object>  object = mObjectPopup;
		final String imageUrl = (String) object.get("eventPopupImageUrl");
		final String h5Url = (String) object.get("eventH5PageUrl");
		// An empty or missing image URL leaves the image view as laid out.
		if (!TextUtils.isEmpty(imageUrl)) {
			mImageLoader = new AsyncImageLoader(getActivity());
			mImageLoader.loadImage(imageview, imageUrl);
		}
		// Opening the H5 page and pressing the cancel button both post CLEAR_BADGE_HOME_SUCCESS.
		// Any dismissal, including these, also clears the home badge through the dismiss listener.
		imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ad = new Intent(getActivity(), ActivityPrize.class);
				ad.putExtra("url", h5Url);
				getActivity().startActivity(ad);
				mDialog.cancel();
				UIEvent.postToUI(UtilConstants.CLEAR_BADGE_HOME_SUCCESS);
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				UIEvent.postToUI(UtilConstants.CLEAR_BADGE_HOME_SUCCESS);
			}
		});
		mDialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				LeanCloudAccount.getInstance().clearBadgeHome(); //清空角标提醒
			}
		});
	}

	private AsyncImageLoader mImageLoader; //加载图片的类

	// Resets one bubble: the text becomes the unknown string, the background GradientDrawable
	// takes the fixed color #d4d4d4, and the level text is hidden. Unit labels are hidden by the
	// callers, not here.
	private void defultView(TextView txt_Value, Button colorBtn,TextView txv_leve) {
		txt_Value.setText(R.string.string_do_not_know);
		mGradientDrawable = (GradientDrawable) colorBtn.getBackground();
		int color = Color.parseColor("#d4d4d4");
		mGradientDrawable.setColor(color);
		txv_leve.setVisibility(View.GONE);
	}

	private void updateView() {
		// Rereads the flag, then swaps the weather panels and center views. It rebinds the bubble
		// fields before filling them, because setLastData must write into the layout chosen here,
		// not one chosen earlier.
		mIsBao3 = BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ck3_bao");
		if (mIsBao3) {
			mWetherCk3Linear.setVisibility(View.VISIBLE);
			mWetherAqiLinear.setVisibility(View.GONE);
			mView.findViewById(R.id.center_view2).setVisibility(View.GONE);
			mView.findViewById(R.id.center_view3).setVisibility(View.VISIBLE);
		}else {
			mWetherCk3Linear.setVisibility(View.GONE);
			mWetherAqiLinear.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.center_view2).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.center_view3).setVisibility(View.GONE);
		}
		mView.requestLayout();
		mView.invalidate();
		mCirclelayout.measure(mCirclelayout.getMeasuredWidth(), mCirclelayout.getHeight());
		mCirclelayout.invalidate();
		initMeasureResultView(mView); //重新初始化
		setLastData();
		setLastWetherData();
	}

	// Routes clicks on views registered to this fragment. The refresh button hides itself, shows
	// the progress bar and starts a location request whose result returns to mHandler as code 101
	// or 102. Both measure buttons close the overlay first; the synthetic one opens the activity
	// that matches the current flag.
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.wether_refresh_btn: //刷新天气
				mRefreshWetherBtn.setVisibility(View.GONE);
				mLoadWetherBar.setVisibility(View.VISIBLE);
				LocationSearchListener.getinstance(mHandler).InitLocation();
				break;
			case R.id.start_measure_bg_relativelayout:
				goneStartMeasureLayout();
				break;
			case R.id.bt_start_measure_hcho:
				goneStartMeasureLayout();
				startActivity(new Intent(getActivity(),ActivityMeasureOnlyHCHO.class));
				break;
			case R.id.bt_start_measure_sy:
				goneStartMeasureLayout();
				if(mIsBao3){
					startActivity(new Intent(getActivity(),ActivityMeasurementCom3Bao.class));
				}else {
					startActivity(new Intent(getActivity(),ActivityMeasureSyntheticHCHO.class));
				}
				break;
		}
	}

	// Re-enables the start button, hides the overlay, and clears the animations on both overlay
	// layouts so the next visableStartMeasureLayout starts from a clean state.
	public void goneStartMeasureLayout() {
		mBegin.setEnabled(true);
		mStartBgRelative.setVisibility(View.GONE);
		mStartBgRelative.clearAnimation();
		mStartRelative.clearAnimation();
	}


	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Reset so that the first-load case applies again after the view is rebuilt.
		mIsFristLoad = true;
		CLog.d(TAG, "onDestroyView  fragment home");
		stopTimer();
	}
	// With the flag set, only the start button gets one animation and no timer runs. Otherwise one
	// task is scheduled 600 ms ahead; it raises mWhichAnimation, posts it to mHandlerAnimation,
	// and reschedules while the value is at most 6. Starting from 0, this sends codes 1 to 7 about
	// 600 ms apart, and code 7 ends the chain. The task runs on the Timer thread, so views are
	// touched only through the handler.
	protected void startTimer(){
		if(mIsBao3){
			Animation   beginAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_rotate);
			mBegin.setAnimation(beginAnimation);
			return;
		}
		if(mTimer == null){
			mTimer = new Timer();
		}
		mTimerTask = new TimerTask(){
			@Override
			public void run() {
				mWhichAnimation++;
				mHandlerAnimation.sendEmptyMessage(mWhichAnimation);
				if(mWhichAnimation<=6){
					startTimer();
				}
			}
		};
		mTimer.schedule(mTimerTask, 600);
	}
	Timer mTimer;
	TimerTask mTimerTask;
	// Cancels only when both the timer and the task exist. A cancelled Timer cannot schedule
	// again, so it is dropped and startTimer builds a new one.
	private void stopTimer(){
		if(mTimer != null&&mTimerTask != null){
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask =null;
		}
	}
	//开始测量的动画效果控制器
	Handler mHandlerAnimation = new Handler(){
		// Codes 1 to 6 each animate one bubble group, ending with the start button; other codes
		// such as 7 or 9 do nothing. Messages that arrive after detach are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(getActivity() == null)return;
			Animation   animation = null;
			switch (msg.what) {
				case 1:
					animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_translate_rotate);
					mPM_Rela.startAnimation(animation);
					break;
				case 2:
					animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_translate_rotate1);
					mHumidity_Rela.startAnimation(animation);
					break;
				case 3:
					animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_translate_rotate2);
					mTvoc_Rela.startAnimation(animation);
					break;
				case 4:
					animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_translate_rotate3);
					mTem_Rela.startAnimation(animation);
					break;
				case 5:
					animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_translate_rotate4);
					mNoise_Rela.startAnimation(animation);
					break;
				case 6:
					animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha_scale_rotate);
					mBegin.startAnimation(animation);
					break;
			}
		}
	};

	/************---------------天气信息服务-------********************/
	/**
	 * 设置天气上次查询的缓存数据
	 */
	private void setLastWetherData() {
		// Shows the newest cached weather row. Only a found row hides the progress bar and shows
		// the refresh button; with no row, the panel keeps its loading state. With the flag set,
		// the PM10 and PM2.5 chips are colored by their own levels, and -255 shows the unknown
		// string. Otherwise the AQI panel is colored from the PM model looked up with the AQI
		// value.
		BeanSQL_Wether_Data wetherData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());
		if (wetherData!=null) {
			mLocationTV.setText(wetherData.getCity());
			mTemTV.setText(""+wetherData.getWeather_temp());
			mHumiTV.setText(wetherData.getWeather_humidity()+"%");
			mLeveTV.setText(wetherData.getAir_description());
			mConditionTV.setText(wetherData.getWeather_text());
			mSourceTV.setText("实时数据来源："+wetherData.getAir_source());
			mUpdateTimeTV.setText("更新时间："+OperationSinaPoi.updateTime(wetherData.getAir_time()));
			int weahterimageId = OperationLeanCloud.getWetherImageID(wetherData.getWether_img_id());
			mWetherImage.setImageResource(weahterimageId);
			mRefreshWetherBtn.setVisibility(View.VISIBLE);
			mLoadWetherBar.setVisibility(View.GONE);
			mAqiTV.setText(""+wetherData.getAir_aqi());
			if (mIsBao3) {//BAO3
				int pm10Value = wetherData.getAir_pm10();
				if (pm10Value != -255) {
					EnvLevelModel  factory = EnvLeveFactoryManager.getFactory(PM10Model.class, pm10Value);
					UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
					mTvPm10.setText(""+wetherData.getAir_pm10());
					Drawable  drawable   = UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
					mPm10LL.setBackground(drawable);
				}else {
					mTvPm10.setText(R.string.string_do_not_know);
				}
				int pm25Value = wetherData.getAir_pm25();
				if (pm25Value != -255) {
					EnvLevelModel  factory = EnvLeveFactoryManager.getFactory(PMEvnModel.class, pm25Value);
					Drawable  drawable   = UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
					mTvPm25.setText(""+pm25Value);
					mPm25LL.setBackground(drawable);
				}else {
					mTvPm25.setText(R.string.string_do_not_know);
				}
			}else {
				EnvLevelModel  factory = EnvLeveFactoryManager.getFactory(PMEvnModel.class,  wetherData.getAir_aqi());
				Drawable  drawable   = UtilMethod.GetRoundedCornerDrawableShare(factory.mColor);
				mWetherAqiLinear.setBackground(drawable);
			}
		}
	}

	/**
	 * 处理handler 消息
	 * @param msg
	 */
	public void processHandlerMsg(Message msg) {
		// Codes 1 and 2 are ignored, 3 and 4 redisplay cached weather, and 103 reloads the last
		// measurement. Code 101 carries a location: it is saved as the app-wide LocationModel, and
		// weather is requested for its coordinates with mHandler, so that result returns here.
		// After 101 or 102 the listener is unregistered and the client stopped, with only 101
		// wrapping this in try/catch. Code 102 also clears the stored location and shows the
		// refresh button again.
		switch (msg.what) {
			case 1:
			case 2:
				break;
			case 3:
				setLastWetherData();
				break;
			case 4:
				setLastWetherData();
				break;
			//*********************定位success*********************
			case 101: //百度定位成功
				BDLocation  location = (BDLocation)msg.obj;
				if(location != null){
					CLog.d(TAG, "定位成功  开始请求天气情况");
					LocationModel locationModel = new LocationModel(location.getLatitude(), location.getLongitude(), location.getAddrStr(), location
							.getStreet(), location.getDistrict(), location.getCity(), location.getProvince(),
							location.getStreetNumber());
					locationModel.setmMyLat(location.getLatitude());
					locationModel.setmMyLon(location.getLongitude());
					INSTANCE.setmLocationModel(locationModel); //保存到全局缓存
					OperationLeanCloud operationLeanCloud = new OperationLeanCloud(mHandler);
					operationLeanCloud.getWetherFromCloud(location.getLatitude(),location.getLongitude());
				}
				try {
					INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
					INSTANCE.mLocationClient.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			//*********************定位error*********************
			case 102: //百度定位fail
				CLog.d(TAG, "定位失败 ************");
				INSTANCE.setmLocationModel(null);
				INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
				INSTANCE.mLocationClient.stop();
				mRefreshWetherBtn.setVisibility(View.VISIBLE);
				mLoadWetherBar.setVisibility(View.GONE);
				break;
			case 103:
				setLastData();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.d(TAG, "requestCode:"+requestCode+"  resultCode:"+resultCode);
		// Measurement restarts only when both the request code and the result code equal
		// LOGIN_RESUTL_CODE. Returning from that login screen with that code retries the start
		// checks.
		switch (requestCode) {
			case UtilConstants.LOGIN_RESUTL_CODE:
				if(requestCode == UtilConstants.LOGIN_RESUTL_CODE&&resultCode == UtilConstants.LOGIN_RESUTL_CODE){
					beaginMesure();
				}
				break;
		}
	}

	// Gate for starting a measurement. With no account status, the login/register dialog is shown.
	// With no bound device MAC, mDialog is replaced by a no-device dialog sized to three quarters
	// of the display (1080 gives 1080/4 = 270, times 3 = 810). Otherwise the start overlay
	// appears.
	private void beaginMesure() {
		if (INSTANCE.getmCurrentAccountStatus() == null) {  //登录状态
			DialogUitl.getInstance().showLoginRegisterDialog(getActivity());
		} else {
			if(INSTANCE.getmEnvBaoMac() == null){ //设备绑定
				mDialog = new Dialog(getActivity(),R.style.MyDialog);
				DialogUitl.getInstance().showNoDeviceDialog(getActivity(),mDialog);
				Display d =  getActivity().getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
				android.view.WindowManager.LayoutParams p =  mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
				p.width = (int) (d.getWidth() /4 * 3);    //宽度为屏幕的3/4
				mDialog.getWindow().setAttributes(p);     //设置生效
				return;
			}else{ //显示开始测量布局
				visableStartMeasureLayout();
				return;
			}
		}

	}


	// Shows the overlay, animates its panel, and disables the start button until
	// goneStartMeasureLayout enables it again, so repeated taps cannot restart the overlay
	// animation.
	private void visableStartMeasureLayout() {
		mStartBgRelative.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
		mStartRelative.startAnimation(animation);
		mBegin.setEnabled(false);
	}

}
