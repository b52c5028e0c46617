// Stand-in for Baidu's map SDK: a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private final int mZIndex;

	Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mZIndex = options.mZIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}


	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	/**
	 * Ignored here; Baidu's Marker places the icon by this anchor.
	 */
	public void setAnchor(float x, float y) {
	}

	public int getZIndex() {
		return mZIndex;
	}
}
