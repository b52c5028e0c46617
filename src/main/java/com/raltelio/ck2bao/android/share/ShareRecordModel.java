/*
 * Holds the parameters of one share request: target platform, text, link fields, and an image
 * given either as raw bytes or as a file name. It is Serializable so it can travel in an Intent
 * extra. SinaShareActivity reads it from the extra named share_model. It chooses picture or link
 * sharing from mIsSharePicture, and file or byte image input by whether mBitmapName is null. After
 * a successful share, only platform, goods and product ID are copied into a new instance, which is
 * posted to a handler.
 */
package com.raltelio.ck2bao.android.share;

import java.io.Serializable;
import java.util.Arrays;

public class ShareRecordModel implements Serializable {
	/**
	 * Fixed stream version; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String mPlatform;// 平台类型名称
	private String mPlatformGoods;// 平台分享的物品名称
	private String mProductId;// 分享物品的ID
	private String mSinaContent;// 新浪分享的文本内容
	private boolean mSendToSession;// true:会话,false:朋友圈
	private String mUrl;// 微信和新浪的网页,传url
	private String mUrlTitle;// 微信和新浪的标题
	private String mUrlDescription;// 微信和新浪的描述
	private String mThumbImageUrl;// 原图的url
	private byte[] mBitmapByte;// 图片的byte[]数组
	private boolean mIsSharePicture;// true:图片分享,false:链接分享
	private String mBitmapPath;// 图片文件地址
	/**
	 * File name of the image. When non-null, SinaShareActivity uses it instead of mBitmapByte, and
	 * the Sina link path prefixes it with Util.ALBUM_PATH.
	 */
	private String mBitmapName;

	public String getmBitmapName() {
		return mBitmapName;
	}

	public void setmBitmapName(String mBitmapName) {
		this.mBitmapName = mBitmapName;
	}

	public String getmBitmapPath() {
		return mBitmapPath;
	}

	public void setmBitmapPath(String mBitmapPath) {
		this.mBitmapPath = mBitmapPath;
	}

	public String getmThumbImageUrl() {
		return mThumbImageUrl;
	}

	public void setmThumbImageUrl(String mThumbImageUrl) {
		this.mThumbImageUrl = mThumbImageUrl;
	}

	public boolean ismIsSharePicture() {
		return mIsSharePicture;
	}

	public void setmIsSharePicture(boolean mIsSharePicture) {
		this.mIsSharePicture = mIsSharePicture;
	}

	public String getmSinaContent() {
		return mSinaContent;
	}

	public void setmSinaContent(String mSinaContent) {
		this.mSinaContent = mSinaContent;
	}

	public boolean ismSendToSession() {
		return mSendToSession;
	}

	public void setmSendToSession(boolean mSendToSession) {
		this.mSendToSession = mSendToSession;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmUrlTitle() {
		return mUrlTitle;
	}

	public void setmUrlTitle(String mUrlTitle) {
		this.mUrlTitle = mUrlTitle;
	}

	public String getmUrlDescription() {
		return mUrlDescription;
	}

	public void setmUrlDescription(String mUrlDescription) {
		this.mUrlDescription = mUrlDescription;
	}

	public String getmPlatform() {
		return mPlatform;
	}

	public void setmPlatform(String mPlatform) {
		this.mPlatform = mPlatform;
	}

	public String getmPlatformGoods() {
		return mPlatformGoods;
	}

	public void setmPlatformGoods(String mPlatformGoods) {
		this.mPlatformGoods = mPlatformGoods;
	}

	public String getmProductId() {
		return mProductId;
	}

	public void setmProductId(String mProductId) {
		this.mProductId = mProductId;
	}

	public byte[] getmBitmapByte() {
		return mBitmapByte;
	}

	public void setmBitmapByte(byte[] mBitmapByte) {
		this.mBitmapByte = mBitmapByte;
	}

	@Override
	public String toString() {
		// Arrays.toString prints every byte of mBitmapByte, so this string grows with the image
		// size; SinaShareActivity logs it on each fresh launch.
		return "ShareRecordModel [mPlatform=" + mPlatform
				+ ", mPlatformGoods=" + mPlatformGoods + ", mProductId="
				+ mProductId + ", mSinaContent=" + mSinaContent
				+ ", mSendToSession=" + mSendToSession + ", mUrl=" + mUrl
				+ ", mUrlTitle=" + mUrlTitle + ", mUrlDescription="
				+ mUrlDescription + ", mThumbImageUrl=" + mThumbImageUrl
				+ ", mBitmapByte=" + Arrays.toString(mBitmapByte)
				+ ", mIsSharePicture=" + mIsSharePicture + ", mBitmapPath="
				+ mBitmapPath + ", mBitmapName=" + mBitmapName + "]";
	}
}
