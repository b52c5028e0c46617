// Stand-in for Baidu's geocoding server: answers a reverse geocode with the nearest district of the app's citymap.json, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.CityData;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Answers locally from citymap.json, never asking Baidu's servers.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		CityData nearest = null;
		for (CityData place : CityData.read()) {
			// Cities are skipped; with no data the nearest place stays null.
			if (!place.district.equals("") && (nearest == null || DistanceUtil.getDistance(place.location, option.mLocation)
					< DistanceUtil.getDistance(nearest.location, option.mLocation))) {
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation, nearest);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
