// Stand-in for Tencent Bugly's CrashReport: the real SDK reports crashes to Bugly's servers (and ships Android-only native libs), so here starting it only logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.d("CrashReport", "crash reporting not started here (app id " + appId + ")");
	}
}
