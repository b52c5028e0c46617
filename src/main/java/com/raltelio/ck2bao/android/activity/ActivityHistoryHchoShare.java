/*
 * Shows one formaldehyde (CH2O) history record as a shareable picture and saves that picture as a
 * JPEG named after the record's objectId. If the record was already shared, it shows the cached
 * file, or downloads shared_picture_url when the file is missing. Otherwise, and whenever loading
 * fails, it builds a card on a default background from the inherited mHistoryData: measuring time,
 * a level label and colour from EnvLeveFactoryManager, and a chart of log-scaled readings. It
 * snapshots that card two seconds later. Sharing hands the saved file's path to
 * SharePlatformItemPopup.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.AcharModel;
import com.raltelio.ck2bao.android.model.HistoryDataModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.HealthPathChartView;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.welsavik.health.util.CLog;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("NewApi")
public class ActivityHistoryHchoShare extends ActivityBaoPlusHealth {
	private final String TAG = "ActivityHistoryHchoShare";
	private LinearLayout mLevelinearLayout;
	private TextView mLeveText;
	private TextView mMaxTV;
	private TextView mMeasureTimeTV;

	/**
	 * Placeholder current time; initData overwrites it with the record's measuring time before it
	 * is displayed.
	 */
	private String mMeasureDateStr = UtilTime
			.getCurrentTime("yyyy-MM-dd HH:mm:ss");
	private String mMeasuretime = "";

	private float mMax = 2.68f;
	/**
	 * Equals 2 + (-1) = 1.0, the position a reading of 0.1 takes on the chart's log scale (see
	 * initData).
	 */
	private float mlmit = 2 + (float) Math.log10(0.1);

	private String mColorLine;
	private RelativeLayout mTitleRelative;

	private Bitmap mBgBitmap;
	private ImageView mSharePic;
	private RelativeLayout mShowMarkBg;

	private float mMaxResult;
	private ArrayList<Object> mResultValueList = new ArrayList<Object>();
	private ArrayList<AcharModel.XYModel> mDataModels = new ArrayList<AcharModel.XYModel>();
	private ArrayList<String> mKey;
	private HealthPathChartView mGasHpcv;

	private String mPictureNameToShare;
	/**
	 * Set only when the record is already shared; downLoadPicture writes the downloaded file to
	 * this path.
	 */
	private String mPictruePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_hcho);
		initView();
		if (getIntent() != null) {
			mHistoryData = (HistoryDataModel) getIntent().getSerializableExtra(
					"HistoryData");
			CLog.d(TAG, "mHistoryData:" + mHistoryData);
			if (mHistoryData != null) {
				mPictureNameToShare = mHistoryData.getObjectId() + ".jpg";
				// A readable cached file is shown as is. A missing file is downloaded. An
				// unreadable file, or a record that was never shared, gets a freshly built card.
				if (mHistoryData.isShared()) {
					mPictruePath = UtilConstants.SAVE_FILE_DIRECTORY
							+ mPictureNameToShare;
					File f = new File(mPictruePath);
					if (f.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(mPictruePath);
						if (bitmap != null) {
							findViewById(R.id.linear_share_hcho).setVisibility(
									View.GONE);
							findViewById(R.id.view_buttom).setVisibility(
									View.GONE);
							mBgBitmap = bitmap;
							mSharePic.setImageBitmap(mBgBitmap);
						} else {
							mBgBitmap = BitmapFactory.decodeResource(
									getResources(),
									UtilMethod.getSharePictureId());
							updateView();
						}
					} else {
						String url = mHistoryData.getShared_picture_url();
						CLog.d(TAG, "需要下载的url：" + url);
						// A URL containing "undefined" is treated as having no stored picture, so
						// a card is built instead.
						if (url.contains("undefined")) {
							mBgBitmap = BitmapFactory.decodeResource(
									getResources(),
									UtilMethod.getSharePictureId());
							updateView();
						} else {
							// The card overlay is hidden because the image view will show the
							// finished downloaded picture.
							findViewById(R.id.linear_share_hcho).setVisibility(
									View.GONE);
							findViewById(R.id.view_buttom).setVisibility(
									View.GONE);
							downLoadPicture(url);
						}
					}

				} else {
					mBgBitmap = BitmapFactory.decodeResource(getResources(),
							UtilMethod.getSharePictureId());
					updateView();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void downLoadPicture(String url) {
		if (UtilMethod.checkNet(this)) {
			DialogUitl.getInstance().showWaitDialog(mDialogLoading);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams methodParams = mDialogLoading.getWindow()
					.getAttributes();
			// The loading dialog is three quarters of the screen width; for example, 1080 px gives
			// 810.
			methodParams.width = ((defaultDisplay.getWidth()) / 4) * 3;// 宽度
			mDialogLoading.getWindow().setAttributes(methodParams);
			FinalHttp fh = new FinalHttp();
			fh.download(url, mPictruePath, downPictureCallBack, true);
		} else {
			Toast.makeText(this, getString(R.string.str_net_unable), 1000)
					.show();
			mBgBitmap = BitmapFactory.decodeResource(getResources(),
					UtilMethod.getSharePictureId());
			updateView();
		}
	}

	AjaxCallBack<File> downPictureCallBack = new AjaxCallBack<File>() {

		@Override
		public void onSuccess(File t) {
			CLog.d(TAG, "下载图片 返回 t**********:" + t);
			dismissLoadingDialog();
			try {
				// If the downloaded file cannot be decoded, a card is built from the default
				// background instead.
				mBgBitmap = BitmapFactory.decodeFile(t.getAbsolutePath());
				if (mBgBitmap == null) {
					mBgBitmap = BitmapFactory.decodeResource(getResources(),
							UtilMethod.getSharePictureId());
					updateView();
					return;
				}
				mSharePic.setImageBitmap(mBgBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			t.printStackTrace();
			dismissLoadingDialog();
			mBgBitmap = BitmapFactory.decodeResource(getResources(),
					UtilMethod.getSharePictureId());
			updateView();
			CLog.d(TAG, "errorNo:" + errorNo + "  strMsg: " + strMsg);
		}
	};

	@SuppressWarnings("deprecation")
	private void updateView() {
		findViewById(R.id.linear_share_hcho).setVisibility(View.VISIBLE);
		findViewById(R.id.view_buttom).setVisibility(View.VISIBLE);
		setLayoutWidth(mBgBitmap);
		initData();
		mMeasureTimeTV.setText(mMeasureDateStr
				+ getString(R.string.str_use_time) + mMeasuretime);
		HCHOModle modle = (HCHOModle) EnvLeveFactoryManager.getFactory(
				HCHOModle.class, mMaxResult / 1.34f);
		mMaxTV.setText(modle.mResultValueTem + getString(R.string.str_mg));
		Drawable mDrawable = GetRoundedCornerDrawable(this, modle.mColor);
		// The '#' is stripped so the colour can be re-prefixed, for example "#FF0000" becomes
		// "FF0000", which is parsed as "#FF0000" or as translucent "#66FF0000".
		this.mColorLine = modle.mColor.replace("#", "");
		mLevelinearLayout.setBackgroundDrawable(mDrawable);
		mLeveText.setText(modle.mLevelStr);
		initChartView();
		// The delay lets the card lay out and draw before it is snapshotted. The recycle check
		// skips saving if finish has already freed the bitmap.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
					saveBitmap();
				}
			}
		}, 2000);
	}

	private void saveBitmap() {
		// With fewer than 2048 bytes free, the screen closes instead of saving.
		if (UtilMethod.getSDFreeSize_BYTE() < (long) (2048)) {
			UtilMethod.showToast(this, R.string.str_sdcard_no_free_space);
			finish();
			return;
		}
		// Drawing cache was enabled in initView; the snapshot is of the whole card, background
		// included.
		mShowMarkBg.buildDrawingCache();
		Bitmap bmp = mShowMarkBg.getDrawingCache();
		if (bmp != null) {
			UtilMethod.saveMyBitmap(mPictureNameToShare, bmp);
			// The media scan broadcast lets other apps find the newly saved file.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY
							+ mPictureNameToShare)));
			Toast.makeText(ActivityHistoryHchoShare.this,
					R.string.str_share_prompt, Toast.LENGTH_LONG).show();
		}
	}

	private void initData() {
		mMeasureDateStr = mHistoryData.getMeasuring_time();
		mMeasuretime = UtilMethod.getTimeString1(mHistoryData
				.getCh2oMeasureDuration());
		mMaxResult = mHistoryData.getMaxCh2oResult();
		mResultValueList = mHistoryData.getCh2oResults();
		if (mResultValueList != null) {
			mKey = new ArrayList<String>();
			for (int i = 0; i < mResultValueList.size(); i++) {
				// Readings above 0.01 map to 2 + log10(value), so 0.1 becomes 1.0 and 1.0 becomes
				// 2.0; smaller readings are kept as they are. Each reading's index serves as both
				// its x value and its key.
				float tem = Float
						.parseFloat(mResultValueList.get(i).toString());
				if (tem > 0.01) {
					tem = 2 + (float) Math.log10(tem);
				}
				mDataModels.add(new AcharModel.XYModel(i, tem));
				mKey.add(i + "");
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setLayoutWidth(Bitmap bitmap) {
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		mShowMarkBg.setBackground(bd);
		mShowMarkBg.setBackgroundDrawable(bd);
	}

	private void initChartView() {
		// These are static fields, so zeroing the point radii affects every HealthPathChartView.
		HealthPathChartView.POINT_R = HealthPathChartView.DATA_POINT_R = 0;
		mGasHpcv.setShowBaseLinePoint(false);
		mGasHpcv.setBaseBottomLineShow(false);
		mGasHpcv.setXTextShow(false);
		mGasHpcv.setTextSize(24.0f);
		mGasHpcv.setYTextShow(true);
		mGasHpcv.setIsShowDashLine(false);
		mGasHpcv.setDrawLimit(true);
		mGasHpcv.setmLimit(mlmit);
		mGasHpcv.setMaxAndAveragevalue(mMax, mMax);
		mGasHpcv.setShadowColors(Color.parseColor("#" + mColorLine), 0);
		mGasHpcv.setShowEageLineY(true);
		mGasHpcv.setChartMarginTop(20);
		mGasHpcv.setHorizontalLineShow(true);
		mGasHpcv.setShowGridLineY(true);
		mGasHpcv.setmEageLineColor(Color.parseColor("#66" + mColorLine));
		mGasHpcv.setmDataLineColor(Color.parseColor("#66" + mColorLine));
		mGasHpcv.setmTextColor(Color.parseColor("#" + mColorLine));
		mGasHpcv.setmLimitColor(Color.parseColor("#" + mColorLine));
		mGasHpcv.setupView(mKey, mDataModels, mMax, mMax);
	}

	private void initView() {
		mShowMarkBg = (RelativeLayout) findViewById(R.id.show_camera_picture_relativelayout);
		mShowMarkBg.setDrawingCacheEnabled(true);
		mTitleRelative = (RelativeLayout) findViewById(R.id.title_relativelayout);
		mLevelinearLayout = (LinearLayout) findViewById(R.id.linear_leve_layout);
		mLeveText = (TextView) findViewById(R.id.tv_leve);
		mMaxTV = (TextView) findViewById(R.id.tv_max_value);
		mMeasureTimeTV = (TextView) findViewById(R.id.tv_measure_time);
		mGasHpcv = (HealthPathChartView) findViewById(R.id.id_gas_chartview);
		mTitleRelative.setVisibility(View.GONE);
		mShowMarkBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				visibleOrGoneTitle();
			}
		});
		mSharePic = (ImageView) findViewById(R.id.id_imge_view_share_bg);
	}

	public void goback_share_picture(View v) {
		finish();
	}

	/**
	 * The bitmap is detached from both views before recycle so neither draws a recycled bitmap; a
	 * pending save runnable sees it as null.
	 */
	@Override
	public void finish() {
		if (mBgBitmap != null) {
			mSharePic.setImageDrawable(null);
			mShowMarkBg.setBackground(null);
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		super.finish();
	}

	/**
	 * The first back press only reveals the title bar; a second press, while it is visible, closes
	 * the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mTitleRelative.getVisibility() == View.GONE
				|| mTitleRelative.getVisibility() == View.INVISIBLE) {
			mTitleRelative.setVisibility(View.VISIBLE);
		} else {
			mTitleRelative.setVisibility(View.GONE);
			finish();
		}
	}

	private void visibleOrGoneTitle() {
		if (mTitleRelative.getVisibility() == View.GONE
				|| mTitleRelative.getVisibility() == View.INVISIBLE) {
			mTitleRelative.setVisibility(View.VISIBLE);
		} else {
			mTitleRelative.setVisibility(View.GONE);
		}
	}

	/**
	 * Shares the saved file by its path rather than as bytes, and points the sharing utility's
	 * static handler at the inherited mShareHistoryHandler.
	 */
	public void share_camrea_picture(View view) {
		ShareRecordModel mShareRecordModel = new ShareRecordModel();
		mShareRecordModel.setmIsSharePicture(true);
		mShareRecordModel.setmBitmapByte(null);
		mShareRecordModel.setmSinaContent(getShareString());
		mShareRecordModel.setmBitmapName(UtilConstants.SAVE_FILE_DIRECTORY
				+ mPictureNameToShare);
		Util.mHandler = mShareHistoryHandler;
		new SharePlatformItemPopup(this, findViewById(R.id.title_relativelayout), mShareRecordModel);
	}

	private String getShareString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.str_share_content));
		return sb.toString();
	}

}
