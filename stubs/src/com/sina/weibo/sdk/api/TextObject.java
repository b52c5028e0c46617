// Stand-in for Weibo's share SDK: shared text.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
