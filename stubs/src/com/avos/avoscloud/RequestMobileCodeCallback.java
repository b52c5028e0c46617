// Stand-in for LeanCloud's RequestMobileCodeCallback: tells on the main thread how AVSMS.requestSMSCodeInBackground went.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
	public abstract void done(AVException e);
}
