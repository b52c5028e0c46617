// Stand-in for Baidu's map SDK: makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(new MapStatus(target, 0));
	}

	/**
	 * Centres only; Baidu's SDK also zooms to fit.
	 */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return newLatLng(bounds.getCenter());
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
