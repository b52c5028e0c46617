// Stand-in for LeanCloud's ProgressCallback: hears on the main thread how far AVFile.saveInBackground has got, in percent.
package com.avos.avoscloud;

public abstract class ProgressCallback {
	public abstract void done(Integer percent);
}
