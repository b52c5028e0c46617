/*
 * Receives a ShareRecordModel through an Intent, hands it to SinaShareUtil to send a Weibo share,
 * and then waits for the Weibo client to return the result. The result arrives through onNewIntent
 * or, after recreation, through the launching intent in onCreate. In both cases
 * IWeiboShareAPI.handleWeiboResponse routes it to onResponse. onResponse reports success to
 * Util.mHandler and closes the activity, while the auth listener stores a new token or closes the
 * activity on cancel or error. The model field is set in onCreate before onResponse reads it.
 */
package com.raltelio.ck2bao.android.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.raltelio.ck2bao.android.util.UtilConstants;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 新浪微博回调,作为中转站
 *
 */
public class SinaShareActivity extends Activity implements IWeiboHandler.Response{
    public IWeiboShareAPI mWeiboShareAPI;
	public SinaShareUtil mSinaShareUtil;
	public String TAG = "SinaShareActivity";
	private ShareRecordModel mShareRecordModel;// 分享数据模型
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				SinaShareUtil.SINA_APP_KEY);
        // Registration comes before the send calls below, which all go through this same API
        // instance.
        mWeiboShareAPI.registerApp();
		// mAuthListener is passed on to every send request, so token updates and auth cancels come
		// back to this activity.
		mSinaShareUtil = new SinaShareUtil(this, mAuthListener);

        // A non-null saved state means the activity is being recreated, so the launching intent is
        // only checked for a Weibo result and the share is not sent again.
        if (savedInstanceState != null) {
			mShareRecordModel = (ShareRecordModel) getIntent().getSerializableExtra("share_model");
			mWeiboShareAPI.handleWeiboResponse(getIntent(),this);
			return;
        }
        if(getIntent() != null){
        	mShareRecordModel = (ShareRecordModel) getIntent().getSerializableExtra("share_model");
			Log.e(TAG, "mShareRecordModel:"+mShareRecordModel.toString());
			// Picture mode sends Weibo text plus an image, and the else branch sends a web page
			// link card. In both branches a non-null bitmap name selects the file overload;
			// otherwise the byte array is used.
			if(mShareRecordModel.ismIsSharePicture()){//分享图片
				if(mShareRecordModel.getmBitmapName()!=null){
					mSinaShareUtil.sendContentMessage(mWeiboShareAPI,mShareRecordModel.getmSinaContent(), mShareRecordModel.getmBitmapName());
				}else{
					mSinaShareUtil.sendContentMessage(mWeiboShareAPI,mShareRecordModel.getmSinaContent(), mShareRecordModel.getmBitmapByte());
				}
			}else{//分享描述和链接
				if(mShareRecordModel.getmBitmapName()!=null){
					mSinaShareUtil.sendUrlMessage(mWeiboShareAPI,mShareRecordModel.getmUrl(), mShareRecordModel.getmUrlTitle(), mShareRecordModel.getmUrlDescription(), mShareRecordModel.getmBitmapName());
				}else{
					mSinaShareUtil.sendUrlMessage(mWeiboShareAPI,mShareRecordModel.getmUrl(), mShareRecordModel.getmUrlTitle(), mShareRecordModel.getmUrlDescription(), mShareRecordModel.getmBitmapByte());
				}
			}
        }else{
        	finish();
        }
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		if (mWeiboShareAPI != null) {
			// Results from the Weibo client come back through a new intent, and
			// handleWeiboResponse passes them to onResponse.
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
    }

	@Override
	public void onResponse(BaseResponse baseResponse) {
		Log.e(TAG, "share return :"+baseResponse);
		if(baseResponse!=null){
			// Error code 0 is the success case. Only then is a trimmed copy holding platform,
			// goods and product ID sent with what set to UtilConstants.SHARE_SUCCESS, and only if
			// Util.mHandler exists.
			if(baseResponse.errCode == 0){
				String goodsStr = mShareRecordModel.getmPlatformGoods();
				String platFormStr = mShareRecordModel.getmPlatform();
				String productId = mShareRecordModel.getmProductId();
				Message msg = new Message();
				ShareRecordModel shareRecordModel = new ShareRecordModel();
				shareRecordModel.setmPlatform(platFormStr);
				shareRecordModel.setmPlatformGoods(goodsStr);
				shareRecordModel.setmProductId(productId);
				msg.what = UtilConstants.SHARE_SUCCESS;
				msg.obj = shareRecordModel;
				if(Util.mHandler!=null){
					Util.mHandler.sendMessage(msg);
				}
			}
		}
		// The activity closes for every response, successful or not, including a null one.
		this.finish();
	}

	WeiboAuthListener mAuthListener = new WeiboAuthListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			finish();
		}

		@Override
		public void onComplete(Bundle values) {
			// Saves the token from a completed authorization. Unlike cancel and error, this path
			// leaves the activity open to wait for the share result.
			Oauth2AccessToken newToken = Oauth2AccessToken
					.parseAccessToken(values);
			AccessTokenKeeper.writeAccessToken(SinaShareActivity.this, newToken);
		}

		@Override
		public void onCancel() {
			finish();
		}
	};
}
