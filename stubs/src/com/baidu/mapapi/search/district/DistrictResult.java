// Stand-in for Baidu's district search SDK: the answer; a null centre means no result.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;

public class DistrictResult {

	private final LatLng mCenter;

	DistrictResult(LatLng center) {
		mCenter = center;
	}

	public LatLng getCenterPt() {
		return mCenter;
	}
}
