// Stand-in for LeanCloud's DeleteCallback: tells on the main thread how AVQuery.deleteAllInBackground went.
package com.avos.avoscloud;

public abstract class DeleteCallback {
	public abstract void done(AVException e);
}
