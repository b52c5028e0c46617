// Stand-in for Weibo's share SDK: Weibo answers every share with success by starting the sending activity again with the answer (delivered to its onNewIntent).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public void registerApp() {
			}

			@Override
			public void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent != null && intent.hasExtra("weibo_errcode")) {
					BaseResponse response = new BaseResponse();
					response.errCode = intent.getIntExtra("weibo_errcode", 0);
					handler.onResponse(response);
				}
			}

			@Override
			public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, WeiboAuthListener listener) {
				Intent intent = new Intent(activity, activity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("weibo_errcode", 0);
				activity.startActivity(intent);
			}
		};
	}
}
