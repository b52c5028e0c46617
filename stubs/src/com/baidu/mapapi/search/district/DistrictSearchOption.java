// Stand-in for Baidu's district search SDK: the city asked for (the district name is not used).
package com.baidu.mapapi.search.district;

public class DistrictSearchOption {

	String mCityName;

	public DistrictSearchOption cityName(String cityName) {
		mCityName = cityName;
		return this;
	}

	public DistrictSearchOption districtName(String districtName) {
		return this;
	}
}
