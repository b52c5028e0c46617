// Stand-in for LeanCloud's AVOSCloud: no server is used; initialize() opens the in-process store kept under the app's files dir.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	public enum SERVER_TYPE {
		API, ENGINE, PUSH
	}

	public static Context applicationContext;

	public static void setServer(SERVER_TYPE type, String url) {
	}

	public static void initialize(Context context, String appId, String appKey) {
		applicationContext = context;
		CloudFunctions.load(context);
	}
}
