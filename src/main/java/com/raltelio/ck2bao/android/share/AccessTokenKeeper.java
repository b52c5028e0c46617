/*
 * Only the token string is saved, under access_token, so other fields of the token are not
 * restored. Reading puts the saved string in a Bundle under that key for the SDK to parse; with
 * nothing saved it passes an empty string.
 */
package com.raltelio.ck2bao.android.share;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so the token is on disk before the method returns.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		Bundle values = new Bundle();
		values.putString(KEY_ACCESS_TOKEN, context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_ACCESS_TOKEN, ""));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
