/*
 * Shows a bottom popup with one wheel for picking a city from the supplied array, preselecting the
 * first entry whose text appears inside the given current-city string. Every scroll goes to
 * onChanged, which stores the new index and attaches a fresh adapter so getItem restyles the rows.
 * While styling the selected row the adapter copies its text into mCityStr. The caller's listener
 * handles the confirm button and reads the choice through getmCityIndex and getmCityStr; cancel or
 * a tap above the panel dismisses the popup.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.welsavik.health.util.CLog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PopupLocationCityView extends PopupWindow implements OnWheelChangedListener{
	
	private View mMenuView;
	private TextView mCancel;
	private TextView mDetermine;
	private WheelView mViewCity;
	/**
	 * Index of the highlighted city, shared by the constructor's match, onChanged and
	 * CityAdapter's row styling; stays 0 when no city matches.
	 */
	int mCityIndex = 0;
	/**
	 * Written only in CityAdapter.getItem when the selected row is built, so it is null until the
	 * wheel has drawn that row.
	 */
	private String mCityStr;
	private String[] mCitys;
	private Activity mContext;
	private String TAG = getClass().getSimpleName();
	public PopupLocationCityView(Activity context,String[] citys,View.OnClickListener listener,String mCityStr){
		super();
		this.mContext = context;
		// The first substring match wins, e.g. with citys {"A","AB"} and "AB City" the index
		// becomes 0, because "AB City" contains "A".
		for (int i = 0; i < citys.length; i++) {
			if(mCityStr.contains(citys[i])){
				mCityIndex = i;
				break;
			}
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_location_ctiy_popup, null);
		mCancel = (TextView) mMenuView.findViewById(R.id.id_tv_popup_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupLocationCityView.this.dismiss();
			}
		});

		mDetermine = (TextView) mMenuView.findViewById(R.id.id_tv_popup_determine);
		// Confirm goes straight to the caller's listener and does not dismiss, so the caller reads
		// the selection and closes the popup itself.
		mDetermine.setOnClickListener(listener);
		
		mViewCity = (WheelView) mMenuView.findViewById(R.id.id_popup_city);
		mViewCity.setDrawShadows(false);
		// Must be assigned before the adapter is attached, since getItemsCount and getItemText
		// read it.
		this.mCitys = citys;
		mViewCity.addChangingListener(this);
		mViewCity.setViewAdapter(new CityAdapter(this.mContext));
		// Skips selection for an empty array, where index 0 is not a valid item.
		if(mCitys.length>mCityIndex){
			mViewCity.setCurrentItem(mCityIndex);
		}
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the inner panel's top edge counts as a tap on the empty area and
				// closes the popup.
				int height = mMenuView.findViewById(R.id.id_llyt_basic_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						PopupLocationCityView.this.dismiss();
					}
				}
				// Consumes every touch on the root view, including releases inside the panel.
				return true;
			}
		});
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if(wheel.getId() == R.id.id_popup_city){
			CLog.d(TAG, "city****onChangedonChanged*"+newValue+"  oldValue:"+oldValue);
			mCityIndex = newValue;
			// A new adapter makes the wheel rebuild its item views, so getItem runs again and the
			// row at the new mCityIndex gets the selected style.
			mViewCity.setViewAdapter(new CityAdapter(mContext));
		}
	}
	
	public int getmCityIndex() {
		return mCityIndex;
	}
	public String getmCityStr() {
		return mCityStr;
	}
	
	class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			super(context, R.layout.layout_location_popup_item, NO_RESOURCE);
			setItemTextResource(R.id.id_tv_item);
		}
		@Override
		public int getItemsCount() {
	    	return mCitys.length;
	    }
		@Override
	    protected CharSequence getItemText(int index) {
	        if(getItemsCount() > 0){
	        	return mCitys[index];
	        }
	        return "";
	    }
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) view.findViewById(R.id.id_tv_item);
			tv.setBackgroundColor(Color.WHITE);
			// The selected row gets larger, darker text and its label copied into mCityStr; every
			// other row is drawn smaller and lighter.
			if(index == mCityIndex){
				tv.setTextColor(Color.parseColor("#000000"));
				tv.setTextSize(17);
				tv.setText(getItemText(index));
				// 记录当前选中的城市名称
				mCityStr = tv.getText().toString();
			}else{
				tv.setTextColor(Color.parseColor("#858585"));
				tv.setTextSize(16);
			}
			return view;
		}
	}
	
	
}
