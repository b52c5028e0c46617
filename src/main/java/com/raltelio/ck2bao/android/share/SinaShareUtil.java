/*
 * Builds Weibo multi-messages from text, a web page link and an image, then sends them through an
 * IWeiboShareAPI supplied by the caller, attaching any access token saved by AccessTokenKeeper.
 * Each public send method shows a sharing notice, fills the mWeiboMessage field with a new
 * message, and ends with sendMessage, which wraps that field in a request. Because each send
 * method replaces the field with a new message, a later call never carries parts of an earlier
 * message. Images come either from a byte array or from a file. getAuth runs a separate single
 * sign-on flow whose inner AuthListener handles the result, while send requests use the listener
 * given to the constructor.
 */
package com.raltelio.ck2bao.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

/**
 * 新浪工具类
 *
 */
public class SinaShareUtil {
	static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_REDIRECT_URL = "http://share.example/auth.html";
	private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	private String TAG = "SinaShareUtil";
	public Handler mHandler;
	/**
	 * Message being built: each send method writes it and sendMessage reads it, so calls on one
	 * instance must not overlap.
	 */
	private WeiboMultiMessage mWeiboMessage;
	private Oauth2AccessToken mAccessToken;
	private Activity mActivity;
	private WeiboAuthListener mAuthListener;

	/**
	 * The activity is used for notices, resources, token storage and as the context for sending;
	 * authListener goes with each send request.
	 */
	public SinaShareUtil(Activity mActivity, WeiboAuthListener authListener) {
		this.mAuthListener = authListener;
		this.mActivity = mActivity;
	}

	/**
	 * 发送连接消息
	 * @param mWeiboShareAPI
	 * @param pUrl 链接(网页)
	 * @param pUrlTitle 标题
	 * @param pUrlDescription 描述
	 * @param pUrlImage 原图区域图片流
	 */
	public void sendUrlMessage(IWeiboShareAPI mWeiboShareAPI,String pUrl,String pUrlTitle,String pUrlDescription,byte[] pUrlImage) {
		Util.showNotification(mActivity, 2000,mActivity.getString(R.string.sharing));
		Bitmap _bitmap = Util.getBitmap(mActivity, pUrlImage);
		mWeiboMessage = new WeiboMultiMessage();
		mWeiboMessage.mediaObject = getWebpageObj(pUrl, pUrlTitle,pUrlDescription, _bitmap);
		// The bytes are decoded a second time for the image attached beside the link; the first
		// bitmap only feeds the 50-pixel-wide thumbnail.
		Bitmap _iconBitmap = Util.getBitmap(mActivity, pUrlImage);
		if (_iconBitmap != null) {
			// Without a decodable image the message carries only the web page object.
			mWeiboMessage.imageObject = getImageObj(_iconBitmap);
		}
		sendMessage(mWeiboShareAPI);
		Log.e(TAG, " ***sendMessage:"+_bitmap);
	}

	/**
	 * 发送连接消息
	 * @param pWeiboShareAPI
	 * @param pUrl 链接(网页)
	 * @param pUrlTitle 标题
	 * @param pUrlDescription 描述
	 * @param pBitmapName 原图区域图片文件名
	 */
	public void sendUrlMessage(IWeiboShareAPI pWeiboShareAPI,String pUrl,String pUrlTitle,String pUrlDescription,String pBitmapName) {
		Util.showNotification(mActivity, 2000,mActivity.getString(R.string.sharing));
		// The file is looked up under Util.ALBUM_PATH and, as in the byte version, read twice:
		// once for the link thumbnail and once for the attached image.
		Bitmap _bitmap = Util.getBitmapFromFile(Util.ALBUM_PATH+pBitmapName);
		mWeiboMessage = new WeiboMultiMessage();
		mWeiboMessage.mediaObject = getWebpageObj(pUrl, pUrlTitle,pUrlDescription, _bitmap);
		Bitmap _iconBitmap = Util.getBitmapFromFile(Util.ALBUM_PATH+pBitmapName);
		if (_iconBitmap != null) {
			mWeiboMessage.imageObject = getImageObj(_iconBitmap);
		}
		sendMessage(pWeiboShareAPI);
		Log.e(TAG, " ***sendMessage:"+_bitmap);
	}

	/**
	 * 发送文本+图片
	 * @param pWeiboShareAPI
	 * @param pText 文本内容
	 * @param pBitmap 图片流
	 */
	public void sendContentMessage(IWeiboShareAPI pWeiboShareAPI,String pText, byte[] pBitmap) {
		Util.showNotification(mActivity, 2000,mActivity.getString(R.string.sharing));
		Bitmap _bitmap = Util.getBitmap(mActivity, pBitmap);
		mWeiboMessage = new WeiboMultiMessage();
		// Text and image are each optional; with null text and an undecodable image the message is
		// still sent with no content objects.
		if (pText != null) {
			mWeiboMessage.textObject = getTextObj(pText);
		}

		if (_bitmap != null) {
			mWeiboMessage.imageObject = getImageObj(_bitmap);
		}
		sendMessage(pWeiboShareAPI);
	}

	/**
	 * 发送文本+图片
	 * @param pWeiboShareAPI
	 * @param pText 文本内容
	 * @param pBitmapName 文件名
	 */
	public void sendContentMessage(IWeiboShareAPI pWeiboShareAPI,String pText, String pBitmapName) {
		Util.showNotification(mActivity, 2000,mActivity.getString(R.string.sharing));
		// Unlike the link variant, the name is passed to Util.getBitmapFromFile without
		// Util.ALBUM_PATH in front.
		Bitmap _bitmap = Util.getBitmapFromFile(pBitmapName);
		mWeiboMessage = new WeiboMultiMessage();
		if (pText != null) {
			mWeiboMessage.textObject = getTextObj(pText);
		}

		if (_bitmap != null) {
			mWeiboMessage.imageObject = getImageObj(_bitmap);
		}
		sendMessage(pWeiboShareAPI);
	}

	/**
	 * 用户信息授权
	 */
	public void getAuth() {
		// Starts single sign-on authorization, whose results go to the inner AuthListener rather
		// than the listener passed to the constructor.
		AuthInfo _authInfo = new AuthInfo(mActivity, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
		SsoHandler _ssoHandler = new SsoHandler(mActivity, _authInfo);
		_ssoHandler.authorize(new AuthListener());
	}

	/**
	 * 发送到微博
	 * @param pWeiboShareAPI
	 */
	private void sendMessage(IWeiboShareAPI pWeiboShareAPI) {
		// 检查数据完整性
		if (mWeiboMessage == null) {
			return;
		}
		// 初始化微博的分享消息
		SendMultiMessageToWeiboRequest _SendMultiMessageToWeiboRequest = new SendMultiMessageToWeiboRequest();
		// The transaction is the current time in milliseconds, giving each request its own
		// identifier.
		_SendMultiMessageToWeiboRequest.transaction = String.valueOf(System.currentTimeMillis());
		_SendMultiMessageToWeiboRequest.multiMessage = mWeiboMessage;
		AuthInfo _AuthInfo = new AuthInfo(mActivity, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
		Oauth2AccessToken _Token = AccessTokenKeeper.readAccessToken(mActivity);
		// An empty token is sent when AccessTokenKeeper has none stored; the auth outcome of the
		// request goes to mAuthListener.
		String token = "";
		if (_Token != null) {
		    token = _Token.getToken();
		}
		// 发送请求
		pWeiboShareAPI.sendRequest(mActivity, _SendMultiMessageToWeiboRequest, _AuthInfo,
				token, mAuthListener);
	}

	/**
	 * 获取文本信息
	 * @param pText
	 * @return
	 */
	private TextObject getTextObj(String pText) {
		TextObject _TextObject = new TextObject();
		_TextObject.text = pText;
		return _TextObject;
	}

	/**
	 * 获取图片信息
	 * @param pBitmap
	 * @return
	 */
	private ImageObject getImageObj(Bitmap pBitmap) {
		ImageObject _ImageObject = new ImageObject();
		_ImageObject.setImageObject(pBitmap);
		return _ImageObject;
	}

	/**
	 * 获取连接
	 * @param pUrl
	 * @param pUrlTitle
	 * @param pUrlDescription
	 * @param pBitmap
	 * @return
	 */
	private WebpageObject getWebpageObj(String pUrl,String pUrlTitle,String pUrlDescription, Bitmap pBitmap) {
		WebpageObject _WebpageObject = new WebpageObject();
		// A fresh GUID identifies each web page object.
		_WebpageObject.identify = Utility.generateGUID();
		/**
		 * 要分享内容的标题
		 */
		_WebpageObject.title = pUrlTitle;
		/**
		 * 要分享的具体描述
		 */
		_WebpageObject.description = pUrlDescription;
		Bitmap _bitmap = null;
		if (pBitmap != null) {
			// Scales the thumbnail to 50 pixels wide while keeping the aspect ratio. For example,
			// a 400 by 300 bitmap gives a scale of 8, so it becomes 50 by 37 after truncation.
			float _scale = pBitmap.getWidth() / 50f;
			int _width = (int) (pBitmap.getWidth() / _scale);
			int _height = (int) (pBitmap.getHeight() / _scale);
			Log.e(TAG, " pBitmap: "+pBitmap+"  _width:"+_width+"  _height:"+_height);
			_bitmap = Bitmap.createScaledBitmap(pBitmap, _width, _height, true);
		}else{
			// With no bitmap, the launcher icon is used at its own size without scaling.
			_bitmap = ((BitmapDrawable)mActivity.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		}
		/**
		 * 缩略图
		 */
		_WebpageObject.setThumbImage(_bitmap);
		_WebpageObject.actionUrl = pUrl;
		// The description also serves as the default text.
		_WebpageObject.defaultText = pUrlDescription;
		return _WebpageObject;
	}

	/**
	 * 图片压缩
	 * 
	 * @param bitMap
	 */
	private void imageZoom(Bitmap bitMap) {
		// 图片允许最大空间 单位：KB
		double _maxSize =30.00;
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, _baos);
		// The size is measured on JPEG bytes at quality 100, and the KB count uses integer
		// division. For example, 122880 bytes give 120 KB, which is 4 times the 30 KB limit, so
		// width and height are each divided by its square root, 2, cutting the pixel count about
		// fourfold.
		byte[] _bytes = _baos.toByteArray();
		
		//将字节换成KB
		double _mid = _bytes.length/1024;
		//判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩 
		if (_mid >_maxSize) {
			//获取bitmap大小 是允许最大大小的多少倍
			double _i = _mid / _maxSize;
			//开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitMap =zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(_i),bitMap.getHeight() / Math.sqrt(_i));
		}
	}

	/**
	 * 调用Matrix对bitmap图像进行压缩
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return Bitmap
	 */
	 public static Bitmap zoomImage(Bitmap bgimage, double newWidth,double newHeight) {
		 //获取这个图片的宽和高
		 float _width = bgimage.getWidth();
		 float _height = bgimage.getHeight();
		 //创建操作图片用的matrix对象
		 Matrix _matrix = new Matrix();
		 //计算宽高缩放率
		 float _scaleWidth = ((float) newWidth) / _width;
		 // Width and height scale independently. Targets of 400 and 300 for an 800 by 600 bitmap
		 // give factors of 0.5 and 0.5, while unequal ratios would stretch the image.
		 float _scaleHeight = ((float) newHeight) / _height;
		 //缩放图片动作
		 _matrix.postScale(_scaleWidth, _scaleHeight);
		 // The whole source area passes through the matrix with filtering, so the result has the
		 // target size up to rounding.
		 Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) _width,(int) _height, _matrix, true);
		return bitmap;
	}

	
	 /**
	  * Handles results of getAuth only. A valid token is saved with a success toast; otherwise a
	  * failure toast is shown, with the returned code appended when one is present.
	  */
	 class AuthListener implements WeiboAuthListener {
		 @Override
		 public void onComplete(Bundle values) {
		     // 从 Bundle 中解析 Token
		     mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		     if (mAccessToken.isSessionValid()) {
	                // 保存 Token
	                AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
	                Toast.makeText(mActivity, "授权成功", Toast.LENGTH_SHORT).show();
		     } else {
		         String code = values.getString("code");
		         String message = "授权失败";
		         if (!TextUtils.isEmpty(code)) {
		             message = message + "\nObtained the code: " + code;
		         }
		         Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		     }
		 }
		 @Override
		 public void onCancel() {
		     Toast.makeText(mActivity, "授权取消", Toast.LENGTH_LONG).show();
		 }
		 @Override
		 public void onWeiboException(WeiboException e) {
		     Toast.makeText(mActivity,"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		 }
	 }
}
