/*
 * Builds a shareable picture: a background image (camera file, picked image or default resource)
 * overlaid with the newest stored measurement record, weather, and an optional chosen place.
 * onCreate fills the views from the database record. The share button either goes straight to the
 * share popup, or first uploads the record and then the rendered picture. Upload results come back
 * through the event bus (onUi) and through mHandler (progress, picture result and location fixes).
 * mMeasureDataHistory is reloaded from the database in several methods and shared by all of these
 * paths, and mClickShare makes sure the overlay is saved at most once per share attempt.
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
import android.view.ViewTreeObserver;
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
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.upload.UploadMeasureData;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.FileOperate;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.ShareBottomView;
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
 * 相机拍摄照片添加Mark标识
 */
@SuppressLint("NewApi")
public class ActivityShowCameraPicture extends ActivityBaoPlusHealth {
	private final String TAG = "ActivityShowCameraPicture";
	private LinearLayout mCenterLayout, mBottomLayout;

	private RelativeLayout mShowMarkBg, mTitleRelative, mAddressLayout;
	private ShareBottomView mShareTemp, mShareHum, mShareNoise, mSharePm,
			mShareTvoc;

	private Button mShareBtn,mGoneVisabelAddressBtn;

	private TextView mAddressName, mProgressTv;

	/**
	 * Filled in onCreate from an unconstrained measure of the title bar; mTitleHeight is later
	 * read only for the log line in setLayoutWidth.
	 */
	private int mTitleHeight = 0, mTitleWidth = 0;
	private ImageView mShareBg, mLogoIv;

	/**
	 * In normal mode this is the camera image path from the intent; after a save it points to the
	 * saved share file; in SHARED mode it is the intent path with ".jpg" appended.
	 */
	private String mPictruePath, mWetherAqiStr;


	/**
	 * Owned by this activity and recycled in onDestroy; saveBitmap re-applies it to mShareBg only
	 * while it has not been recycled.
	 */
	private Bitmap mBgBitmap;

	/**
	 * True once the overlay has been saved for the current share attempt (and from the start in
	 * SHARED mode), so later taps or events skip saveBitmap; reset to false when saving or the
	 * record upload fails.
	 */
	private boolean mClickShare;

	private LinearLayout mLinAddress ,mLinAddressPoi;
	/**
	 * Read from the intent's "PoiModel" extra in initView; when non-null the screen starts in
	 * upload mode with the place already filled in.
	 */
	private PoiModel mPoiModelFromNewEntrance;


	/**
	 * First-use hint overlay; which hint it shows and its click behaviour depend on the
	 * "ShareClick" and "ShareMark" preference flags.
	 */
	private ImageView mFristLoadIv;
	/**
	 * Sets up one of two modes from the "SHARED" extra, loads the latest measurement record, and
	 * starts a location request if that record has not been uploaded yet.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share_camera_picture_new);
		UiEventBus.getInstance().register(this);
		// Must run before the measure below and before the mode branch, because it binds every
		// view field and reads the PoiModel extra checked at the upload/share decision.
		initView();

		//计算View大小
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs return the title bar's natural size even though initView has set it
		// GONE and no layout pass has happened yet.
		mTitleRelative.measure(w, h);

		mTitleHeight = mTitleRelative.getMeasuredHeight();
		mTitleWidth = mTitleRelative.getMeasuredWidth();
		CLog.d(TAG, "onCreate*************");
		if (!getIntent().getBooleanExtra("SHARED", false)) {

			mClickShare = false;
			// 设置背景图片
			setBg();
			// 设置天气信息
			setWetherData(true);
			setTextData();
			// Read only after setWetherData has filled mAqiTV; the non-empty check near the end of
			// onCreate depends on this text.
			mWetherAqiStr = mAqiTV.getText().toString();
			// A preset place means the first action is an upload, so the rate layout is hidden and
			// the button reads "upload"; otherwise the screen starts in share mode.
			if(mPoiModelFromNewEntrance!=null ){
				visableOrChumailvLayout(false);
				mShareBtn.setText(R.string.str_upload_env);
			}else {
				mShareBtn.setText(R.string.str_share);
				visableOrChumailvLayout(true);
			}
			// Stays false until the user has tapped the hint once, at which point the click
			// listener below stores true.
			final boolean fristShare = BaoPlusSharepreference.getInstance(this).getBoolean("ShareClick");

			mFristLoadIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFristLoadIv.setVisibility(View.GONE);
					BaoPlusSharepreference sp= 	BaoPlusSharepreference.getInstance(ActivityShowCameraPicture.this);
					sp.saveBoolean("ShareClick",true);
				}
			});


			//首次显示遮罩
			if(!fristShare){
				mFristLoadIv.setVisibility(View.VISIBLE);
			}else{
				mFristLoadIv.setVisibility(View.GONE);
			}
		} else {
			//分享至社交平台
			mClickShare = true;
			setTextData();
			setWetherData(true);
			mWetherAqiStr = mAqiTV.getText().toString();
			visableOrChumailvLayout(true);
			// 分享时 去除掉 一些不需要的
			findViewById(R.id.wether_source_tv).setVisibility(View.GONE);
			findViewById(R.id.wether_updatetime_tv).setVisibility(View.GONE);
			findViewById(R.id.show_name_app).setVisibility(View.GONE);
			findViewById(R.id.view_top).setVisibility(View.GONE);
			findViewById(R.id.view_bottom).setVisibility(View.GONE);
			findViewById(R.id.show_wether_lin).setVisibility(View.GONE);
			mCenterLayout.setVisibility(View.GONE);
			// The ".jpg" suffix matches the name saveBitmap writes (mid plus ".jpg"), so the
			// caller passes the path without an extension.
			mPictruePath = getIntent().getStringExtra(
					"PICTURE_PATH")
					+ ".jpg";
			if (null != mPictruePath) {
				File picFile = new File(mPictruePath);
				if (picFile.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution, with no downscaling.
					opts.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeFile(mPictruePath, opts);
					if (null != bitmap) {
						mShareBg.setImageBitmap(bitmap);
					}
				}
			} else {
				finish();
			}
		}
		// Pre-draw runs before every frame, but the hasMeasured flag limits setlayout to the first
		// frame after mLinAddress has a real measured size; returning true lets the frame draw.
		mLinAddress.getViewTreeObserver().addOnPreDrawListener(new  ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					setlayout();
					hasMeasured = true;
				}
				return true;
			}
		});

		// 获取最新一条数据 判断 本地存储 是否有没有上传成功的数据
		List<BeanSQL_MeasureHistory> measureDataHistoryList = MethodDB_MeasureHistory
				.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
						INSTANCE.getmCurrentAccountUID(),
						INSTANCE.isThirdBao());
		if (null != measureDataHistoryList && measureDataHistoryList.size() > 0) {
			mMeasureDataHistory = measureDataHistoryList.get(0);
			CLog.d(TAG, "mMeasureDataHistory.getMid() "+mMeasureDataHistory.getMid());
			// A null mid, or one containing "local", marks a record that has not reached the
			// server; the location result arrives in processHandlerMsg under message 101.
			if(mMeasureDataHistory.getMid()==null||mMeasureDataHistory.getMid().contains("local")){
				getLocation();
			}
		}

		// Runs only when the AQI text was filled, and it uses the PM value of the record loaded
		// above.
		if(mWetherAqiStr!=null&&!mWetherAqiStr.equals("")){
			calchumailv(mMeasureDataHistory.getPm(), mWetherAqiStr);

		}

	}


	/**
	 * Reloads the newest record each time the screen returns, so a mid replaced by an upload
	 * elsewhere is picked up; if there is no record, the previous value is kept.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<BeanSQL_MeasureHistory> measureDataHistoryList = MethodDB_MeasureHistory
				.getLastMeasuerData(INSTANCE.getmDB(),
						INSTANCE.getmCurrentAccountUID(),
						INSTANCE.isThirdBao());

		if (measureDataHistoryList == null) {
			return;
		} else if (measureDataHistoryList.size() == 0) {
			return;
		}
		mMeasureDataHistory = measureDataHistoryList.get(0);
		CLog.d(TAG, "onResume picture*************"+mMeasureDataHistory.getMid());

	}


	/**
	 * 保存生成的Bitmap
	 * 
	 * @return 保存的图片文件名，失败时为 null
	 */
	private String saveBitmap() {
		// Returns the saved file name (for example mid "abc" gives "abc.jpg" in
		// SAVE_FILE_DIRECTORY), or null when free space is under 2048 bytes or the capture fails;
		// callers treat null as a reason to abort the upload.
		long hasSize = UtilMethod.getSDFreeSize_BYTE();
		if (hasSize < 2048) {
			// 申请的空间大于SD剩余空间
			UtilMethod.showToast(ActivityShowCameraPicture.this,
					R.string.str_sdcard_no_free_space);

			return null;
		}
		if (null != mBgBitmap && !mBgBitmap.isRecycled()) {
			mShareBg.setImageBitmap(mBgBitmap);
		}
		CLog.d(TAG, "mBgBitmap.isRecycled()"+(null != mBgBitmap && mBgBitmap.isRecycled()));
		// The drawing cache enabled in initView renders the whole overlay layout (background,
		// readings, address) into one bitmap.
		mShowMarkBg.buildDrawingCache();

		Bitmap bm = mShowMarkBg.getDrawingCache();
		if (null != bm) {
			String mPictureNameToShare = mMeasureDataHistory.getMid()+".jpg";
			CLog.d(TAG, "  mPictureNameToShare:"+mPictureNameToShare);
			UtilMethod.saveMyBitmap(mPictureNameToShare, bm);
			// The media scanner broadcast makes the new file show up in the gallery.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://"
							+ UtilConstants.SAVE_FILE_DIRECTORY
							+ mPictureNameToShare));
			sendBroadcast(intent);
			Toast.makeText(this, R.string.str_share_prompt,
					Toast.LENGTH_LONG).show();
			return mPictureNameToShare;
		} else {
			UtilMethod.showToast(this, getString(R.string.string_get_img_fail));
			return null;
		}
	}

	/**
	 * The "SELECT" extra picks the background from the "URI" extra, or the default share resource
	 * when no URI is given; otherwise the camera "PICTURE_PATH" is used. A missing path ends the
	 * activity, while a path whose file is absent leaves the background unset.
	 */
	private void setBg() {
		// 着色试纸 选图
		if (getIntent().getBooleanExtra("SELECT", false)) {
			if (getIntent().getStringExtra("URI") != null) {
				Uri uri = Uri.parse(getIntent().getStringExtra("URI"));
				CLog.d(TAG, "targetUri 分享预览：" + uri.toString());
				if (uri != null) {
					handleMediaPhoto(uri);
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

		} else { // 像机 选图
			mPictruePath = getIntent().getStringExtra(
					"PICTURE_PATH");
			if (null != mPictruePath) {
				File picFile = new File(mPictruePath);
				if (picFile.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					mBgBitmap = BitmapFactory
							.decodeFile(mPictruePath, opts);

					//防止旋转
					mBgBitmap = UtilMethod.rotateBitmapByDegree(mBgBitmap, mPictruePath);
					if (null != mBgBitmap) {
						try {
							setLayoutWidth(mBgBitmap);
						} catch(Exception e) {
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
	 * Screen and title sizes are read only for logging; the visible effect is placing pBitmap on
	 * mShareBg. pBitmap must be non-null because its size is read in the log.
	 */
	private void setLayoutWidth(Bitmap pBitmap) {
		int showjWidth = (int) INSTANCE.getWidth();
		int showjHeight = (int) INSTANCE.getHeight();
		CLog.d(TAG, "INSTANCE.getWidth():" + showjWidth + "  INSTANCE.getHeight():"+showjHeight
				+ "  mTitleHeight:" + mTitleHeight + "  pBitmap.getHeight():"
				+ pBitmap.getHeight() + " pBitmap.getWidth():" + pBitmap.getWidth());
		mShareBg.setImageBitmap(pBitmap);
		CLog.d(TAG, "设置图片背景");
	}

	/**
	 * Binds the views, including those in fields declared outside this class. It enables the
	 * drawing cache that the capture code relies on, wires the overlay tap, and applies a PoiModel
	 * intent extra.
	 */
	private void initView() {

		mShowMarkBg = (RelativeLayout) findViewById(R.id.show_camera_picture_relativelayout);
		mShowMarkBg.setDrawingCacheEnabled(true);
		mShareBg = (ImageView) findViewById(R.id.id_imge_view_share_bg);
		mLoactionText = (TextView) findViewById(R.id.location_textview);
		mTimeText = (TextView) findViewById(R.id.time_textview);
		mCenterLayout = (LinearLayout) findViewById(R.id.center_view);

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
		mAddressName = (TextView)findViewById(R.id.id_tv_poi);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_linearLayout);
		mAddressLayout = (RelativeLayout)findViewById(R.id.address_layout);
		mGoneVisabelAddressBtn = (Button)findViewById(R.id.gone_visable_btn);
		mAddressName.setVisibility(View.GONE);
		mTitleRelative.setVisibility(View.GONE);
		mShareBtn = (Button) findViewById(R.id.id_share_camrea_btn);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.community_roundprogress);
		mRLChumailv = (RelativeLayout) findViewById(R.id.rl_community_chumailv);
		mTvChumailv = (TextView) findViewById(R.id.tv_chumailv);
		mTvChumailvUnit = (TextView) findViewById(R.id.tv_chumailv_unit);
		mTvChumailvContent = (TextView) findViewById(R.id.tv_chumailv_content);
		mLogoIv = (ImageView) findViewById(R.id.show_loge_imageview);
		 mTvPm25 = (TextView) findViewById(R.id.tv_wehter_pm25);
		mTvPm10 = (TextView) findViewById(R.id.tv_wehter_pm10);
		mWetherAqilayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);
		mWetherLinearCg3 = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);
		mPm25LL = (LinearLayout) findViewById(R.id.ll_wether_pm25);
		mPm10LL = (LinearLayout) findViewById(R.id.ll_wether_pm10);
		// Tapping the picture shows the title bar; outside preset-place mode it also shows the
		// "ShareMark" hint once.
		mShowMarkBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPoiModelFromNewEntrance!=null){
				}else{
					boolean shareMark = BaoPlusSharepreference.getInstance(ActivityShowCameraPicture.this).getBoolean("ShareMark");

					// This replaces the "ShareClick" listener set in onCreate, so after the
					// picture has been tapped, dismissing the hint records "ShareMark" instead.
					mFristLoadIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaoPlusSharepreference sp= 	BaoPlusSharepreference.getInstance(ActivityShowCameraPicture.this);
							sp.saveBoolean("ShareMark",true);
							mFristLoadIv.setVisibility(View.GONE);
						}
					});
					if (!shareMark) {
						// 首次显示遮罩
						mFristLoadIv.setImageResource(R.drawable.img_zhefu_share_mark);
						mFristLoadIv.setVisibility(View.VISIBLE);
					} else {
						mFristLoadIv.setVisibility(View.GONE);
					}
				}
				if (ActivityShowCameraPicture.this.getIntent() != null) {
					visibleOrGoneTitle();
					if(mPoiModelFromNewEntrance!=null){
						// Runs after visibleOrGoneTitle may have shown the bottom bar, so it stays
						// hidden when a place was preset.
						mBottomLayout.setVisibility(View.GONE);
					}
				} else {
					visibleOrGoneTitle();
				}
			}
		});
		mLinAddress = (LinearLayout)findViewById(R.id.ll_showaddress);
		mLinAddressPoi = (LinearLayout)findViewById(R.id.ll_edit_poi);
		Intent intent = getIntent();
		if(intent!=null){
			mPoiModelFromNewEntrance = (PoiModel) intent.getSerializableExtra("PoiModel");
			if(mPoiModelFromNewEntrance!=null){
				mBottomLayout.setVisibility(View.GONE);
				String address = mPoiModelFromNewEntrance.getName();
				String addressDetail = mPoiModelFromNewEntrance.getAddress();
				mPoiModelFromNewEntrance.getObjectId();
				mAddressLayout.setVisibility(View.VISIBLE);
				mAddressName.setVisibility(View.VISIBLE);
				mAddressName.setText(address);
				mLoactionText.setText(addressDetail);
			}
		}

		// Assigned last, but the click listener above reads this field only when tapped, after
		// initView has returned.
		mFristLoadIv = (ImageView) findViewById(R.id.iv_share_zhefu);
	}



	/**
	 * False means setlayout should run on the next pre-draw; onActivityResult clears it after the
	 * address text changes.
	 */
	private 	boolean hasMeasured = false;
	/**
	 * Places mLinAddressPoi just right of mLinAddress: start margin = width + left + 10 px, for
	 * example 200 + 20 + 10 = 230. The height matches mLinAddress.
	 */
	private void  setlayout(){

		int width = mLinAddress.getMeasuredWidth();
		int height = mLinAddress.getMeasuredHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		  params.height = height;

		CLog.d(TAG, " width:" + width + "  height:" + height
				+ " mLinAddress.getLeft():" + mLinAddress.getLeft());

		params.setMarginStart(width + mLinAddress.getLeft() + 10);
		mLinAddressPoi.setLayoutParams(params);
		mLinAddressPoi.invalidate();
		mLinAddress.invalidate();

	}
	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	private void dismissDialog(){
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
		}
	}
	/**
	 * Acts as a toggle: if a dialog is showing it is dismissed and none is created. Otherwise a
	 * new one starts at "0%" with a width of 3/4 of the display, using integer division first
	 * (1080 / 4 * 3 = 810).
	 */
	private void showProgressDialog() {
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
			return;
		} else {
			mDialogLoading = new Dialog(this, R.style.loading_dialog_style);
			DialogUitl.getInstance().showProgressDialog(mDialogLoading);
			mProgressTv = (TextView) mDialogLoading
					.findViewById(R.id.progress_tv);
			mProgressTv.setText("0%");
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutParams = mDialogLoading
					.getWindow().getAttributes();
			layoutParams.width = display.getWidth() / 4 * 3;
			mDialogLoading.getWindow().setAttributes(layoutParams);
		}

	}


	/**
	 * Layout click handler; the chosen place returns through onActivityResult with
	 * REQUEST_POI_ADDRESS_CODE.
	 */
	public void set_address_name( View v){
		Intent	intent = new Intent(ActivityShowCameraPicture.this,ActivityPoiMarkList.class);
		startActivityForResult(intent,UtilConstants.REQUEST_POI_ADDRESS_CODE);
	}

	/**
	 * On the matching request and result codes, stores the chosen place's name, address and id in
	 * the record, persists it, and switches to upload mode. hasMeasured is cleared so the edit
	 * control is repositioned for the new text width.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.d(TAG, "resultCode:"+resultCode+"  requestCode:"+requestCode);
		if(requestCode==UtilConstants.REQUEST_POI_ADDRESS_CODE&&resultCode==UtilConstants.RESULT_POI_ADDRESS_CODE){
			if(data!=null){
				hasMeasured = false;
				// The result intent is expected to carry a "PoiModel" extra.
				PoiModel poiModel = (PoiModel) data.getSerializableExtra("PoiModel");
				String address = poiModel.getName();
				String addressDetail = poiModel.getAddress();
				String poi_id = poiModel.getObjectId();
				mAddressLayout.setVisibility(View.VISIBLE);
				mAddressName.setVisibility(View.VISIBLE);
				mAddressName.setText(address);
				mLoactionText.setText(addressDetail);
				mMeasureDataHistory.setPoi_address(addressDetail);
				mMeasureDataHistory.setPoi_title(address);
				mMeasureDataHistory.setPoi_id(poi_id);
				MethodDB_MeasureHistory.updateData(mDB, mMeasureDataHistory);
				mLinAddress.invalidate();
				mShareBtn.setText(R.string.str_upload_env);
				visableOrChumailvLayout(false);

			}

		}
	}

	/**
	 * 是否隐藏地址
	 * @param view
	 */
	public void gone_address_info(View view){
		if(mAddressLayout.getVisibility()==View.VISIBLE){
			mAddressLayout.setVisibility(View.GONE);
			List<BeanSQL_MeasureHistory> measureDataHistoryList = MethodDB_MeasureHistory
					.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
							INSTANCE.getmCurrentAccountUID(),
							INSTANCE.isThirdBao());
			if (measureDataHistoryList == null) {
				return;
			} else if (measureDataHistoryList.size() == 0) {
				return;
			}
			mMeasureDataHistory = measureDataHistoryList.get(0);
			mMeasureDataHistory.setPoi_title("");
			mMeasureDataHistory.setPoi_address("");
			mMeasureDataHistory.setPoi_id("");
			MethodDB_MeasureHistory.updateData(mDB,mMeasureDataHistory);
			mGoneVisabelAddressBtn.setText(R.string.str_visable_address);

		}else{
			mGoneVisabelAddressBtn.setText(R.string.str_gone_address);
			mAddressLayout.setVisibility(View.VISIBLE);
			mAddressName.setVisibility(View.GONE);
			String textAdress = getResources().getString(R.string.string_do_not_know);
			// Same rule as setTextData: use district + street + number, or fall back to the
			// record's city when the district is null or empty.
			if (mMeasureDataHistory.getMeasuring_location_district() == null
					|| mMeasureDataHistory.getMeasuring_location_district()
					.equals("")) {
				textAdress = mMeasureDataHistory.getCity();
			} else {
				textAdress =mMeasureDataHistory.getMeasuring_location_district()
						+ mMeasureDataHistory.getMeasuring_location_street()
						+ mMeasureDataHistory.getMeasuring_location_street_number();
			}
			mLoactionText.setText(textAdress);

		}

		mShareBtn.setText(R.string.str_share);
		visableOrChumailvLayout(true);

	}

	/**
	 * true selects share mode (rate layout shown, share logo); false selects upload mode (rate
	 * layout hidden, alternate logo).
	 */
	private void visableOrChumailvLayout(boolean b){
		if(b){
			mRLChumailv.setVisibility(View.VISIBLE);
			mLogoIv.setImageResource(R.drawable.img_share_logo);
		}else{
			mRLChumailv.setVisibility(View.GONE);
			mLogoIv.setImageResource(R.drawable.img_720_share_logo);
		}

	}

	/**
	 * 获取当前的位置信息
	 */
	private void getLocation() {
		// 开启百度定位
		LocationSearchListener.getinstance(mHandler).InitLocation();
	}
	/**
	 * Text built by setTextData for the location line.
	 */
	private String mLocationStr;
	/**
	 * Loads the newest record and fills the location, time and five ShareBottomView readings. Any
	 * reading equal to -255 leaves that view's value and colour fields as they were, while the
	 * label strings at the end are always set. Returns early, changing nothing, when there is no
	 * record.
	 */
	private void setTextData() {

		List<BeanSQL_MeasureHistory> measureDataHistoryList = MethodDB_MeasureHistory
				.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
						INSTANCE.getmCurrentAccountUID(),
						INSTANCE.isThirdBao());
		if (measureDataHistoryList == null) {
			return;
		} else if (measureDataHistoryList.size() == 0) {
			return;
		}
		mMeasureDataHistory = measureDataHistoryList.get(0);
		 mLocationStr = getResources().getString(
				R.string.string_do_not_know);
		if (mMeasureDataHistory.getMeasuring_location_district() == null
				|| mMeasureDataHistory.getMeasuring_location_district()
						.equals("")) {
			mLocationStr = mMeasureDataHistory.getCity();
		} else {
			mLocationStr = mMeasureDataHistory
					.getMeasuring_location_district()
					+ mMeasureDataHistory
							.getMeasuring_location_street()
					+ mMeasureDataHistory
							.getMeasuring_location_street_number();
		}
		String mTime = mMeasureDataHistory.getTime();
		int mTemp = mMeasureDataHistory.getTemper();
		int humidity = mMeasureDataHistory.getHumidity();
		int pm = mMeasureDataHistory.getPm();
		int noise = mMeasureDataHistory.getNoise();
		int hcho = mMeasureDataHistory.getHcho();
		mLoactionText.setText(mLocationStr);
		mTimeText.setText(mTime);
		int tempColor = 0;
		EnvLevelModel environmentTemModle = EnvLeveFactoryManager
				.getFactory(TemperatureModle.class, mTemp);
		if (mTemp != -255) {
			// 获取到实例

			tempColor = Color.parseColor(environmentTemModle.mColor);
			// Shows the level model's own value rather than the raw temperature.
			mShareTemp.mValue2 = environmentTemModle.mResultValueTem + "℃";
			mShareTemp.mValue3 = environmentTemModle.mLevelStr;
			mShareTemp.mColor = tempColor;
		}
		if (humidity != -255) {
			EnvLevelModel environmentHumidityModle = EnvLeveFactoryManager
					.getFactory(RelativeHumidityModle.class, humidity);
			int humidityColor = Color
					.parseColor(environmentHumidityModle.mColor);
			mShareHum.mValue2 = humidity + "%";
			mShareHum.mValue3 = environmentHumidityModle.mLevelStr;
			mShareHum.mColor = humidityColor;
		}
		if (noise != -255) {
			EnvLevelModel noiseEvn = EnvLeveFactoryManager.getFactory(
					NoiseModel.class, noise);
			int noiseColor = Color.parseColor(noiseEvn.mColor);
			mShareNoise.mValue2 = noise + "dB";
			mShareNoise.mValue3 = noiseEvn.mLevelStr;
			mShareNoise.mColor = noiseColor;
		}
		if (pm != -255) {
			EnvLevelModel pmModle = EnvLeveFactoryManager.getFactory(
					PMEvnModel.class, pm);
			int pmColor = Color.parseColor(pmModle.mColor);
			mSharePm.mValue2 = pm + "";
			mSharePm.mValue3 = pmModle.mLevelStr;
			mSharePm.mColor = pmColor;
		}
		if (hcho != -255) {
			EnvLevelModel hchoModel = EnvLeveFactoryManager.getFactory(
					HCHOModle.class, hcho / 1.34f);
			int tvocColor = Color.parseColor(hchoModel.mColor);
			mShareTvoc.mValue2 = hchoModel.mResultValueTem+getString(R.string.str_mg);
			mShareTvoc.mValue3 = hchoModel.mLevelStr;
			mShareTvoc.mColor = tvocColor;
		}
		mShareTemp.mValue1 = getString(R.string.str_temperture);
		mShareHum.mValue1 = getString(R.string.string_humidity);
		mShareNoise.mValue1 = getString(R.string.string_noise);
		mSharePm.mValue1 = getString(R.string.string_PM);
		mShareTvoc.mValue1 = getString(R.string.string_gas_en);
	}

	/**
	 * Resolves the URI to a file path and decodes and rotates that file; if no path results, it
	 * reads through the content resolver. Any exception is printed and leaves the background as it
	 * was.
	 */
	public void handleMediaPhoto(Uri targetUri) {
		try {
			String sdPath = FileOperate.getImageAbsolutePath(this, targetUri);
			if(sdPath != null && !sdPath.equals("")) {
				mBgBitmap = BitmapFactory.decodeFile(sdPath);
				mBgBitmap = UtilMethod.rotateBitmapByDegree(mBgBitmap, sdPath);
			} else {
				mBgBitmap = MediaStore.Images.Media.getBitmap(this
						.getContentResolver(), targetUri);
			}
			if (null != mBgBitmap) {
				setLayoutWidth(mBgBitmap);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters from the bus it joined in onCreate, then recycles the background bitmap and
	 * drops the reference.
	 */
	@Override
	protected void onDestroy() {
		CLog.d(TAG, "onDestroy picture*************");
		super.onDestroy();
		UiEventBus.getInstance().unregister(this);
		if (null != mBgBitmap) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
	}

	public void goback_share_picture(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The first back press reveals a hidden title bar; a press while it is visible hides it and
	 * closes the screen.
	 */
	@Override
	public void onBackPressed() {
		// 标题栏隐藏时显示标题栏，否则退出
		if(mTitleRelative.getVisibility()==View.GONE||mTitleRelative.getVisibility()==View.INVISIBLE)
		{
			mTitleRelative.setVisibility(View.VISIBLE);
		}else {
			mTitleRelative.setVisibility(View.GONE);
			finish();
		}

	}

	/**
	 * Three paths. If the static UPLOAD_SUCCESS flag is set, it shares straight away. If the
	 * record has no server mid yet, the record and latest weather are saved and the flow continues
	 * in onUi. Otherwise the overlay is saved once and the picture is uploaded, with results
	 * arriving in processHandlerMsg.
	 */
	public void share_camrea_picture(View view) {
		if(ActivityMeasureResult.UPLOAD_SUCCESS){
			showShareView();
		}else{
			showProgressDialog();

			String mid = mMeasureDataHistory.getMid();
			String poi_id = mMeasureDataHistory.getPoi_id();
			if (mid == null || mid .contains("local")) {
				CLog.d(TAG, "上传没有上传成功的数据");
				BeanSQL_Wether_Data wetherDb = MethodDB_WetherData
						.getLastMeasuerData(BaoPlusApplication
								.getInstance().getmDB());
				LeanCloudMeasureResult.getInstance()
						.cloudSaveComprehensiveMeasureResult(
								mMeasureDataHistory, wetherDb);
			} else {
				// In SHARED mode this is already true, so no new capture is made and mPictruePath
				// keeps the intent path.
				if (!mClickShare) {
					mClickShare = true;
					String mPictureNameToShare = saveBitmap();
					if (mPictureNameToShare == null) {
						dismissDialog();
						mClickShare = false;
						return;
					}
					mPictruePath = UtilConstants.SAVE_FILE_DIRECTORY + mPictureNameToShare;
				}

				UploadMeasureData.getInstance().uploadMeasurePicture(
						mid,poi_id , mHandler);
			}
		}

	}

	/**
	 * Event bus subscriber. Success carries the saved record, now holding a server mid, which
	 * replaces mMeasureDataHistory and then follows the same save-once-and-upload path as the
	 * share button. Failure closes the dialog, shows a toast and allows another attempt.
	 */
	@Subscribe
	public void onUi(UIEvent uiEvent) {
		switch (uiEvent.getmEvents()) {
			case UtilConstants.UPLOAD_LOCAL_DATA_SUCCESS:
				mMeasureDataHistory = (BeanSQL_MeasureHistory) uiEvent
						.getmObject();
				String mid = mMeasureDataHistory.getMid();
				String poi_id = mMeasureDataHistory.getPoi_id();
				CLog.d(TAG, "local path："+mMeasureDataHistory.getPicture_local_path());
				if (!mClickShare) {
					mClickShare = true;
					String mPictureNameToShare = saveBitmap();
					if (mPictureNameToShare == null) {
						dismissDialog();
						mClickShare = false;
						// Leaves the switch without starting the picture upload.
						break;
					}
					mPictruePath = UtilConstants.SAVE_FILE_DIRECTORY + mPictureNameToShare;
				}
				UploadMeasureData.getInstance().uploadMeasurePicture(
						mid, poi_id,mHandler);
				break;
			case UtilConstants.UPLOAD_LOCAL_DATA_FAILED:
				dismissDialog();
				UtilMethod.showToast(ActivityShowCameraPicture.this,getString(R.string.str_upload_failed));
				mClickShare = false;
				break;
		}
	}

	// 获取 需要分享的 数据
	private String getShareString() {
		// Joins the share content string with each reading's mValue2, or the "unknown" text when
		// it is empty. The formaldehyde text has its Chinese unit word swapped for "mg/m³", and
		// the haze-removal rate is added only when it is not -255.
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.str_share_content));
		sb.append("温度：");
		String mValue2 = mShareTemp.mValue2;
		if (null != mValue2 && !mValue2.equals("")) {
			sb.append(mValue2);
		} else {
			sb.append("未知");
		}
		sb.append(",湿度：");
		String humidity = mShareHum.mValue2;
		if (null != humidity && !humidity.equals("")) {
			sb.append(humidity);
		} else {
			sb.append("未知");
		}
		sb.append(",PM浓度：");
		String pm25 = mSharePm.mValue2;
		if (null != pm25 && !pm25.equals("")) {
			sb.append(pm25);
		} else {
			sb.append("未知");
		}
		sb.append(",噪声：");
		String noise = mShareNoise.mValue2;
		if (null != noise && !noise.equals("")) {
			sb.append(noise);
		} else {
			sb.append("未知");
		}
		sb.append(",甲醛：");
		// replace is called before the null check, so mShareTvoc.mValue2 must be non-null by now.
		String gas = mShareTvoc.mValue2.replace("毫克", "");
		if (null != gas && !gas.equals("")) {
			sb.append(gas + "mg/m\u00b3");
		} else {
			sb.append("未知");
		}
		if (mHazeRate != -255) {
			// 着色分支除霾率
			sb.append(",除霾率：" + mHazeRate + "%");
		}
		return sb.toString();
	}

	/**
	 * 隐藏/显示标题View
	 */
	private void visibleOrGoneTitle() {
		// Only ever shows the title bar; if it is already visible, nothing changes. The bottom bar
		// appears only before a share has started and outside SHARED mode, and the address button
		// label follows the address layout's visibility.
		if (mTitleRelative.getVisibility() == View.GONE
				|| mTitleRelative.getVisibility() == View.INVISIBLE) {
			mTitleRelative.setVisibility(View.VISIBLE);

			if (!mClickShare) {

				if (!this.getIntent().getBooleanExtra("SHARED", false)) {
					mBottomLayout.setVisibility(View.VISIBLE);
				}
			}
			if(mAddressLayout.getVisibility()==View.VISIBLE){
				mGoneVisabelAddressBtn.setText(R.string.str_gone_address);
			}else {
				mGoneVisabelAddressBtn.setText(R.string.str_visable_address);
			}
		}

	}
	/**
	 * Receives picture upload progress (arg1 as a percentage), upload success or failure (failure
	 * text in obj), and location messages 101 and 102.
	 */
	private void processHandlerMsg(Message msg){
		switch (msg.what) {
			case UtilConstants.UPLOAD_PICTUER_PROCESS:
				if (null != mProgressTv) {
					mProgressTv.setText(msg.arg1 + "%");
				}
				break;
			case UtilConstants.UPLOAD_PICTURE_KEY_POI_SUCCESS:
				dismissDialog();
				mShareBtn.setText(R.string.str_share);
				mBottomLayout.setVisibility(View.GONE);
				// A static flag on ActivityMeasureResult; once true, later share taps skip
				// uploading and go straight to showShareView.
				ActivityMeasureResult.UPLOAD_SUCCESS = true;
				showShareView();
				break;
			case UtilConstants.UPLOAD_PICTURE_KEY_POI_FAILED:
				dismissDialog();
				ActivityMeasureResult.UPLOAD_SUCCESS = false;
				UtilMethod.showToast(ActivityShowCameraPicture.this,msg.obj+"");
				break;
			case 101:
				// Message 101 carries the location in obj. Its fields go into the app's location
				// model and into the record, which is then either uploaded (mid null or "local")
				// or updated in the database. Either way the location client is stopped, so each
				// getLocation yields one fix.
				BDLocation location = (BDLocation) msg.obj;
				if (location != null) {
					CLog.d(TAG, "定位成功  ");
					LocationModel locationModel =new LocationModel(location.getLatitude(),
							location.getLongitude(), location.getAddrStr(),
							location.getStreet(), location.getDistrict(),
							location.getCity(), location.getProvince(),location.getStreetNumber());
					locationModel.setmMyLat(location.getLatitude());
					locationModel.setmMyLon(location.getLongitude());
					INSTANCE.setmLocationModel(locationModel);
					String city = location.getAddrStr();
					String province = location.getProvince();
					String cityinfo = location.getCity();
					String area = location.getDistrict();
					String street = location.getStreet();
					String streetNumber  = location.getStreetNumber();
					double lat = location.getLatitude();
					double longitude = location.getLongitude();
					mMeasureDataHistory.setLatitude(lat);
					mMeasureDataHistory.setLongitude(longitude);
					// The city field receives the full address string; setTextData shows it as the
					// location fallback when the district is empty.
					mMeasureDataHistory.setCity(city);
					mMeasureDataHistory.setMeasuring_location_province(province);
					mMeasureDataHistory.setMeasuring_location_city(cityinfo);
					mMeasureDataHistory.setMeasuring_location_district(area);
					mMeasureDataHistory.setMeasuring_location_street(street);
					mMeasureDataHistory.setMeasuring_location_street_number(streetNumber);

					if (mMeasureDataHistory.getMid() == null
							|| mMeasureDataHistory.getMid().contains("local")) {
						CLog.d(TAG, "上传没有上传的数据");
						BeanSQL_Wether_Data wetherDb = MethodDB_WetherData
								.getLastMeasuerData(BaoPlusApplication
										.getInstance().getmDB());
						LeanCloudMeasureResult.getInstance()
								.cloudSaveComprehensiveMeasureResult(
										mMeasureDataHistory, wetherDb);
					} else {
						MethodDB_MeasureHistory.updateData(mDB,
								mMeasureDataHistory);
					}
				}
				INSTANCE.mLocationClient
						.unRegisterLocationListener(INSTANCE.mLoactionListener);// 取消监听函数
				// 关闭定位
				INSTANCE.mLocationClient.stop();
				break;
			case 102:
				// Message 102 stops the location client and clears the stored location model,
				// leaving the record untouched.
				INSTANCE.mLocationClient
						.unRegisterLocationListener(INSTANCE.mLoactionListener);
				INSTANCE.mLocationClient.stop();
				INSTANCE.setmLocationModel(null);
				break;
			default:
				break;
		}
	}
	/**
	 * 分享至平台
	 */
	private void showShareView(){

		// Switches to share mode before capture so the saved image includes the rate layout. The
		// cache is destroyed first to force a fresh render, and the file is saved under the bare
		// mid, without the ".jpg" suffix saveBitmap adds.
		long hasSize = UtilMethod.getSDFreeSize_BYTE();
		if (hasSize < 2048) {
			// 申请的空间大于SD剩余空间
			UtilMethod.showToast(ActivityShowCameraPicture.this,
					R.string.str_sdcard_no_free_space);
			return;
		}
		visableOrChumailvLayout(true);
		mShowMarkBg.destroyDrawingCache();
		mShowMarkBg.buildDrawingCache();
		Bitmap bm = mShowMarkBg.getDrawingCache();
		if (bm != null) {
			String bitmapName = mMeasureDataHistory.getMid();
			CLog.d(TAG, "  mPictureNameToShare:"+bitmapName);
			UtilMethod.saveMyBitmap(bitmapName, bm);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://"
							+ UtilConstants.SAVE_FILE_DIRECTORY
							+ bitmapName));
			sendBroadcast(intent);

			ShareRecordModel shareRecordModel = new ShareRecordModel();
			shareRecordModel.setmIsSharePicture(true);
			shareRecordModel.setmBitmapByte(null);
			shareRecordModel.setmSinaContent(getShareString());
			shareRecordModel.setmBitmapName(UtilConstants.SAVE_FILE_DIRECTORY
					+ bitmapName);
			// Util.mHandler is a static field, so share results from the popup go to this
			// activity's mShareHandler.
			Util.mHandler = mShareHandler;
			new SharePlatformItemPopup(ActivityShowCameraPicture.this,
					findViewById(R.id.title_relativelayout),
					shareRecordModel);

		} else {
			UtilMethod.showToast(this, getString(R.string.string_get_img_fail));
		}
	}
	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message posted here, callback
	 * or not, reaches processHandlerMsg on the thread that built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			processHandlerMsg(msg);
		};
	};

}
