// Stand-in for LeanCloud's FunctionCallback: receives a cloud function's answer on the main thread.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
	public abstract void done(T object, AVException e);
}
