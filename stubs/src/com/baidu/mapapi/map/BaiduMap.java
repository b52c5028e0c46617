// Stand-in for Baidu's map SDK: keeps the markers, info window, map status and my-location data the code sets and calls its listeners on the main thread; clickMarker/clickInfoWindow are a user's taps.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindow mInfoWindow;
	private MapStatus mMapStatus = new MapStatus(null, 12);
	private MyLocationData mLocationData;
	private boolean mLoaded;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerClickListener;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * Ignored here; the stub draws no map.
	 */
	public void setMapType(int type) {
	}

	/** The map loads once; the first callback set hears of it. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (!mLoaded) {
			mLoaded = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		final MapStatus status = new MapStatus(update.mStatus.target != null ? update.mStatus.target : mMapStatus.target,
				update.mStatus.zoom != 0 ? update.mStatus.zoom : mMapStatus.zoom);
		mMapStatus = status;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStatusListener != null) {
					mStatusListener.onMapStatusChangeStart(status);
					mStatusListener.onMapStatusChange(status);
					mStatusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	/**
	 * No animation here: listeners hear start, change and finish at once, as in setMapStatus.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}


	/**
	 * Ignored here, unlike Baidu's SDK.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}


	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void clear() {
		mMarkers.clear();
		mInfoWindow = null;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public boolean clickMarker(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	public void clickInfoWindow() {
		mInfoWindow.mListener.onInfoWindowClick();
	}
}
