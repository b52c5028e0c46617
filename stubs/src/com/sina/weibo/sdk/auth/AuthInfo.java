// Stand-in for Weibo's SDK: the app's key, redirect URL and scope; the stand-in needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
