// Stand-in for LeanCloud's GetCallback: receives the row AVQuery.getInBackground found, on the main thread.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
	public abstract void done(T object, AVException e);
}
