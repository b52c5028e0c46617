// Stand-in for Baidu's location SDK: the options are accepted and change nothing in the stand-in.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setScanSpan(int span) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setAddrType(String addrType) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}

	public void disableCache(boolean disable) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}
}
