/*
 * Shows a background photo overlaid with the newest measurement record's readings as a share card,
 * and lets the user share a snapshot of that card. The photo is a captured file, a picked gallery
 * URI or a built-in picture. onCreate picks an editing mode or a "SHARED" preview mode from the
 * intent. Both modes load the latest BeanSQL_MeasureHistory and fill level-colored value views
 * through setTextData. Sharing either cloud-saves a record whose mid is null or contains "local"
 * (answered in onUi) or saves a snapshot and uploads it (answered through mHandler); both success
 * paths end in showShareView. mMeasureDataHistory, mClickShare and the static
 * ActivityMeasureResult.UPLOAD_SUCCESS flag steer these paths.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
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
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.upload.UploadMeasureData;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.FileOperate;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.welsavik.health.syn.events.UIEvent;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.UiEventBus;

import java.io.File;
import java.util.List;

/**
 * Subscribes to UiEventBus between onCreate and onDestroy, so onUi receives upload results only
 * while the activity is alive.
 */
@SuppressLint("NewApi")
public class ActivityShowCameraPicture3 extends ActivityBaoPlusHealth
{
	private final String TAG = "ActivityShowCameraPicture";

	/**
	 * Background decoded by setBg or handleMediaPhoto; onDestroy recycles it and nulls it, which
	 * is why saveBitmap checks isRecycled before reusing it.
	 */
	private Bitmap mBgBitmap;

	/**
	 * Holds the "PICTURE_PATH" extra in editing mode, the extra plus ".jpg" in shared mode, and
	 * the saved snapshot path after share_camrea_picture calls saveBitmap.
	 */
	private String mPictruePath;
	/**
	 * Measured title size, filled in onCreate; mTitleHeight is only written to the log in
	 * setLayoutWidth.
	 */
	private int mTitleHeight = 0;
	private int mTitleWidth = 0;
	private Button mShareBtn;
	private TextView mProgressTv;
	private ImageView mLogoIv;
	/**
	 * One-time hint overlay; it stays visible until tapped, and the tap stores a preference flag
	 * ("ShareClick" or "ShareMark") so later visits start with it hidden.
	 */
	private ImageView mFristLoadIv;
	/**
	 * Set from the "PoiModel" intent extra in initView; when non-null the bottom bar stays hidden
	 * and the "ShareMark" hint is skipped.
	 */
	private PoiModel mPoiModelFromNewEntrance;
	private Button mGoneVisabelAddressBtn;
	private TextView mAddressName;
	private RelativeLayout mCenterRLLayout;
	private RelativeLayout mTitleRelative;
	private LinearLayout mCenterLayout;
	private ImageView mShareBg;
	private RelativeLayout mShowMarkBg;
	private LinearLayout mBottomLayout;
	private TextView mTvTemp;
	private TextView mTvTempUnit;
	private TextView mTvTempLeve;
	private TextView mTvPM25;
	private TextView mTvPM25Leve;
	private TextView mTvPM10;
	private TextView mTvPM10Leve;
	private TextView mTvECo2;
	private TextView mTvECo2Leve;
	private TextView mTvTvoc;
	private TextView mTvTvocLeve;
	private TextView mTvHcho;
	private TextView mTvHchoLeve;
	private TextView mTvHum;
	private TextView mTvHumUnit;
	private TextView mTvHumLeve;
	private TextView mTvNoise;
	private TextView mTvNoiseUnit;
	private TextView mTvNoiseLeve;

	/**
	 * dispatchMessage is overridden, so every Message, including any posted Runnable, goes to
	 * processHandlerMsg instead of the default callback or handleMessage dispatch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{

		@Override
		public void dispatchMessage(Message msg)
		{
			processHandlerMsg(msg);
		}
	};
	/**
	 * Address-hidden toggle for gone_address_info; picking a POI in onActivityResult resets it to
	 * false, so the next toggle hides the address again.
	 */
	private boolean mGoneAddress = false;
	/**
	 * True in shared mode and once a snapshot or upload has started; it stops share_camrea_picture
	 * from saving the snapshot twice and stops visibleOrGoneTitle from toggling the bottom bar.
	 */
	private boolean mClickShare;
	private String mLocationStr;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_camera_picture_3);
		UiEventBus.getInstance().register(this);
		initView();

		// Size-0 UNSPECIFIED specs let the title measure at its natural size. initView has already
		// set it GONE, so without an explicit measure the measured values would stay 0.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mTitleRelative.measure(w, h);
		mTitleHeight = mTitleRelative.getMeasuredHeight();
		mTitleWidth = mTitleRelative.getMeasuredWidth();
		CLog.d(TAG, "onCreate*************");

		// Editing mode: the real background is loaded and the one-time hint may be shown.
		if (!getIntent().getBooleanExtra("SHARED", false))
		{
			mClickShare = false;

			setBg();

			setWetherData(true);

			setTextData();

			// Read after setWetherData(true), so it holds whatever that call put into mTvPm25; it
			// later feeds calchumailv.
			mWetherAqiStr = mTvPm25.getText().toString();

			mShareBtn.setText(getString(R.string.str_share));

			// Editing mode starts with the mRLChumailv layout hidden and the alternate logo.
			visableOrChumailvLayout(false);

			// The hint is shown only while the "ShareClick" preference is false; tapping it hides
			// it and stores true.
			boolean shareZhefu = BaoPlusSharepreference.getInstance(ActivityShowCameraPicture3.this).getBoolean("ShareClick");
			mFristLoadIv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mFristLoadIv.setVisibility(View.GONE);
					BaoPlusSharepreference.getInstance(ActivityShowCameraPicture3.this).saveBoolean("ShareClick",
							true);
				}
			});
			if (!shareZhefu)
			{
				mFristLoadIv.setVisibility(View.VISIBLE);
			} else
			{
				mFristLoadIv.setVisibility(View.GONE);
			}
		} else
		{
			// Shared mode previews an already saved snapshot, so the weather, title and app-name
			// views are hidden.
			mClickShare = true;
			setTextData();

			setWetherData(true);

			mWetherAqiStr = mTvPm25.getText().toString();

			visableOrChumailvLayout((true));

			findViewById(R.id.wether_source_tv).setVisibility(View.GONE);
			findViewById(R.id.wether_updatetime_tv).setVisibility(View.GONE);
			findViewById(R.id.show_name_app).setVisibility(View.GONE);

			findViewById(R.id.view_top).setVisibility(View.GONE);
			findViewById(R.id.show_wether_lin).setVisibility(View.GONE);

			// INVISIBLE rather than GONE keeps the space of these layouts in the card.
			mCenterLayout.setVisibility(View.INVISIBLE);
			mCenterRLLayout.setVisibility(View.INVISIBLE);

			// The extra is treated as a name without extension, and ".jpg" is appended before the
			// file is opened.
			mPictruePath = getIntent().getStringExtra("PICTURE_PATH");
			mPictruePath += ".jpg";
			if (mPictruePath != null)
			{
				File file = new File(mPictruePath);
				if (file.exists())
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// A sample size of 1 decodes the picture at full resolution.
					opt.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeFile(mPictruePath, opt);
					if (bitmap != null)
						mShareBg.setImageBitmap(bitmap);
				}
			} else
				finish();
		}

		// The newest record for the current account and the isThirdBao flag; a mid that is null or
		// contains "local" starts a location lookup, which processHandlerMsg receives as message
		// 101.
		List<BeanSQL_MeasureHistory> list = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
				INSTANCE.getmCurrentAccountUID(), INSTANCE.isThirdBao());
		if (list != null && list.size() > 0)
		{
			mMeasureDataHistory = list.get(0);

			CLog.d(TAG, "mMeasureDataHistory.getMid() " + mMeasureDataHistory.getMid());
			if (mMeasureDataHistory.getMid() == null || mMeasureDataHistory.getMid().contains("local"))
				getLocation();
		}

		// calchumailv runs only when the weather PM2.5 text is non-empty, and it is passed the
		// record's pm25 value.
		if (mWetherAqiStr != null && !mWetherAqiStr.equals(""))
			calchumailv(mMeasureDataHistory.getPm25(), mWetherAqiStr);

	}

	@Override
	protected void onResume()
	{
		// Re-reads the newest record so later uploads and edits act on the current database row;
		// the views are not refilled here, and a null or empty result keeps the previous record.
		super.onResume();

		List<BeanSQL_MeasureHistory> list = MethodDB_MeasureHistory.getLastMeasuerData(INSTANCE.getmDB(), INSTANCE.getmCurrentAccountUID(),
				INSTANCE.isThirdBao());

		if (list == null)
			return;

		if (list.size() == 0)
			return;

		mMeasureDataHistory = list.get(0);

		CLog.d(TAG, "onResume picture*************" + mMeasureDataHistory.getMid());
	}

	/**
	 * Renders mShowMarkBg through its drawing cache, saves it as mid + ".jpg" under
	 * UtilConstants.SAVE_FILE_DIRECTORY and asks the media scanner to index it. Returns the file
	 * name, or null when free space is under 2048 bytes or no cache bitmap is produced;
	 * share_camrea_picture then closes the dialog and resets mClickShare.
	 */
	private String saveBitmap()
	{

		if (UtilMethod.getSDFreeSize_BYTE() < 2048L)
		{
			UtilMethod.showToast(ActivityShowCameraPicture3.this, R.string.str_sdcard_no_free_space);
			return null;
		}
		// Skipped once the bitmap is recycled, since drawing a recycled Bitmap throws.
		if (mBgBitmap != null && !mBgBitmap.isRecycled())
			mShareBg.setImageBitmap(mBgBitmap);
		CLog.d(TAG, "mBgBitmap.isRecycled()" + (mBgBitmap != null && mBgBitmap.isRecycled()));
		// Drawing cache was enabled in initView; this builds it so getDrawingCache returns the
		// current rendering.
		mShowMarkBg.buildDrawingCache();
		Bitmap bitmap = mShowMarkBg.getDrawingCache();
		String fileName2;
		if (bitmap != null)
		{
			// 保存截屏 ，分享用到
			fileName2 = mMeasureDataHistory.getMid() + ".jpg";
			CLog.d(TAG, "  mPictureNameToShare:" + fileName2);
			UtilMethod.saveMyBitmap(fileName2, bitmap);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY + fileName2)));
			Toast.makeText(ActivityShowCameraPicture3.this, R.string.str_share_prompt, Toast.LENGTH_LONG).show();
		} else
		{
			UtilMethod.showToast(ActivityShowCameraPicture3.this, getString(R.string.string_get_img_fail));

			return null;
		}

		return fileName2;
	}

	/**
	 * With "SELECT" true the background comes from the "URI" extra, or from
	 * UtilMethod.getSharePictureId() when that extra is missing. Otherwise it is decoded from the
	 * "PICTURE_PATH" file, and a null path closes the activity.
	 */
	private void setBg()
	{
		if (getIntent().getBooleanExtra("SELECT", false))
		{
			String getPath = getIntent().getStringExtra("URI");

			if (getPath != null)
			{
				Uri targetUri = Uri.parse(getPath);
				CLog.d(TAG, "targetUri 分享预览：" + targetUri.toString());
				if (targetUri != null)
					handleMediaPhoto(targetUri);
				else
				{
					mBgBitmap = BitmapFactory.decodeResource(getResources(), UtilMethod.getSharePictureId());
					setLayoutWidth(mBgBitmap);
				}
			} else
			{
				mBgBitmap = BitmapFactory.decodeResource(getResources(), UtilMethod.getSharePictureId());
				setLayoutWidth(mBgBitmap);
			}

		} else
		{
			mPictruePath = getIntent().getStringExtra("PICTURE_PATH");
			if (mPictruePath != null)
			{
				File file = new File(mPictruePath);
				if (file.exists())
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;

					mBgBitmap = BitmapFactory.decodeFile(mPictruePath, opt);
					// The decoded picture is passed to UtilMethod.rotateBitmapByDegree together
					// with its file path before display.
					mBgBitmap = UtilMethod.rotateBitmapByDegree(mBgBitmap, mPictruePath);
					if (mBgBitmap != null)
					{
						// Layout errors are only logged, so the screen stays open without a
						// background.
						try
						{
							setLayoutWidth(mBgBitmap);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			} else
				finish();

		}
	}

	/**
	 * pBitmap must be non-null, because the log line reads its width and height before the image
	 * is set.
	 */
	private void setLayoutWidth(Bitmap pBitmap)
	{
		CLog.d(TAG, "INSTANCE.getWidth():" + INSTANCE.getWidth() + "  INSTANCE.getHeight():" + INSTANCE.getHeight() + "  mTitleHeight:"
				+ mTitleHeight + "  pBitmap.getHeight():" + pBitmap.getHeight() + " pBitmap.getWidth():" + pBitmap.getWidth());
		mShareBg.setImageBitmap(pBitmap);

	}

	/**
	 * Binds the views, including fields declared in the superclass. It also makes taps on the card
	 * toggle the title and bottom bar. It then applies the "PoiModel" extra.
	 */
	private void initView()
	{
		mShowMarkBg = (RelativeLayout) findViewById(R.id.show_camera_picture_relativelayout);
		// Needed by saveBitmap and showShareView, which both snapshot mShowMarkBg through
		// getDrawingCache.
		mShowMarkBg.setDrawingCacheEnabled(true);
		mShareBg = (ImageView) findViewById(R.id.id_imge_view_share_bg);
		mLoactionText = (TextView) findViewById(R.id.location_textview);
		mTimeText = (TextView) findViewById(R.id.time_textview);
		mCenterLayout = (LinearLayout) findViewById(R.id.center_view);
		mTitleRelative = (RelativeLayout) findViewById(R.id.title_relativelayout);
		mTemTV = (TextView) findViewById(R.id.wether_temp_tv);
		mHumiTV = (TextView) findViewById(R.id.wether_humidity_tv);
		mAqiTV = (TextView) findViewById(R.id.wether_aqi_tv);
		mLeveTV = (TextView) findViewById(R.id.wether_aqi_leve_tv);
		mConditionTV = (TextView) findViewById(R.id.wether_leve_tv);
		mSourceTV = (TextView) findViewById(R.id.wether_source_tv);
		mUpdateTimeTV = (TextView) findViewById(R.id.wether_updatetime_tv);
		mWetherImage = (ImageView) findViewById(R.id.wether_iv);
		mAddressName = (TextView) findViewById(R.id.id_tv_poi);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_linearLayout);// 下面两个按钮
		mGoneVisabelAddressBtn = (Button) findViewById(R.id.gone_visable_btn);
		// The title starts hidden; tapping the card or pressing back brings it up.
		mTitleRelative.setVisibility(View.GONE);
		mShareBtn = (Button) findViewById(R.id.id_share_camrea_btn);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.community_roundprogress);
		mRLChumailv = (RelativeLayout) findViewById(R.id.rl_community_chumailv);
		mTvChumailv = (TextView) findViewById(R.id.tv_chumailv);
		mTvChumailvUnit = (TextView) findViewById(R.id.tv_chumailv_unit);
		mTvChumailvContent = (TextView) findViewById(R.id.tv_chumailv_content);
		mLogoIv = (ImageView) findViewById(R.id.show_loge_imageview);
		mFristLoadIv = (ImageView) findViewById(R.id.iv_share_zhefu);
		mTvTemp = (TextView) findViewById(R.id.tv_temp_value);
		mTvTempUnit = (TextView) findViewById(R.id.tv_temp_unit);
		mTvTempLeve = (TextView) findViewById(R.id.tv_temp_leve);
		mTvHum = (TextView) findViewById(R.id.tv_humidity_value);
		mTvHumUnit = (TextView) findViewById(R.id.tv_humidity_unit);
		mTvHumLeve = (TextView) findViewById(R.id.tv_humidity_leve);
		mTvNoise = (TextView) findViewById(R.id.tv_noise_value);
		mTvNoiseUnit = (TextView) findViewById(R.id.tv_noise_value_unit);
		mTvNoiseLeve = (TextView) findViewById(R.id.tv_noise_leve);
		mTvPM25 = (TextView) findViewById(R.id.tv_pm25_value);
		mTvPM25Leve = (TextView) findViewById(R.id.tv_pm25_leve);
		mTvPM10 = (TextView) findViewById(R.id.tv_pm10_value);
		mTvPM10Leve = (TextView) findViewById(R.id.tv_pm10_leve);
		mTvECo2 = (TextView) findViewById(R.id.tv_eco2_value);
		mTvECo2Leve = (TextView) findViewById(R.id.tv_eco2_leve);
		mTvTvoc = (TextView) findViewById(R.id.tv_tvoc_value);
		mTvTvocLeve = (TextView) findViewById(R.id.tv_tvoc_leve);
		mTvHcho = (TextView) findViewById(R.id.tv_hcho_value);
		mTvHchoLeve = (TextView) findViewById(R.id.tv_hcho_leve);

		mTvPm25 = (TextView) findViewById(R.id.tv_wehter_pm25);
		mTvPm10 = (TextView) findViewById(R.id.tv_wehter_pm10);

		mWetherAqilayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear); // 天气, PM2.5, PM10整体
		mWetherLinearCg3 = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);// 温度， 湿度整体布局
		mPm25LL = (LinearLayout) findViewById(R.id.ll_wether_pm25);// PM2.5布局
		mPm10LL = (LinearLayout) findViewById(R.id.ll_wether_pm10);// PM10布局
		mCenterRLLayout = (RelativeLayout) findViewById(R.id.center_rl_value);
		// Each tap on the card toggles the title bar. Without a POI extra, it also prepares the
		// "ShareMark" hint with its own image and click listener, replacing the listener set in
		// onCreate.
		mShowMarkBg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mPoiModelFromNewEntrance == null)
				{

					boolean shareZhefu = BaoPlusSharepreference.getInstance(ActivityShowCameraPicture3.this).getBoolean("ShareMark");
					mFristLoadIv.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							BaoPlusSharepreference.getInstance(ActivityShowCameraPicture3.this).saveBoolean("ShareMark", true);
							mFristLoadIv.setVisibility(View.GONE);
						}
					});

					if (!shareZhefu)
					{
						mFristLoadIv.setImageResource(R.drawable.img_zhefu_share_mark);
						mFristLoadIv.setVisibility(View.VISIBLE);
					} else
					{
						mFristLoadIv.setVisibility(View.GONE);
					}
				}

				if (getIntent() != null)
				{
					visibleOrGoneTitle();

					// visibleOrGoneTitle may have just shown the bottom bar, so it is hidden again
					// when the screen was opened with a POI.
					if (mPoiModelFromNewEntrance != null)
					{
						mBottomLayout.setVisibility(View.GONE);
					}
				} else
				{
					visibleOrGoneTitle();
				}
			}
		});

		Intent newIntent = getIntent();
		if (newIntent != null)
		{
			// Read here, before onCreate's mode branches, so the POI name and address already fill
			// the views when setTextData runs.
			mPoiModelFromNewEntrance = (PoiModel) newIntent.getSerializableExtra("PoiModel");
			if (mPoiModelFromNewEntrance != null)
			{
				mBottomLayout.setVisibility(View.GONE);
				String addressName = mPoiModelFromNewEntrance.getName();
				String addressAddr = mPoiModelFromNewEntrance.getAddress();
				mPoiModelFromNewEntrance.getObjectId();

				mAddressName.setText(addressName);
				mLoactionText.setText(addressAddr);
			}
		}

	}

	private void dismissDialog()
	{
		if (mDialogLoading != null && mDialogLoading.isShowing())
		{
			mDialogLoading.dismiss();
		}
	}

	/**
	 * Acts as a toggle: when a dialog is already showing it is dismissed and no new one is made. A
	 * new dialog is sized to three quarters of the display width using integer steps, e.g. 1080 px
	 * gives 1080/4 = 270, then 270*3 = 810.
	 */
	private void showProgressDialog()
	{
		if (mDialogLoading != null && mDialogLoading.isShowing())
		{
			mDialogLoading.dismiss();
			return;
		}

		mDialogLoading = new Dialog(ActivityShowCameraPicture3.this, R.style.loading_dialog_style);
		DialogUitl.getInstance().showProgressDialog(mDialogLoading);

		// mProgressTv stays null until the first dialog exists; processHandlerMsg checks for that
		// before writing upload progress.
		mProgressTv = (TextView) mDialogLoading.findViewById(R.id.progress_tv);
		mProgressTv.setText("0%");

		Display displayMetrics = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialogLoading.getWindow().getAttributes();
		lp.width = displayMetrics.getWidth() / 4 * 3;
		mDialogLoading.getWindow().setAttributes(lp);
	}

	/**
	 * Opens ActivityPoiMarkList; the chosen POI comes back in onActivityResult under
	 * REQUEST_POI_ADDRESS_CODE.
	 */
	public void set_address_name(View v)
	{
		Intent mainIntent = new Intent(this, ActivityPoiMarkList.class);
		startActivityForResult(mainIntent, UtilConstants.REQUEST_POI_ADDRESS_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		CLog.d(TAG, "resultCode:" + resultCode + "  requestCode:" + requestCode);
		// Accepts only the POI request code with the POI result code and a non-null intent. The
		// picked name and address go to the views and the record, and updateData persists them.
		if (requestCode == UtilConstants.REQUEST_POI_ADDRESS_CODE && resultCode == UtilConstants.RESULT_POI_ADDRESS_CODE && intent != null)
		{
			mGoneAddress = false;
			PoiModel poiModel = (PoiModel) intent.getSerializableExtra("PoiModel");

			String addressName = poiModel.getName();
			String addressAddr = poiModel.getAddress();
			poiModel.getObjectId();
			mAddressName.setText(addressName);
			mLoactionText.setText(addressAddr);

			mMeasureDataHistory.setPoi_address(addressAddr);
			mMeasureDataHistory.setPoi_title(addressName);

			MethodDB_MeasureHistory.updateData(mDB, mMeasureDataHistory);
		}
	}

	/**
	 * Toggles address visibility. Hiding reloads the newest record, blanks its POI title, address
	 * and id, saves it, and shows "do not know". Showing rebuilds the location text, but the POI
	 * name stays "do not know" because the POI fields were already cleared. An empty database
	 * returns early, after mGoneAddress has already been set to true.
	 */
	public void gone_address_info(View v)
	{
		if (!mGoneAddress)
		{
			mGoneAddress = true;

			List<BeanSQL_MeasureHistory> list = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
					INSTANCE.getmCurrentAccountUID(), INSTANCE.isThirdBao());
			if (list == null || list.size() == 0)
				return;
			mMeasureDataHistory = list.get(0);
			mMeasureDataHistory.setPoi_title("");
			mMeasureDataHistory.setPoi_address("");
			mMeasureDataHistory.setPoi_id("");
			MethodDB_MeasureHistory.updateData(mDB, mMeasureDataHistory);

			mGoneVisabelAddressBtn.setText(R.string.str_visable_address);
			mAddressName.setText(R.string.string_do_not_know);
			mLoactionText.setText(R.string.string_do_not_know);

		} else
		{

			mGoneAddress = false;
			mGoneVisabelAddressBtn.setText(R.string.str_gone_address);
			mAddressName.setText(R.string.string_do_not_know);
			getResources().getString(R.string.string_do_not_know);

			String locationStr;
			// Parts are joined with no separator, e.g. district "A", street "B", number "3" give
			// "AB3"; city is used only when district is null or empty.
			if (mMeasureDataHistory.getMeasuring_location_district() == null || mMeasureDataHistory.getMeasuring_location_district().equals(""))
				locationStr = mMeasureDataHistory.getCity();
			else
				locationStr = mMeasureDataHistory.getMeasuring_location_district() + mMeasureDataHistory.getMeasuring_location_street()
						+ mMeasureDataHistory.getMeasuring_location_street_number();

			mLoactionText.setText(locationStr);

		}

		mShareBtn.setText(getString(R.string.str_share));
		// Both branches leave the mRLChumailv layout visible so it appears in the next snapshot.
		visableOrChumailvLayout(true);
	}

	/**
	 * 控制显示还是隐藏除霾率布局，并切换logo
	 * 
	 * @param visable
	 */
	private void visableOrChumailvLayout(boolean visable)
	{
		// onCreate passes false in editing mode and true in shared mode; gone_address_info and
		// showShareView always pass true.
		if (visable)
		{
			mRLChumailv.setVisibility(View.VISIBLE);
			mLogoIv.setImageResource(R.drawable.img_share_logo);

		} else
		{
			mRLChumailv.setVisibility(View.GONE);
			mLogoIv.setImageResource(R.drawable.img_720_share_logo);

		}

	}

	private void getLocation()
	{
		// Location results return through mHandler; processHandlerMsg handles them as messages 101
		// and 102.
		LocationSearchListener.getinstance(mHandler).InitLocation();
	}

	/** 更新环境界面的数据 */
	private void setTextData()
	{
		List<BeanSQL_MeasureHistory> list = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
				INSTANCE.getmCurrentAccountUID(), INSTANCE.isThirdBao());
		// With no record the views keep their layout text and mMeasureDataHistory keeps its
		// earlier value.
		if (list == null)
			return;

		if (list.size() == 0)
			return;

		mMeasureDataHistory = list.get(0);

		// This default is overwritten in both branches below, so a null city can leave the
		// location text null.
		mLocationStr = getResources().getString(R.string.string_do_not_know);
		if (mMeasureDataHistory.getMeasuring_location_district() == null || mMeasureDataHistory.getMeasuring_location_district().equals(""))
		{
			mLocationStr = mMeasureDataHistory.getCity();

		} else
		{
			mLocationStr = mMeasureDataHistory.getMeasuring_location_district() + mMeasureDataHistory.getMeasuring_location_street()
					+ mMeasureDataHistory.getMeasuring_location_street_number();
		}

		String time = mMeasureDataHistory.getTime();
		int temper = mMeasureDataHistory.getTemper();
		int humidity = mMeasureDataHistory.getHumidity();
		int pm25 = mMeasureDataHistory.getPm25();
		int noise = mMeasureDataHistory.getNoise();
		int hcho = mMeasureDataHistory.getHcho();
		int pm10 = mMeasureDataHistory.getPm10();
		int eCo2 = mMeasureDataHistory.getEco2();
		int tVOC = mMeasureDataHistory.getTvoc();

		mLoactionText.setText(mLocationStr);
		mTimeText.setText(time);

		EnvLevelModel levelModel;
		int levelColor;
		// -255 表示没有该项数据
		levelModel = EnvLeveFactoryManager.getFactory(TemperatureModle.class, temper);
		if (temper != -255)
		{
			// Color.parseColor throws IllegalArgumentException if mColor is not a valid color
			// string, and that exception would end this method.
			levelColor = Color.parseColor(levelModel.mColor);
			// Temperature, TVOC and HCHO show mResultValueTem; the other readings show
			// mResultValue.
			mTvTemp.setText("" + levelModel.mResultValueTem);
			mTvTempLeve.setText(levelModel.mLevelStr);
			mTvTemp.setTextColor(levelColor);
			mTvTempLeve.setTextColor(levelColor);
			mTvTempUnit.setTextColor(levelColor);
		}

		if (pm10 != -255)
		{ // PM10
			levelModel = EnvLeveFactoryManager.getFactory(PM10Model.class, pm10);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvPM10.setText("" + levelModel.mResultValue);
			mTvPM10Leve.setText(levelModel.mLevelStr);
			mTvPM10.setTextColor(levelColor);
			mTvPM10Leve.setTextColor(levelColor);
		}

		if (eCo2 != -255)
		{ // 二氧化碳
			levelModel = EnvLeveFactoryManager.getFactory(CO2Model.class, eCo2);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvECo2.setText("" + levelModel.mResultValue);
			mTvECo2Leve.setText(levelModel.mLevelStr);
			mTvECo2.setTextColor(levelColor);
			mTvECo2Leve.setTextColor(levelColor);
		}

		if (tVOC != -255)
		{ // TVOC
			levelModel = EnvLeveFactoryManager.getFactory(TVOCModle.class, tVOC);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvTvoc.setText("" + levelModel.mResultValueTem);
			mTvTvocLeve.setText(levelModel.mLevelStr);
			mTvTvoc.setTextColor(levelColor);
			mTvTvocLeve.setTextColor(levelColor);
		}

		if (humidity != -255)
		{ // 湿度
			levelModel = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, humidity);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvHum.setText("" + levelModel.mResultValue);
			mTvHumLeve.setText(levelModel.mLevelStr);
			mTvHum.setTextColor(levelColor);
			mTvHumLeve.setTextColor(levelColor);
			mTvHumUnit.setTextColor(levelColor);
		}

		if (noise != -255)
		{ // 噪声
			levelModel = EnvLeveFactoryManager.getFactory(NoiseModel.class, noise);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvNoise.setText("" + levelModel.mResultValue);
			mTvNoiseLeve.setText(levelModel.mLevelStr);
			mTvNoise.setTextColor(levelColor);
			mTvNoiseLeve.setTextColor(levelColor);
			mTvNoiseUnit.setTextColor(levelColor);
		}

		if (pm25 != -255)
		{ // PM2.5
			levelModel = EnvLeveFactoryManager.getFactory(PMEvnModel.class, pm25);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvPM25.setText("" + levelModel.mResultValue);
			mTvPM25Leve.setText(levelModel.mLevelStr);
			mTvPM25.setTextColor(levelColor);
			mTvPM25Leve.setTextColor(levelColor);
		}

		if (hcho != -255)
		{
			// The stored value is divided by 1.34F as a float before level lookup, e.g. 134
			// becomes 100.0F.
			levelModel = EnvLeveFactoryManager.getFactory(HCHOModle.class, hcho / 1.34F);
			levelColor = Color.parseColor(levelModel.mColor);
			mTvHcho.setText("" + levelModel.mResultValueTem);
			mTvHchoLeve.setText(levelModel.mLevelStr);
			mTvHcho.setTextColor(levelColor);
			mTvHchoLeve.setTextColor(levelColor);
		}
	}

	/**
	 * Resolves the URI to a file path with FileOperate. A non-empty path goes through
	 * rotateBitmapByDegree with the current mBgBitmap; otherwise the image is loaded from the
	 * content resolver. Any exception is only logged, and the background stays unset.
	 */
	public void handleMediaPhoto(Uri imageUri)
	{
		try
		{
			String yourRealPath = FileOperate.getImageAbsolutePath(ActivityShowCameraPicture3.this, imageUri);

			if (yourRealPath != null && !yourRealPath.equals(""))
			{
				mBgBitmap = UtilMethod.rotateBitmapByDegree(mBgBitmap, yourRealPath);
			} else
			{
				mBgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			}

			if (mBgBitmap != null)
			{
				setLayoutWidth(mBgBitmap);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		CLog.d(TAG, "onDestroy picture*************");
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus drops this activity.
		UiEventBus.getInstance().unregister(this);
		if (mBgBitmap != null)
		{
			// Recycled after super.onDestroy; saveBitmap's isRecycled check guards any later use.
			mBgBitmap.recycle();
			mBgBitmap = null;
		}

	}

	public void goback_share_picture(View v)
	{
		finish();
	}

	@Override
	public void finish()
	{

		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		// With the title showing, back hides it and closes the screen; with it hidden, back only
		// shows it, so leaving from the hidden state takes two presses.
		if (mTitleRelative.getVisibility() != View.GONE && mTitleRelative.getVisibility() != View.INVISIBLE)
		{
			mTitleRelative.setVisibility(View.GONE);
			finish();
		} else
		{
			mTitleRelative.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the static upload flag is already true, sharing opens at once. Otherwise a record with a
	 * null or "local" mid is cloud-saved with the latest weather row, and onUi receives the
	 * result. A record with a server mid has its snapshot saved once (mClickShare) and uploaded,
	 * and progress and the result arrive through mHandler. Because showProgressDialog toggles, a
	 * tap while the dialog shows dismisses it but still starts the upload.
	 */
	public void share_camrea_picture(View v)
	{
		if (ActivityMeasureResult.UPLOAD_SUCCESS)
		{
			showShareView();
		} else
		{
			showProgressDialog();
			String mid = mMeasureDataHistory.getMid();
			mMeasureDataHistory.getPoi_id();
			if (mid == null || mid.contains("local"))
			{
				CLog.d(TAG, "上传没有上传成功的数据");
				BeanSQL_Wether_Data materData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());

				LeanCloudMeasureResult.getInstance().cloudSaveComprehensiveMeasureResult(mMeasureDataHistory, materData);
			} else
			{

				if (!mClickShare)
				{
					mClickShare = true;
					String imgname = saveBitmap();
					if (imgname == null)
					{
						dismissDialog();
						mClickShare = false;
						return;
					}
					mPictruePath = UtilConstants.SAVE_FILE_DIRECTORY + imgname;
				}
				UploadMeasureData.getInstance().uploadMeasurePicture(mid, null, mHandler);

			}
		}

	}

	/**
	 * Otto delivers bus events here. Failure clears mClickShare so a retry saves the snapshot
	 * again; success swaps in the record carried by the event and opens sharing.
	 */
	@Subscribe
	public void onUi(UIEvent event)
	{
		switch (event.getmEvents())
		{
			case UtilConstants.UPLOAD_LOCAL_DATA_FAILED:
				dismissDialog();
				mClickShare = false;
				UtilMethod.showToast(ActivityShowCameraPicture3.this, getString(R.string.str_upload_failed));
				break;

			case UtilConstants.UPLOAD_LOCAL_DATA_SUCCESS:
				mMeasureDataHistory = (BeanSQL_MeasureHistory) event.getmObject();

				mClickShare = true;
				mBottomLayout.setVisibility(View.GONE);
				showShareView();

				break;

			default:
				break;
		}
	}

	// 分享
	private String getShareString()
	{
		StringBuffer sbcontent = new StringBuffer();

		sbcontent.append(getResources().getString(R.string.str_share_content));
		sbcontent.append("温度：");
		String temp = mTvTemp.getText().toString();
		if (temp != null && !temp.equals(""))
		{
			sbcontent.append(temp).append("℃");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",湿度：");
		String humi = mTvHum.getText().toString();
		if (humi != null && !humi.equals(""))
		{
			sbcontent.append(humi).append("%");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",PM2.5浓度：");
		String pm25 = mTvPM25.getText().toString();
		if (pm25 != null && !pm25.equals(""))
		{
			sbcontent.append(pm25 + "微克/m³");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",PM10浓度：");
		String pm10 = mTvPM10.getText().toString();
		if (pm10 != null && !pm10.equals(""))
		{
			sbcontent.append(pm10 + "微克/m³");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",eCO2浓度：");
		String eco2 = mTvECo2.getText().toString();
		if (eco2 != null && !eco2.equals(""))
		{
			sbcontent.append(eco2 + "ppm");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",TVOC浓度：");
		String tvoc = mTvTvoc.getText().toString();
		if (tvoc != null && !tvoc.equals(""))
		{
			sbcontent.append(tvoc + "ppm");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",噪声：");
		String noise = mTvNoise.getText().toString();
		if (noise != null && !noise.equals(""))
		{
			sbcontent.append(noise).append("dB");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		sbcontent.append(",甲醛：");
		String hcho = mTvHcho.getText().toString();
		if (hcho != null && !hcho.equals(""))
		{
			sbcontent.append(hcho + "毫克/m³");
		} else
			sbcontent.append(getString(R.string.string_do_not_know));

		if (mHazeRate != -255)
		{
			sbcontent.append(",除霾率：" + mHazeRate + "%");
		}

		return sbcontent.toString();
	}

	/**
	 * Flips the title between visible and GONE. The bottom bar follows it only before sharing
	 * starts and outside shared mode; after that it keeps its current state.
	 */
	private void visibleOrGoneTitle()
	{
		if (mTitleRelative.getVisibility() != View.GONE && mTitleRelative.getVisibility() != View.INVISIBLE)
		{
			mTitleRelative.setVisibility(View.GONE);
			if (!(mClickShare || getIntent().getBooleanExtra("SHARED", false)))
			{
				mBottomLayout.setVisibility(View.GONE);
			}
		} else
		{
			mTitleRelative.setVisibility(View.VISIBLE);
			if (!(mClickShare || getIntent().getBooleanExtra("SHARED", false)))
			{
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void processHandlerMsg(Message msg)
	{
		switch (msg.what)
		{
			// The static flag lets later share taps skip the upload and go straight to
			// showShareView.
			case UtilConstants.UPLOAD_PICTURE_KEY_POI_SUCCESS:
				dismissDialog();

				mShareBtn.setText(getString(R.string.str_share));
				mBottomLayout.setVisibility(View.GONE);

				ActivityMeasureResult.UPLOAD_SUCCESS = true;
				showShareView();

				break;

			case UtilConstants.UPLOAD_PICTURE_KEY_POI_FAILED:
				dismissDialog();
				ActivityMeasureResult.UPLOAD_SUCCESS = false;
				// msg.obj is shown as text, so a null obj shows "null".
				UtilMethod.showToast(ActivityShowCameraPicture3.this, msg.obj + "");
				break;

			// Stops the location client, detaches its listener and clears the shared location
			// model.
			case 102:
				INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
				INSTANCE.mLocationClient.stop();
				INSTANCE.setmLocationModel(null);

				break;

			// A BDLocation result. It is stored as the app's LocationModel and written into the
			// record; setCity receives the full address string, while setMeasuring_location_city
			// receives the city. A local record is cloud-saved and others are updated in the
			// database. The location client is stopped even when location is null.
			case 101:
				BDLocation location = (BDLocation) msg.obj;
				if (location != null)
				{
					CLog.d(TAG, "定位成功  ");

					LocationModel mLocationModel = new LocationModel(location.getLatitude(), location.getLongitude(), location.getAddrStr(),
							location.getStreet(), location.getDistrict(), location.getCity(), location.getProvince(), location.getStreetNumber());
					mLocationModel.setmMyLat(location.getLatitude());
					mLocationModel.setmMyLon(location.getLongitude());
					INSTANCE.setmLocationModel(mLocationModel);

					String cityAddress = location.getAddrStr();
					String province = location.getProvince();
					String city = location.getCity();
					String district = location.getDistrict();
					String street = location.getStreet();
					String streetNumber = location.getStreetNumber();
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();

					mMeasureDataHistory.setLatitude(latitude);
					mMeasureDataHistory.setLongitude(longitude);
					mMeasureDataHistory.setCity(cityAddress);
					mMeasureDataHistory.setMeasuring_location_province(province);
					mMeasureDataHistory.setMeasuring_location_city(city);
					mMeasureDataHistory.setMeasuring_location_district(district);
					mMeasureDataHistory.setMeasuring_location_street(street);
					mMeasureDataHistory.setMeasuring_location_street_number(streetNumber);

					if (mMeasureDataHistory.getMid() == null || mMeasureDataHistory.getMid().contains("local"))
					{
						CLog.d(TAG, "上传没有上传的数据");
						BeanSQL_Wether_Data materData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());

						LeanCloudMeasureResult.getInstance().cloudSaveComprehensiveMeasureResult(mMeasureDataHistory, materData);
					} else
					{

						MethodDB_MeasureHistory.updateData(mDB, mMeasureDataHistory);
					}

				}
				INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
				INSTANCE.mLocationClient.stop();
				break;

			// arg1 carries the upload percentage, e.g. 42 is shown as "42%".
			case UtilConstants.UPLOAD_PICTUER_PROCESS:
				if (mProgressTv != null)
				{
					mProgressTv.setText(msg.arg1 + "%");
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Snapshots the card and opens the share popup. The space check and capture match saveBitmap,
	 * but the file is named by mid alone, without ".jpg". The ShareRecordModel carries that path
	 * and getShareString's text, and the static Util.mHandler is pointed at mShareHandler before
	 * the popup is anchored to the title view.
	 */
	private void showShareView()
	{
		if (UtilMethod.getSDFreeSize_BYTE() < 2048L)
		{
			UtilMethod.showToast(ActivityShowCameraPicture3.this, R.string.str_sdcard_no_free_space);
			return;
		}
		// Shows the mRLChumailv layout before capture so it is part of the shared image.
		visableOrChumailvLayout(true);
		// Destroying the old cache forces a fresh rendering that includes the current visibility
		// changes.
		mShowMarkBg.destroyDrawingCache();
		mShowMarkBg.buildDrawingCache();

		Bitmap bitmap = mShowMarkBg.getDrawingCache();
		String fileName2;
		if (bitmap != null)
		{
			// 保存截屏 ，分享用到
			fileName2 = mMeasureDataHistory.getMid();
			CLog.d(TAG, "  mPictureNameToShare:" + fileName2);
			UtilMethod.saveMyBitmap(fileName2, bitmap);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY + fileName2)));
		} else
		{
			UtilMethod.showToast(ActivityShowCameraPicture3.this, getString(R.string.string_get_img_fail));
			return;
		}

		ShareRecordModel data = new ShareRecordModel();
		data.setmIsSharePicture(true);
		data.setmBitmapByte(null);
		data.setmSinaContent(getShareString());
		data.setmBitmapName(UtilConstants.SAVE_FILE_DIRECTORY + fileName2);
		Util.mHandler = mShareHandler;
		new SharePlatformItemPopup(ActivityShowCameraPicture3.this, findViewById(R.id.title_relativelayout), data);
	}

}
