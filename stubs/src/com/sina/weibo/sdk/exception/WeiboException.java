// Stand-in for Weibo's SDK: an error reported by Weibo.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
