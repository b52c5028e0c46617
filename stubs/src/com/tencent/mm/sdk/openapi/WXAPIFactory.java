// Stand-in for WeChat's SDK: WeChat is installed and answers every request with success by starting the app's <package>.wxapi.WXEntryActivity; a sign-in answer carries a fresh code "wx-<random>".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here; WeChat's SDK uses it to check the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public void registerApp(String appId) {
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public void sendReq(BaseReq req) {
				Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("wx_transaction", req.transaction);
				if (req instanceof SendAuth.Req) {
					intent.putExtra("wx_code", "wx-" + UUID.randomUUID().toString().substring(0, 8));
				}
				context.startActivity(intent);
			}

			@Override
			public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_transaction")) {
					return;
				}
				BaseResp resp;
				if (intent.hasExtra("wx_code")) {
					resp = new SendAuth.Resp();
					((SendAuth.Resp) resp).code = intent.getStringExtra("wx_code");
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = intent.getStringExtra("wx_transaction");
				// Only onResp is ever called here; WeChat's SDK also passes WeChat's requests to
				// onReq.
				handler.onResp(resp);
			}
		};
	}
}
