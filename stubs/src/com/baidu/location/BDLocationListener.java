// Stand-in for Baidu's location SDK: receives the fixes LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
