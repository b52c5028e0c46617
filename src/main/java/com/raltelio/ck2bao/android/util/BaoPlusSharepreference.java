/*
 * Keeps one SharedPreferences file behind a lazily built singleton, with typed save and get
 * helpers. The first getInstance call opens the file and creates one editor, both held in static
 * fields; later calls ignore their context and reuse them. saveLocusPasswd and getLocusPasswd use
 * the current account UID from BaoPlusApplication as the key, so the file holds one such value per
 * account.
 */
package com.raltelio.ck2bao.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltelio.ck2bao.android.BaoPlusApplication;

/**
 * Singleton over the "WelsavikShared" preferences file. Every save commits synchronously before
 * returning.
 */
public class BaoPlusSharepreference {

	private static SharedPreferences mSharePreferences;

	private static BaoPlusSharepreference mWelsavikSharepreference;

	private static SharedPreferences.Editor mEditor;

	private BaoPlusSharepreference(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. The editor is created once here and every save method
		// reuses it, so puts from different callers go through the same editor until each commit.
		mSharePreferences = context.getSharedPreferences("WelsavikShared", 0);
		mEditor = mSharePreferences.edit();
	}

	/**
	 * The instance is created lazily with no synchronization. The context passed on any call after
	 * the first is not used.
	 */
	public static BaoPlusSharepreference getInstance(Context context) {
		if (mWelsavikSharepreference == null) {
			mWelsavikSharepreference = new BaoPlusSharepreference(context);
		}
		return mWelsavikSharepreference;
	}

	/**
	 * 存储指纹 byUID 每个账号对应的指纹
	 * 
	 */
	public void saveLocusPasswd(String passwd) {
		// Keyed by the current account UID, so after an account switch this writes a different
		// entry and the other accounts' values stay in the file.
		mEditor.putString(BaoPlusApplication.getInstance()
				.getmCurrentAccountUID(), passwd);
		mEditor.commit();
	}

	/**
	 * 获取指纹 根据UID 手机里存储了多个用户 有多个指纹
	 * 
	 */
	public String getLocusPasswd() {
		// Returns an empty string when the current account has no saved entry.
		return mSharePreferences.getString(BaoPlusApplication.getInstance()
				.getmCurrentAccountUID(), "");
	}

	public void saveColume(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void saveInt(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public void saveFloat(String key, float value) {
		mEditor.putFloat(key, value);
		mEditor.commit();
	}

	public float getFloat(String key) {
		return mSharePreferences.getFloat(key, 0);
	}

	public String getString(String key) {
		return mSharePreferences.getString(key, "");
	}

	public String getString(String key, String def) {
		return mSharePreferences.getString(key, def);
	}

	/**
	 * A missing key gives 1 here, not 0; use the two-argument overload when another default is
	 * needed.
	 */
	public int getInt(String key) {
		return mSharePreferences.getInt(key, 1);
	}

	public int getInt(String key, int def) {
		return mSharePreferences.getInt(key, def);
	}

	public void saveBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public boolean getBoolean(String key) {
		// "ck3_bao" 默认为 true，其余默认为 false
		if ("ck3_bao".equals(key)) {
			return mSharePreferences.getBoolean(key, true);
		} else {
			return mSharePreferences.getBoolean(key, false);
		}
	}

	/**
	 * The Boolean default is unboxed, so passing null throws NullPointerException when the key is
	 * missing.
	 */
	public boolean getBoolean(String key, Boolean def) {
		return mSharePreferences.getBoolean(key, def);
	}

	/**
	 * Removes every key in the file, including each account's saved value, and commits at once.
	 */
	public void clearSh() {
		mEditor.clear();
		mEditor.commit();
	}
}
