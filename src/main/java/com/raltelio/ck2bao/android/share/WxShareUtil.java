/*
 * Sends images and web page links to WeChat, either to a chat or to the timeline, through one
 * IWXAPI created and registered with Util.WxAppID. Every send method first checks that WeChat is
 * installed, showing a toast and returning if not. It then shows a sharing notice, builds a
 * WXMediaMessage with a thumbnail, and sends a SendMessageToWX request. That request's transaction
 * combines a type prefix and the current time. getInstance keeps one shared instance, so the
 * context given on the first call is the one used afterwards.
 */
package com.raltelio.ck2bao.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 *
 */
public class WxShareUtil {
	private static final int THUMB_SIZE = 100;
	private Context mContext = null;
	private String TAG = "WxShareUtil";
	private static WxShareUtil mShareUtil = null;
	private IWXAPI mApi;
	public static String mSharePlatfromType;
	public static String mSharePlatfromStr;
	public static String mProductId;

	public WxShareUtil(Context mContext) {
		this.mContext = mContext;
		mApi = WXAPIFactory.createWXAPI(mContext, Util.WxAppID, true);
		mApi.registerApp(Util.WxAppID);
	}
	
	public static WxShareUtil getInstance(Context context){
		// The context argument is ignored once an instance exists.
		if(mShareUtil==null){
			mShareUtil = new WxShareUtil(context);
		}
		return mShareUtil;
	}
	
	/**
	 * 发送图片(字节数组)
	 * @param pBitmap
	 * @param pToSession true:会话,false:朋友圈
	 */
	public void sendImageToWX(byte[] pBitmap, boolean pToSession){
		if(!mApi.isWXAppInstalled()){
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG).show();
			return ;
        }
		Bitmap _bitmap = Util.getBitmap(mContext, pBitmap);
		Util.showNotification(mContext, 2000,mContext.getString(R.string.sharing));
		// 初始化一个WXImageObject对象
		WXImageObject _WXImageObject = new WXImageObject(_bitmap);
		// 初始化一个WXMediaMessage对象
		WXMediaMessage _WXMediaMessage = new WXMediaMessage();
		// The full bitmap is wrapped first; the variable is then reassigned to the thumbnail, so
		// this order keeps the shared image at full size.
		_WXMediaMessage.mediaObject = _WXImageObject;
		// 设置缩略图
		_bitmap = Bitmap.createScaledBitmap(_bitmap, THUMB_SIZE, THUMB_SIZE, true);
		_WXMediaMessage.thumbData = Util.bmpToByteArray(_bitmap, true);
		// 构造一个Req
		SendMessageToWX.Req _Req = new SendMessageToWX.Req();
		_Req.transaction = buildTransaction("img");
		_Req.message = _WXMediaMessage;
		// True selects a one-to-one chat scene, false the timeline.
		_Req.scene = pToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		Log.d(TAG, "req.scene:" + _Req.scene);
		// 调用api接口发送数据到微信
		mApi.sendReq(_Req);
	}

	/**
	 * 发送图片
	 * @param pBitmapName
	 * @param pToSession true:会话,false:朋友圈
	 */
	public void sendImageToWX(String pBitmapName, boolean pToSession){
		if(!mApi.isWXAppInstalled()){
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG).show();
			return ;
        }
		Util.showNotification(mContext, 2000,mContext.getString(R.string.sharing));
		// 初始化一个WXImageObject对象
		WXImageObject _WXImageObject = new WXImageObject();
		// The image is passed by path rather than as a bitmap; only the thumbnail is decoded here,
		// through Util.extractThumbNail at 100 by 100.
		_WXImageObject.setImagePath(pBitmapName);
		// 初始化一个WXMediaMessage对象
		WXMediaMessage _WXMediaMessage = new WXMediaMessage();
		// 填充相应变量
		_WXMediaMessage.mediaObject = _WXImageObject;
		_WXMediaMessage.thumbData = Util.bmpToByteArray(Util.extractThumbNail(pBitmapName, THUMB_SIZE, THUMB_SIZE, true),true);
		// 构造一个Req
		SendMessageToWX.Req _Req = new SendMessageToWX.Req();
		_Req.transaction = buildTransaction("img");
		_Req.message = _WXMediaMessage;
		_Req.scene = pToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		Log.d(TAG, "req.scene:" + _Req.scene+"  pBitmapName:"+pBitmapName);
		// 调用api接口发送数据到微信
		mApi.sendReq(_Req);
	}
	
	/**
	 * 发送网页（图片）
	 * @param pUrl
	 * @param pTitle
	 * @param pDescription
	 * @param pBitmapName
	 * @param pToSession true:会话,false:朋友圈
	 */
	public void sendWebPageToWX(String pUrl,String pTitle,String pDescription,String pBitmapName,boolean pToSession) {
		if(!mApi.isWXAppInstalled()){
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG).show();
			return ;
        }
		Util.showNotification(mContext, 2000,mContext.getString(R.string.sharing));
		// 初始化一个WXWebpageObject对象
		WXWebpageObject _WXWebpageObject = new WXWebpageObject();
		_WXWebpageObject.webpageUrl = pUrl;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage _WXMediaMessage = new WXMediaMessage(_WXWebpageObject);
		_WXMediaMessage.title = pTitle;
		_WXMediaMessage.description = pDescription;
		// 设置缩略图
		Bitmap _bitmap = null;
		// A null name falls back to the launcher icon; otherwise the thumbnail comes from the file
		// under Util.ALBUM_PATH.
		if(pBitmapName == null){
			_bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		}else{
			_bitmap = Util.extractThumbNail(Util.ALBUM_PATH+pBitmapName, THUMB_SIZE, THUMB_SIZE, true);
		}
		_WXMediaMessage.thumbData = Util.bmpToByteArray(_bitmap, true);
		// 构造一个Req
		SendMessageToWX.Req _Req = new SendMessageToWX.Req();
		_Req.transaction = buildTransaction("webpage");
		_Req.message = _WXMediaMessage;
		_Req.scene = pToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		mApi.sendReq(_Req);
	}

	/**
	 * 发送网页
	 * @param pUrl
	 * @param pTitle
	 * @param pDescription
	 * @param pBitmap
	 * @param pToSession true:会话,false:朋友圈
	 */
	public void sendWebPageToWX(String pUrl,String pTitle,String pDescription,byte[] pBitmap,boolean pToSession) {
		if(!mApi.isWXAppInstalled()){
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_LONG).show();
			return ;
        }
		Util.showNotification(mContext, 2000,mContext.getString(R.string.sharing));
		// 初始化一个WXWebpageObject对象
		WXWebpageObject _WXWebpageObject = new WXWebpageObject();
		_WXWebpageObject.webpageUrl = pUrl;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage _WXMediaMessage = new WXMediaMessage(_WXWebpageObject);
		_WXMediaMessage.title = pTitle;
		_WXMediaMessage.description = pDescription;
		// 设置缩略图
		Bitmap _bitmap = null;
		if(pBitmap==null){
			_bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		}else{
			_bitmap = Util.getBitmap(mContext, pBitmap);
		}
		// Both the icon and a decoded image are forced to 100 by 100 here, unlike the file
		// variant, which leaves the icon at its own size.
		_bitmap = Bitmap.createScaledBitmap(_bitmap, THUMB_SIZE, THUMB_SIZE, true);
		_WXMediaMessage.thumbData = Util.bmpToByteArray(_bitmap, true);
		// 构造一个Req
		SendMessageToWX.Req _Req = new SendMessageToWX.Req();
		_Req.transaction = buildTransaction("webpage");
		_Req.message = _WXMediaMessage;
		_Req.scene = pToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// 调用api接口发送数据到微信
		mApi.sendReq(_Req);
	}

	public void sendAuth() {
		// Sends a WeChat login request through the same API, with a fixed scope and state string.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		mApi.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// A null type yields only the millisecond timestamp; otherwise the type leads, as in img
		// followed by the time digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
