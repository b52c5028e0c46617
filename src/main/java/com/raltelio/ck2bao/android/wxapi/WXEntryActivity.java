/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to the application's
 * mWxApi, which reports back through onReq or onResp. onResp turns the error code into a success
 * flag, acts by response type, and finishes the activity. Share results show a notification and,
 * on success, post SHARE_SUCCESS with a record built from the WxShareUtil statics. Login results
 * post 102 with the auth code, or 103 on failure, to Util.mHandler when it is set.
 */
package com.raltelio.ck2bao.android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.share.WxShareUtil;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * @ClassName: WXEntryActivity
 * @Description: 微信分享的实体类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private String TAG = "WXEntryActivity";

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK calls onReq or onResp from within this handling, using this activity as the
		// handler.
		BaoPlusApplication.getInstance().mWxApi.handleIntent(getIntent(), this);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.tencent.mm.sdk.openapi.IWXAPIEventHandler#onReq(com.tencent.mm.sdk
	 * .modelbase.BaseReq)
	 */
	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "  onReq" +  req);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.tencent.mm.sdk.openapi.IWXAPIEventHandler#onResp(com.tencent.mm.sdk
	 * .modelbase.BaseResp)
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "  onResp" + resp.errCode + "  string:" + resp.errStr);
		// Only ERR_OK counts as success; any other code, such as a user cancel, takes the failure
		// branch.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			processMsg(resp, true);
		} else {
			processMsg(resp, false);
		}
		// Finishes after every response, whatever its type or outcome.
		WXEntryActivity.this.finish();
	}

	/**
	 * @Method: processMsg
	 * @Description: 微信分享,授权的成功错误信息
	 * @param resp
	 * @param isSuccess 是否是成功的
	 */
	private void processMsg(BaseResp resp, boolean isSuccess) {
		// Types are compared as raw ints. 2 is cast to a share response and 1 to an auth response;
		// any other type does nothing.
		switch (resp.getType()) {

		case 2: // 微信分享
			if (isSuccess) {
				SendMessageToWX.Resp _resp = (SendMessageToWX.Resp) resp;
				Log.e(TAG, "  quere:" + _resp.transaction + "  _resp.type:" + _resp.getType());

				// The record is rebuilt from WxShareUtil statics because this activity has no
				// access to the popup's model. It reflects whatever the last share click stored.
				Message m = new Message();
				String _platform = WxShareUtil.mSharePlatfromType;
				String _platformStr = WxShareUtil.mSharePlatfromStr;
				String _productID = WxShareUtil.mProductId;
				Util.showNotification(this, 5000, getString(R.string.share_completed));
				Log.d(TAG, " 分享成功showNotification******");
				ShareRecordModel _shareModel = new ShareRecordModel();
				_shareModel.setmPlatform(_platform);
				_shareModel.setmPlatformGoods(_platformStr);
				_shareModel.setmProductId(_productID);
				m.what = UtilConstants.SHARE_SUCCESS;
				m.obj = _shareModel;
				// When Util.mHandler is null, no success message is sent, though the notification
				// above has already been shown.
				if (Util.mHandler != null) {
					Util.mHandler.sendMessage(m);
				}
			} else {
				Util.showNotification(this, 5000, getString(R.string.share_failed));

			}
			break;
		case 1: // 微信登录
			if (isSuccess) {
				SendAuth.Resp _resp = (SendAuth.Resp) resp;
				Log.e(TAG, "  _resp.type:" + _resp.getType());
				if (Util.mHandler != null) {
					Message m = new Message();
					String _wxCode = _resp.code;
					// 102 carries the auth code string in obj; the failure message 103 carries no
					// obj.
					m.what = 102;
					m.obj = _wxCode;
					Util.mHandler.sendMessage(m);
				}
			} else {
				if (Util.mHandler != null) {
					Message m = new Message();
					m.what = 103;
					Util.mHandler.sendMessage(m);
				}
				Log.e(TAG, "授权失败");
			}
			break;
		default:

			break;
		}
	}

}
