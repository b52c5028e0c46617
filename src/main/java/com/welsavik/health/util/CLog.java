/*
 * Sends all log output under the single ConfigMain.TAGAPP tag, putting the caller's tag and an
 * arrow before each message.
 */
package com.welsavik.health.util;

import android.util.Log;

public class CLog {
	public static void i(String tagString, String message) {
		Log.i(ConfigMain.TAGAPP, tagString + "-->" + message);
	}

	public static void e(String tagString, String message) {
		Log.e(ConfigMain.TAGAPP, tagString + "-->" + message);
	}

	/**
	 * Writes at info level, the same as i.
	 */
	public static void d(String tagString, String message) {
		Log.i(ConfigMain.TAGAPP, tagString + "-->" + message);
	}
}
