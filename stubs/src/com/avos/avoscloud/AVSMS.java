// Stand-in for LeanCloud's SMS sign-in service: makes a 6-digit code per phone, logs it (tag "AVSMS") instead of sending it, and accepts only that code.
package com.avos.avoscloud;

import android.util.Log;

import java.util.HashMap;
import java.util.Random;

public class AVSMS {
	private static final HashMap<String, String> codes = new HashMap<String, String>();

	public static void requestSMSCodeInBackground(String phone, AVSMSOption option, final RequestMobileCodeCallback callback) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(phone, code);
		Log.i("AVSMS", phone + " " + code);
		CloudFunctions.post(() -> callback.done(null));
	}

	public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
		final AVException e = check(phone, code) ? null : new AVException("验证码错误");
		CloudFunctions.post(() -> callback.done(e));
	}

	/** For tests: the last code made for this phone, or null. */
	public static String getLastCode(String phone) {
		return codes.get(phone);
	}

	static boolean check(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}
}
