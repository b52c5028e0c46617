// Stand-in for Baidu's map SDK: keeps the application context that the map and search stand-ins read from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static Context sContext;

	public static void initialize(Context context) {
		sContext = context;
	}
}
