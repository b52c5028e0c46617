// Stand-in for Baidu's map SDK: what a marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	/**
	 * Draggable, visible and anchor are ignored here; Baidu's MarkerOptions keeps them.
	 */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		return this;
	}
}
