/*
 * Builds a shareable picture of one HCHO measurement: a background photo with the peak value, its
 * level, its colour and a line chart laid over it. Without the SHARED extra, onCreate picks the
 * background and reads the values from the intent. It then fills the text, draws the chart and,
 * after a delay, saves the marked layout as a JPEG and asks the media scanner to index it. With
 * SHARED set, it only shows a picture already saved at the given path and hides the share
 * controls. The share action passes the saved file's path to the share popup.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.AcharModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HealthPathChartView;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.welsavik.health.util.CLog;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityShareHcho extends ActivityBaoPlusHealth {

	private final String TAG = "ActivityShareHcho";
	private String mMeasureDateStr = UtilTime.getCurrentTime("yyyy-MM-dd HH:mm:ss"); // 测量的日期
	private int mMeasuretime = 0; // 测量的使用的时间

	/**
	 * Largest raw value from value_result, found in initData. It stays 0 when the list is missing
	 * or empty, and the level model is built from it.
	 */
	private float mMaxResult;

	/**
	 * Passed to the chart as both its maximum and its average value.
	 */
	private float mMax = 2.68f;
	/**
	 * log10(0.1) is -1, so the limit line sits at 1.0 on the chart's scale.
	 */
	private float mlmit = (float) Math.log10(0.1) + 2;
	private TextView mLeveText; // 显示浓度等级的控件
	private TextView mMaxTV; // 显示最终的浓度结果的控件

	// 本次测量使用时间
	private TextView mMeasureTimeTV;

	private ImageView mShowImageBg; // 显示背景图片

	// 布局的背景色
	private LinearLayout mLevelinearLayout;

	/**
	 * title 标题栏
	 */
	private RelativeLayout mTitleRelative;

	// 分享图片所在的布局
	private RelativeLayout mShowMarkBg;

	private Bitmap mBgBitmap;

	private HealthPathChartView mGasHpcv;

	// 分享图片名称
	private String mPictureNameToShare;
	/**
	 * 图片保存路径
	 */
	private String mPictruePath;
	/**
	 * Raw readings; initData replaces this list with the intent's list, which may be null.
	 */
	private ArrayList<Integer> mResultValueList = new ArrayList<Integer>();
	/**
	 * Level colour with its '#' stripped, so the chart can rebuild it with or without an alpha
	 * prefix.
	 */
	private String mColorLine;
	/**
	 * Chart points and their x-axis keys are filled in the same loop, so point i here matches key
	 * i in mKey.
	 */
	private ArrayList<AcharModel.XYModel> mDataModels = new ArrayList<AcharModel.XYModel>();

	private ArrayList<String> mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_hcho);
		initView();
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mTitleRelative.measure(widthMeasureSpec, heightMeasureSpec);

		// Name of the file saved and later shared; the SHARED branch replaces it with the
		// PICTURE_NAME extra.
		mPictureNameToShare = BaoPlusApplication.getInstance().mHchoMid
				+ ".jpg";
		boolean isShared = getIntent().getBooleanExtra("SHARED", false);
		if (!isShared) {
			// Order matters: initData fills mMaxResult and the chart data that updateView reads,
			// and updateView sets mColorLine, which initChartView parses as a colour.
			setBg();
			initData();
			updateView();
			initChartView();
			// The drawing cache is empty until mShowMarkBg has been laid out and drawn. The
			// capture therefore waits 2000 ms instead of running inside onCreate, and is skipped
			// once the screen is closing.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						saveBitmap();

				}
			}, 2000);
		} else {
			initData();
			updateView();
			findViewById(R.id.linear_share_hcho).setVisibility(View.GONE);
			findViewById(R.id.view_buttom).setVisibility(View.GONE);
			mPictureNameToShare = getIntent().getStringExtra("PICTURE_NAME")
					+ ".jpg";
			mPictruePath = getIntent().getStringExtra("PICTURE_PATH") + ".jpg";
			if (mPictruePath != null) {
				File mShowPictureFile = new File(mPictruePath);
				if (mShowPictureFile.exists()) {
					// A sample size of 1 decodes the saved picture at full resolution.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeFile(mPictruePath,
							options);
					if (bitmap != null)
						mShowImageBg.setImageBitmap(bitmap);
				}
			} else {
				finish();
			}
		}

	}

	private void saveBitmap() {
		// With under 2048 free the picture is not written; the screen shows a warning and closes
		// instead.
		if (UtilMethod.getSDFreeSize_BYTE() < 1024 * 2) {
			UtilMethod.showToast(this, R.string.str_sdcard_no_free_space);
			finish();
		} else {
			// This capture works because initView enabled the drawing cache on this layout; it
			// includes the background, the text and the chart drawn on top.
			mShowMarkBg.buildDrawingCache();
			Bitmap bitmap = mShowMarkBg.getDrawingCache();
			if (null != bitmap) {
				UtilMethod.saveMyBitmap(mPictureNameToShare, bitmap);
				// Scanning the exact path just written, SAVE_FILE_DIRECTORY plus the name, lets
				// the media store list the new picture.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://"
										+ UtilConstants.SAVE_FILE_DIRECTORY
										+ mPictureNameToShare)));
				Toast.makeText(ActivityShareHcho.this,
						R.string.str_share_prompt, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 刷新界面信息
	 */
	private void updateView() {
		// 如果时间等于0的话就使用固定时间
		String usetime = mMeasuretime != 0 ? UtilMethod
				.getTimeString(600 - mMeasuretime) : "10分钟";
		// Converts the date from the str_time_type pattern into yyyy-MM-dd HH:mm:ss; if it does
		// not parse, the incoming text is shown as it is.
		try {
			mMeasureDateStr = UtilTime.dateToString(
					UtilTime.stringToDate(mMeasureDateStr,
							getString(R.string.str_time_type)),
					"yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The usage time counts down from 600: a measure_time of 120 is shown as
		// getTimeString(480), while 0 falls back to the fixed ten-minute text.
		mMeasureTimeTV.setText(mMeasureDateStr
				+ getString(R.string.str_use_time) + usetime);

		// The factory builds the level model from the peak value, giving the display value, the
		// level text and the level colour used below and by the chart.
		HCHOModle hchoModle = (HCHOModle) EnvLeveFactoryManager.getFactory(
				HCHOModle.class, mMaxResult);
		mMaxTV.setText(hchoModle.mResultValueTem + getString(R.string.str_mg));

		Drawable drawable = GetRoundedCornerDrawable(ActivityShareHcho.this,
				hchoModle.mColor);
		mColorLine = hchoModle.mColor;
		// For example "#FF8800" becomes "FF8800".
		mColorLine = mColorLine.replace("#", "");
		mLevelinearLayout.setBackgroundDrawable(drawable);
		mLeveText.setText(hchoModle.mLevelStr);

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mResultValueList = intent
					.getIntegerArrayListExtra("value_result");
			mMeasureDateStr = intent.getStringExtra("measure_date");
			mMeasuretime = intent.getIntExtra("measure_time", 0);
		}

		if (mResultValueList != null) {
			mKey = new ArrayList<String>();
			for (int index = 0; index < mResultValueList.size(); index++) {
				// Values are compared before processResult, so the peak comes from raw readings
				// while the chart plots processed ones. Example: [3, 7, 5] gives mMaxResult 7 and
				// keys "0", "1", "2".
				float value = mResultValueList.get(index);
				if (value > mMaxResult)
					mMaxResult = value;

				value = UtilMethod.processResult(value);
				mDataModels.add(new AcharModel.XYModel(index, value));
				mKey.add(index + "");
			}

		}
	}

	private void setBg() {
		// SELECT marks a picture chosen through a content URI; without a URI extra, the bundled
		// share picture from UtilMethod.getSharePictureId is used.
		boolean fromCamera = getIntent().getBooleanExtra("SELECT", false);
		if (fromCamera) {
			String sss = getIntent().getStringExtra("URI");
			if (sss != null) {
				Uri cameraUri = Uri.parse(getIntent()
						.getStringExtra("URI"));
				if (cameraUri != null) {
					handleMediaPhoto(cameraUri);
				} else {
					mBgBitmap = BitmapFactory.decodeResource(getResources(),
							UtilMethod.getSharePictureId());
					setLayoutWidth(mBgBitmap);
				}
			} else {
				mBgBitmap = BitmapFactory.decodeResource(getResources(),
						UtilMethod.getSharePictureId());
				setLayoutWidth(mBgBitmap);
			}
		} else {
			// Otherwise the background comes from a file path: the file is decoded at full size
			// and turned by rotateBitmapByDegree using that path. A missing path closes the
			// screen.
			mPictruePath = getIntent().getStringExtra("PICTURE_PATH");
			if (mPictruePath != null) {
				File mShowPictureFile = new File(mPictruePath);
				if (mShowPictureFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					mBgBitmap = BitmapFactory.decodeFile(mPictruePath, options);
					mBgBitmap = UtilMethod.rotateBitmapByDegree(mBgBitmap,
							mPictruePath);
					if (null != mBgBitmap) {
						try {
							setLayoutWidth(mBgBitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			} else {
				finish();
			}
		}

	}

	/**
	 * 设置背景
	 */
	private void setLayoutWidth(Bitmap bitmap) {
		mShowImageBg.setImageBitmap(bitmap);
	}

	/**
	 * 初始化chartview
	 */
	private void initChartView() {
		// These are static, so zeroing the point radii also affects every other
		// HealthPathChartView in the process.
		HealthPathChartView.DATA_POINT_R = 0;
		HealthPathChartView.POINT_R = 0;

		mGasHpcv.setShowBaseLinePoint(false);
		// 设置是否显示底部基线
		mGasHpcv.setBaseBottomLineShow(false);
		// 设置是否横坐标
		mGasHpcv.setXTextShow(false);

		mGasHpcv.setTextSize(24);
		// 设置是不是显示纵坐标
		mGasHpcv.setYTextShow(true);
		mGasHpcv.setIsShowDashLine(false);

		mGasHpcv.setDrawLimit(true);
		// Draws the limit line at mlmit, which is 1.0, in the level colour set below.
		mGasHpcv.setmLimit(mlmit);
		mGasHpcv.setMaxAndAveragevalue(mMax, mMax);

		mGasHpcv.setShadowColors(Color.parseColor("#" + mColorLine), 0);
		mGasHpcv.setShowEageLineY(true);
		mGasHpcv.setChartMarginTop(20);
		mGasHpcv.setHorizontalLineShow(true);

		mGasHpcv.setShowGridLineY(true);
		// The 66 prefix adds an alpha byte. For a six-digit colour such as FF8800, the edge and
		// data lines use 66FF8800, a translucent form of the level colour.
		mGasHpcv.setmEageLineColor(Color.parseColor("#66" + mColorLine));
		mGasHpcv.setmDataLineColor(Color.parseColor("#66" + mColorLine));

		mGasHpcv.setmTextColor(Color.parseColor("#" + mColorLine));
		mGasHpcv.setmLimitColor(Color.parseColor("#" + mColorLine));
		// Called last so the chart is built with every setting above already applied.
		mGasHpcv.setupView(mKey, mDataModels, mMax, mMax);
	}

	private void initView() {
		mShowMarkBg = (RelativeLayout) findViewById(R.id.show_camera_picture_relativelayout);
		mShowMarkBg.setDrawingCacheEnabled(true);
		mShowImageBg = (ImageView) findViewById(R.id.id_imge_view_share_bg);
		mTitleRelative = (RelativeLayout) findViewById(R.id.title_relativelayout);
		mLevelinearLayout = (LinearLayout) findViewById(R.id.linear_leve_layout);
		mLeveText = (TextView) findViewById(R.id.tv_leve);
		mMaxTV = (TextView) findViewById(R.id.tv_max_value);
		mMeasureTimeTV = (TextView) findViewById(R.id.tv_measure_time);
		mGasHpcv = (HealthPathChartView) findViewById(R.id.id_gas_chartview);

		// The title bar starts hidden; tapping the picture or pressing back brings it up.
		mTitleRelative.setVisibility(View.GONE);
		mShowMarkBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				visibleOrGoneTitle();
			}
		});

	}

	/**
	 * 获得此uri指向的系统相册图片的绝对路径;
	 */
	public void handleMediaPhoto(Uri data) {
		try {
			// Only the first row is read. The orientation column is fetched and logged, and the
			// loop logs every column while taking the file path from the _data column.
			Cursor cursor = getContentResolver().query(data, null, null, null,
					null);
			String picPath = "";
			if (cursor != null) {
				cursor.moveToFirst();
				int index = cursor.getColumnIndex("orientation");
				String orientation = cursor.getString(index); // 获取方向
				CLog.d(TAG, "orientation :" + orientation);
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String _columnName = cursor.getColumnName(i);
					String string = cursor.getString(i);
					CLog.d(TAG, "_columnName:" + _columnName + "  string:"
							+ string);
					if (_columnName.equals("_data")) {
						picPath = cursor.getString(i);
					}
				}
				cursor.close();

			}

			// The rotation runs only when a path was found; an exception anywhere in the query is
			// printed and leaves the background as it was.
			if (picPath != null && !picPath.equals(""))
				mBgBitmap = UtilMethod.rotateBitmapByDegree(mBgBitmap, picPath);

			if (null != mBgBitmap)
				setLayoutWidth(mBgBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void goback_share_picture(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Every exit path goes through here and recycles mBgBitmap, so it must not be used after
		// finish(). The image view lets go of it first, so no later draw reaches it.
		if (mBgBitmap != null) {
			mShowImageBg.setImageDrawable(null);
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back works in two steps: with the title bar hidden, the first press shows it, and a
		// press while it is visible hides it and closes the screen.
		if (mTitleRelative.getVisibility() != View.GONE
				&& mTitleRelative.getVisibility() != View.INVISIBLE) {
			mTitleRelative.setVisibility(View.GONE);
			finish();
		} else
			mTitleRelative.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示或者隐藏button
	 */
	private void visibleOrGoneTitle() {
		if (mTitleRelative.getVisibility() != View.GONE
				&& mTitleRelative.getVisibility() != View.INVISIBLE) {
			mTitleRelative.setVisibility(View.GONE);
		} else
			mTitleRelative.setVisibility(View.VISIBLE);
	}

	/**
	 * 打开分享界面
	 */
	public void share_camrea_picture(View v) {
		// The record carries the saved file's full path instead of image bytes, built from the
		// same directory and name that saveBitmap writes to.
		ShareRecordModel mRecordModel = new ShareRecordModel();
		mRecordModel.setmIsSharePicture(true);
		mRecordModel.setmBitmapByte(null);
		mRecordModel.setmSinaContent(getShareString());
		String name = UtilConstants.SAVE_FILE_DIRECTORY + mPictureNameToShare;

		mRecordModel.setmBitmapName(name);

		Util.mHandler = mShareHchoHandler;// 初始化分享工具中的handler
		// The popup is anchored to the title bar view.
		new SharePlatformItemPopup(ActivityShareHcho.this,
				findViewById(R.id.title_relativelayout), mRecordModel);
	}

	private String getShareString() {
		StringBuffer shareString = new StringBuffer();
		// Only the str_share_content text is used; no measurement values are added.
		shareString.append(getResources()
				.getString(R.string.str_share_content));
		return shareString.toString();
	}

}
