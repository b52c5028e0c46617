// Stand-in for WeChat's SDK: the app's line to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	void registerApp(String appId);

	boolean isWXAppInstalled();

	void sendReq(BaseReq req);

	void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
