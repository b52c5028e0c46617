/*
 * Shows the newest stored measurement of the current account on a results screen and lets the user
 * attach a photo to it for sharing. onCreate binds the views and fills them from the latest
 * history row. Each valid reading is graded into a shown value, level text and color, and its
 * activity advice is joined into mActivity. Sharing starts in share_camrea_picture: an existing
 * picture goes straight to ActivityShowCameraPicture3, otherwise a popup offers the gallery
 * (request 2) or the camera (request 3). onActivityResult turns either result into extras for
 * ActivityShowCameraPicture3 and passes along the PoiModel from the starting intent.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.PoiModel;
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
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.ShareBottomView;
import com.raltelio.ck2bao.android.view.ShareSelectItemPopup;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.util.CLog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Title: BaoPlusHealth
 * <p>
 * Description: 第三代宝
 */

@SuppressLint("NewApi")
public class ActivityMeasureResult3Bao extends ActivityBaoPlusHealth {

	final private String TAG = "ActivityMeasureResult3Bao";

	/**
	 * One result card per reading. setTextData writes each card's label (mValue1), shown value
	 * (mValue2), level text (mValue3) and color, and leaves the value fields untouched when a
	 * reading holds -255.
	 */
	private ShareBottomView mResultViewTemp, mResultViewHum, mResultViewNoise,
			mResultViewPm25, mResultViewTvoc, mResultViewHcho, mResultViewECo2,
			mResultViewPm10;

	/**
	 * Comma-joined advice text built by processActivity. It starts null and is never cleared, so
	 * it grows with each graded reading.
	 */
	private String mActivity;

	/**
	 * Read from the "PoiModel" extra in initView and may stay null. It is never dereferenced here,
	 * only forwarded in the "PoiModel" extra to the photo preview.
	 */
	private PoiModel mPoiModel;

	/**
	 * Chooser popup created in share_camrea_picture and null until then. Both picture listeners
	 * dismiss it first if it is still showing.
	 */
	private ShareSelectItemPopup mPopupName;

	private void initPhotoError() {
		// 设置空的 VmPolicy，允许将 file:// Uri 交给相机应用
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_measure_result_3bao);
		// initView must run first, because setTextData writes into the cards and the time text
		// that it looks up. initPhotoError runs last, before any click can reach the camera.
		initView();
		setWetherData(true);
		setTextData();
		initPhotoError();
	}

	private void initView() {

		UPLOAD_SUCCESS = false;

		// Views and fields without a declaration in this class, such as mTimeText and the weather
		// views, are inherited from ActivityBaoPlusHealth.
		mTimeText = (TextView) findViewById(R.id.time_textview);
		mResultViewTemp = (ShareBottomView) findViewById(R.id.share_tem_view);
		mResultViewHum = (ShareBottomView) findViewById(R.id.share_humidity_view);
		mResultViewNoise = (ShareBottomView) findViewById(R.id.share_noise_view);
		mResultViewPm25 = (ShareBottomView) findViewById(R.id.share_pm25_view);
		mResultViewTvoc = (ShareBottomView) findViewById(R.id.share_tvoc_view);
		mResultViewHcho = (ShareBottomView) findViewById(R.id.share_hcho_view);
		mResultViewECo2 = (ShareBottomView) findViewById(R.id.share_eco2_view);
		mResultViewPm10 = (ShareBottomView) findViewById(R.id.share_pm10_view);
		mTemTV = (TextView) findViewById(R.id.wether_temp_tv);
		mHumiTV = (TextView) findViewById(R.id.wether_humidity_tv);
		mAqiTV = (TextView) findViewById(R.id.wether_aqi_tv);
		mLeveTV = (TextView) findViewById(R.id.wether_aqi_leve_tv);
		mConditionTV = (TextView) findViewById(R.id.wether_leve_tv);
		mSourceTV = (TextView) findViewById(R.id.wether_source_tv);
		mUpdateTimeTV = (TextView) findViewById(R.id.wether_updatetime_tv);
		mWetherImage = (ImageView) findViewById(R.id.wether_iv);
		mTvPm25 = (TextView) findViewById(R.id.tv_wehter_pm25);
		mTvPm10 = (TextView) findViewById(R.id.tv_wehter_pm10);
		mWetherAqilayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);
		mWetherLinearCg3 = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);
		mPm25LL = (LinearLayout) findViewById(R.id.ll_wether_pm25);
		mPm10LL = (LinearLayout) findViewById(R.id.ll_wether_pm10);

		Intent intent = getIntent();

		if (intent != null) {
			// If the extra is absent, mPoiModel stays null and is passed on as null.
			mPoiModel = (PoiModel) intent.getSerializableExtra("PoiModel");
		}
	}

	private void setTextData() {
		// 获取测量的最新数据
		List<BeanSQL_MeasureHistory> mlist = MethodDB_MeasureHistory
				.getLastMeasuerData(
						BaoPlusApplication.getInstance().getmDB(),
						INSTANCE.getmCurrentAccountUID(),
						INSTANCE.isThirdBao());

		if (mlist == null) {
			return;
		}
		if (mlist.size() == 0) {
			return;
		}

		// Kept in the inherited mMeasureDataHistory, the same field that share_camrea_picture
		// reads after setLastData.
		mMeasureDataHistory = mlist.get(0);

		String mUnKnown = getResources().getString(
				R.string.string_do_not_know);
		String location = "";

		if (mMeasureDataHistory.getMeasuring_location_district() == null
				|| mMeasureDataHistory.getMeasuring_location_district().equals(
						"")) {
			location = mMeasureDataHistory.getCity();
		} else {
			location = mMeasureDataHistory.getMeasuring_location_district()
					+ mMeasureDataHistory.getMeasuring_location_street()
					+ mMeasureDataHistory.getMeasuring_location_street_number();
		}

		String measure_time = mMeasureDataHistory.getTime();
		int temp_value = mMeasureDataHistory.getTemper();
		int humidity_va = mMeasureDataHistory.getHumidity();
		int pm25 = mMeasureDataHistory.getPm25();
		int noise = mMeasureDataHistory.getNoise();
		int hcho = mMeasureDataHistory.getHcho();
		int pm10 = mMeasureDataHistory.getPm10();
		int eco2 = mMeasureDataHistory.getEco2();
		int tvoc = mMeasureDataHistory.getTvoc();

		// The stored time must contain a space: a value "D T" shows the label plus D, a line
		// break, then T. A value without a space makes index 1 throw.
		mTimeText.setText(getString(R.string.str_measure_over_time)
				+ measure_time.split(" ")[0] + "\n"
				+ measure_time.split(" ")[1]);

		// 先判断温度
		EnvLevelModel mInfoTem = EnvLeveFactoryManager.getFactory(
				TemperatureModle.class, temp_value);
		// Unlike the other readings, temperature is graded before its -255 check, so the factory
		// also receives the sentinel. The result is only used when the reading is valid, and the
		// card shows mResultValueTem with a ℃ suffix.
		if (temp_value != -255) {
			int mTemColor = Color.parseColor(mInfoTem.mColor);
			mResultViewTemp.mValue2 = mInfoTem.mResultValueTem + "℃";
			mResultViewTemp.mValue3 = mInfoTem.mLevelStr;
			mResultViewTemp.mColor = mTemColor;
			processActivity(mInfoTem);
		}


		// 判断相对湿度 PM25等
		if (humidity_va != -255) {
			EnvLevelModel mInfoHum = EnvLeveFactoryManager
					.getFactory(RelativeHumidityModle.class, humidity_va);
			int mHumColor = Color.parseColor(mInfoHum.mColor);
			mResultViewHum.mValue2 = mInfoHum.mResultValue + "%";
			mResultViewHum.mValue3 = mInfoHum.mLevelStr;
			mResultViewHum.mColor = mHumColor;
			processActivity(mInfoHum);
		}

		if (noise != -255) {
			EnvLevelModel mInfonoise = EnvLeveFactoryManager.getFactory(
					NoiseModel.class, noise);
			int minfo = Color.parseColor(mInfonoise.mColor);
			mResultViewNoise.mValue2 = mInfonoise.mResultValue + "dB";
			mResultViewNoise.mValue3 = mInfonoise.mLevelStr;
			mResultViewNoise.mColor = minfo;
			processActivity(mInfonoise);
		}

		if (pm25 != -255) {
			EnvLevelModel mInfoPm25 = EnvLeveFactoryManager.getFactory(
					PMEvnModel.class, pm25);
			int minfo = Color.parseColor(mInfoPm25.mColor);
			// The PM2.5 card shows the raw stored integer, while most other cards show a value
			// taken from the level model.
			mResultViewPm25.mValue2 = pm25 + "";
			mResultViewPm25.mValue3 = mInfoPm25.mLevelStr;
			mResultViewPm25.mColor = minfo;
			processActivity(mInfoPm25);
		}

		if (hcho != -255) {
			EnvLevelModel mInfoHcho = EnvLeveFactoryManager.getFactory(
					HCHOModle.class, (float) hcho / 1.34F);
			int minfo = Color.parseColor(mInfoHcho.mColor);
			mResultViewHcho.mValue2 = mInfoHcho.mResultValueTem;
			mResultViewHcho.mValue3 = mInfoHcho.mLevelStr;
			mResultViewHcho.mColor = minfo;
			processActivity(mInfoHcho);
			// 保证小数点后面有2位
			DecimalFormat df = new DecimalFormat("0.00",
					DecimalFormatSymbols.getInstance(Locale.US));
			float resultHcho = Float.parseFloat(df.format((float) hcho / 1000.0F));
		}

		if (pm10 != -255) {
			EnvLevelModel mInfopm10 = EnvLeveFactoryManager.getFactory(
					PM10Model.class, pm10);
			int minfo = Color.parseColor(mInfopm10.mColor);
			// PM10 and eCO2 show mResultValue from the model; TVOC below shows mResultValueTem
			// instead.
			mResultViewPm10.mValue2 = "" + mInfopm10.mResultValue;
			mResultViewPm10.mValue3 = mInfopm10.mLevelStr;
			mResultViewPm10.mColor = minfo;
			processActivity(mInfopm10);
		}

		if (eco2 != -255) {
			EnvLevelModel mInfoC02 = EnvLeveFactoryManager.getFactory(
					CO2Model.class, eco2);
			int minfo = Color.parseColor(mInfoC02.mColor);
			mResultViewECo2.mValue2 = "" + mInfoC02.mResultValue;
			mResultViewECo2.mValue3 = mInfoC02.mLevelStr;
			mResultViewECo2.mColor = minfo;
			processActivity(mInfoC02);
		}

		if (tvoc != -255) {
			EnvLevelModel mInfoTvoc = EnvLeveFactoryManager.getFactory(
					TVOCModle.class, tvoc);
			int minfo = Color.parseColor(mInfoTvoc.mColor);
			mResultViewTvoc.mValue2 = "" + mInfoTvoc.mResultValueTem;
			mResultViewTvoc.mValue3 = mInfoTvoc.mLevelStr;
			mResultViewTvoc.mColor = minfo;
			processActivity(mInfoTvoc);
		}

		mResultViewTemp.mValue1 = getString(R.string.str_temperture);
		mResultViewHum.mValue1 = getString(R.string.string_humidity);
		mResultViewNoise.mValue1 = getString(R.string.string_noise);
		mResultViewPm25.mValue1 = getString(R.string.str_pm25);
		mResultViewPm10.mValue1 = getString(R.string.str_pm10);
		mResultViewHcho.mValue1 = getString(R.string.string_gas_en);
		mResultViewTvoc.mValue1 = getString(R.string.str_tvoc);
		mResultViewECo2.mValue1 = getString(R.string.str_eco2);

	}

	/**
	 * Appends non-empty advice in the order setTextData grades readings: temperature, humidity,
	 * noise, PM2.5, formaldehyde, PM10, eCO2, TVOC. For example, null plus "A" gives "A", then
	 * adding "B" gives "A,B". Null or empty advice leaves mActivity unchanged.
	 */
	private void processActivity(EnvLevelModel info) {
		// 判断活动宜忌
		if (info.mActivty != null) {
			if (!info.mActivty.equals("")) {
				if (mActivity != null) {
					if (!mActivity.equals("")) {
						mActivity = mActivity + "," + info.mActivty;
					} else {
						mActivity = info.mActivty;
					}
				} else {
					mActivity = info.mActivty;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker or camera, are ignored and the
		// screen stays as it is.
		if (resultCode == RESULT_OK) {

			Intent in = new Intent(ActivityMeasureResult3Bao.this,
					ActivityShowCameraPicture3.class);

			// Request 2 comes from the ACTION_PICK in mSelectPictureListener. The chosen content
			// Uri travels as a string under "URI" with SELECT true, while camera results use
			// SELECT false with a file path under PICTURE_PATH.
			if (requestCode == 2) {
				// 获取目标图片的 Uri，找到路径，显示图片
				Uri targetUri = data.getData();
				if (targetUri != null) {

					// 图片被选择了
					Bundle bundle = new Bundle();
					bundle.putSerializable("PoiModel", mPoiModel);
					CLog.d(TAG, "targetUri：" + targetUri.toString());
					in.putExtras(bundle);
					in.putExtra("SELECT", true);
					in.putExtra("URI", targetUri.toString());
					startActivity(in);

				} else {

					// 未成功选择图片，进行提示
					Toast.makeText(
							ActivityMeasureResult3Bao.this,
							getString(R.string.str_select_picture_exception),
							1000).show();

				}

			} else if (requestCode == 3) {

				// The camera result is not read for a path. The name that mTakePhotoListener saved
				// under "key_picture_file_name" before launching is read back and joined to
				// SAVE_FILE_DIRECTORY, exactly as the capture target was built.
				String mImageFileName = BaoPlusSharepreference.getInstance(
						getBaseContext())
						.getString("key_picture_file_name");
				CLog.d(TAG, "picture name:" + mImageFileName);

				File pfile = new File(UtilConstants.SAVE_FILE_DIRECTORY + mImageFileName);
				if (pfile.exists()) {

					// 刷新图库
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					String str = UtilConstants.SAVE_FILE_DIRECTORY + mImageFileName;
					Uri uri_scan = Uri.parse("file://" + str);
					mediaScanIntent.setData(uri_scan);
					sendBroadcast(mediaScanIntent);

					// 照片保存成功
					Bundle bundle = new Bundle();
					bundle.putSerializable("PoiModel", mPoiModel);
					in.putExtras(bundle);
					in.putExtra("SELECT", false);
					in.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY
							+ mImageFileName);
					startActivity(in);

					CLog.d(TAG, "startActivity 跳转到 照片预览 :" + mImageFileName);

				} else {
					Toast.makeText(
							ActivityMeasureResult3Bao.this,
							getString(R.string.str_not_exist_picture),
							1000).show();

					CLog.d(TAG, "picture path :" + UtilConstants.SAVE_FILE_DIRECTORY
							+ mImageFileName);
				}

			}
		}

	}

	/**
	 * Opens the system picker over external images; its result returns to onActivityResult as
	 * request 2. Any exception shows a toast instead of leaving the screen.
	 */
	View.OnClickListener mSelectPictureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				if (mPopupName != null) {
					if (mPopupName.isShowing()) {
						mPopupName.dismiss();
					}
				}

				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);

			} catch (Exception e) {
				Toast.makeText(
						ActivityMeasureResult3Bao.this,
						getResources().getString(R.string.str_picture_pro), Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}

		}
	};

	View.OnClickListener mTakePhotoListener = new View.OnClickListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			try {
				// Aborts with a toast when the free size reported by getSDFreeSize_BYTE is below 2
				// * 1024 = 2048.
				if (UtilMethod.getSDFreeSize_BYTE() < 2 * 1024) {
					UtilMethod
							.showToast(
									ActivityMeasureResult3Bao.this,
									R.string.str_sdcard_no_free_space);
					return;
				}

				if (mPopupName != null) {
					if (mPopupName.isShowing()) {
						mPopupName.dismiss();
					}
				}

				// The mkdirs result is ignored. If the folder cannot be made, createNewFile throws
				// and the inner catch shows the no-directory toast.
				File pictureFileDir = new File(UtilConstants.SAVE_FILE_DIRECTORY);
				if (!pictureFileDir.exists()) {
					pictureFileDir.mkdirs();
				}
				Date date = new Date();

				// The name comes from a date pattern in the string resources plus ".jpg". Two
				// photos taken within the pattern's smallest unit get the same name and reuse the
				// same file, because createNewFile returns false without throwing when the file
				// already exists.
				String mImageFileName = new SimpleDateFormat(
						getString(R.string.str_image_file_name_format))
						.format(date)
						+ ".jpg";

				// 记住照片文件名，拍照返回后据此查找照片
				BaoPlusSharepreference.getInstance(
						ActivityMeasureResult3Bao.this).saveColume(
						"key_picture_file_name", mImageFileName);

				File file = new File(pictureFileDir, mImageFileName);

				CLog.d(TAG, "picture Name:" + mImageFileName);

				try {
					file.createNewFile();

					Uri originalUri = Uri.fromFile(file);

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// Only EXTRA_OUTPUT is a standard capture extra. The orientation, size, mime
					// and "_data" extras are plain extras that a camera app may ignore.
					intent.putExtra("orientation", 90);
					intent.putExtra("height", BaoPlusApplication.getInstance()
							.getHeight());
					intent.putExtra("width", BaoPlusApplication.getInstance()
							.getWidth());
					intent.putExtra("mime_type", "image/jpeg");
					intent.putExtra("_data", UtilConstants.SAVE_FILE_DIRECTORY
							+ mImageFileName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
					startActivityForResult(intent, 3);

				} catch (Exception e) {
					// Catches any failure from creating the file or launching the camera,
					// including the lack of a camera app, and shows the same no-directory toast.
					e.printStackTrace();
					Toast.makeText(
							ActivityMeasureResult3Bao.this,
							getString(R.string.str_not_have_save_dir), Toast.LENGTH_LONG)
							.show();
				}
			} catch (ActivityNotFoundException e_nodir) {
				// An ActivityNotFoundException from startActivityForResult is already handled by
				// the inner catch. This handler only sees such exceptions thrown earlier in
				// onClick.
				Toast.makeText(
						ActivityMeasureResult3Bao.this,
						getString(R.string.str_not_have_save_dir), Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	public void goback_share_picture(View v) {
		this.finish();

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	public void share_camrea_picture(View v) {
		// setLastData is inherited and runs first; mMeasureDataHistory is read right after it.
		setLastData();
		Log.e(TAG, "  判断是否分享过：" + mMeasureDataHistory.getShareDetail());

		String image_f = mMeasureDataHistory.getPicture_local_path();

		// 先判断照片是否存在，若存在，直接进入分享模式，若不存在，再重新捕捉照片
		boolean image_exist = (image_f != null) && new File(image_f).exists();

		// With a picture on disk, the preview opens in shared mode. The path passed is
		// SAVE_FILE_DIRECTORY plus getMid(), not picture_local_path, and getMid() also serves as
		// PICTURE_NAME.
		if (image_exist) {
			Intent intent = new Intent(ActivityMeasureResult3Bao.this,
					ActivityShowCameraPicture3.class);
			intent.putExtra("SHARED", true);
			intent.putExtra("SELECT", false);
			intent.putExtra("PICTURE_NAME", mMeasureDataHistory.getMid());
			intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY
					+ mMeasureDataHistory.getMid());
			startActivity(intent);

		} else {
			// An empty or null mid is only logged, and the flow still goes on to the chooser
			// popup.
			if (mMeasureDataHistory.getMid() == null
					|| mMeasureDataHistory.getMid().equals("")) {
				CLog.d(TAG,
						"上一次没有上传成功:" + mMeasureDataHistory.getMid());
			}

			View mParent = findViewById(R.id.title_relativelayout);

			// The popup is anchored on the title layout and given the gallery and camera
			// listeners. It is stored so either listener can dismiss it before starting its
			// activity.
			mPopupName = new ShareSelectItemPopup(mParent,
					ActivityMeasureResult3Bao.this, mSelectPictureListener,
					mTakePhotoListener);

		}

	}

}
