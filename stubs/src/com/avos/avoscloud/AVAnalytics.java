// Stand-in for LeanCloud's analytics: records nothing.
package com.avos.avoscloud;

import android.content.Context;

import java.util.Map;

/**
 * LeanCloud's AVAnalytics uploads these sessions and events; this stub drops them.
 */
public class AVAnalytics {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onEvent(Context context, String event, Map<String, String> attributes) {
	}
}
