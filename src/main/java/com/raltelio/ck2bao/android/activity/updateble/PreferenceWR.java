package com.raltelio.ck2bao.android.activity.updateble;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept per device: the device address names the preference file.
 */
public class PreferenceWR {
	private SharedPreferences mPreferences;

	public PreferenceWR(String deviceAddress, Context ctx) {
		mPreferences = ctx.getSharedPreferences(deviceAddress, Context.MODE_PRIVATE);
	}

	public void setBooleanPreference(String key, boolean v) {
		mPreferences.edit().putBoolean(key, v).commit();
	}
}
