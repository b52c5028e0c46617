/*
 * Base activity that screens in this app can build on, holding the shared work they need. On
 * creation it registers with the application and asks for runtime permissions, and it reports and
 * logs analytics sessions on resume and pause. Several Handler fields react to share-success
 * messages by saving share records locally and in the cloud, logging analytics and showing a
 * thank-you dialog. Other methods fill subclass-bound weather and air views from the latest stored
 * weather row, pick map icons from level text, convert map coordinates and draw the ring for the
 * rate worked out from a humidity value and a formaldehyde reading. Subclasses must assign the
 * public view fields before calling the methods that fill them.
 */
package com.raltelio.ck2bao.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.leancloud.OperationLeanCloud;
import com.raltelio.ck2bao.android.listener.PermissionListener;
import com.raltelio.ck2bao.android.model.HistoryDataModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.PM10Model;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.sinapoi.OperationSinaPoi;
import com.raltelio.ck2bao.android.upload.UploadMeasureData;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

@SuppressLint("ShowToast")
public class ActivityBaoPlusHealth extends Activity implements PermissionListener {

	/**
	 * Must be set by the subclass before mShareHistoryHandler gets a success message, since that
	 * handler reads its object and POI ids.
	 */
	public HistoryDataModel mHistoryData;
	public BeanSQL_MeasureHistory mMeasureDataHistory;

	/**
	 * The database and HTTP client below come from the application singleton when the activity is
	 * constructed, so every screen shares one instance of each.
	 */
	protected BaoPlusApplication INSTANCE = BaoPlusApplication.getInstance();
	protected FinalDb mDB = INSTANCE.getmDB();
	protected FinalHttp mFinalHttp = INSTANCE.mFinalHttp;
	/**
	 * Static, so the flag is shared by all instances of every subclass and is not reset when an
	 * activity is recreated.
	 */
	public static boolean UPLOAD_SUCCESS = false;
	private String TAG = "ActivityHealth";
	protected boolean mGoMy = false;
	/**
	 * One-shot switch read by mShareHandler: when true, the next thank-you dialog is shown without
	 * the history button and the flag goes back to false.
	 */
	public boolean mShowWhichDialog = false;
	private Dialog mShareSuccessDialog;
	private Activity mContext;
	public Dialog mDialogLoading;

	public TextView mTemTV;
	public TextView mConditionTV;
	public TextView mHumiTV;
	public TextView mLoactionText;
	public TextView mLeveTV;
	public TextView mAqiTV;
	public TextView mTvPm10;
	public TextView mTvPm25;
	public TextView mSourceTV;
	public TextView mUpdateTimeTV;
	public ImageView mWetherImage;
	public LinearLayout mPm25LL;
	public LinearLayout mPm10LL;
	public LinearLayout mWetherLinearCg3;
	public LinearLayout mWetherAqilayout;
	public String mWetherAqiStr;
	protected TimerTask task;
	public LinearLayout mLocationLinear;
	/**
	 * Passed to requestPermissions; onRequestPermissionsResult does not check it, so any request's
	 * result is handled the same way.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	public TextView mExposeTv;
	public TextView mTimeText;
	public RelativeLayout mRLChumailv;
	public TextView mTvChumailv;
	public TextView mTvChumailvUnit;
	public TextView mTvChumailvContent;
	public RoundProgressBar mRoundProgressBar;
	/**
	 * Holds -255 while no rate applies, 0 when there is none to show, and otherwise the percentage
	 * worked out in calchumailv.
	 */
	public int mHazeRate;
	public TextView mHumidityText;
	public View mHumidityTextUnit;
	public Button mHumidityBtn;
	public View mTemperTextUnit;
	public TextView mTemperatureText;
	public Button mTemperatureBtn;
	public TextView mPMText;
	public View mNoiseUnit;
	public TextView mNoiseText;
	public Button mNoiseBtn;
	public TextView mHarmGasText;
	public Button mHarmGasBtn;
	public Button mPMBtn;
	public double mLatitude;
	public double mLongitude;

	/**
	 * Activity Callback *****************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every instance registers itself with the application, and its loading dialog exists from
		// the start so subclasses can show it at once.
		super.onCreate(savedInstanceState);
		INSTANCE.addActivity(this);
		mContext = this;
		mDialogLoading = new Dialog(mContext, R.style.loading_dialog_style);
		// Compares the runtime subclass's simple name, so only a subclass named exactly
		// ActivityBootstrap skips the permission prompt.
		if (!getClass().getSimpleName().equals("ActivityBootstrap")) {
			checkPermission();
		}
	}

	/**
	 * Collects only the permissions not yet held and asks for them together. granted() runs once
	 * for each permission already held, so it may run several times, or never if all are missing.
	 */
	public void requestRuntimePermissions(String[] permissions) {
		List<String> mPermissionList = new ArrayList<>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(mContext, perm) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(perm);
			} else {
				granted();
			}
		}
		if (!mPermissionList.isEmpty()) {
			ActivityCompat.requestPermissions(mContext, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, for example when the system dialog is interrupted, is ignored, so
		// neither granted() nor denied() runs.
		if (grantResults.length > 0) {
			List<String> mDeniedList = new ArrayList<>();
			// Results are matched to permission names by index, so granted() fires per granted
			// entry and all refusals reach denied() as one list.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted();
				} else {
					mDeniedList.add(permissions[i]);
				}
			}
			if (!mDeniedList.isEmpty()) {
				denied(mDeniedList);
			}
		}
	}

	@Override
	public void granted() {

	}

	@Override
	public void denied(List<String> mPermissionList) {
		// Each refused permission gets its own toast. READ_EXTERNAL_STORAGE has no message, and
		// GET_ACCOUNTS is checked apart from the other three.
		for (String perm : mPermissionList) {
			if (perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
				Toast.makeText(this, "\u8bf7\u68c0\u67e5\u662f\u5426\u6253\u5f00\u5b9a\u4f4d\u6743\u9650\uff01", Toast.LENGTH_SHORT).show();
			} else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "\u8bf7\u68c0\u67e5\u6587\u4ef6\u8bfb\u5199\u6743\u9650\u662f\u5426\u6253\u5f00\uff01", Toast.LENGTH_SHORT).show();
			} else if (perm.equals(Manifest.permission.CAMERA)) {
				Toast.makeText(this, "\u8bf7\u68c0\u67e5\u62cd\u7167\u6743\u9650\u662f\u5426\u6253\u5f00\uff01", Toast.LENGTH_SHORT).show();
			}

			if (perm.equals(Manifest.permission.GET_ACCOUNTS)) {
				Toast.makeText(this, "\u8bf7\u68c0\u67e5\u8d26\u6237\u6743\u9650\u662f\u5426\u6253\u5f00\uff01", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void checkPermission() {
		CLog.e(TAG, "Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Runtime permissions are only needed from Android 6.0 (API 23) on
			requestRuntimePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CAMERA});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CLog.i(TAG, "onResume***********************************" + this.getClass().getName());
		// Runs on every resume, so Bluetooth is requested again each time any subclass comes back
		// to the foreground.
		UtilMethod.openBluetooth();
		AVAnalytics.onResume(this);
		// 1000 * 60 = 60,000 ms: coming back within a minute counts as the same analytics session.
		AVAnalytics.setSessionContinueMillis(1000 * 60);
		LeanCloudAccount.getInstance().requestUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	/**
	 * Overrides dispatchMessage, not handleMessage, so every message goes straight here. It acts
	 * only on SHARE_SUCCESS with a ShareRecordModel payload.
	 */
	public Handler mShareHistoryHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == UtilConstants.SHARE_SUCCESS) {
				if (msg.obj != null) {
					ShareRecordModel mModel = (ShareRecordModel) msg.obj;
					String mStrPlatform = mModel.getmPlatform();
					Toast.makeText(getBaseContext(), getResources().getString(R.string.str_share_success_toupload), Toast.LENGTH_SHORT).show();
					// The platform string is matched by substring. Only the "weibo" and
					// "wxTimeLine" cases set ActivityHistory's static flags, but the cloud save
					// and picture upload run for any platform.
					if (mStrPlatform.contains("weibo")) {
						ActivityHistory.mShareSuccess = true;
						ActivityHistory.mShareWeiBo = true;

					} else if (mStrPlatform.contains("wxTimeLine")) {
						ActivityHistory.mShareWX = true;
						ActivityHistory.mShareSuccess = true;
					}
					Log.d("LeanCloud", "\u5206\u4eab\u6210\u529f******************" + mHistoryData.getObjectId());
					LeanCloudMeasureResult.getInstance().cloudSaveShareMeasureResult(mHistoryData.getObjectId(), mStrPlatform,
							mHistoryData.getPoiId());
					// Marks the in-memory model shared before the picture upload starts.
					mHistoryData.setShared(true);
					UploadMeasureData.getInstance().uploadMeasurePicture(mHistoryData.getObjectId());
				}
			}
		}
	};


	public Handler mShareHchoHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == UtilConstants.SHARE_SUCCESS) {
				if (msg.obj != null) {
					// Uses the measurement id kept on the application object and sends a null POI
					// id, so this path needs the id to have been stored there first.
					BaoPlusApplication.getInstance().mShareHchoSuccess = true;
					String mStrPlatform = ((ShareRecordModel) msg.obj).getmPlatform();
					Toast.makeText(getBaseContext(), getResources().getString(R.string.str_share_success_toupload), Toast.LENGTH_SHORT).show();
					Log.d("LeanCloud", "\u5206\u4eab\u6210\u529f******************" + BaoPlusApplication.getInstance().mHchoMid);
					LeanCloudMeasureResult.getInstance().cloudSaveShareMeasureResult(BaoPlusApplication.getInstance().mHchoMid,
							mStrPlatform, null);
					UploadMeasureData.getInstance().uploadMeasurePicture(BaoPlusApplication.getInstance().mHchoMid);
					showShareSuccessDialog(goBack, seeHistroy);
				}
			}
		}
	};

	/**
	 * Applies the share to the newest local measurement for the current account. Nothing is saved,
	 * shown or uploaded if the query returns null or no rows.
	 */
	public Handler mShareHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == UtilConstants.SHARE_SUCCESS) {
				if (msg.obj != null) {
					ShareRecordModel mModel = (ShareRecordModel) msg.obj;
					String mStrPlatform = mModel.getmPlatform();
					String mStrPlatformFull = mModel.getmPlatform();
					List<BeanSQL_MeasureHistory> list = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance()
							.getmDB(), INSTANCE.getmCurrentAccountUID(), INSTANCE.isThirdBao());
					if (list == null) {
						return;
					}
					if (list.size() == 0) {
						return;
					}
					mMeasureDataHistory = list.get(0);
					if (mMeasureDataHistory != null) {
						String mStrPlatformFullNew;
						if (mMeasureDataHistory.getShareDetail() != null && !mMeasureDataHistory.getShareDetail().equals("")) {
							// Appends with ';' as the separator: existing "weibo" plus a new
							// "wxTimeLine" becomes "weibo;wxTimeLine". A null or empty detail is
							// just replaced.
							mStrPlatformFullNew = mMeasureDataHistory.getShareDetail() + ";" + mStrPlatformFull;
						} else {
							mStrPlatformFullNew = mStrPlatformFull;
						}
						mMeasureDataHistory.setShareDetail(mStrPlatformFullNew);
						// The row is stored with status 2 and its own mid as picture id before the
						// cloud call, so the local record is updated even if the upload fails.
						mMeasureDataHistory.setStatus(2);
						mMeasureDataHistory.setPictureid(mMeasureDataHistory.getMid());
						MethodDB_MeasureHistory.updateData(mDB, mMeasureDataHistory);

						Toast.makeText(getBaseContext(), getResources().getString(R.string.str_share_success_toupload), Toast.LENGTH_SHORT).show();
						Log.d("LeanCloud", "\u5206\u4eab\u6210\u529f******************" + mMeasureDataHistory.getMid());
						LeanCloudMeasureResult.getInstance().cloudSaveShareMeasureResult(mMeasureDataHistory.getMid(), mStrPlatform, mMeasureDataHistory
								.getPoi_id());
						if (!mShowWhichDialog) {
							showShareSuccessDialog(goBack, seeHistroy);
						} else {
							mShowWhichDialog = false;
							showShareSuccessDialog(goBack, null);
						}
					}
				}
			}
		}

	};

	/**
	 * A null product id ends handling before the toast, so no analytics event is sent for an
	 * unidentified product.
	 */
	public Handler mShareGoodsHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == UtilConstants.SHARE_SUCCESS) {
				if (msg.obj != null) {
					ShareRecordModel mModel = (ShareRecordModel) msg.obj;
					String mStrPlatform = mModel.getmPlatformGoods();
					String mStrProductId = mModel.getmProductId();
					if (mStrProductId == null) {
						return;
					}
					Toast.makeText(getBaseContext(), getResources().getString(R.string.str_share_success_toupload), Toast.LENGTH_SHORT).show();
					Map<String, String> map = new HashMap<>();
					map.put("userId", INSTANCE.getmCurrentAccountUID());
					map.put("productId", mStrProductId);
					map.put("platform", mStrPlatform);
					// The event carries three keys, userId, productId and platform, for the
					// current account.
					AVAnalytics.onEvent(INSTANCE.getApplicationContext(), "\u7528\u6237\u5206\u4eab\u5546\u54c1\u9875\u9762", map);
				}
			}
		}
	};

	/**
	 * Two-stage handler: a share success starts exposePoi with this same handler as callback, so
	 * the later success or failure message comes back here.
	 */
	public Handler mSharePoiHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
				case UtilConstants.SHARE_SUCCESS:
					if (msg.obj != null) {
						ShareRecordModel mModel = (ShareRecordModel) msg.obj;
						String mStrPlatformGoods = mModel.getmPlatformGoods();
						String mStrPlatformGoodsId = mModel.getmProductId();
						if (mStrPlatformGoodsId == null) {
							return;
						}
						LeanCloud_Commnunity_POI mLeanCloudPOI = new LeanCloud_Commnunity_POI(mSharePoiHandler);
						mLeanCloudPOI.exposePoi(mStrPlatformGoodsId);
					}
					break;
				case UtilConstants.COMMUNITY_REQUEST_EXPOSE_POI_SUCCESS:
					if (mExposeTv != null) {
						// The exposure count arrives as an Integer and is shown in brackets after
						// the label; the toast shows only when the subclass has bound mExposeTv.
						Integer mExposenum = (Integer) msg.obj;
						String mSharestr = "" + mExposenum;
						mExposeTv.setText(getString(R.string.str_pgyx) + "(" + mSharestr + ")");
						Toast.makeText(getBaseContext(), getResources().getString(R.string.str_share_success_toupload), Toast.LENGTH_SHORT).show();
					}

					break;
				case UtilConstants.COMMUNITY_REQUEST_POI_DETAIL_FAILED:
					// msg.obj + "" turns a null payload into the text "null" rather than throwing.
					UtilMethod.showToast(ActivityBaoPlusHealth.this, msg.obj + "");
					break;
			}
		}

	};

	/**
	 * Clears the field after dismissing, so later calls do nothing. A dialog that is not showing
	 * is kept and not cleared.
	 */
	public void dismissLoadingDialog() {
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
			mDialogLoading = null;
		}
	}

	/**
	 * SRC_IN keeps the button shape's alpha and replaces its colour. The colour must be a string
	 * Color.parseColor accepts, such as "#4ca241", or parsing throws.
	 */
	public Drawable GetRoundedCornerDrawable(Context context, String color) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.drawable_button_conner);
		drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * Loads the newest measurement for the current account and third-party mode into
	 * mMeasureDataHistory, leaving the old value untouched when nothing is stored.
	 */
	public void setLastData() {
		List<BeanSQL_MeasureHistory> list = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(), INSTANCE
				.getmCurrentAccountUID(), INSTANCE.isThirdBao());
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		mMeasureDataHistory = list.get(0);
	}

	View.OnClickListener goBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
		}
	};

	View.OnClickListener seeHistroy = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
			Intent healIntent = new Intent(ActivityBaoPlusHealth.this, ActivityHistory.class);
			ActivityBaoPlusHealth.this.startActivity(healIntent);
		}
	};

	/**
	 * Builds a new dialog on every call and stores it so dismissDialog can close it. A null
	 * listener is passed through unchanged, which is how mShareHandler asks for the dialog without
	 * the history button.
	 */
	private void showShareSuccessDialog(View.OnClickListener cancel, View.OnClickListener listener) {
		mShareSuccessDialog = new Dialog(ActivityBaoPlusHealth.this, R.style.loading_dialog_style);
		mShareSuccessDialog.setCanceledOnTouchOutside(false);
		DialogUitl.getInstance().showDialog(this, mShareSuccessDialog, R.string.str_thanks_share, listener, cancel, R.string.str_goback_measure,
				R.string.str_see_history);
	}

	private void dismissDialog() {
		if (mShareSuccessDialog != null && mShareSuccessDialog.isShowing()) {
			mShareSuccessDialog.dismiss();
		}
	}

	/**
	 * Does nothing when no weather row is stored. The "ck3_bao" preference picks the view set: the
	 * separate PM10 and PM2.5 boxes, or the single AQI box.
	 */
	public void setWetherData(boolean isStart) {
		BeanSQL_Wether_Data wetherData = MethodDB_WetherData.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB());
		if (wetherData != null) {
			mTemTV.setText(wetherData.getWeather_temp() + "");
			mHumiTV.setText(wetherData.getWeather_humidity() + "%");
			mLeveTV.setText(wetherData.getAir_description());
			mConditionTV.setText(wetherData.getWeather_text());
			mSourceTV.setText(getResources().getString(R.string.str_out_door_wether_data) + wetherData.getAir_source());

			if (mUpdateTimeTV != null && wetherData.getAir_time() != null) {
				mUpdateTimeTV.setText(getString(R.string.str_gengxingshijian) + OperationSinaPoi
						.updateTime(wetherData.getAir_time()));
			}

			int wetherImageId = OperationLeanCloud.getWetherImageID(wetherData.getWether_img_id());
			mWetherImage.setImageResource(wetherImageId);
			if (BaoPlusSharepreference.getInstance(this).getBoolean("ck3_bao")) {
				// In this branch mWetherAqiStr holds the PM2.5 value, not the AQI.
				int aqi = wetherData.getAir_pm25();
				mWetherAqiStr = aqi + "";
				mWetherLinearCg3.setVisibility(View.VISIBLE);
				if (mWetherAqilayout != null) {
					mWetherAqilayout.setVisibility(View.GONE);
				}
				int pm10 = wetherData.getAir_pm10();
				// -255 marks an unknown reading; that box then shows the unknown text and keeps
				// its old background.
				if (pm10 == -255) {
					mTvPm10.setText(R.string.string_do_not_know);
				} else {
					// The level model for the value supplies the colour used to tint the rounded
					// background.
					EnvLevelModel mEnvLeveModel3 = EnvLeveFactoryManager.getFactory(PM10Model.class, pm10);
					Drawable mDrawableAQI3 = UtilMethod.GetRoundedCornerDrawableShare(mEnvLeveModel3.mColor);
					mTvPm10.setText(wetherData.getAir_pm10() + "");
					mPm10LL.setBackground(mDrawableAQI3);
				}
				int pm25 = wetherData.getAir_pm25();
				if (pm25 == -255) {
					mTvPm25.setText(R.string.string_do_not_know);
				} else {
					EnvLevelModel mEnvLeveModel2 = EnvLeveFactoryManager.getFactory(PMEvnModel.class, pm25);
					Drawable mDrawableAQI2 = UtilMethod.GetRoundedCornerDrawableShare(mEnvLeveModel2.mColor);
					mTvPm25.setText(pm25 + "");
					mPm25LL.setBackground(mDrawableAQI2);
				}
			} else {
				// Here the AQI is graded with the PM2.5 level model, and mWetherLinearCg3 is
				// null-checked while mWetherAqilayout and mAqiTV must be bound.
				EnvLevelModel mEnvLeveModel1 = EnvLeveFactoryManager.getFactory(PMEvnModel.class, wetherData.getAir_aqi());
				Drawable mDrawableAQI = UtilMethod.GetRoundedCornerDrawableShare(mEnvLeveModel1.mColor);
				mWetherAqiStr = wetherData.getAir_aqi() + "";
				if (mWetherLinearCg3 != null) {
					mWetherLinearCg3.setVisibility(View.GONE);
				}
				mWetherAqilayout.setVisibility(View.VISIBLE);
				mAqiTV.setText(mWetherAqiStr);
				mWetherAqilayout.setBackground(mDrawableAQI);
			}
		}
	}

	/**
	 * Starts from the no-data icon, which is also returned for null, empty or unmatched text.
	 * Checks run in order and the first contained level word wins, so text holding several matches
	 * gets the earliest icon.
	 */
	public BitmapDescriptor geticon(String aqilevelText) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.img_map_no_data_icon);
		if (aqilevelText == null || aqilevelText.equals("")) {
			return bitmap;
		} else {
			if (aqilevelText.contains(getString(R.string.str_zhongdu))) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.img_map_leve4_icon);
			} else if (aqilevelText.contains(getString(R.string.str_jizhong))) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.img_map_leve5_icon);
			} else if (aqilevelText.contains(getString(R.string.str_weijian)) || aqilevelText.contains(getString(R.string.str_weifaxian))) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.img_map_leve1_icon);
			} else if (aqilevelText.contains(getString(R.string.str_qingdu))) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.img_map_leve2_icon);
			} else if (aqilevelText.contains(getString(R.string.str_zhongdu_zhong))) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.img_map_leve3_icon);
			}
		}
		return bitmap;
	}

	/**
	 * The first argument is used as the y component and the second as x. Offsets of 0.0065 and
	 * 0.006 are added after a small radial and angular change, and the result keeps the same order
	 * as the input.
	 */
	public double[] map_tx2bd(double tx_x, double tx_y) { // Tencent (GCJ-02) to Baidu (BD-09) coordinates
		double point[] = new double[2];
		double y = tx_x;
		double x = tx_y;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI);
		tx_x = z * Math.cos(theta) + 0.0065;
		tx_y = z * Math.sin(theta) + 0.006;
		point[0] = tx_y;
		point[1] = tx_x;
		return point;
	}

	/**
	 * Undoes map_tx2bd: subtracts the same offsets, then flips the signs of the radial and angular
	 * changes. Input and output keep map_tx2bd's order.
	 */
	public double[] bd_decrypt(double x_bd, double y_bd) { // Baidu (BD-09) back to GCJ-02 coordinates
		double point[] = new double[2];
		double x = y_bd - 0.0065;
		double y = x_bd - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
		double tx = z * Math.cos(theta);
		double ty = z * Math.sin(theta);
		point[0] = ty;
		point[1] = tx;
		return point;
	}

	/**
	 * The humi argument is the numerator and hcho is parsed as a float unless it equals the fixed
	 * marker string. A non-numeric hcho other than that marker makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public void calchumailv(int humi, String hcho) {
		float mhcho = humi;
		int wuMai = R.string.str_wu_mai;
		// The marker case keeps mHazeRate at its previous value and shows the full green ring with
		// the no-haze text.
		if (hcho.equals("\u672a\u77e5")) {
			mTvChumailv.setVisibility(View.GONE);
			mTvChumailvUnit.setVisibility(View.GONE);
			mTvChumailvContent.setText(wuMai);
			mTvChumailvContent.setTextSize(30);
			mTvChumailvContent.setTextColor(Color.parseColor("#4ca241"));
			mRoundProgressBar.setBgColor(Color.parseColor("#99ffffff"));
			mRoundProgressBar.setSetBgColor(true);
			mRoundProgressBar.setCricleProgressColor(Color.parseColor("#4ca241"));
			mRoundProgressBar.setProgress(100);

		} else {
			float wendu;
			float whcho = Float.parseFloat(hcho);
			mHazeRate = -255;
			// With both values under 100 the ring shows the same full green state and mHazeRate
			// stays -255.
			if (whcho < 100 && mhcho < 100) {
				mTvChumailv.setVisibility(View.GONE);
				mTvChumailvUnit.setVisibility(View.GONE);
				mTvChumailvContent.setText(getResources().getString(R.string.str_wu_mai));
				mTvChumailvContent.setTextSize(30);
				mTvChumailvContent.setTextColor(Color.parseColor("#4ca241"));
				mRoundProgressBar.setBgColor(Color.parseColor("#99ffffff"));
				mRoundProgressBar.setSetBgColor(true);
				mRoundProgressBar.setCricleProgressColor(Color.parseColor("#4ca241"));
				mRoundProgressBar.setProgress(100);
			} else {
				// Humidity 150 with hcho "50" lands here and gives a rate of 0.
				if (whcho < 100 && mhcho >= 100) {
					mHazeRate = 0;
				} else if (whcho >= 100) {
					// Example: humi 60 and hcho "200" give 60 / 200 = 0.3, so the rate is round((1
					// - 0.3) * 100) = 70. A ratio of 1 or more gives 0.
					wendu = (mhcho / whcho);
					if (wendu < 1) {
						mHazeRate = Math.round((1 - wendu) * 100);
					} else {
						mHazeRate = 0;
					}
				}
				if (mHazeRate == 0) {
					mTvChumailvUnit.setVisibility(View.GONE);
					mTvChumailv.setText(getResources().getString(R.string.str_wu) + "");
					mTvChumailv.setTextColor(Color.WHITE);
					mRoundProgressBar.setCricleProgressColor(getResources().getColor(R.color.set_gray_color));
					mTvChumailvContent.setText(R.string.str_no_chumai);
					mTvChumailvContent.setTextColor(Color.WHITE);
					mRoundProgressBar.setBgColor(Color.parseColor("#7d000000"));
					mRoundProgressBar.setSetBgColor(true);

				} else {
					// The rate picks a pair of colours: index 0 colours the progress arc and the
					// text, index 1 the ring behind it.
					final int strColorArr[] = UtilMethod.getProgressBarColor(mHazeRate);
					mRoundProgressBar.setCricleProgressColor(strColorArr[0]);
					mRoundProgressBar.setCricleColor(strColorArr[1]);
					mRoundProgressBar.setBgColor(Color.parseColor("#7d000000"));
					mRoundProgressBar.setSetBgColor(true);
					mTvChumailv.setText(mHazeRate + "");
					mTvChumailv.setTextColor(strColorArr[0]);
					mTvChumailvUnit.setTextColor(strColorArr[0]);
				}
				// The ring is always drawn full; only colours and text show the rate.
				mRoundProgressBar.setProgress(100);
			}
		}
	}
}
