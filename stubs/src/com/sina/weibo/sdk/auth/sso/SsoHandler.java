// Stand-in for Weibo's SDK: the sign-in always succeeds with a fresh token "wb-<random>".
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "wb-" + UUID.randomUUID().toString().substring(0, 8));
		listener.onComplete(values);
	}
}
