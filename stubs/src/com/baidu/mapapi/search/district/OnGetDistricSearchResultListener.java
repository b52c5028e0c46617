// Stand-in for Baidu's district search SDK: hears district answers.
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {

	void onGetDistrictResult(DistrictResult result);
}
