/*
 * Shows the most recent stored measurement with its grades, advice text, shop links and picture
 * sharing. onCreate binds the views, then setTextData grades each reading through
 * EnvLeveFactoryManager, fills the five share cards and gathers advice into the comma-joined
 * mActivity. It also sets two flags: mPmVisable when the PM reading is at least 100, and
 * mHchoVisable when the HCHO reading rounds to at least 0.10. setAdviceData, startCenterAnimantion
 * and onClick then read those flags, so setTextData must run first. Sharing picks a gallery image
 * (request 2) or a camera shot (request 3) and hands it to ActivityShowCameraPicture.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.ShareBottomView;
import com.raltelio.ck2bao.android.view.ShareSelectItemPopup;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.welsavik.health.util.CLog;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class ActivityMeasureResult extends ActivityBaoPlusHealth implements OnClickListener {

	private final String TAG = "ActivityShowCameraPicture";

	/**
	 * Same view as mIvCenterBig, since both are bound to im_center_big in initView; the animation
	 * and the image changes act on one ImageView.
	 */
	private ImageView mCenterIm;
	private ImageView mIvCenterBig, mIvCenterSmall, mIvLeftBig, mIvLeftSmall;
	private TextView mTV1, mTV2, mTV3, mTV4, mTV5, mTV6, mTV_NoPM;
	/**
	 * Comma-joined advice strings from each graded reading, built by processActivity and split
	 * again by setAdviceData; null until a reading adds non-empty advice.
	 */
	private String mActivity;
	private RelativeLayout mLeftRelative, mProtectRelative, mTitleRelative;
	private TextView mTvCenter, mTvLeft, mProtectClickTv;
	/**
	 * Both false until setTextData sees the matching reading, so a missing reading leaves its flag
	 * false and selects the plainer layouts and shop pages.
	 */
	private boolean mPmVisable = false, mHchoVisable = false;
	private ImageView mIvProtectBig;
	/**
	 * Taken from the launching intent and passed on unchanged to the picture preview screen.
	 */
	private PoiModel mPoiModel;
	private ShareBottomView mShareTemp, mShareHum, mShareNoise, mSharePm, mShareTvoc;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// On success, only the first item of the list is sent to ActivityGoodsDetail, and a null
		// or empty list does nothing. On failure, msg.obj + "" turns a null payload into the text
		// "null" rather than throwing.
		@Override
		public void dispatchMessage(Message msg) {
			// 213: 商品列表结果, 214: 错误信息
			switch (msg.what) {
			case UtilConstants.GET_PRODUCT_SUCCESS:
				List goods = (List) msg.obj;
				if (goods == null || goods.size() <= 0) {
					return;
				}
				Intent intent = new Intent(ActivityMeasureResult.this, ActivityGoodsDetail.class);
				Bundle data = new Bundle();
				data.putSerializable("GoodsModel", (Serializable) goods.get(0));
				intent.putExtras(data);
				startActivity(intent);
				break;
			case UtilConstants.GET_PRODUCT_FAILED:
				Toast.makeText(ActivityMeasureResult.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_measure_result);

		// Binds the views and fields, including the inherited ones, before anything writes to
		// them.
		initView();
		setWetherData(true);
		// Must come before setAdviceData and startCenterAnimantion, because it sets mActivity and
		// both flags that those two methods read.
		setTextData();
		setAdviceData();
		startCenterAnimantion();
		fristLoad();
	}

	/**
	 * 引导用户查看详情时的控件页面
	 */
	private void fristLoad() {

		// False until the overlay has been tapped once, so the hint shows on every visit until
		// then.
		boolean isFrist = BaoPlusSharepreference.getInstance(this).getBoolean("MeasureResult");

		final ImageView _fristIv = (ImageView) findViewById(R.id.iv_zhefu_measure_z_result);

		if (!isFrist) {
			_fristIv.setVisibility(View.VISIBLE);
		} else {
			_fristIv.setVisibility(View.GONE);
		}

		_fristIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving true before hiding means later visits read true and keep the overlay
				// GONE.
				BaoPlusSharepreference.getInstance(ActivityMeasureResult.this).saveBoolean("MeasureResult", true);
				_fristIv.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * @Description 设置不同的环境等级对应的环境状态以及可以做的活动
	 */
	private void setAdviceData() {
		CLog.d(TAG, "mActivity:" + mActivity + "  mPmVisable:" + mPmVisable + "  mHchoVisable:" + mHchoVisable);
		// Both flags: the HCHO images go on the centre ball, and the left and protect balls are
		// shown. Only the protect ball gets this activity as its click listener here; the small
		// balls got theirs in initView.
		if (mPmVisable && mHchoVisable) {
			mIvCenterBig.setImageResource(R.drawable.img_hcho_big_bg);
			mIvCenterSmall.setImageResource(R.drawable.img_hcho_big_bg_center);
			mLeftRelative.setVisibility(View.VISIBLE);
			mProtectRelative.setVisibility(View.VISIBLE);
			mTvCenter.setText(R.string.str_clear_hcho);
			mTvLeft.setText(R.string.str_purification);
			mProtectRelative.setOnClickListener(this);
			mProtectClickTv.setVisibility(View.VISIBLE);
		} else if (mHchoVisable && !mPmVisable) {
			mProtectRelative.setVisibility(View.GONE);
			mIvCenterBig.setImageResource(R.drawable.img_hcho_big_bg);
			mIvCenterSmall.setImageResource(R.drawable.img_hcho_big_bg_center);
			mIvLeftBig.setImageResource(R.drawable.img_protective_big);
			mIvLeftSmall.setImageResource(R.drawable.img_protective_small);
			mTvCenter.setText(R.string.str_clear_hcho);
			mTvLeft.setText(R.string.str_protective);
			mTV3.setTextSize(22);
			mTV3.setTextColor(getResources().getColor(R.color.measure_result_text_color));
		} else if (!mHchoVisable && mPmVisable) {
			mProtectRelative.setVisibility(View.GONE);
			mIvCenterBig.setImageResource(R.drawable.img_pm_big_bg);
			mIvCenterSmall.setImageResource(R.drawable.img_pm_big_bg_center);
			mIvLeftBig.setImageResource(R.drawable.img_protective_big);
			mIvLeftSmall.setImageResource(R.drawable.img_protective_small);
			mTvCenter.setText(R.string.str_purification);
			mTvLeft.setText(R.string.str_protective);
			mTV3.setTextSize(22);
			mTV3.setTextColor(getResources().getColor(R.color.measure_result_text_color));
		} else {
			// Neither flag: INVISIBLE, not GONE, so the left ball still takes its layout space and
			// the centre ball does not shift.
			mLeftRelative.setVisibility(View.INVISIBLE);
			mProtectRelative.setVisibility(View.GONE);
			mIvCenterBig.setImageResource(R.drawable.img_fun_big_bg);
			mIvCenterSmall.setImageResource(R.drawable.img_fun_big_bg_center);
			mTvCenter.setText(R.string.str_happy_enjoy_life);
			mTV3.setTextSize(22);
			mTV3.setTextColor(getResources().getColor(R.color.measure_result_text_color));
		}

		// split drops trailing empty strings, and processActivity never adds empty entries. A
		// comma inside a single advice string would split it in two and move every later entry
		// along by one slot.
		if (mActivity != null && mActivity.length() > 0) {
			String[] activitys = mActivity.split(",");
			if (activitys == null || activitys.length <= 0) {
			} else {
				for (int i = 0; i < activitys.length; i++) {
					// Without the PM flag, slot 1 goes to mTV_NoPM and slots 2 to 6 go to mTV2 to
					// mTV6. For example, "A,B,C" puts A in mTV1, B in mTV_NoPM (blanked when the
					// HCHO flag is set) and C in mTV2. Entries past index 6 are ignored.
					if (!mPmVisable) {
						switch (i) {
						case 0:
							mTV1.setText(activitys[i]);
							break;
						case 1:
							if (mHchoVisable) {
								mTV_NoPM.setText("");
							} else {
								mTV_NoPM.setText(activitys[i]);
							}
							break;
						case 2:
							mTV2.setText(activitys[i]);
							break;
						case 3:
							mTV3.setText(activitys[i]);
							break;
						case 4:
							mTV4.setText(activitys[i]);
							break;
						case 5:
							mTV5.setText(activitys[i]);
							break;
						case 6:
							mTV6.setText(activitys[i]);
							break;
						default:
							break;
						}
					} else {
						// With the PM flag, entries fill mTV1 to mTV6 in order and anything past
						// index 5 is ignored. When both flags are set, slot 2 shows the protective
						// string instead of its advice entry.
						switch (i) {
						case 0:
							mTV1.setText(activitys[i]);
							break;
						case 1:
							mTV2.setText(activitys[i]);
							break;
						case 2:
							if (mPmVisable && mHchoVisable) {
								mTV3.setText(R.string.str_protective);
							} else {
								mTV3.setText(activitys[i]);
							}
							break;
						case 3:
							mTV4.setText(activitys[i]);
							break;
						case 4:
							mTV5.setText(activitys[i]);
							break;
						case 5:
							mTV6.setText(activitys[i]);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * @Description 启动结果页各个球的动画
	 */
	private void startCenterAnimantion() {
		Animation anim = null;
		// Each ball gets its own Animation loaded from the same resource, so the instances do not
		// share start time or progress.
		anim = AnimationUtils.loadAnimation(this, R.anim.result_alpha_scale_translate);
		mCenterIm.startAnimation(anim);
		if (mPmVisable && mHchoVisable) {
			Animation anim2 = null;
			anim2 = AnimationUtils.loadAnimation(this, R.anim.result_alpha_scale_translate);
			mIvLeftBig.startAnimation(anim2);

			Animation anim3 = null;
			anim3 = AnimationUtils.loadAnimation(this, R.anim.result_alpha_scale_translate);
			mIvProtectBig.startAnimation(anim3);
		} else {
			Animation anim2 = null;
			anim2 = AnimationUtils.loadAnimation(this, R.anim.result_alpha_scale_translate);
			mIvLeftBig.startAnimation(anim2);
			// The protect ball is GONE in these layouts, and clearing stops any animation left on
			// it from before.
			mIvProtectBig.clearAnimation();
		}
	}

	private void initView() {
		// Reset on every creation of this screen; the field is not declared in this class.
		UPLOAD_SUCCESS = false;
		// Fields not declared here, such as these and the weather views below, belong to the
		// superclass and are filled before setWetherData and setTextData use them.
		mLoactionText = (TextView) findViewById(R.id.location_textview);
		mTimeText = (TextView) findViewById(R.id.time_textview);

		mShareTemp = (ShareBottomView) findViewById(R.id.share_tem_view);
		mShareHum = (ShareBottomView) findViewById(R.id.share_humidity_view);
		mShareNoise = (ShareBottomView) findViewById(R.id.share_noise_view);
		mSharePm = (ShareBottomView) findViewById(R.id.share_pm_view);
		mShareTvoc = (ShareBottomView) findViewById(R.id.share_tvoc_view);

		mTitleRelative = (RelativeLayout) findViewById(R.id.title_relativelayout);

		mTemTV = (TextView) findViewById(R.id.wether_temp_tv);
		mHumiTV = (TextView) findViewById(R.id.wether_humidity_tv);
		mAqiTV = (TextView) findViewById(R.id.wether_aqi_tv);
		mLeveTV = (TextView) findViewById(R.id.wether_aqi_leve_tv);
		mConditionTV = (TextView) findViewById(R.id.wether_leve_tv);
		mSourceTV = (TextView) findViewById(R.id.wether_source_tv);
		mUpdateTimeTV = (TextView) findViewById(R.id.wether_updatetime_tv);
		mWetherImage = (ImageView) findViewById(R.id.wether_iv);

		mCenterIm = (ImageView) findViewById(R.id.im_center_big);
		mTV1 = (TextView) findViewById(R.id.tv_content1);
		mTV2 = (TextView) findViewById(R.id.tv_content2);
		mTV3 = (TextView) findViewById(R.id.tv_content3);
		mTV4 = (TextView) findViewById(R.id.tv_content4);
		mTV5 = (TextView) findViewById(R.id.tv_content5);
		mTV6 = (TextView) findViewById(R.id.tv_content6);
		mTV_NoPM = (TextView) findViewById(R.id.tv_content_no_pm);

		mIvCenterBig = (ImageView) findViewById(R.id.im_center_big);
		mIvCenterSmall = (ImageView) findViewById(R.id.im_center_small);
		mIvLeftBig = (ImageView) findViewById(R.id.im_left_big);
		mIvLeftSmall = (ImageView) findViewById(R.id.im_left_small);
		mTvCenter = (TextView) findViewById(R.id.tv_center_small);
		mTvLeft = (TextView) findViewById(R.id.tv_left_small);
		mLeftRelative = (RelativeLayout) findViewById(R.id.left_ball_relative);
		// The small ball images open shop pages through onClick, which chooses the page from the
		// two flags.
		mIvCenterSmall.setOnClickListener(this);
		mIvLeftSmall.setOnClickListener(this);
		mProtectRelative = (RelativeLayout) findViewById(R.id.id_relative_protect);
		mIvProtectBig = (ImageView) findViewById(R.id.im_protect_big);
		mProtectClickTv = (TextView) findViewById(R.id.id_click_me_tv_protect);

		mTvPm25 = (TextView) findViewById(R.id.tv_wehter_pm25);
		mTvPm10 = (TextView) findViewById(R.id.tv_wehter_pm10);
		mWetherAqilayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);
		mWetherLinearCg3 = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);
		mPm25LL = (LinearLayout) findViewById(R.id.ll_wether_pm25);
		mPm10LL = (LinearLayout) findViewById(R.id.ll_wether_pm10);

		Intent intent = getIntent();
		if (intent != null) {
			mPoiModel = (PoiModel) intent.getSerializableExtra("PoiModel");
		}
	}

	private void setTextData() {
		List<BeanSQL_MeasureHistory> data = MethodDB_MeasureHistory.
				getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(), INSTANCE
						.getmCurrentAccountUID(), INSTANCE.isThirdBao());
		// A null or empty history returns before the share cards get their labels or values,
		// leaving mActivity null and both flags false.
		if (data == null) {
			return;
		}
		if (data.size() == 0) {

			return;
		}
		mMeasureDataHistory = data.get(0);

		String loacation = getResources().getString(R.string.string_do_not_know);
		// A non-empty district yields district + street + street number joined with no separators.
		// Otherwise the city is shown, which may itself be null.
		if (mMeasureDataHistory.getMeasuring_location_district() != null
				&& !mMeasureDataHistory.getMeasuring_location_district().equals("")) {
			loacation = mMeasureDataHistory.getMeasuring_location_district() + mMeasureDataHistory.getMeasuring_location_street()
					+ mMeasureDataHistory.getMeasuring_location_street_number();
		} else {
			loacation = mMeasureDataHistory.getCity();
		}
		String time = mMeasureDataHistory.getTime();

		int temp = mMeasureDataHistory.getTemper();
		int humidity = mMeasureDataHistory.getHumidity();
		int aqi = mMeasureDataHistory.getPm();
		int noise = mMeasureDataHistory.getNoise();
		int tvoc = mMeasureDataHistory.getHcho();
		mLoactionText.setText(loacation);
		// The stored time must contain a space. Index 0 goes on the first line and index 1 on the
		// next, and a time with no space throws ArrayIndexOutOfBoundsException here.
		mTimeText.setText(getString(R.string.str_measure_over_time) + time.split(" ")[0] + "\n" + time.split(" ")[1]);

		EnvLevelModel result;

		// The temperature model is built before the -255 test, while the other four readings are
		// built only inside their tests. A reading equal to -255 skips its card and its advice.
		result = EnvLeveFactoryManager.getFactory(TemperatureModle.class, temp);
		if (temp != -255) {
			int color = Color.parseColor(result.mColor);
			// The temperature card shows the model's mResultValueTem, while humidity, noise and PM
			// below show the raw stored integer.
			mShareTemp.mValue2 = result.mResultValueTem + "℃";
			mShareTemp.mValue3 = result.mLevelStr;
			mShareTemp.mColor = color;
			processActivity(result);
		}

		if (humidity != -255) {
			result = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, humidity);
			int color = Color.parseColor(result.mColor);
			mShareHum.mValue2 = humidity + "%";
			mShareHum.mValue3 = result.mLevelStr;
			mShareHum.mColor = color;
			processActivity(result);
		}
		if (noise != -255) {
			result = EnvLeveFactoryManager.getFactory(NoiseModel.class, noise);
			int color = Color.parseColor(result.mColor);
			mShareNoise.mValue2 = noise + "dB";
			mShareNoise.mValue3 = result.mLevelStr;
			mShareNoise.mColor = color;
			processActivity(result);
		}
		if (aqi != -255) {
			result = EnvLeveFactoryManager.getFactory(PMEvnModel.class, aqi);
			int color = Color.parseColor(result.mColor);
			mSharePm.mValue2 = aqi + "";
			mSharePm.mValue3 = result.mLevelStr;
			mSharePm.mColor = color;
			processActivity(result);
		
			// For example, aqi 100 sets the flag and aqi 99 clears it. When aqi is -255 the flag
			// keeps its earlier value.
			if(aqi>=100){
				mPmVisable=true;
			}else{
				mPmVisable=false;
			}
		}
		if (tvoc != -255) {

			// The factory receives the stored value divided by 1.34, while the flag test below
			// uses the stored value divided by 1000.
			result = EnvLeveFactoryManager.getFactory(HCHOModle.class, tvoc / 1.34f);
			int color = Color.parseColor(result.mColor);
			mShareTvoc.mValue2 = result.mResultValueTem + getString(R.string.str_mg);
			mShareTvoc.mValue3 = result.mLevelStr;
			mShareTvoc.mColor = color;
			processActivity(result);
			
			// 保留两位小数后判断甲醛是否达到 0.1
			DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			if (Float.parseFloat(df.format(tvoc/1000.0f))>=0.1){
				mHchoVisable=true;
			}else{
				mHchoVisable=false;
			}
		}
		// These labels are set only when a history row exists, because the empty cases returned
		// above.
		mShareTemp.mValue1 = getString(R.string.str_temperture);
		mShareHum.mValue1 = getString(R.string.string_humidity);
		mShareNoise.mValue1 = getString(R.string.string_noise);
		mSharePm.mValue1 = getString(R.string.string_PM);
		mShareTvoc.mValue1 = getString(R.string.string_gas_en);

	}

	private void processActivity(EnvLevelModel result) {
		// Null or empty advice is skipped, so mActivity never gets an empty entry or a doubled
		// comma. For example, "A" then "B" gives "A,B".
		if (result.mActivty == null || result.mActivty.equals(""))
			return;
		if (mActivity == null || mActivity.equals("")) {
			mActivity = result.mActivty;
		} else {
			mActivity = mActivity + "," + result.mActivty;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ActivityShowCameraPicture.class);
			// Request code 2 matches the gallery pick launched by mSelectPictureListener. The
			// chosen URI is passed as a string with SELECT true.
			if (requestCode == 2) {
				// 来自相册
				Uri targetUri = data.getData();
				if (targetUri != null) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("PoiModel", mPoiModel);
					CLog.d(TAG, "targetUri：" + targetUri.toString());
					intent.putExtras(bundle);
					intent.putExtra("SELECT", true);
					intent.putExtra("URI", targetUri.toString());
					startActivity(intent);
				} else {
					Toast.makeText(this, getString(R.string.str_select_picture_exception), 1000).show();
				}

			} else if (requestCode == 3) {
				// 来自相机
				String _fileName = BaoPlusSharepreference.getInstance(getBaseContext()).getString("key_picture_file_name");
				CLog.d(TAG, "picture name:" + _fileName);
				if (new File(UtilConstants.SAVE_FILE_DIRECTORY + _fileName).exists()) {
					// 将新建文件加入到媒体库中
					sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY + _fileName)));
					Bundle bundle = new Bundle();
					bundle.putSerializable("PoiModel", mPoiModel);
					intent.putExtras(bundle);
					intent.putExtra("SELECT", false);
					intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY + _fileName);

					startActivity(intent);
					CLog.d(TAG, "startActivity 跳转到 照片预览 :" + _fileName);
				} else {
					Toast.makeText(this, getString(R.string.str_not_exist_picture), 1000).show();
					CLog.d(TAG, "picture path :" + UtilConstants.SAVE_FILE_DIRECTORY + _fileName);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CLog.d(TAG, "onDestroy*********************");
	}

	public void goback_share_picture(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public void share_camrea_picture(View view) {


		// setLastData comes from the superclass; everything below reads mMeasureDataHistory after
		// that call.
		setLastData();
		Log.e(TAG, "  判断是否分享过：" + mMeasureDataHistory.getShareDetail());
		boolean isFileExists = false;
		String picturePath = mMeasureDataHistory.getPicture_local_path();
		/**
		 * 该次测量报告有使用过手机本地照片或者相机拍照的照片
		 */
		if (picturePath != null && new File(picturePath).exists()) {
			isFileExists = true;
		}

		if (isFileExists) {
			// SHARED true marks a repeat share. The name and path passed here come from the
			// record's mid, not from picturePath.
			Intent intent = new Intent(this, ActivityShowCameraPicture.class);
			intent.putExtra("SHARED", true);
			intent.putExtra("SELECT", false);
			intent.putExtra("PICTURE_NAME", mMeasureDataHistory.getMid());
			intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY + mMeasureDataHistory.getMid());
			startActivity(intent);
		} else {
			// An empty mid sends this record, with the latest weather row, to
			// LeanCloudMeasureResult before the popup opens.
			if (mMeasureDataHistory.getMid() == null || mMeasureDataHistory.getMid().equals("")) {
				CLog.d(TAG, "上一次没有上传成功:" + mMeasureDataHistory.getMid());
				BeanSQL_Wether_Data _wetherData = MethodDB_WetherData.
						getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());
				LeanCloudMeasureResult.getInstance().cloudSaveComprehensiveMeasureResult(mMeasureDataHistory, _wetherData);
			}

			// The popup is anchored to the title bar. Its two buttons call the listeners below,
			// and each listener dismisses the popup when it is showing.
			mPopupName = new ShareSelectItemPopup(findViewById(R.id.title_relativelayout), this, mSelectPictureListener, mTakePhotoListener);

		}
	}

	private ShareSelectItemPopup mPopupName;

	OnClickListener mSelectPictureListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (mPopupName != null && mPopupName.isShowing()) {
					mPopupName.dismiss();
				}
				// Any exception while launching the picker, including having no gallery app, is
				// caught and shows a toast.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);

			} catch (Exception e) {
				Toast.makeText(ActivityMeasureResult.this, getResources().getString(R.string.str_picture_pro), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	};

	OnClickListener mTakePhotoListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// Fewer than 2048 free bytes, as reported by getSDFreeSize_BYTE, stops the capture
				// before any file or directory is made.
				if (UtilMethod.getSDFreeSize_BYTE() < 2048) {
					UtilMethod.showToast(ActivityMeasureResult.this, R.string.str_sdcard_no_free_space);
					return;
				}
				if (mPopupName != null && mPopupName.isShowing()) {
					mPopupName.dismiss();
				}

				File f = new File(UtilConstants.SAVE_FILE_DIRECTORY);
				if (!f.exists()) {
					f.mkdirs();
				}
				Date now = new Date();
				// The file name is the current time in the pattern from the string resource, plus
				// ".jpg". Saving it before the launch lets onActivityResult find the file once the
				// camera returns.
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.str_image_file_name_format));
				String fileName = sdf.format(now) + ".jpg";
				BaoPlusSharepreference.getInstance(ActivityMeasureResult.this).saveColume("key_picture_file_name", fileName);
				File f2 = new File(f, fileName);
				CLog.d(TAG, "picture Name:" + fileName);
				try {
					// The empty file is created first so that Uri.fromFile points at an existing
					// target, and EXTRA_OUTPUT asks the camera to write there.
					f2.createNewFile();
					Uri uri = Uri.fromFile(f2);
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra("orientation", 90);
					intent.putExtra("height", BaoPlusApplication.getInstance().getHeight());
					intent.putExtra("width", BaoPlusApplication.getInstance().getWidth());
					intent.putExtra("mime_type", "image/jpeg");
					intent.putExtra(MediaStore.Images.Media.DATA, UtilConstants.SAVE_FILE_DIRECTORY + fileName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

					startActivityForResult(intent, 3);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActivityMeasureResult.this, getString(R.string.str_not_have_save_dir), Toast.LENGTH_LONG).show();
				}

			} catch (ActivityNotFoundException e) {
				Toast.makeText(ActivityMeasureResult.this, getString(R.string.str_not_have_save_dir), Toast.LENGTH_LONG).show();
			}

		}
	};
	
	@Override
	public void onClick(View view) {
		// Every case opens ActivityPrize with a shop page address in the "url" extra. Other view
		// ids build the intent but start nothing.
		Intent intent = new Intent(this, ActivityPrize.class);
		switch (view.getId()) {
		case R.id.id_relative_protect:
			intent.putExtra("url", "http://shop.example/productsCollectionPage?p=solution-fanghujiaquan");
			startActivity(intent);
			break;
		case R.id.im_left_small:
			String url="http://shop.example/productsCollectionPage?p=solution-chuquan";
			// Both flags select one page, PM only a second and HCHO only a third. Neither flag
			// keeps the default set above.
			if(this.mHchoVisable&&this.mPmVisable){
				url="http://shop.example/productsCollectionPage?p=solution-jinghua";
			}else if (!this.mHchoVisable&&this.mPmVisable) {
				url="http://shop.example/productsCollectionPage?p=solution-fanghupm";
			}else if (this.mHchoVisable&&!this.mPmVisable) {
				url="http://shop.example/productsCollectionPage?p=solution-fanghujiaquan";
			}
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.im_center_small:
			String url2="http://shop.example/productsCollectionPage?p=solution-jinghua";
			// Any HCHO flag selects the first page whatever the PM flag is. PM alone selects the
			// second, and neither flag selects the last.
			if(this.mHchoVisable){
				url2="http://shop.example/productsCollectionPage?p=solution-chuquan";
			}else if (!this.mHchoVisable&&this.mPmVisable) {
				url2="http://shop.example/productsCollectionPage?p=solution-jinghua";
			}else if (this.mHchoVisable&&mPmVisable) {
				url2="http://shop.example/productsCollectionPage?p=solution-chuquan";
			}else {
				url2="http://shop.example/productsCollectionPage?p=solution-lexiangshenghuo";
			}
			intent.putExtra("url", url2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
