// Stand-in for Weibo's share SDK: Weibo's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
}
