/*
 * Binds a list of HistoryDataModel records to rows of a history list, one inflated row per record.
 * getView inflates a row, or reuses a recycled one, and keeps its child views in a ViewHolder
 * stored as the row's tag. It then fills in a date header, the share icons, and either a
 * formaldehyde summary (type "ch2o") or a comprehensive summary with one of two sub-layouts
 * ("comprehensive" or "comprehensive3G"). The instance field holder is shared state: initCg3View,
 * setBao2Data and setBao3Data all work through it, so they are only correct while getView is
 * binding the row that holder points at. Each reading is passed to
 * EnvLeveFactoryManager.getFactory, whose level model supplies the color and text shown, and the
 * value -255 is drawn as an unknown reading in grey.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.R;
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
import com.raltelio.ck2bao.android.util.UtilMethod;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Backed directly by the list reference given to the constructor; nothing is copied, so a later
 * change to that list is seen on the next call to getCount or getView.
 */
public class AdapterHistoryListView extends BaseAdapter {

	private Context mContext;
	private List<HistoryDataModel> mList;
	/**
	 * Points at the holder of the row currently being bound in getView; the helper methods write
	 * through it, so its contents are only valid during that call.
	 */
	private ViewHolder holder;
	@SuppressWarnings("unused")
	private String TAG = "AdapterHistoryListView";

	/**
	 * A null list is not checked here and would fail on the first getCount call.
	 */
	public AdapterHistoryListView(Context context, List<HistoryDataModel> list) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// One row per record, with no extra header rows; day headers are drawn inside the rows
		// themselves.
		return mList.size();
	}

	@Override
	public HistoryDataModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when records are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a new one is inflated and
		// every child view is looked up once; otherwise the cached holder is reused.
		if (null == convertView) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout_* attributes are not applied
			// from the list's parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_history_item, null);
			holder.mIvShared = (ImageView) convertView.findViewById(R.id.id_iv_shared);
			holder.mTvMeasureDate = (TextView) convertView.findViewById(R.id.id_tv_measure_date);
			holder.mTvMeasureTime = (TextView) convertView.findViewById(R.id.id_tv_measure_time);
			holder.mTvDataType = (TextView) convertView.findViewById(R.id.id_tv_data_type);
			holder.mHchoRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.id_hcho_layout);
			holder.mComprehensiveRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.id_comprehensive_layout);
			holder.mBao3LL = (LinearLayout) convertView.findViewById(R.id.ll_bao3);
			holder.mBao2LL = (LinearLayout) convertView.findViewById(R.id.ll_bao2);
			holder.mTimeHeaderRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.id_relative_time);
			holder.mViHchoLeveLine = (View) convertView.findViewById(R.id.id_view_history_hcho_line);
			holder.mTvHchoMaxValue = (TextView) convertView.findViewById(R.id.id_tv_hcho_max_value);
			holder.mTvHchoMeasureTime = (TextView) convertView.findViewById(R.id.id_tv_hcho_measure_time);
			holder.mTvHchoLeve = (TextView) convertView.findViewById(R.id.id_tv_hcho_harm_leve);
			holder.mTvComLocation = (TextView) convertView.findViewById(R.id.id_tv_location);
			holder.mTvTemp = (TextView) convertView.findViewById(R.id.id_tv_temp);
			holder.mTvHum = (TextView) convertView.findViewById(R.id.id_tv_humidity);
			holder.mTvNoise = (TextView) convertView.findViewById(R.id.id_tv_noise);
			holder.mTvPm = (TextView) convertView.findViewById(R.id.id_tv_pm);
			holder.mTvHcho = (TextView) convertView.findViewById(R.id.id_tv_hcho);
			holder.mViTempLine = (View) convertView.findViewById(R.id.id_tv_temp_line);
			holder.mViHumLine = (View) convertView.findViewById(R.id.id_tv_humidity_line);
			holder.mViNoiseLine = (View) convertView.findViewById(R.id.id_tv_noise_line);
			holder.mViPmLine = (View) convertView.findViewById(R.id.id_tv_pm_line);
			holder.mViHchoLine = (View) convertView.findViewById(R.id.id_tv_hcho_line);
			holder.mShareLinear = (LinearLayout) convertView.findViewById(R.id.ll_share);
			holder.mIvWXShare = (ImageView) convertView.findViewById(R.id.iv_history_share_wx);
			holder.mIvWBShare = (ImageView) convertView.findViewById(R.id.iv_history_share_wb);
			holder.mViLeftLine = (View) convertView.findViewById(R.id.view_left_bg);
			holder.mViLeftLineLong = (View) convertView.findViewById(R.id.view_left_bg_long);
			// Must run after holder is created above, because it stores the comprehensive3G views
			// into that same holder.
			initCg3View(convertView);
			// The tag is how the reuse branch below gets the holder back without calling
			// findViewById again.
			convertView.setTag(holder);
		}else{
			// The cast assumes every recycled view was inflated by this adapter and tagged with a
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryDataModel model = mList.get(position);
		// The type string picks the branch below; a null type would throw at the contains call.
		String type = model.getMeasure_type();
        int shared = (model.isShared()?1:0);
        String fmtStr1 = model.getMeasuring_time();
        // Reformats the stored timestamp pattern into a plain HH:mm:ss time of day for the row.
        String timeStr = UtilTime.strToString(fmtStr1, "yyyy年MM月dd日 HH时mm分ss秒", "HH:mm:ss");
        String dateStr = UtilMethod.parseDate(fmtStr1);
        // Date-only form, used only to compare this row's day with the previous row's day.
        String curDateStr = UtilTime.strToString(fmtStr1, "yyyy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日");
        holder.mTvMeasureDate.setText(dateStr);
        holder.mTvMeasureTime.setText(timeStr);
        // A header appears only where the day changes from the previous record, so grouping
        // depends on same-day records being next to each other in the list. Both branches set
        // visibility explicitly because a recycled row may still carry the previous record's
        // state.
        if(position > 0){//非第一条数据 只有当日期不同时才进行显示
        	HistoryDataModel preModel = mList.get(position - 1);
        	String preDateStr = UtilTime.strToString(preModel.getMeasuring_time(), "yyyy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日");
        	if(curDateStr.equals(preDateStr)){
        		holder.mTimeHeaderRelativeLayout.setVisibility(View.GONE);
        	}else{
        		holder.mTimeHeaderRelativeLayout.setVisibility(View.VISIBLE);
        	}
        }else if(position == 0){//第一条数据一定显示
        	holder.mTimeHeaderRelativeLayout.setVisibility(View.VISIBLE);
        }
        // Every piece of share state is set in both branches, so a recycled row never keeps the
        // icons of the record it showed before.
        if(shared==1){//已经分享出去 //有分享图标
        	holder.mShareLinear.setVisibility(View.VISIBLE);
        	// Each platform shows one drawable when the record was shared to it and the "_h"
        	// drawable when it was not.
        	if(model.isWeiboShare()){
        		holder.mIvWBShare.setImageResource(R.drawable.img_weibo_icon);
        	}else{
        		holder.mIvWBShare.setImageResource(R.drawable.img_weibo_icon_h);
        	}
        	if(model.isWxTimeLineShare()){
        		holder.mIvWXShare.setImageResource(R.drawable.img_weixin_icon);
        	}else{
        		holder.mIvWXShare.setImageResource(R.drawable.img_weixin_icon_h);
        	}
        	holder.mIvShared.setVisibility(View.VISIBLE);
        	holder.mIvShared.setImageResource(R.drawable.img_history_shared);
        }else{//没有分享出去  //无分享图标
        	holder.mIvShared.setVisibility(View.GONE);
        	holder.mShareLinear.setVisibility(View.GONE);
        	holder.mIvShared.setImageResource(R.drawable.img_history_no_share);
        }
        // contains matches both "comprehensive" and "comprehensive3G"; the equals checks below
        // choose the sub-layout. Any other type containing the word shows the comprehensive block
        // but leaves the sub-layouts and left lines as the recycled row had them.
        if(type.contains("comprehensive")){
        	holder.mComprehensiveRelativeLayout.setVisibility(View.VISIBLE);
        	holder.mHchoRelativeLayout.setVisibility(View.GONE);
        	holder.mTvDataType.setText("综");
        	holder.mTvDataType.setBackgroundResource(R.drawable.img_history_comprehensive_bg);
        	// Non-null address parts are joined with no separator, e.g. city "A" and district "B"
        	// give "AB". A non-empty POI name then replaces the whole string.
        	String strBuild = "";
        	if (model.getMeasuring_location_city() != null)
        		strBuild += model.getMeasuring_location_city();
        	if (model.getMeasuring_location_district() != null)
        		strBuild += model.getMeasuring_location_district();
        	if (model.getMeasuring_location_street() != null)
        		strBuild += model.getMeasuring_location_street();
        	if (model.getMeasuring_location_street_number() != null)
        		strBuild += model.getMeasuring_location_street_number();
        	if(model.getPoiName()!=null && !model.getPoiName().equals(""))
                   strBuild = model.getPoiName();//poi地点信息不为空的时候就显示
        	holder.mTvComLocation.setText(strBuild);
        	// Short left line and the comprehensive sub-layout, filled by setBao2Data.
        	if(type.equals("comprehensive")){//宝2
        		holder.mViLeftLine.setVisibility(View.VISIBLE);
        		holder.mViLeftLineLong.setVisibility(View.GONE);
        		holder.mBao3LL.setVisibility(View.GONE);
        		holder.mBao2LL.setVisibility(View.VISIBLE);
        		setBao2Data(model);
        	}else if(type.equals("comprehensive3G")){//宝3
        		holder.mViLeftLine.setVisibility(View.GONE);
        		holder.mViLeftLineLong.setVisibility(View.VISIBLE);
        		holder.mBao3LL.setVisibility(View.VISIBLE);
        		holder.mBao2LL.setVisibility(View.GONE);
        		setBao3Data(model);
        	}
        }else if(type.equals("ch2o")){
        	holder.mViLeftLine.setVisibility(View.VISIBLE);
    		holder.mViLeftLineLong.setVisibility(View.GONE);
        	holder.mComprehensiveRelativeLayout.setVisibility(View.GONE);
        	holder.mHchoRelativeLayout.setVisibility(View.VISIBLE);
        	holder.mTvDataType.setText("醛");
        	holder.mTvDataType.setBackgroundResource(R.drawable.img_history_hcho_bg);
        	float hch=model.getMaxCh2oResult();
        	// Locale.US forces '.' as the decimal separator, so Float.parseFloat below can read
        	// the text back in locales that would use a comma.
        	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        	// Worked example: hch 1234 gives 1.234, formatted to "1.23", parsed to 1.23f and shown
        	// as "1.23mg/m³". With hch 1200 the float text drops the trailing zero, so the row
        	// shows "1.2mg/m³".
        	float ppmVal = hch/1000;
        	float mValue = Float.parseFloat(df.format(ppmVal));
        	// The level comes from the raw value divided by 1.34, not from the rounded display
        	// value; for example, 1234 gives about 920.9.
        	float ugVal = hch/1.34f;//转换成微克
        	EnvLevelModel ch2oModel = EnvLeveFactoryManager.getFactory(HCHOModle.class, ugVal);
        	// Color.parseColor throws IllegalArgumentException if the level model's color string
        	// is malformed.
        	int levelColor = Color.parseColor(ch2oModel.mColor);
        	holder.mTvHchoMaxValue.setText(mValue+"mg/m³");
        	holder.mTvHchoMaxValue.setTextColor(levelColor);
        	holder.mViHchoLeveLine.setBackgroundColor(levelColor);
        	holder.mTvHchoLeve.setText(ch2oModel.mLevelStr);
        	holder.mTvHchoLeve.setTextColor(levelColor);
        	// The measurement duration is turned into display text by UtilMethod.getTimeString1.
        	String timeString1 = UtilMethod.getTimeString1(model.getCh2oMeasureDuration());
        	holder.mTvHchoMeasureTime.setText(timeString1);
        }
		return convertView;
	}
	
	
	/**
	 * Each of the eight readings follows the same steps: look up a level model, take its color,
	 * override it to grey with an unknown text when the value is -255, then color the value, its
	 * separate unit view and its line. Units are fixed views here and are only recolored.
	 * Temperature, formaldehyde and TVOC show mResultValueTem, while the others show mResultValue.
	 */
	private void setBao3Data(HistoryDataModel hisModel){
    	//3代
    		//温度环境等级判断
    		EnvLevelModel measureModle = null;
    		int val = hisModel.getTemperature();
    		// The factory is called even for -255, so it must accept that value without throwing;
    		// its color is then discarded below.
    		measureModle = EnvLeveFactoryManager.getFactory(TemperatureModle.class, val);
    		int levelColor = Color.parseColor(measureModle.mColor);
    		// -255 marks a reading as unknown; the grey replaces the level color for the text, the
    		// unit and the line alike.
    		if(val == -255){
    			levelColor = Color.parseColor("#d4d4d4");
    			holder.mTvTempCG3.setText("未知");
    		}else{
    			holder.mTvTempCG3.setText(measureModle.mResultValueTem +"");
    		}
    		holder.mTvTempCG3Unit.setTextColor(levelColor);
    		holder.mTvTempCG3.setTextColor(levelColor);
    		holder.mViTempCG3Line.setBackgroundColor(levelColor);

    		//湿度环境等级判断
    		val = hisModel.getHumidity();
    		measureModle = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, val);
    		levelColor = Color.parseColor(measureModle.mColor);

    		if(val == -255){
    			levelColor = Color.parseColor("#d4d4d4");
    			holder.mTvHumidityCG3.setText("未知 ");
    		}else{
    			holder.mTvHumidityCG3.setText(measureModle.mResultValue + "");
    		}

    		holder.mTvHumidityCG3.setTextColor(levelColor);
    		holder.mTvHumidityCG3Unit.setTextColor(levelColor);
    		holder.mViHumCG3Line.setBackgroundColor(levelColor);
    		//噪音 
    		val = hisModel.getNoise();
    		measureModle = EnvLeveFactoryManager.getFactory(NoiseModel.class, val);
    		levelColor = Color.parseColor(measureModle.mColor);
    		if(val == -255){
    			levelColor = Color.parseColor("#d4d4d4");
    			holder.mTvNoiseCG3.setText("未知 ");
    		}else{
    			holder.mTvNoiseCG3.setText(measureModle.mResultValue + "");
    		}
    		holder.mTvNoiseCG3.setTextColor(levelColor);
    		holder.mTvNoiseCG3Unit.setTextColor(levelColor);
    		holder.mViNoiseCG3Line.setBackgroundColor(levelColor);

    		//pm2.5
    		val = hisModel.getPm25();
    		measureModle = EnvLeveFactoryManager.getFactory(PMEvnModel.class, val);
    		levelColor = Color.parseColor(measureModle.mColor);
    		if(val == -255){
    			levelColor = Color.parseColor("#d4d4d4");
    			holder.mTvPM25CG3.setText("未知 ");
    		}else{
    			holder.mTvPM25CG3.setText(measureModle.mResultValue + "");
    		}
    		holder.mTvPM25CG3.setTextColor(levelColor);
    		holder.mTvPM25CG3Unit.setTextColor(levelColor);
    		holder.mViPm25CG3Line.setBackgroundColor(levelColor);
			
			
			
			//pm10
			val = hisModel.getPm10();
			measureModle = EnvLeveFactoryManager.getFactory(PM10Model.class, val);
			levelColor = Color.parseColor(measureModle.mColor);
			if(val == -255){
				levelColor = Color.parseColor("#d4d4d4");
				holder.mTvPM10CG3.setText("未知 ");
			}else{
				holder.mTvPM10CG3.setText(measureModle.mResultValue + "");
			}
			holder.mTvPM10CG3.setTextColor(levelColor);
			holder.mTvPM10CG3Unit.setTextColor(levelColor);
			holder.mViPm10CG3Line.setBackgroundColor(levelColor);
			
			//甲醛
			val =hisModel.getCh2o();
			// An int divided by a float gives a float, e.g. 67 becomes 50.0; -255 becomes about
			// -190.3 here, but the grey override below still applies.
			measureModle = EnvLeveFactoryManager.getFactory(HCHOModle.class, (val / 1.34f));
			levelColor = Color.parseColor(measureModle.mColor);
			if(val == -255){
				levelColor = Color.parseColor("#d4d4d4");
				// Only the formaldehyde reading takes its unknown text from a string resource; the
				// other readings use a literal.
				holder.mTvHchoCG3.setText(mContext.getString(R.string.string_do_not_know));
			}else{
				holder.mTvHchoCG3.setText(measureModle.mResultValueTem+"");
			}
			holder.mTvHchoCG3.setTextColor(levelColor);
			holder.mTvHchoCG3Unit.setTextColor(levelColor);
			holder.mViHchoCG3Line.setBackgroundColor(levelColor);
			
			//eco2
			val = hisModel.getEco2();
			measureModle = EnvLeveFactoryManager.getFactory(CO2Model.class, val);
			levelColor = Color.parseColor(measureModle.mColor);
			if(val == -255){
				levelColor = Color.parseColor("#d4d4d4");
				holder.mTvECo2CG3.setText("未知 ");
			}else{
				holder.mTvECo2CG3.setText(measureModle.mResultValue + "");
			}
			holder.mTvECo2CG3.setTextColor(levelColor);
			holder.mTvECo2CG3Unit.setTextColor(levelColor);
			holder.mViECo2CG3Line.setBackgroundColor(levelColor);
			
			//tvoc
			val = hisModel.getTvoc3G();
			measureModle = EnvLeveFactoryManager.getFactory(TVOCModle.class, val);
			levelColor = Color.parseColor(measureModle.mColor);
			if(val == -255){
				levelColor = Color.parseColor("#d4d4d4");
				holder.mTvTvocCG3.setText("未知 ");
			}else{
				holder.mTvTvocCG3.setText(measureModle.mResultValueTem+"");
			}
			holder.mTvTvocCG3.setTextColor(levelColor);
			holder.mTvTvocCG3Unit.setTextColor(levelColor);
			holder.mViTvocCG3Line.setBackgroundColor(levelColor);
			
	}
	
    /**
     * Same steps as setBao3Data, but for five readings, and with the unit appended to the value
     * text instead of kept in a separate view: "℃", "%", "dB", none for PM, and "mg/m³" for
     * formaldehyde.
     */
    private void setBao2Data(HistoryDataModel model){
        //温度环境等级判断
    	 EnvLevelModel measureModle = null;
    	 int val = model.getTemperature();
    	 measureModle = EnvLeveFactoryManager.getFactory(TemperatureModle.class, val);
		 int levelColor = Color.parseColor(measureModle.mColor);
		if(val == -255){
			   levelColor = Color.parseColor("#d4d4d4");
			   holder.mTvTemp.setText("未知");
		}else{
			   holder.mTvTemp.setText(measureModle.mResultValueTem +"℃");
		}
		
        holder.mTvTemp.setTextColor(levelColor);
        holder.mViTempLine.setBackgroundColor(levelColor);

        //湿度环境等级判断
        val = model.getHumidity();
        measureModle = EnvLeveFactoryManager.getFactory(RelativeHumidityModle.class, val);
		 levelColor = Color.parseColor(measureModle.mColor);
		
		if(val == -255){
			   levelColor = Color.parseColor("#d4d4d4");
	   		   holder.mTvHum.setText("未知 ");
		}else{
			  holder.mTvHum.setText(measureModle.mResultValue+"%");
		}
        holder.mTvHum.setTextColor(levelColor);
        holder.mViHumLine.setBackgroundColor(levelColor);
        //噪音 
        val = model.getNoise();
        measureModle =EnvLeveFactoryManager.getFactory(NoiseModel.class, val);
        levelColor = Color.parseColor(measureModle.mColor);
		if(val == -255){
			   levelColor = Color.parseColor("#d4d4d4");
	   		   holder.mTvNoise.setText("未知 ");
		}else{
		   	   holder.mTvNoise.setText(measureModle.mResultValue + "dB");
		}
        holder.mTvNoise.setTextColor(levelColor);
        holder.mViNoiseLine.setBackgroundColor(levelColor);
        //pm2.5
        val = model.getPm();
        measureModle = EnvLeveFactoryManager.getFactory(PMEvnModel.class, val);
		 levelColor = Color.parseColor(measureModle.mColor);
		if(val == -255){
			   levelColor = Color.parseColor("#d4d4d4");
			   holder.mTvPm.setText("未知 ");
		}else{
		       holder.mTvPm.setText(measureModle.mResultValue+"");
		}
        holder.mTvPm.setTextColor(levelColor);
        holder.mViPmLine.setBackgroundColor(levelColor);
        //甲醛
        val =model.getCh2o();
        // As in setBao3Data, the level comes from the value divided by 1.34, and the displayed
        // number is the model's mResultValueTem.
        measureModle = EnvLeveFactoryManager.getFactory(HCHOModle.class, (val / 1.34f));
        levelColor = Color.parseColor(measureModle.mColor);
        if(val == -255){
        	   levelColor = Color.parseColor("#d4d4d4");
    		   holder.mTvHcho.setText("未知 ");
        }else{
    		   holder.mTvHcho.setText(measureModle.mResultValueTem+"mg/m³");
        }
		holder.mTvHcho.setTextColor(levelColor);
		holder.mViHchoLine.setBackgroundColor(levelColor);
		
	}
	
	
	/**
	 * One instance per inflated row, created only when a row is inflated; it caches child views so
	 * a recycled row skips findViewById. Fields for both comprehensive sub-layouts are kept,
	 * because one row view can later be reused for either type.
	 */
	private static class ViewHolder{
		ImageView mIvShared;
		TextView mTvMeasureDate;
		TextView mTvMeasureTime;
		TextView mTvDataType;
		RelativeLayout mHchoRelativeLayout;
		RelativeLayout mComprehensiveRelativeLayout;
		RelativeLayout mBelowRelativeLayout;
		RelativeLayout mTimeHeaderRelativeLayout;
		
		TextView mTvHchoMaxValue;
		TextView mTvHchoMeasureTime;
		/**
		 * Colored line next to the formaldehyde maximum, tinted with the same level color as its
		 * text.
		 */
		View mViHchoLeveLine;
		TextView mTvHchoLeve;
		
		TextView mTvComLocation;

		TextView mTvTemp;
		TextView mTvHum;
		TextView mTvNoise;
		TextView mTvPm;
		TextView mTvHcho;
		View mViTempLine;
		View mViHumLine;
		View mViNoiseLine;
		View mViPmLine;
		View mViHchoLine;
		
		LinearLayout mShareLinear;
		ImageView mIvWXShare;
		ImageView mIvWBShare;

		/**
		 * Short and long left lines are swapped per layout: short for "comprehensive" and "ch2o",
		 * long for "comprehensive3G".
		 */
		View mViLeftLine;
		View mViLeftLineLong;
		
		LinearLayout mBao3LL;
		LinearLayout mBao2LL;
	    //3代综合数据
	    protected TextView mTvTempCG3;
	    protected TextView mTvTempCG3Unit;
	    protected View mViTempCG3Line;
	    
	    protected TextView mTvHumidityCG3;
	    protected TextView mTvHumidityCG3Unit;
	    protected View mViHumCG3Line;
	    
	    protected TextView mTvNoiseCG3;
	    protected TextView mTvNoiseCG3Unit;
	    protected View mViNoiseCG3Line;
	    
	    
	    protected TextView mTvPM25CG3;
	    protected TextView mTvPM25CG3Unit;
	    protected View mViPm25CG3Line;
	    
	    protected TextView mTvPM10CG3;
	    protected TextView mTvPM10CG3Unit;
	    protected View mViPm10CG3Line;
	    
	    protected TextView mTvTvocCG3;
	    protected TextView mTvTvocCG3Unit;
	    protected View mViTvocCG3Line;
	    
	    protected TextView mTvHchoCG3;
	    protected TextView mTvHchoCG3Unit;
	    protected View mViHchoCG3Line;
	    
	    protected TextView mTvECo2CG3;
	    protected TextView mTvECo2CG3Unit;
	    protected View mViECo2CG3Line;
	}

   
    /**
     * Fills the comprehensive3G fields of the current holder from the inflated row. It writes
     * through the shared holder field, so it is called only from the inflate branch of getView,
     * right after that holder is created.
     */
    private void initCg3View(View parentView) {
        holder.mTvTempCG3 = (TextView) parentView.findViewById(R.id.id_tv_temp_3);
        holder.mTvTempCG3Unit = (TextView) parentView.findViewById(R.id.id_tv_temp_uint_3);
        holder.mViTempCG3Line = (View) parentView.findViewById(R.id.id_tv_temp_line_3);
        holder.mTvHumidityCG3 = (TextView) parentView.findViewById(R.id.id_tv_humidity_3);
        holder.mTvHumidityCG3Unit = (TextView) parentView.findViewById(R.id.id_tv_humidity_uint_3);
        
        // Each reading takes three views, its value, unit and line, and setBao3Data colors all
        // three alike, so a missing id here would surface there as a NullPointerException.
        holder.mViHumCG3Line = (View) parentView.findViewById(R.id.id_tv_humidity_line_3);
        holder.mTvNoiseCG3 = (TextView) parentView.findViewById(R.id.id_tv_noise_3);
        holder.mTvNoiseCG3Unit = (TextView) parentView.findViewById(R.id.id_tv_noise_uint_3);
        holder.mViNoiseCG3Line = (View) parentView.findViewById(R.id.id_tv_noise_line_3);
        holder.mTvPM25CG3 = (TextView) parentView.findViewById(R.id.id_tv_pm25_3);
        holder.mTvPM25CG3Unit = (TextView) parentView.findViewById(R.id.id_tv_pm25_uint_3);
        holder.mViPm25CG3Line = (View) parentView.findViewById(R.id.id_tv_pm25_line_3);
        holder.mTvPM10CG3 = (TextView) parentView.findViewById(R.id.id_tv_pm10_3);
        holder.mTvPM10CG3Unit = (TextView) parentView.findViewById(R.id.id_tv_pm10_uint_3);
        holder.mViPm10CG3Line = (View) parentView.findViewById(R.id.id_tv_pm10_line_3);
        holder.mTvTvocCG3 = (TextView) parentView.findViewById(R.id.id_tv_tvoc_3);
        holder.mTvTvocCG3Unit = (TextView) parentView.findViewById(R.id.id_tv_tvoc_uint_3);
      
        holder.mViTvocCG3Line = (View) parentView.findViewById(R.id.id_tv_tvoc_line_3);
        holder.mTvHchoCG3 = (TextView) parentView.findViewById(R.id.id_tv_hcho_3);
        holder.mTvHchoCG3Unit = (TextView) parentView.findViewById(R.id.id_tv_hcho_uint_3);
        holder.mViHchoCG3Line = (View) parentView.findViewById(R.id.id_tv_hcho_line_3);
        holder.mTvECo2CG3 = (TextView) parentView.findViewById(R.id.id_tv_eco2_3);
        holder.mTvECo2CG3Unit = (TextView) parentView.findViewById(R.id.id_tv_eco2_uint_3);
        holder.mViECo2CG3Line = (View) parentView.findViewById(R.id.id_tv_eco2_line_3);
        
    }

}
