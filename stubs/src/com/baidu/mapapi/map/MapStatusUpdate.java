// Stand-in for Baidu's map SDK: a change of map status; a null target or zero zoom keeps the map's own.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
