/*
 * Shows one saved measurement record (a HistoryDataModel passed as the "HistoryData" extra) over a
 * background picture, then lets the user share a snapshot of that screen. onCreate binds the views
 * and then chooses a background in this order: a cached file named after the record's objectId,
 * then the record's shared picture URL (downloaded into that cache path), then a bundled default
 * image with the weather panel shown. setTextData fills the reading views with level-based text
 * and colours. getShareString later reads those same views back as text, so it depends on
 * setTextData having run. share_camrea_picture captures the root layout's drawing cache, saves it
 * and opens the share popup. Several fields used here, such as mHistoryData, mRLChumailv,
 * mHazeRate, mDialogLoading and INSTANCE, are not declared in this class and come from the
 * superclass.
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
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;
import com.welsavik.health.util.CLog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 历史记录 分享图片详情
 *
 */
@SuppressLint("NewApi")
public class ActivityHistoryMeasureShare3Bao extends ActivityBaoPlusHealth {

    private final String TAG = "ActivityHistoryMeasureShare";

    /**
     * Root layout whose background holds the picture. Its drawing cache is the image that gets
     * shared, and tapping it toggles the title bar.
     */
    private RelativeLayout mShowMarkBg;

    private TextView mAddressName;


    /**
     * Set INVISIBLE, which keeps its space, when a real photo is the background. Set VISIBLE with
     * the default picture.
     */
    private LinearLayout mCenterLayout;

    /**
     * Title bar. It is measured once in onCreate, and that height is subtracted when scaling the
     * photo. Taps and the back key toggle its visibility.
     */
    private RelativeLayout mTitleRelative;

    /**
     * Hidden in initView, and nothing else in this class shows it again.
     */
    private LinearLayout mPoiLayout;

    // 图片路径
    private String mPictureNameToShare;
    /**
     * Local cache path for the picture. onCreate reads it first, and the download writes to it.
     */
    private String mPictruePath;

    /**
     * Measured size of the title bar. Both stay 0 until onCreate measures it.
     */
    private int mTitleHeight = 0;
    private int mTitleWidth = 0;

    /**
     * Current background bitmap. setBackgroundBg replaces it with a scaled copy, and finish
     * recycles it.
     */
    private Bitmap mBgBitmap;

    private ImageView mLogoIv;

    /**
     * Reading views filled by setTextData. When a reading is -255 they keep their layout text, and
     * getShareString reads them back as text.
     */
    private TextView mTvTemp;
    private TextView mTvTempUnit;
    private TextView mTvTempLeve;
    private TextView mTvHum;
    private TextView mTvHumUnit;
    private TextView mTvHumLeve;
    private TextView mTvNoise;
    private TextView mTvNoiseUnit;
    private TextView mTvNoiseLeve;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view has to be set before initView, because every findViewById there looks
        // inside this layout.
        setContentView(R.layout.layout_share_camera_picture_3);

        initView();

        if (getIntent() != null) {

            mHistoryData = (HistoryDataModel) getIntent().getSerializableExtra("HistoryData");
            CLog.d(TAG, "mHistoryData:" + mHistoryData.toString());
            // UNSPECIFIED specs make the title report its natural size before any layout pass,
            // even though initView has already set it GONE.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mTitleRelative.measure(w, h);

            mTitleHeight = mTitleRelative.getMeasuredHeight();
            mTitleWidth = mTitleRelative.getMeasuredWidth();
            CLog.d(TAG, "onCreate*************");
            if (mHistoryData != null) {

                // The name comes from the objectId. For example, objectId "abc" gives "abc.jpg" at
                // SAVE_FILE_DIRECTORY + "abc.jpg". The same path is the download target.
                mPictureNameToShare = mHistoryData.getObjectId() + ".jpg";
                mPictruePath = UtilConstants.SAVE_FILE_DIRECTORY + mPictureNameToShare;
                File _localPath = new File(mPictruePath);
                // If the cached file decodes, it becomes the scaled photo background. If the file
                // exists but fails to decode, the default layout is used. With no file, the shared
                // URL is tried.
                if (_localPath.exists()) {
                    Bitmap _bitmap = BitmapFactory.decodeFile(mPictruePath);
                    if (_bitmap != null) {
                        mBgBitmap = _bitmap;
                        goneNoShareLayout();
                        setBackgroundBg();
                    } else {
                        updateViewDefultPicture();
                    }
                    showChumailvView();
                } else {
                    String pUrl = mHistoryData.getShared_picture_url();
                    CLog.d(TAG, "综合测量 图片url：" + pUrl);
                    // A URL containing "undefined" is treated as having no picture, so no download
                    // is attempted.
                    if (pUrl.contains("undefined")) {
                        updateViewDefultPicture();
                        showChumailvView();
                    } else {
                        // The haze-rate panel stays hidden while the picture downloads. Only the
                        // fallback paths call showChumailvView again.
                        mRLChumailv.setVisibility(View.GONE);
                        goneNoShareLayout();
                        downLoadPicture(pUrl);
                    }
                }
                // Runs right after a download starts, without waiting for it. onFailure runs it a
                // second time.
                setTextData();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Compares the outdoor PM2.5 (getAir_pm25) with the measured PM2.5 (getPm25). calchumailv gets
     * the measured value as an int and the outdoor value as a string. An outdoor value of 0 hides
     * the panel, while any other value, including -255, shows it.
     */
    private void showChumailvView() {
        int mValue = mHistoryData.getAir_pm25();
        int moldValue = mHistoryData.getPm25();
        if (mValue != 0) {
            calchumailv(moldValue, mValue + "");
            mRLChumailv.setVisibility(View.VISIBLE);
        } else {
            mRLChumailv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWetherData(boolean save) {
        // A null or empty weather code maps to icon index 0. Any other value goes through
        // Integer.parseInt, which throws NumberFormatException on non-numeric text.
        String type = mHistoryData.getWeather_code();
        int weather_map_index = (type == null || type.equals("")) ? 0 : Integer.parseInt(type);
        // 根据返回值中的 weather_code 索引图标
        int resourceId = OperationLeanCloud.getWetherImageID(weather_map_index);
        mTemTV.setText("" + mHistoryData.getWeather_temp());
        mHumiTV.setText(mHistoryData.getWeather_humidity() + "%");
        mLeveTV.setText(mHistoryData.getAir_description());
        mConditionTV.setText(mHistoryData.getWeather_text());

        mSourceTV.setText(getString(R.string.str_data_source_china));

        mWetherImage.setImageResource(resourceId);
        LinearLayout mAqiLayout = (LinearLayout) findViewById(R.id.show_wether_aqi_linear);
        LinearLayout mCK3Layout = (LinearLayout) findViewById(R.id.show_wether_linear_ck3);
        // The "ck3_bao" preference decides which of the two mutually exclusive weather rows is
        // visible.
        if (BaoPlusSharepreference.getInstance(this).getBoolean("ck3_bao")) {
            mCK3Layout.setVisibility(View.VISIBLE);
            mAqiLayout.setVisibility(View.GONE);
        } else {
            mCK3Layout.setVisibility(View.GONE);
            mAqiLayout.setVisibility(View.VISIBLE);
        }
        // These locals hide the fields with the same names. They point at the weather panel's
        // outdoor PM views, so the measured-reading fields are not touched here.
        TextView mTvPM25 = (TextView) findViewById(R.id.tv_wehter_pm25);
        TextView mTvPM10 = (TextView) findViewById(R.id.tv_wehter_pm10);
        LinearLayout mLLPM25 = (LinearLayout) findViewById(R.id.ll_wether_pm25);
        LinearLayout mLLPM10 = (LinearLayout) findViewById(R.id.ll_wether_pm10);

        mAqiTV.setText("" + mHistoryData.getAir_aqi());
        // Built from the PMEvnModel level colour of the AQI value. It is used as the PM2.5
        // background below, not as the AQI view's own background.
        Drawable mBackgroundAQI = UtilMethod.GetRoundedCornerDrawableShare(EnvLeveFactoryManager.getFactory(
                PMEvnModel.class, mHistoryData.getAir_aqi()).mColor);
        // -255 marks a missing outdoor value. The text becomes "unknown" and the background is
        // left as the layout default.
        if (mHistoryData.getAir_pm10() == -255) {
            mTvPM10.setText(getString(R.string.string_do_not_know));
        } else {
            mTvPM10.setText(mHistoryData.getAir_pm10() + "");
            mLLPM10.setBackground(UtilMethod.GetRoundedCornerDrawableShare(EnvLeveFactoryManager.getFactory(PM10Model.class,
                    mHistoryData.getAir_pm10()).mColor));
        }
        int mPM25 = mHistoryData.getAir_pm25();
        if (mPM25 == -255) {
            mTvPM25.setText(getString(R.string.string_do_not_know));
        } else {
            mTvPM25.setText(mPM25 + "");
            // PM2.5 takes the AQI drawable.
            mLLPM25.setBackground(mBackgroundAQI);
        }
    }

    /**
     * Runs only when UtilMethod.checkNet reports a connection. Otherwise it shows a toast and
     * falls back to the default picture and haze-rate panel. The loading dialog width is display
     * width / 4 * 3 in integer maths, so 1080 gives 270 * 3 = 810. The file is written to
     * mPictruePath and handled by downPictureCallBack.
     */
    private void downLoadPicture(String pUrl) {
        boolean _netStatus = UtilMethod.checkNet(this);
        CLog.d(TAG, "_netStatus：" + _netStatus + "  pUrl:" + pUrl);
        if (_netStatus) {
            DialogUitl.getInstance().showWaitDialog(mDialogLoading);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialogLoading.getWindow().getAttributes();
            lp.width = display.getWidth() / 4 * 3;
            mDialogLoading.getWindow().setAttributes(lp);
            FinalHttp finalHttp = new FinalHttp();
            finalHttp.download(pUrl, mPictruePath, downPictureCallBack, 1);
        } else {
            Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
            updateViewDefultPicture();
            showChumailvView();
        }
    }

    /**
     * Default mode shows the full weather and value panels and sets the bundled image as the
     * background without scaling it. It then fills the weather panel from the record through
     * setWetherData.
     */
    private void updateViewDefultPicture() {
        visibleNoShareLayout();
        mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_bao3_defult_bg);
        setLayoutWidth(mBgBitmap);
        setWetherData(true);
    }

    /**
     * Photo mode hides the weather source, the top view, the weather row and the centre values.
     * The centre layout becomes INVISIBLE so it still takes up space, and the logo stays visible.
     */
    private void goneNoShareLayout() {
        findViewById(R.id.wether_source_tv).setVisibility(View.GONE);
        findViewById(R.id.view_top).setVisibility(View.GONE);
        findViewById(R.id.show_wether_lin).setVisibility(View.GONE);
        findViewById(R.id.center_rl_value).setVisibility(View.GONE);
        mCenterLayout.setVisibility(View.INVISIBLE);
        mLogoIv.setVisibility(View.VISIBLE);
        mLogoIv.setImageResource(R.drawable.img_share_logo);
    }

    /**
     * The reverse of goneNoShareLayout, used for the default picture. Both methods show the same
     * logo.
     */
    private void visibleNoShareLayout() {
        findViewById(R.id.center_rl_value).setVisibility(View.VISIBLE);
        findViewById(R.id.wether_source_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.view_top).setVisibility(View.VISIBLE);
        findViewById(R.id.show_wether_lin).setVisibility(View.VISIBLE);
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
     * Only sets the background. Unlike setBackgroundBg, the layout params and margins are left as
     * they are.
     */
    private void setLayoutWidth(Bitmap mBitmap) {
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(mBitmap);
        mShowMarkBg.setBackground(mBitmapDrawable);
    }

    private void initView() {
        mShowMarkBg = (RelativeLayout) findViewById(R.id.show_camera_picture_relativelayout);
        // Turned on here so that share_camrea_picture can read the root layout through
        // getDrawingCache.
        mShowMarkBg.setDrawingCacheEnabled(true);

        mLoactionText = (TextView) findViewById(R.id.location_textview);
        mTimeText = (TextView) findViewById(R.id.time_textview);

        mCenterLayout = (LinearLayout) findViewById(R.id.center_view);

        // share title
        mTitleRelative = (RelativeLayout) findViewById(R.id.title_relativelayout);

        mTemTV = (TextView) findViewById(R.id.wether_temp_tv);
        mHumiTV = (TextView) findViewById(R.id.wether_humidity_tv);
        mAqiTV = (TextView) findViewById(R.id.wether_aqi_tv);
        mLeveTV = (TextView) findViewById(R.id.wether_aqi_leve_tv);
        mConditionTV = (TextView) findViewById(R.id.wether_leve_tv);
        mSourceTV = (TextView) findViewById(R.id.wether_source_tv);
        mUpdateTimeTV = (TextView) findViewById(R.id.wether_updatetime_tv);
        mWetherImage = (ImageView) findViewById(R.id.wether_iv);

        // The title starts hidden. The first back press or tap shows it.
        mTitleRelative.setVisibility(View.GONE);

        mAddressName = (TextView) findViewById(R.id.id_tv_poi);

        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.community_roundprogress);
        mRLChumailv = (RelativeLayout) findViewById(R.id.rl_community_chumailv);
        mTvChumailv = (TextView) findViewById(R.id.tv_chumailv);
        mTvChumailvUnit = (TextView) findViewById(R.id.tv_chumailv_unit);
        mTvChumailvContent = (TextView) findViewById(R.id.tv_chumailv_content);

        mLogoIv = (ImageView) findViewById(R.id.show_loge_imageview);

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

        mShowMarkBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                visibleOrGoneTitle();
            }
        });
        mPoiLayout = (LinearLayout) findViewById(R.id.bottom_linearLayout);
        mPoiLayout.setVisibility(View.GONE);
    }

    /**
     * The location is the non-null district, street and street number joined with no separator.
     * For example, "A" + null + "5" gives "A5", and all null gives "", which is replaced by the
     * "unknown" string.
     */
    private void setTextData() {
        String district, street, street_number;
        district = mHistoryData.getMeasuring_location_district();
        street = mHistoryData.getMeasuring_location_street();
        street_number = mHistoryData.getMeasuring_location_street_number();
        String mLocation_Text = "";
        if (district != null) {
            mLocation_Text += district;
        }
        if (street != null) {
            mLocation_Text += street;
        }
        if (street_number != null) {
            mLocation_Text += street_number;
        }

        if (mLocation_Text == null || mLocation_Text.equals("")) {
            mLocation_Text = getResources().getString(R.string.string_do_not_know);
        }
        String poiString = mHistoryData.getPoiName();
        if (poiString == null || poiString.equals("")) {
            poiString = getResources().getString(R.string.string_do_not_know);
        }

        String measuring_time = mHistoryData.getMeasuring_time();
        int temperature = mHistoryData.getTemperature();
        int humidity = mHistoryData.getHumidity();
        int pm25 = mHistoryData.getPm25();
        int noise = mHistoryData.getNoise();
        int mCO2 = mHistoryData.getCh2o();
        int pm10 = mHistoryData.getPm10();
        int eco2 = mHistoryData.getEco2();
        int tvoc3g = mHistoryData.getTvoc3G();

        // Sets the same name onCreate computed, so it is also correct when this runs from
        // onFailure.
        mPictureNameToShare = mHistoryData.getObjectId() + ".jpg";

        mLoactionText.setText(mLocation_Text);
        mAddressName.setText(poiString);
        mTimeText.setText(measuring_time);

        // temperature
        EnvLevelModel _temperatureModle = EnvLeveFactoryManager.getFactory(TemperatureModle.class, temperature);
        if (temperature != -255) {
            int mLeveColor = Color.parseColor(_temperatureModle.mColor);
            // Temperature, TVOC and formaldehyde display mResultValueTem, while the other readings
            // display mResultValue.
            mTvTemp.setText(_temperatureModle.mResultValueTem + "");
            mTvTempLeve.setText(_temperatureModle.mLevelStr);
            mTvTemp.setTextColor(mLeveColor);
            mTvTempLeve.setTextColor(mLeveColor);
            mTvTempUnit.setTextColor(mLeveColor);
        }
        // pm10
        EnvLevelModel _pm10Level;
        if (pm10 != -255) {
            _pm10Level = EnvLeveFactoryManager.getFactory(PM10Model.class, pm10);
            int mLeveColor = Color.parseColor(_pm10Level.mColor);
            mTvPM10.setText(_pm10Level.mResultValue + "");
            mTvPM10Leve.setText(_pm10Level.mLevelStr);
            mTvPM10.setTextColor(mLeveColor);
            mTvPM10Leve.setTextColor(mLeveColor);
        }
        // eco2
        EnvLevelModel _eco2Level;
        if (eco2 != -255) {
            _eco2Level = EnvLeveFactoryManager.getFactory(CO2Model.class, eco2);
            int mLeveColor = Color.parseColor(_eco2Level.mColor);
            mTvECo2.setText(_eco2Level.mResultValue + "");
            mTvECo2Leve.setText(_eco2Level.mLevelStr);
            mTvECo2.setTextColor(mLeveColor);
            mTvECo2Leve.setTextColor(mLeveColor);
        }
        // tvoc3g
        EnvLevelModel _tvoc3gLevel;
        if (tvoc3g != -255) {
            _tvoc3gLevel = EnvLeveFactoryManager.getFactory(TVOCModle.class, tvoc3g);
            int mLeveColor = Color.parseColor(_tvoc3gLevel.mColor);
            mTvTvoc.setText(_tvoc3gLevel.mResultValueTem + "");
            mTvTvocLeve.setText(_tvoc3gLevel.mLevelStr);
            mTvTvoc.setTextColor(mLeveColor);
            mTvTvocLeve.setTextColor(mLeveColor);
        }
        // humidity
        EnvLevelModel _humidityLevel;
        if (humidity != -255) {
            _humidityLevel = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, humidity);
            int mLeveColor = Color.parseColor(_humidityLevel.mColor);
            mTvHum.setText(_humidityLevel.mResultValue + "");
            mTvHumLeve.setText(_humidityLevel.mLevelStr);
            mTvHum.setTextColor(mLeveColor);
            mTvHumLeve.setTextColor(mLeveColor);
            mTvHumUnit.setTextColor(mLeveColor);
        }
        // noise
        EnvLevelModel _noiseLevel;
        if (noise != -255) {
            _noiseLevel = EnvLeveFactoryManager.getFactory(NoiseModel.class, noise);
            int mLeveColor = Color.parseColor(_noiseLevel.mColor);
            mTvNoise.setText(_noiseLevel.mResultValue + "");
            mTvNoiseLeve.setText(_noiseLevel.mLevelStr);
            mTvNoise.setTextColor(mLeveColor);
            mTvNoiseLeve.setTextColor(mLeveColor);
            mTvNoiseUnit.setTextColor(mLeveColor);
        }
        // pm25
        EnvLevelModel _pmLevel;
        if (pm25 != -255) {
            _pmLevel = EnvLeveFactoryManager.getFactory(PMEvnModel.class, pm25);
            int mLeveColor = Color.parseColor(_pmLevel.mColor);

            mTvPM25.setText(_pmLevel.mResultValue + "");
            mTvPM25Leve.setText(_pmLevel.mLevelStr);
            mTvPM25.setTextColor(mLeveColor);
            mTvPM25Leve.setTextColor(mLeveColor);
        }
        // hcho
        EnvLevelModel _hcoLevel;
        if (mCO2 != -255) {
            // mCO2 holds getCh2o(). It is divided by 1.34f before the lookup, so 134 is looked up
            // as 100.0.
            _hcoLevel = EnvLeveFactoryManager.getFactory(HCHOModle.class, mCO2 / 1.34f);
            int mLeveColor = Color.parseColor(_hcoLevel.mColor);
            mTvHcho.setText(_hcoLevel.mResultValueTem + "");
            mTvHchoLeve.setText(_hcoLevel.mLevelStr);
            mTvHcho.setTextColor(mLeveColor);
            mTvHchoLeve.setTextColor(mLeveColor);
        }
    }

    /**
     * The (View) signature fits a layout onClick attribute. It simply closes the screen through
     * the overridden finish.
     */
    public void goback_share_picture(View mView) {

        finish();
    }

    @Override
    public void finish() {

        // The background is cleared before recycle so the view never draws a recycled bitmap.
        // Nulling the field makes a second finish skip this block.
        if (mBgBitmap != null) {
            mShowMarkBg.setBackground(null);
            mBgBitmap.recycle();
            mBgBitmap = null;
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // If the title is showing, it is hidden and the screen closes. If it is hidden, it is only
        // shown. From the initial state, the first back press reveals the title and the second one
        // leaves.
        if (!(mTitleRelative.getVisibility() == View.GONE || mTitleRelative.getVisibility() == View.INVISIBLE)) {
            mTitleRelative.setVisibility(View.GONE);
            finish();
        } else {
            mTitleRelative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * share picture
     */
    public void share_camrea_picture(View mView) {
        // Stops with a toast when the reported free space is below 2048, in the units
        // getSDFreeSize_BYTE returns.
        long free = UtilMethod.getSDFreeSize_BYTE();
        if (free < 2048) {
            UtilMethod.showToast(this, R.string.str_sdcard_no_free_space);
            return;
        }
        // Destroying the cache first forces a fresh capture, so the shared image matches the
        // current title visibility and background.
        mShowMarkBg.destroyDrawingCache();
        mShowMarkBg.buildDrawingCache();
        Bitmap bitmap = mShowMarkBg.getDrawingCache();
        if (bitmap != null) {
            String objectId = mHistoryData.getObjectId();

            CLog.d(TAG, "  mPictureNameToShare:" + objectId);
            // Saved under the objectId. The media-scanner broadcast and setmBitmapName both use
            // SAVE_FILE_DIRECTORY + objectId, so the share popup and the gallery see the same
            // path.
            UtilMethod.saveMyBitmap(objectId, bitmap);

            // 数据库相册更新
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + UtilConstants.SAVE_FILE_DIRECTORY + objectId)));

            ShareRecordModel _shareModel = new ShareRecordModel();
            _shareModel.setmIsSharePicture(true);
            _shareModel.setmBitmapByte(null);
            _shareModel.setmSinaContent(getShareString());
            _shareModel.setmBitmapName(UtilConstants.SAVE_FILE_DIRECTORY + objectId);
            // 回调，分享成功或失败
            Util.mHandler = mShareHistoryHandler;

            // The popup is anchored to the title layout.
            new SharePlatformItemPopup(this, findViewById(R.id.title_relativelayout),
                    _shareModel);
        } else {
            UtilMethod.showToast(this, getString(R.string.string_get_img_fail));
        }
    }

    private String getShareString() {
        // Rebuilds the text from what the reading views currently show. Empty view text becomes
        // the "unknown" string, and the unit is appended only after a real value. For example, a
        // temperature view showing "25" gives "温度：25℃".
        StringBuffer _shareContent = new StringBuffer();
        _shareContent.append(getResources().getString(R.string.str_share_content));
        _shareContent.append("温度：");
        String _content;
        _content = mTvTemp.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("℃");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",湿度：");
        _content = mTvHum.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("%");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",PM2.5浓度：");
        _content = mTvPM25.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append(("微克/m³"));
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",PM10浓度：");
        _content = mTvPM10.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("微克/m³");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",eCO2浓度：");
        _content = mTvECo2.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("ppm");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",TVOC浓度：");
        _content = mTvTvoc.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("ppm");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",噪声：");
        _content = mTvNoise.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("dB");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        _shareContent.append(",甲醛：");
        _content = mTvHcho.getText().toString();
        if (_content != null && !_content.equals("")) {
            _shareContent.append(_content).append("毫克/m³");
        } else {
            _shareContent.append(getString(R.string.string_do_not_know));
        }
        // An inherited mHazeRate of -255 leaves out the haze-rate item.
        if (mHazeRate != -255) {
            _shareContent.append(",除霾率：").append(mHazeRate + "%");
        }
        return _shareContent.toString();
    }

    private void visibleOrGoneTitle() {
        // Treats GONE and INVISIBLE both as hidden, and always switches between GONE and VISIBLE.
        if (!(mTitleRelative.getVisibility() == View.GONE || mTitleRelative
                .getVisibility() == View.INVISIBLE)) {
            mTitleRelative.setVisibility(View.GONE);
        } else {
            mTitleRelative.setVisibility(View.VISIBLE);
        }

    }

    private void setBackgroundBg() {
        // Scales to INSTANCE's width and its height minus the measured title height. For example,
        // 1080x1920 with a 150 title gives a 1080x1770 target.
        mBgBitmap = UtilMethod.zoomImg(mBgBitmap, (int) INSTANCE
                .getWidth(), (int) INSTANCE
                .getHeight() - mTitleHeight);
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(mBgBitmap);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The layout is sized to the scaled bitmap and centred with equal margins of abs((INSTANCE
        // size - bitmap size) / 2). A 1080x1770 bitmap on 1080x1920 gives 0 horizontally and 75
        // vertically.
        layoutParams.width = mBgBitmap.getWidth();
        layoutParams.height = mBgBitmap.getHeight();
        int centerX = (int) Math.abs((INSTANCE.getWidth() - mBgBitmap.getWidth()) / 2.f);
        int centerY = (int) Math.abs((INSTANCE.getHeight() - mBgBitmap.getHeight()) / 2.f);
        layoutParams.setMargins(centerX, centerY, centerX, centerY);
        mShowMarkBg.setLayoutParams(layoutParams);
        mShowMarkBg.setBackground(mBitmapDrawable);
    }

    /**
     * The download writes to mPictruePath. On success the file is decoded and scaled, and any
     * exception from decoding or scaling is caught and logged, and the default picture is shown.
     */
    AjaxCallBack<File> downPictureCallBack = new AjaxCallBack<File>() {
        @Override
        public void onSuccess(File file) {
            CLog.d(TAG, "下载到综合测量图片t**********:" + file);
            // The dialog is dismissed before decoding, so it closes even when decoding or scaling
            // throws. On success the haze-rate panel stays hidden.
            dismissLoadingDialog();
            try {
                mBgBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                setBackgroundBg();
            } catch (Exception e) {
                e.printStackTrace();
                updateViewDefultPicture();
                showChumailvView();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // On a failed download the default picture is shown. setTextData runs again, and the
            // haze-rate panel is evaluated as in the offline path.
            t.printStackTrace();
            dismissLoadingDialog();
            updateViewDefultPicture();
            setTextData();
            showChumailvView();
            CLog.d(TAG, "errorNo:" + errorNo + "  strMsg: " + strMsg);
        }
    };
}
