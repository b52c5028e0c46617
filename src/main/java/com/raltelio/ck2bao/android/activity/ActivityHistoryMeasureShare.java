/*
 * Shows one stored history measurement as a picture that can be shared. onCreate reads a
 * HistoryDataModel from the intent and picks a background: a cached jpg named after the record's
 * objectId, else a download from the record's shared picture URL, else a bundled default with the
 * weather panel shown. setTextData fills the address, time and five ShareBottomView entries.
 * share_camrea_picture snapshots mShowMarkBg's drawing cache to a file and opens a platform popup
 * with text that getShareString builds from those entries. mBgBitmap holds the current background
 * and is recycled in finish.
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
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.OperationLeanCloud;
import com.raltelio.ck2bao.android.model.HistoryDataModel;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.model.perioddata.EnvLevelModel;
import com.raltelio.ck2bao.android.model.perioddata.HCHOModle;
import com.raltelio.ck2bao.android.model.perioddata.NoiseModel;
import com.raltelio.ck2bao.android.model.perioddata.PMEvnModel;
import com.raltelio.ck2bao.android.model.perioddata.RelativeHumidityModle;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.ShareBottomView;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;
import com.welsavik.health.util.CLog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Activity that renders the share picture for one history record; it is closed at once when the
 * intent or its record is missing.
 */
@SuppressLint("NewApi")
public class ActivityHistoryMeasureShare extends ActivityBaoPlusHealth {
    private final String TAG = "ActivityHistoryMeasureShare";
    /**
     * Root picture view: its background holds the photo, its drawing cache becomes the shared
     * image, and a tap on it toggles the title bar.
     */
    private RelativeLayout mShowMarkBg;
    // 标题title背景和内容
    private RelativeLayout mTitleRelative;
    // poi信息
    private RelativeLayout mAddressLayout;
    private TextView mAddressName;
    private LinearLayout mCenterLayout;
    private LinearLayout mPoiLayout;
    // 底下测量结果部分
    private ShareBottomView mShareTemp;
    private ShareBottomView mShareHum;
    private ShareBottomView mShareTvoc;
    private ShareBottomView mSharePm;
    private ShareBottomView mShareNoise;
    /**
     * Measured once in onCreate and subtracted from the available height when the photo is scaled
     * in setBackgroundBg.
     */
    private int mTitleHeight = 0;
    private int mTitleWidth = 0;
    /**
     * Replaced by each decode, scale or default load; finish recycles it and sets it to null.
     */
    private Bitmap mBgBitmap;
    private ImageView mLogoIv;
    // 在sd card上存储的图片
    private String mPictruePath;
    /**
     * objectId plus ".jpg"; the same name forms the cache path that downloads write to.
     */
    private String mPictureNameToShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must follow setContentView, because every lookup it makes needs the inflated
        // layout.
        setContentView(R.layout.layout_share_camera_picture_new);
        initView();
        if (getIntent() != null) {
            // The record travels as a Serializable extra under the key "HistoryData".
            mHistoryData = (HistoryDataModel) getIntent().getSerializableExtra("HistoryData");
			CLog.d(TAG, "mHistoryData:" + mHistoryData);
            // 获取title的高度
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            mTitleRelative.measure(w, h);
            mTitleHeight = mTitleRelative.getMeasuredHeight();
            mTitleWidth = mTitleRelative.getMeasuredWidth();
            CLog.d(TAG, "onCreate*************");
            if (mHistoryData != null) {
                // Cache file path is SAVE_FILE_DIRECTORY plus objectId.jpg, so a picture
                // downloaded once is found on the next open without network.
                mPictureNameToShare = mHistoryData.getObjectId() + ".jpg";
                mPictruePath = UtilConstants.SAVE_FILE_DIRECTORY + mPictureNameToShare;
                File mFile = new File(mPictruePath);
                if (mFile.exists()) {
                    // decodeFile returns null for a file it cannot read, and that case falls back
                    // to the default picture.
                    Bitmap mBit = BitmapFactory.decodeFile(mPictruePath);
                    if (mBit != null) {
                        mBgBitmap = mBit;
                        // Hiding the weather panel comes before scaling, because the photo takes
                        // the panel's place.
                        goneNoShareLayout();
                        setBackgroundBg();
                    } else {
                        updateViewDefultPicture();
                    }
                    // Runs in both cache branches so the haze section matches the record whichever
                    // background is used.
                    showChumailvView();
                } else {
                    String pUrl = mHistoryData.getShared_picture_url();
					CLog.d(TAG, "综合测量 图片url：" + pUrl);
                    // A URL containing "undefined" counts as no picture, so the default layout
                    // with weather data is used.
                    if (pUrl.contains("undefined")) {
                        updateViewDefultPicture();
                    } else {
                        // The layout is switched before the asynchronous download; the callback
                        // sets the background later, or restores the default layout on failure.
                        goneNoShareLayout();
                        downLoadPicture(pUrl);
                    }
                    showChumailvView();
                }
                // Text is filled right away; in the download path the background arrives
                // afterwards.
                setTextData();
            } else {
                // Without a record nothing can be drawn, so the activity closes, and return skips
                // the rest of onCreate.
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
    }

    /**
     * Passes pm and the AQI as text to calchumailv and shows the haze section; an AQI of 0 hides
     * the section instead.
     */
    private void showChumailvView() {
        int aqi = mHistoryData.getAir_aqi();
        int pm = mHistoryData.getPm();
        if (aqi != 0) {
            calchumailv(pm, aqi + "");
            mRLChumailv.setVisibility(View.VISIBLE);
        } else {
            mRLChumailv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWetherData(boolean netStatus) {
        mTemTV.setText(mHistoryData.getWeather_temp() + "");
        mHumiTV.setText(mHistoryData.getWeather_humidity() + "%");
        mAqiTV.setText(mHistoryData.getAir_aqi() + "");

        String des = mHistoryData.getAir_description();
        if (des != null) {
            mLeveTV.setText(des);
        }
        String wetherConditon = mHistoryData.getWeather_text();
        if (wetherConditon != null) {
            mConditionTV.setText(wetherConditon);
        }
        mSourceTV.setText(this.getString(R.string.str_data_source_china));
        String imageId = mHistoryData.getWeather_code();
        // A null or empty weather code maps to image 0; any other value is parsed as an integer,
        // e.g. "12" gives 12.
        int imageInt = 0;
        if (null == imageId || imageId.equals("")) {
            imageInt = 0;
        } else {
            imageInt = Integer.parseInt(imageId);
        }

        int imageSrcId = OperationLeanCloud.getWetherImageID(imageInt);
        mWetherImage.setImageResource(imageSrcId);

        // The AQI box is tinted with the colour of the level that the PM factory returns for the
        // AQI value.
        EnvLevelModel model = EnvLeveFactoryManager.getFactory(PMEvnModel.class, mHistoryData.getAir_aqi());
        Drawable backgrandDrawable = UtilMethod.GetRoundedCornerDrawableShare(model.mColor);
        LinearLayout mAqiLayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);
        mAqiLayout.setBackground(backgrandDrawable);
    }

    private void downLoadPicture(String pUrl) {
        // Without network, a toast is shown, the default picture is used and no download starts.
        boolean netStatus = UtilMethod.checkNet(this);
        CLog.d(TAG, "_netStatus" + "：" + netStatus + "  pUrl:" + pUrl);
        if (netStatus) {
            DialogUitl.getInstance().showWaitDialog(mDialogLoading);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mLayoutParams = mDialogLoading.getWindow().getAttributes();
            // Dialog width is three quarters of the display width with integer division, e.g. 1080
            // / 4 = 270, times 3 = 810.
            mLayoutParams.width = (int) ((display.getWidth() / 4) * 3);
            mDialogLoading.getWindow().setAttributes(mLayoutParams);
            FinalHttp finalHttp = new FinalHttp();
            // Downloads straight to mPictruePath, so the cache check in onCreate finds the file
            // next time.
            finalHttp.download(pUrl, mPictruePath, downPictureCallBack, 1);
        } else {
            Toast.makeText(this, this.getString(R.string.str_net_unable), Toast.LENGTH_SHORT).show();
            updateViewDefultPicture();
        }
    }

    /**
     * Default look: shows the weather views, loads the bundled share picture unscaled as the
     * background, then fills the weather data.
     */
    private void updateViewDefultPicture() {
        visibleNoShareLayout();
        mBgBitmap = BitmapFactory.decodeResource(this.getResources(), UtilMethod.getSharePictureId());
        setLayoutWidth(mBgBitmap);
        setWetherData(true);
    }

    /**
     * Used when a real photo is shown: hides the weather panel and the centre view, while the
     * bottom bar becomes INVISIBLE and so keeps its space.
     */
    private void goneNoShareLayout() {
        this.findViewById(R.id.wether_source_tv).setVisibility(View.GONE);
        this.findViewById(R.id.view_top).setVisibility(View.GONE);
        this.findViewById(R.id.view_bottom).setVisibility(View.GONE);
        this.findViewById(R.id.show_wether_lin).setVisibility(View.GONE);
        this.findViewById(R.id.id_buttom_pro).setVisibility(View.INVISIBLE);
        mCenterLayout.setVisibility(View.GONE);
        mLogoIv.setVisibility(View.VISIBLE);
        mLogoIv.setImageResource(R.drawable.img_share_logo);
    }

    /**
     * Reverse of goneNoShareLayout for the default picture; the logo is set visible in both cases.
     */
    private void visibleNoShareLayout() {
        this.findViewById(R.id.id_buttom_pro).setVisibility(View.VISIBLE);
        this.findViewById(R.id.wether_source_tv).setVisibility(View.VISIBLE);
        this.findViewById(R.id.view_top).setVisibility(View.VISIBLE);
        this.findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
        this.findViewById(R.id.show_wether_lin).setVisibility(View.VISIBLE);
        mCenterLayout.setVisibility(View.VISIBLE);
        mLogoIv.setVisibility(View.VISIBLE);
        mLogoIv.setImageResource(R.drawable.img_share_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.d(TAG, "onResume picture*************");
    }

    /**
     * 设置欣赏界面背景
     * 
     * @param pBitmap
     */
    private void setLayoutWidth(Bitmap pBitmap) {
        BitmapDrawable bd = new BitmapDrawable(pBitmap);
        mShowMarkBg.setBackground(bd);
    }

    private void initView() {
        mShowMarkBg = (RelativeLayout) findViewById(R.id.show_camera_picture_relativelayout);
        // Needed so share_camrea_picture can build and read this view's drawing cache.
        mShowMarkBg.setDrawingCacheEnabled(true);
        mLoactionText = (TextView) findViewById(R.id.location_textview);
        mTimeText = (TextView) findViewById(R.id.time_textview);

        mCenterLayout = (LinearLayout) findViewById(R.id.center_view);
        // 底部测量结果
        mShareTemp = (ShareBottomView) findViewById(R.id.share_tem_view);
        mShareHum = (ShareBottomView) findViewById(R.id.share_humidity_view);
        mShareNoise = (ShareBottomView) findViewById(R.id.share_noise_view);
        mSharePm = (ShareBottomView) findViewById(R.id.share_pm_view);
        mShareTvoc = (ShareBottomView) findViewById(R.id.share_tvoc_view);
        // 标题title
        mTitleRelative = (RelativeLayout) findViewById(R.id.title_relativelayout);
        mTemTV = (TextView) findViewById(R.id.wether_temp_tv);
        mHumiTV = (TextView) findViewById(R.id.wether_humidity_tv);
        mAqiTV = (TextView) findViewById(R.id.wether_aqi_tv);
        mLeveTV = (TextView) findViewById(R.id.wether_aqi_leve_tv);
        mConditionTV = (TextView) findViewById(R.id.wether_leve_tv);
        mSourceTV = (TextView) findViewById(R.id.wether_source_tv);
        mUpdateTimeTV = (TextView) findViewById(R.id.wether_updatetime_tv);
        mWetherImage = (ImageView) findViewById(R.id.wether_iv);

        // The title starts hidden; a tap on the picture or the back key shows it.
        mTitleRelative.setVisibility(View.GONE);

        // poi信息
        mAddressName = (TextView) findViewById(R.id.id_tv_poi);
        mAddressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.community_roundprogress);
        mRLChumailv = (RelativeLayout) findViewById(R.id.rl_community_chumailv);
        mTvChumailv = (TextView) findViewById(R.id.tv_chumailv);
        mTvChumailvUnit = (TextView) findViewById(R.id.tv_chumailv_unit);
        mTvChumailvContent = (TextView) findViewById(R.id.tv_chumailv_content);

        mLogoIv = (ImageView) findViewById(R.id.show_loge_imageview);
        mShowMarkBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleOrGoneTitle();
            }

        });

        mPoiLayout = (LinearLayout) findViewById(R.id.bottom_linearLayout);
        // The bottom POI layout starts hidden and is not shown again in this activity.
        mPoiLayout.setVisibility(View.GONE);
    }

    /**
     * Joins district, street and street number, skipping nulls, e.g. "A", null, "5" gives "A5"; an
     * empty result becomes the do-not-know text.
     */
    private void setTextData() {
        String district = mHistoryData.getMeasuring_location_district();
        String street = mHistoryData.getMeasuring_location_street();
        String streetnumber = mHistoryData.getMeasuring_location_street_number();
        String addressStr = "";
        if (district != null) {
            addressStr = addressStr + district;
        }
        if (street != null) {
            addressStr = addressStr + street;
        }
        if (streetnumber != null) {
            addressStr = addressStr + streetnumber;
        }
        if (addressStr == null || addressStr.equals("")) {
            addressStr = getResources().getString(R.string.string_do_not_know);
        }
        // poi信息
        String poiAddress = mHistoryData.getPoiName();
        String poiTime = mHistoryData.getPoiAddress();
        // With a POI name, the name is shown and the location line switches to the record's POI
        // address value.
        if (poiAddress == null || poiAddress.equals("")) {
            mAddressName.setVisibility(View.GONE);
        } else {
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddressName.setVisibility(View.VISIBLE);
            mAddressName.setText(poiAddress);
            addressStr = poiTime;
        }
        String timeStr = mHistoryData.getMeasuring_time();
        int temTime = mHistoryData.getTemperature();
        int humTime = mHistoryData.getHumidity();
        int pmTime = mHistoryData.getPm();
        int noiseTime = mHistoryData.getNoise();
        int hchoTime = mHistoryData.getCh2o();
        // Recomputes the same name as onCreate, so it stays set on every path that calls this
        // method.
        mPictureNameToShare = mHistoryData.getObjectId() + ".jpg";

        mLoactionText.setText(addressStr);
        mTimeText.setText(timeStr);
        EnvLevelModel model;
        // The temperature model is fetched before the -255 check, and the shown value is the
        // model's mResultValueTem, not the raw reading.
        model = EnvLeveFactoryManager.getFactory(TemperatureModle.class, temTime);
        // Each reading block runs only when its value is not -255; otherwise that view's value,
        // level and colour fields stay as they were.
        if (temTime != -255) {
            int color = Color.parseColor(model.mColor);
            mShareTemp.mValue2 = model.mResultValueTem + "℃";
            mShareTemp.mValue3 = model.mLevelStr;
            mShareTemp.mColor = color;

        }
        if (humTime != -255) {

            model = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, humTime);
            int color = Color.parseColor(model.mColor);
            mShareHum.mValue2 = humTime + "%";
            mShareHum.mValue3 = model.mLevelStr;
            mShareHum.mColor = color;
        }
        if (noiseTime != -255) {
            model = EnvLeveFactoryManager.getFactory(NoiseModel.class, noiseTime);
            int color = Color.parseColor(model.mColor);
            mShareNoise.mValue2 = noiseTime + "dB";
            mShareNoise.mValue3 = model.mLevelStr;
            mShareNoise.mColor = color;
        }
        if (pmTime != -255) {
            model = EnvLeveFactoryManager.getFactory(PMEvnModel.class, pmTime);
            int color = Color.parseColor(model.mColor);
            // PM is shown as the raw number with no unit appended.
            mSharePm.mValue2 = "" + pmTime;
            mSharePm.mValue3 = model.mLevelStr;
            mSharePm.mColor = color;
        }
        if (hchoTime != -255) {
            // The formaldehyde reading is divided by 1.34 before the lookup, e.g. 134 becomes
            // 100.0; the text comes from the model's value plus the str_mg string.
            model = EnvLeveFactoryManager.getFactory(HCHOModle.class, hchoTime / 1.34f);
            int color = Color.parseColor(model.mColor);
            mShareTvoc.mValue2 = model.mResultValueTem + this.getString(R.string.str_mg);
            mShareTvoc.mValue3 = model.mLevelStr;
            mShareTvoc.mColor = color;

        }
        // Labels are set on all five views whatever the readings were.
        mShareTemp.mValue1 = getString(R.string.str_temperture);
        mShareHum.mValue1 = getString(R.string.string_humidity);
        mShareNoise.mValue1 = getString(R.string.string_noise);
        mSharePm.mValue1 = getString(R.string.string_PM);
        mShareTvoc.mValue1 = getString(R.string.string_gas_en);
    }

    /**
     * 退出分享
     * 
     * @param pView
     */
    public void goback_share_picture(View pView) {
        finish();
    }

    @Override
    public void finish() {
        // The background is cleared before recycle so the view never draws a recycled bitmap;
        // nulling the field prevents a second recycle on a later finish call.
        if (mBgBitmap != null) {
            mShowMarkBg.setBackground(null);
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press only reveals a hidden title; a press while the title is visible
        // hides it and closes the screen.
        if (mTitleRelative.getVisibility() == View.GONE || mTitleRelative.getVisibility() == View.INVISIBLE) {
            mTitleRelative.setVisibility(View.VISIBLE);
        } else {
            // 隐藏title
            mTitleRelative.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * 分享图片
     * 
     * @param pView
     */
    public void share_camrea_picture(View pView) {
        // Sharing needs at least 2048 bytes free on the SD card; below that a toast is shown and
        // nothing is saved.
        long freeSize = UtilMethod.getSDFreeSize_BYTE();
        if (freeSize < 2048L) {
            UtilMethod.showToast(this, R.string.str_sdcard_no_free_space);
            return;
        }
        // Destroying the cache first makes buildDrawingCache capture the current state, including
        // whether the title is shown.
        mShowMarkBg.destroyDrawingCache();
        mShowMarkBg.buildDrawingCache();
        Bitmap mBitmap = mShowMarkBg.getDrawingCache();

        if (mBitmap != null) {
            String fileName = mHistoryData.getObjectId(); // 作为文件名称
            CLog.d(TAG, "  mPictureNameToShare:" + fileName);
            UtilMethod.saveMyBitmap(fileName, mBitmap);
            Intent mIntent22 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY + fileName));
            sendBroadcast(mIntent22);

            ShareRecordModel mShareModel = new ShareRecordModel();
            mShareModel.setmIsSharePicture(true); // 分享图片
            // The image goes to the popup as a file path rather than as bytes.
            mShareModel.setmBitmapByte(null);

            mShareModel.setmSinaContent(getShareString());
            mShareModel.setmBitmapName(UtilConstants.SAVE_FILE_DIRECTORY + fileName);
            // 点击图标的事件监听
            Util.mHandler = mShareHistoryHandler;
            // The popup is anchored to the title view.
            new SharePlatformItemPopup(this, findViewById(R.id.title_relativelayout), mShareModel);
        } else {
            UtilMethod.showToast(this, this.getString(R.string.string_get_img_fail));
        }
    }

    /**
     * 获取分享内容
     * @return
     */
    private String getShareString() {
        StringBuffer shareStringBuffer = new StringBuffer();
        String signature = this.getResources().getString(R.string.str_share_content);
        shareStringBuffer.append(signature);
        shareStringBuffer.append("——温度：");
        String temperature = mShareTemp.mValue2;
        if (temperature == null || temperature.equals("")) {
            shareStringBuffer.append(this.getString(R.string.string_do_not_know));
        } else {
            shareStringBuffer.append(temperature);
        }
        shareStringBuffer.append(",湿度：");
        String humidity = mShareHum.mValue2;
        if (humidity == null || humidity.equals("")) {
            shareStringBuffer.append(this.getString(R.string.string_do_not_know));
        } else {
            shareStringBuffer.append(humidity);
        }
        shareStringBuffer.append(",PM浓度：");
        String pmTime = mSharePm.mValue2;
        if (pmTime == null || pmTime.equals("")) {
            shareStringBuffer.append(this.getString(R.string.string_do_not_know));
        } else {
            shareStringBuffer.append(pmTime);
        }
        shareStringBuffer.append(",噪声：");
        String noiseTime = mShareNoise.mValue2;
        if (noiseTime == null || noiseTime.equals("")) {
            shareStringBuffer.append(this.getString(R.string.string_do_not_know));
        } else {
            shareStringBuffer.append(noiseTime);
        }
        shareStringBuffer.append(",甲醛：");
        String tvocTime = mShareTvoc.mValue2;
        tvocTime = tvocTime.replace("毫克", "");
        if (tvocTime == null || tvocTime.equals("")) {
            shareStringBuffer.append(this.getString(R.string.string_do_not_know));
        } else {
            shareStringBuffer.append(tvocTime + "mg/m³");
        }
        if (mHazeRate != -255) {
            shareStringBuffer.append(",除霾率：" + mHazeRate + "%");
        }
        return shareStringBuffer.toString();
    }

    /**
     * 隐藏或显示 title
     */
    private void visibleOrGoneTitle() {
        if (mTitleRelative.getVisibility() == View.GONE || mTitleRelative.getVisibility() == View.INVISIBLE) {
            mTitleRelative.setVisibility(View.VISIBLE);
        } else {
            // 隐藏title
            mTitleRelative.setVisibility(View.GONE);
        }
    }

    /**
     * 设置背景
     */
    private void setBackgroundBg() {
        // Scales the photo to INSTANCE's width and its height minus the title height, then sizes
        // the picture view to the scaled bitmap.
        mBgBitmap = UtilMethod.zoomImg(mBgBitmap, (int) INSTANCE.getWidth(), (int) INSTANCE.getHeight() - mTitleHeight);
        BitmapDrawable bd = new BitmapDrawable(mBgBitmap);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mParams.width = mBgBitmap.getWidth();
        mParams.height = mBgBitmap.getHeight();

        // 居中显示缩放后的图片
        int w = (int) Math.abs((INSTANCE.getWidth() - mBgBitmap.getWidth()) / 2.0f);
        int h = (int) Math.abs((INSTANCE.getHeight() - mBgBitmap.getHeight()) / 2.0f);
        mParams.setMargins(w, h, w, h);
        mShowMarkBg.setLayoutParams(mParams);
        mShowMarkBg.setBackground(bd);
    }

    /**
     * Download result handler: it dismisses the loading dialog, then sets the photo or falls back
     * to the default layout.
     */
    AjaxCallBack<File> downPictureCallBack = new AjaxCallBack<File>() {
        @Override
        public void onSuccess(File t) {
			CLog.d(TAG, "下载到综合测量图片t**********:" + t);
            dismissLoadingDialog();
            try {
                Bitmap mBit = BitmapFactory.decodeFile(t.getAbsolutePath());
                // An undecodable file is deleted so later opens do not load it from cache, and the
                // default picture is shown instead.
                if (mBit == null) {
                    t.delete();
                    updateViewDefultPicture();
                    return;
                }
                mBgBitmap = mBit;
                setBackgroundBg();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            t.printStackTrace();
            dismissLoadingDialog();
            // After a failed download the default layout replaces the photo layout, then the text
            // and haze section are filled again.
            updateViewDefultPicture();
            setTextData();
            showChumailvView();
            CLog.d(TAG, "errorNo:" + errorNo + "  strMsg: " + strMsg);
        }

    };
}
