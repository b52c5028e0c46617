// Stand-in for Weibo's SDK: a sign-in token, read from the "access_token" value of a bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String mToken;

	private Oauth2AccessToken(String token) {
		mToken = token;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		return new Oauth2AccessToken(values.getString("access_token", ""));
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken);
	}

	public String getToken() {
		return mToken;
	}
}
