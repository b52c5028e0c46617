// Stand-in for Baidu's district search server: answers with the centre of the city of that name in the app's citymap.json, on the main thread.
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.CityData;

public class DistrictSearch {

	private OnGetDistricSearchResultListener mListener;

	public static DistrictSearch newInstance() {
		return new DistrictSearch();
	}

	public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
		mListener = listener;
	}

	public void searchDistrict(DistrictSearchOption option) {
		LatLng center = null;
		for (CityData place : CityData.read()) {
			if (center == null && place.district.equals("") && place.city.equals(option.mCityName)) {
				center = place.location;
			}
		}
		final DistrictResult result = new DistrictResult(center);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDistrictResult(result);
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
