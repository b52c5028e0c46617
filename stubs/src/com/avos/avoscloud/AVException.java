// Stand-in for LeanCloud's AVException: a failure of the in-process LeanCloud replacement, with its message.
package com.avos.avoscloud;

public class AVException extends Exception {
	public AVException(String message) {
		super(message);
	}
}
