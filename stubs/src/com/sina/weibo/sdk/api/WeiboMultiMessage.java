// Stand-in for Weibo's share SDK: the message shared.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public WebpageObject mediaObject;
	public ImageObject imageObject;
	public TextObject textObject;
}
