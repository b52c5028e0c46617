/*
 * A bottom PopupWindow with three linked wheels for picking a province, a city and a district from
 * a nested ProvinceModel list. The constructor fills the wheels from the given start indexes, and
 * onChanged keeps them in step: a change resets every index below it to 0 and reloads the lower
 * lists. The adapters store each selected name while drawing its row, so the getters return the
 * last name drawn.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.citymap.CityModel;
import com.raltelio.ck2bao.android.model.citymap.DistrictModel;
import com.raltelio.ck2bao.android.model.citymap.ProvinceModel;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PopupAddress extends PopupWindow implements OnWheelChangedListener {

	private View mMenuView;
	private WheelView mViewProvince;
	WheelView mViewCity;
	WheelView mViewDistrict;
	TextView mCancel;
	TextView mDetermine;
	private String TAG = this.getClass().getSimpleName();

	/**
	 * The lists the adapters read. mCityModels and mDistrictModels are replaced whenever the
	 * selection above them changes, and a new adapter is built after each replacement.
	 */
	protected List<ProvinceModel> mProviceList;
	protected List<CityModel> mCityModels;
	protected List<DistrictModel> mDistrictModels;

	/**
	 * Names of the selected rows, written by the adapters while drawing, not by onChanged.
	 */
	String mProvinceStr;
	String mCityStr;
	String mDistrictStr;
	/**
	 * Current index for each wheel; the adapters compare each row against these to pick the
	 * highlighted row.
	 */
	int mProvinceIndex = 0;
	int mCityIndex = 0;
	int mDistrictIndex = 0;
	Activity mContext;

	@SuppressWarnings("deprecation")
	public PopupAddress(final Activity context, List<ProvinceModel> list, OnClickListener determineListener,
			int provinceIndex, int cityIndex, int districtIndex) {
		super();
		mContext = context;
		this.mProvinceIndex = provinceIndex;
		this.mCityIndex = cityIndex;
		this.mDistrictIndex = districtIndex;
		mProviceList = list;
		CLog.d(TAG, "mProvinceIndex:" + mProvinceIndex + " mCityIndex:" + mCityIndex + " mDistrictIndex: "
				+ mDistrictIndex);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_basic_birghday_popup, null);
		mCancel = (TextView) mMenuView.findViewById(R.id.id_tv_popup_cancel);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		mDetermine = (TextView) mMenuView.findViewById(R.id.id_tv_popup_determine);
		// Confirming is left to the caller, which reads the choice through the getters.
		mDetermine.setOnClickListener(determineListener);
		// 省
		mViewProvince = (WheelView) mMenuView.findViewById(R.id.id_popup_province);
		mViewProvince.setWheelBackground(R.drawable.img_popup_wheel_item_bg);
		mViewProvince.setWheelForeground(R.drawable.drawable_wheel_val_holo);
		mViewProvince.addChangingListener(this);
		mViewProvince.setViewAdapter(new ProvinceAdapter(context));
		// 市
		mViewCity = (WheelView) mMenuView.findViewById(R.id.id_popup_city);
		mViewCity.setWheelBackground(R.drawable.img_popup_wheel_item_bg);
		mViewCity.setWheelForeground(R.drawable.drawable_wheel_val_holo);
		// provinceIndex must be a valid index into the list, because the city list is read here
		// before any size check.
		List<CityModel> cityModels = mProviceList.get(mProvinceIndex).getCityList();
		// A province without cities gets an empty list and no changing listener on the city wheel,
		// so that wheel shows nothing and reports no changes.
		if (cityModels == null) {
			mCityModels = new ArrayList<CityModel>();
		} else {
			mCityModels = cityModels;
			mViewCity.addChangingListener(this);
		}
		mViewCity.setViewAdapter(new CityAdapter(mContext));
		// 区
		mViewDistrict = (WheelView) mMenuView.findViewById(R.id.id_popup_district);
		mViewDistrict.setWheelBackground(R.drawable.img_popup_wheel_item_bg);
		mViewDistrict.setWheelForeground(R.drawable.drawable_wheel_val_holo);
		if (mCityModels != null) {
			// The district list and adapter are set only when cityIndex is within the city list;
			// otherwise mDistrictModels stays null.
			if (mCityModels.size() > mCityIndex) {
				List<DistrictModel> districtModels = mCityModels.get(mCityIndex).getDistrictList();
				if (districtModels != null) {
					mDistrictModels = districtModels;
					mViewDistrict.addChangingListener(this);
				} else {
					mDistrictModels = new ArrayList<DistrictModel>();
				}
				mViewDistrict.setViewAdapter(new DistrictAdapter(context));
			}
		}
		// Each start index is applied only if it fits inside the list it points into.
		if (mProviceList.size() > mProvinceIndex)
			mViewProvince.setCurrentItem(mProvinceIndex);
		if (mCityModels.size() > mCityIndex)
			mViewCity.setCurrentItem(mCityIndex);
		if (mDistrictModels != null && mDistrictModels.size() > mDistrictIndex)
			mViewDistrict.setCurrentItem(mDistrictIndex);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A tap dismisses the popup only on lift and only above the top edge of the panel
				// container. For example, with the panel top at 600, a lift at y 300 closes it.
				// Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.id_llyt_basic_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Loads the district list of the given city into the district wheel. When districts exist, it
	 * moves the wheel to mDistrictIndex and registers this as a listener, removing it first so it
	 * is never added twice. When there are none, the district name is cleared and an empty list is
	 * shown. The adapter is rebuilt in both cases so the wheel reads the new list.
	 */
	void setDistriction(int index) {
		List<DistrictModel> districtModels = mCityModels.get(index).getDistrictList();
		if (districtModels != null && districtModels.size() > 0) {
			mDistrictModels = districtModels;
			mViewDistrict.setCurrentItem(mDistrictIndex);
			mViewDistrict.removeChangingListener(PopupAddress.this);
			mViewDistrict.addChangingListener(PopupAddress.this);
		} else {
			mDistrictStr = "";
			mDistrictModels = new ArrayList<DistrictModel>();
		}
		mViewDistrict.setViewAdapter(new DistrictAdapter(mContext));
	}

	/**
	 * Reloads the city wheel for a province and the district wheel for that province's first city.
	 * Its only caller resets mCityIndex to 0 first, so both wheels point at the same city. Each
	 * wheel with entries has its listener removed and re-added to avoid duplicates. Empty levels
	 * get empty lists and cleared names.
	 */
	void setCityAndDistriction(int index) {
		List<CityModel> cityModels = mProviceList.get(index).getCityList();
		if (cityModels != null && cityModels.size() > 0) {
			mCityModels = cityModels;
			mViewCity.setViewAdapter(new CityAdapter(mContext));
			mViewCity.setCurrentItem(mCityIndex);
			mViewCity.removeChangingListener(this);
			mViewCity.addChangingListener(this);
			List<DistrictModel> districtModels = mCityModels.get(0).getDistrictList();
			if (districtModels != null && districtModels.size() > 0) {
				mDistrictModels = districtModels;
				mViewDistrict.setViewAdapter(new DistrictAdapter(mContext));
				mViewDistrict.setCurrentItem(mDistrictIndex);
				mViewDistrict.removeChangingListener(this);
				mViewDistrict.addChangingListener(this);
			} else {
				mDistrictStr = "";
				mDistrictModels = new ArrayList<DistrictModel>();
				mViewDistrict.setViewAdapter(new DistrictAdapter(mContext));
			}
		} else {
			mDistrictStr = "";
			mCityStr = "";
			mCityModels = new ArrayList<CityModel>();
			mViewCity.setViewAdapter(new CityAdapter(mContext));
			mDistrictModels = new ArrayList<DistrictModel>();
			mViewDistrict.setViewAdapter(new DistrictAdapter(mContext));
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Dispatches on the wheel's view id. Each case records the new index, resets the indexes
		// below it to 0 and rebuilds the changed wheel's adapter, because getItem decides the
		// highlighted row and the stored name from these indexes. For example, moving the province
		// from 3 to 5 sets mProvinceIndex to 5, sets city and district to 0, and loads province
		// 5's cities.
		switch (wheel.getId()) {
		case R.id.id_popup_city:
			CLog.d(TAG, "city****onChangedonChanged*" + newValue + "  oldValue:" + oldValue);
			mCityIndex = newValue;
			mDistrictIndex = 0;
			mViewCity.setViewAdapter(new CityAdapter(mContext));
			setDistriction(mCityIndex);
			break;
		case R.id.id_popup_district:
			CLog.d(TAG, "区****onChangedonChanged*" + newValue + "  oldValue:" + oldValue);
			mDistrictIndex = newValue;
			mViewDistrict.setViewAdapter(new DistrictAdapter(mContext));
			break;
		case R.id.id_popup_province:
			CLog.d(TAG, "province****onChangedonChanged*" + newValue + "  oldValue:" + oldValue);
			mProvinceIndex = newValue;
			// 更新偏移量
			mCityIndex = 0;
			mDistrictIndex = 0;
			wheel.setViewAdapter(new ProvinceAdapter(mContext));
			setCityAndDistriction(mProvinceIndex);
			break;
		}
	}

	class ProvinceAdapter extends AbstractWheelTextAdapter {

		protected ProvinceAdapter(Context context) {
			super(context, R.layout.layout_basic_popup_item, NO_RESOURCE);
			setItemTextResource(R.id.id_tv_item);
		}

		@Override
		public int getItemsCount() {
			return mProviceList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mProviceList.get(index).getName();
		}

		/**
		 * Only the row at mProvinceIndex gets black 17 sp text and sets mProvinceStr, so the name
		 * is known only once that row is drawn. Other rows are grey at 16 sp.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textView = (TextView) view.findViewById(R.id.id_tv_item);
			if (index == mProvinceIndex) {
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setTextSize(17);
				textView.setText(getItemText(index));
				mProvinceStr = textView.getText().toString();
			} else {
				textView.setTextColor(Color.parseColor("#858585"));
				textView.setTextSize(16);
			}
			return view;
		}
	}

	class CityAdapter extends AbstractWheelTextAdapter {

		protected CityAdapter(Context context) {
			super(context, R.layout.layout_basic_popup_item, NO_RESOURCE);
			setItemTextResource(R.id.id_tv_item);
		}

		@Override
		public int getItemsCount() {
			return mCityModels.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An empty city list yields empty text instead of an index error.
			if (getItemsCount() > 0)
				return mCityModels.get(index).getName();
			return "";
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textView = (TextView) view.findViewById(R.id.id_tv_item);
			if (index == mCityIndex) {
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setTextSize(17);
				textView.setText(getItemText(index));
				mCityStr = textView.getText().toString();
			} else {
				textView.setTextColor(Color.parseColor("#858585"));
				textView.setTextSize(16);
			}
			return view;
		}
	}

	class DistrictAdapter extends AbstractWheelTextAdapter {

		protected DistrictAdapter(Context context) {
			super(context, R.layout.layout_basic_popup_item, NO_RESOURCE);
			setItemTextResource(R.id.id_tv_item);
		}

		@Override
		public int getItemsCount() {
			return mDistrictModels.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mDistrictModels.get(index).getName();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textView = (TextView) view.findViewById(R.id.id_tv_item);

			// As with the other wheels, drawing the row at mDistrictIndex is what records the
			// district name.
			if (index == mDistrictIndex) {
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setTextSize(17);
				textView.setText(getItemText(index));
				textView.setText(getItemText(index));
				mDistrictStr = textView.getText().toString();
			} else {
				textView.setTextColor(Color.parseColor("#858585"));
				textView.setTextSize(16);
			}
			return view;
		}
	}

	/**
	 * Each getter returns an empty string until its row has been drawn, and it stores that empty
	 * string in place of null.
	 */
	public String getmProvinceStr() {
		if (mProvinceStr == null) {
			mProvinceStr = "";
		}
		return mProvinceStr;
	}

	public String getmCityStr() {
		if (mCityStr == null) {
			mCityStr = "";
		}
		return mCityStr;
	}

	public String getmDistrictStr() {
		if (mDistrictStr == null) {
			mDistrictStr = "";
		}
		return mDistrictStr;
	}
}
