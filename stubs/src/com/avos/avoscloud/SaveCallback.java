// Stand-in for LeanCloud's SaveCallback: tells on the main thread how AVObject.saveInBackground went.
package com.avos.avoscloud;

public abstract class SaveCallback {
	public abstract void done(AVException e);
}
