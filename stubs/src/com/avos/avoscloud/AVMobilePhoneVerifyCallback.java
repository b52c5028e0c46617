// Stand-in for LeanCloud's AVMobilePhoneVerifyCallback: tells on the main thread how AVSMS.verifySMSCodeInBackground went.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
	public abstract void done(AVException e);
}
