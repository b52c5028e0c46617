// Stand-in for Baidu's geocoding SDK: a forward geocode answer; the stand-in server never gives one.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {

	public String getAddress() {
		return null;
	}
}
