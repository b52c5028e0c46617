// Stand-in for Baidu's map SDK: a window shown over a point; BaiduMap.clickInfoWindow is a tap on it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final OnInfoWindowClickListener mListener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mListener = listener;
	}
}
