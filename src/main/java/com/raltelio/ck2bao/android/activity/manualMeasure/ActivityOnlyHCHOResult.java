/*
 * Shows the outcome of one finished gas measurement run: integer readings, the date and the
 * elapsed time come in through the launching Intent. The largest reading picks a level model that
 * supplies the display text, background and chart colour. A two-decimal scaled value of that
 * maximum picks the advice image. The readings are plotted on a HealthPathChartView. Sharing
 * either goes straight to ActivityShareHcho or first opens a popup to pick a gallery image or take
 * a photo. Those choices come back through onActivityResult with request codes 2 and 3, which
 * forward the same measurement extras to the share screen.
 */
package com.raltelio.ck2bao.android.activity.manualMeasure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusHealth;
import com.raltelio.ck2bao.android.activity.ActivityGoodsDetail;
import com.raltelio.ck2bao.android.activity.ActivityPrize;
import com.raltelio.ck2bao.android.activity.ActivityMeasureHelp;
import com.raltelio.ck2bao.android.activity.ActivityShareHcho;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.model.AcharModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.notify.NotifyOverMeasure;
import com.raltelio.ck2bao.android.service.ServiceGetBaoDataHCHO;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HealthPathChartView;
import com.raltelio.ck2bao.android.view.ShareSelectItemPopup;
import com.welsavik.health.util.CLog;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fields below are filled once during onCreate and read again by the share and picture paths,
 * so they must not be reset after creation.
 */
@SuppressLint({ "CutPasteId", "HandlerLeak", "SdCardPath", "SimpleDateFormat" })
public class ActivityOnlyHCHOResult extends ActivityBaoPlusHealth implements
		View.OnClickListener {

	private String TAG = "ActivityMeasureSynthetic";
	
	// Static, so the reset to 0 in initView is seen by every user of this class field, not just
	// this instance.
	public static int mRequestDateIndex = 0;

	// Passed as both the maximum and the average to the chart in initChartView and in setupView,
	// fixing the top of the chart scale.
	private float mMax = 2.68f;
	
	// Evaluates to 1.0, because log10(0.1) is -1; it is drawn as the chart's limit line.
	private float mlmit = (float) Math.log10(0.1) + 2.0f;

	// Starts at 0, so an empty or missing reading list leaves the level and advice lookups working
	// from 0.
	private float mMaxResult;

	private TextView mResultValueTV;

	private TextView mMeasureStateTV;

	private TextView mMeasureTimeTV;

	private ImageView mAdviceIV;
	
	private LinearLayout mMaxLinearLayout;

	private HealthPathChartView mGasHpcv;

	private ArrayList<AcharModel.XYModel> mDataModels = new ArrayList<AcharModel.XYModel>();

	private ArrayList<Integer> mResultValueList = new ArrayList<Integer>();

	// Replaced in intData by the "measure_date" extra whenever an Intent exists, so this default
	// only holds without one.
	private String mMeasureDateStr = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss");

	// A value of 0 keeps the fixed ten-minute label in initViewData; any other value is subtracted
	// from 600.
	private int mMeasuretime = 0;

	// Created on the share click and dismissed before launching the picker or camera, and again in
	// onDestroy.
	private ShareSelectItemPopup mPopupName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_only_hcho_result_activity);
		// Views must be found before the chart is configured, and intData must run before
		// initViewData because it computes mMaxResult.
		initView();
		initChartView();
		intData();
		initViewData();
		fristLoad();
	}
	
	// Shows the overlay image until the "Ch2oResult" flag is stored as true; tapping the overlay
	// stores the flag, so later visits keep it hidden.
	private void fristLoad() {
		boolean haveShown = BaoPlusSharepreference.getInstance(this).getBoolean("Ch2oResult");
		final ImageView iv = (ImageView) this.findViewById(R.id.iv_zhefu_measure_hcho_result);
		if(!haveShown){
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaoPlusSharepreference.getInstance(ActivityOnlyHCHOResult.this).saveBoolean("Ch2oResult", true);
				iv.setVisibility(View.GONE);
			}
		});
	}


	private void initViewData() {

		// The level model is chosen from the largest raw reading, not from the processed chart
		// values.
		HCHOModle ch2oModle = (HCHOModle) EnvLeveFactoryManager.getFactory(HCHOModle.class, mMaxResult);
		
		mResultValueTV.setText(ch2oModle.mResultValueTem);
		
		mMaxLinearLayout.setBackgroundResource(ch2oModle.mOnlyHchoResultBgId);
		mMeasureStateTV.setText(ch2oModle.mLevelStr);

		String timeStr = getString(R.string.str_ten_min);
		int tiem = mMeasuretime;
		if(tiem != 0){
			// For example, a measure_time of 120 passes 480 to getTimeString.
			timeStr = UtilMethod.getTimeString(600 - tiem);
		}
		mMeasureTimeTV.setText(getString(R.string.str_measure_time) + mMeasureDateStr + getString(R.string.str_this_meausre_time) + timeStr);
		
		
		// Worked example: a max of 200 gives 0.268, which is formatted as "0.27" and parsed to
		// 0.27, selecting the mid image. Because rounding happens before the threshold checks,
		// 0.0996 becomes 0.10 and also gets the mid image. Locale.US keeps '.' as the separator so
		// parseFloat accepts the text.
		float tem = mMaxResult * 1.34f / 1000;
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		double result = Float.parseFloat(df.format(tem));
		if(result > 0.500){
			mAdviceIV.setImageResource(R.drawable.img_reslut_high);
		}
		else if(result <= 0.500 && result >= 0.100) {
			mAdviceIV.setImageResource(R.drawable.img_reslut_mid);
		} else if (result < 0.100) {
			mAdviceIV.setImageResource(R.drawable.img_result_less);
		}
		
		// Color.parseColor throws IllegalArgumentException if the model's colour string is not a
		// valid colour.
		mGasHpcv.setShadowColors(Color.parseColor(ch2oModle.mColor), Color.rgb(255, 255, 255));
		mGasHpcv.setmDataLineColor(Color.parseColor(ch2oModle.mColor));
		mGasHpcv.setPointCenterColor(Color.parseColor(ch2oModle.mColor));
	}

	private void intData() {

		Intent intent = getIntent();
		if(intent != null){
			// getIntegerArrayListExtra returns null when the extra is absent; the null check below
			// then skips chart setup entirely.
			mResultValueList = intent.getIntegerArrayListExtra("value_result");
			mMeasureDateStr = intent.getStringExtra("measure_date");
			mMeasuretime = intent.getIntExtra("measure_time", 0);
		}
		if(mResultValueList != null) {
			ArrayList<String> labels = new ArrayList<String>();
			for(int i = 0; i < mResultValueList.size(); i++) {
				// Each reading's list index serves as both its x value and its label, and the
				// running maximum is updated in the same pass.
				float temp = (float) mResultValueList.get(i);
				if(temp > mMaxResult) {
					mMaxResult = temp;
				}
				float logValue = UtilMethod.processResult(temp);
				mDataModels.add(new AcharModel.XYModel(i, logValue));
				labels.add(i+"");
			}
			mGasHpcv.setupView(labels, mDataModels, mMax, mMax);
		}
	}
	
	// Stores the requested sensor data type on INSTANCE before starting ServiceGetBaoDataHCHO, so
	// the service is started with the type already set.
	protected void startReceiveRayData(Activity activity, byte dataType) {
		// a data type of 0 falls back to type 5
		if (dataType == 0) {
			dataType = 5;
		}
		 
		INSTANCE.setmRequestSenserDataType(dataType);
		 
		UtilMethod.startService(activity, ServiceGetBaoDataHCHO.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the end-of-measurement notification is cleared whenever this
		// screen becomes visible again.
		NotifyOverMeasure.cancleNotify(this);
	}

	public void onclick_go_back(View view) {
		finish();
	}

	public void onclick_help(View view) {
		Intent intent = new Intent(this, ActivityMeasureHelp.class);
		this.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing when the activity is destroyed is dismissed here, so it does not
		// outlive its window.
		if(mPopupName != null && mPopupName.isShowing()){
			mPopupName.dismiss();
		}
		CLog.d(TAG, "onDestroy+++++++++++++++++++");
	}

	private void initView() {
		mRequestDateIndex = 0;
		
		mResultValueTV = (TextView) findViewById(R.id.tv_max_value);
		mMeasureStateTV = (TextView) findViewById(R.id.tv_leve);
		mMeasureTimeTV = (TextView) findViewById(R.id.tv_measure_time);
		mMaxLinearLayout = (LinearLayout) findViewById(R.id.linear_result);
		findViewById(R.id.id_share_measure).setOnClickListener(this);

		mGasHpcv = (HealthPathChartView) findViewById(R.id.id_gas_chartview);
		mAdviceIV = (ImageView) findViewById(R.id.img_advice_hcho_only);
		findViewById(R.id.but_clear_hcho).setOnClickListener(this);

	}
	
	private void initChartView() {

		// These are static fields, so setting them to 0 changes point radii for every
		// HealthPathChartView, not only this one.
		HealthPathChartView.DATA_POINT_R = 0;
		HealthPathChartView.POINT_R = 0;
		 
		mGasHpcv.setShowBaseLinePoint(false);
		mGasHpcv.setBaseBottomLineShow(false);
		mGasHpcv.setXTextShow(false);
		mGasHpcv.setTextSize(24f);
		mGasHpcv.setYTextShow(true);
		mGasHpcv.setIsShowDashLine(false);
		mGasHpcv.setDrawLimit(true);
		mGasHpcv.setmLimit(mlmit);
		mGasHpcv.setMaxAndAveragevalue(mMax, mMax);
		mGasHpcv.setShowEageLineY(true);
		mGasHpcv.setChartMarginTop(20);
		mGasHpcv.setHorizontalLineShow(true);
		mGasHpcv.setShowGridLineY(true);
		mGasHpcv.setmLimitColor(Color.parseColor("#f9b5a8"));
		 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_share_measure:
			 
			 // Once the application flag mShareHchoSuccess is set, sharing skips the popup and
			 // reuses the picture named by mHchoMid.
			 if(BaoPlusApplication.getInstance().mShareHchoSuccess) {
				Intent intent = new Intent(this, ActivityShareHcho.class);
				intent.putExtra("SHARED", true);
				intent.putExtra("SELECT", false);
				intent.putExtra("measure_time", mMeasuretime);
				intent.putExtra("measure_date", mMeasureDateStr);
				intent.putIntegerArrayListExtra("value_result", mResultValueList);
				intent.putExtra("PICTURE_NAME", BaoPlusApplication.getInstance().mHchoMid);
				intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY + BaoPlusApplication.getInstance().mHchoMid);
				this.startActivity(intent);
			} else {
				if(BaoPlusApplication.getInstance().mHchoMid == null) {
					// The cloud save runs only while the application holds no mHchoMid value, so
					// repeated taps after it is set do not save again.
					LeanCloudMeasureResult.getInstance().cloudSaveCh2oMeasureResult(mResultValueList, mMeasureDateStr);
				}
				mPopupName = new ShareSelectItemPopup(findViewById(R.id.id_share_measure), this, mSelectPictureListener,
						mTakePhotoListener);
			}
			break;
		case R.id.but_clear_hcho:
			// Opens ActivityPrize with a fixed shop page passed as the "url" extra.
			Intent intent = new Intent(this, ActivityPrize.class);
			intent.putExtra("url", "http://shop.example/productsCollectionPage?p=solution-chuquan");
			this.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Only dispatchMessage is overridden, so messages go to this switch directly. A success
	// message must carry a List whose first element is Serializable, or the cast throws. A failed
	// message shows msg.obj as text, which reads "null" when obj is null.
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case UtilConstants.GET_PRODUCT_SUCCESS:
					List goods = (List) msg.obj;
					if(goods != null && goods.size() > 0) {
						Intent intent = new Intent(ActivityOnlyHCHOResult.this, ActivityGoodsDetail.class);
						Bundle b = new Bundle();
						b.putSerializable("GoodsModel", (Serializable) goods.get(0));
						intent.putExtras(b);
						ActivityOnlyHCHOResult.this.startActivity(intent);
					}
					break;
				case UtilConstants.GET_PRODUCT_FAILED:
					Toast.makeText(ActivityOnlyHCHOResult.this, msg.obj + "", Toast.LENGTH_LONG).show();
					break;
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored; both request codes share the time, date and
		// value extras set here.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ActivityShareHcho.class);
			intent.putExtra("measure_time", mMeasuretime);
			intent.putExtra("measure_date", mMeasureDateStr);
			intent.putIntegerArrayListExtra("value_result", mResultValueList);
			// Request code 2 comes from the gallery pick in mSelectPictureListener, and the chosen
			// image arrives as the result's data Uri.
			if (requestCode == 2) {
				Uri uri = data.getData();
				if (uri != null) {
					intent.putExtra("SELECT", true);
					intent.putExtra("URI", uri.toString());
					this.startActivity(intent);
				} else
					Toast.makeText(this, getString(R.string.str_select_picture_exception), 1000).show();
			} else if (requestCode == 3) {
				// read picture file name from preference
				String pictureName = BaoPlusSharepreference.getInstance(getBaseContext()).getString("key_picture_file_name");
				CLog.d(TAG, "picture name:" + pictureName);

				// The camera writes to the file named in EXTRA_OUTPUT and returns no data, so the
				// name is read back from the preference that mTakePhotoListener stored.
				File file = new File(UtilConstants.SAVE_FILE_DIRECTORY + pictureName);

				if (file.exists()) {
					CLog.d(TAG, "picture Name:" + file.getAbsolutePath());
					// The media scan broadcast lets the gallery index the newly captured file.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ UtilConstants.SAVE_FILE_DIRECTORY + pictureName)));
					intent.putExtra("SELECT", false);
					intent.putExtra("PICTURE_PATH", UtilConstants.SAVE_FILE_DIRECTORY + pictureName);
					this.startActivity(intent);
				} else {
					Toast.makeText(this, getString(R.string.str_not_exist_picture), 1000).show();
					CLog.d(TAG, "picture path :" + UtilConstants.SAVE_FILE_DIRECTORY + pictureName);
				}
			}
		}
	}
	
	// Dismisses the popup first, then launches the gallery picker with request code 2; any failure
	// to launch shows a toast instead.
	View.OnClickListener mSelectPictureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (mPopupName != null && mPopupName.isShowing())
					mPopupName.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
			} catch (Exception e) {
				Toast.makeText(ActivityOnlyHCHOResult.this, getResources().getString(R.string.str_picture_pro), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}
	};
	
	
	@Override
	public void onBackPressed() {
		finish();
	}

	View.OnClickListener mScanAgainClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	
	View.OnClickListener mStopClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	
	// Closes mDialogLoading only if it exists and is currently showing.
	View.OnClickListener mOKClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mDialogLoading != null && mDialogLoading.isShowing()) {
				mDialogLoading.dismiss();
			}
		}
	};

	View.OnClickListener mTakePhotoListener = new View.OnClickListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {

			try {

				// Aborts with a toast when getSDFreeSize_BYTE reports less than 2048.
				if (UtilMethod.getSDFreeSize_BYTE() < 2 * 1024) {
					UtilMethod.showToast(ActivityOnlyHCHOResult.this, R.string.str_sdcard_no_free_space);
					return;
				}

				if (mPopupName != null && mPopupName.isShowing()) {
					mPopupName.dismiss();
				}

				File path = new File(UtilConstants.SAVE_FILE_DIRECTORY);
				if (!path.exists()) {
					path.mkdirs();
				}

				Date time = new Date();
				// The file name is built from the current time using a pattern held in a string
				// resource, with ".jpg" appended.
				SimpleDateFormat format = new SimpleDateFormat(ActivityOnlyHCHOResult.this.getString(R.string.str_image_file_name_format));
				String fileName = format.format(time) + ".jpg";
				// The name is saved before the camera starts so that onActivityResult for request
				// code 3 can locate the file.
				BaoPlusSharepreference.getInstance(ActivityOnlyHCHOResult.this).saveColume("key_picture_file_name", fileName);

				File pictureFile = new File(path, fileName);
				CLog.d(TAG, "picture Name:" + fileName);
				Intent intent;
				Uri uri;
				try {
					// The empty file is created up front, and its Uri is handed to the camera
					// through EXTRA_OUTPUT below.
					pictureFile.createNewFile();
					uri = Uri.fromFile(pictureFile);
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // capture picture
					intent.putExtra("orientation", 90);
					intent.putExtra("height", BaoPlusApplication.getInstance().getHeight());
					intent.putExtra("width", BaoPlusApplication.getInstance().getWidth());
					intent.putExtra("mime_type", "image/jpeg");
					intent.putExtra("_data", UtilConstants.SAVE_FILE_DIRECTORY + fileName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

					// Request code 3 routes the camera result to the file-existence check in
					// onActivityResult.
					startActivityForResult(intent, 3);
				} catch (Exception e) {
					Toast.makeText(ActivityOnlyHCHOResult.this, getResources().getString(R.string.str_picture_pro), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} catch (ActivityNotFoundException e) {
				Toast.makeText(ActivityOnlyHCHOResult.this, getString(R.string.str_not_have_save_dir), Toast.LENGTH_LONG).show();
			}
		}
	};
}
