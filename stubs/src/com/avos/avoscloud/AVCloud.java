// Stand-in for LeanCloud's AVCloud: runs each cloud function in process (CloudFunctions) and answers on the main thread.
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
	@SuppressWarnings("unchecked")
	public static <T> void callFunctionInBackground(String name, Map<String, ?> params, final FunctionCallback<T> callback) {
		Object result = null;
		AVException error = null;
		try {
			result = CloudFunctions.call(name, params);
		} catch (AVException e) {
			error = e;
		}
		final T r = (T) result;
		final AVException e = error;
		CloudFunctions.post(() -> callback.done(r, e));
	}
}
