package com.raltelio.ck2bao.android.util;

/**
 * Input checks of the account screens.
 */
public class HealthVrificationUtil {

	/** 11 digits starting with 1. */
	public static boolean checkMobileNO(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	/** At least 6 characters. */
	public static boolean checkPasswd(String passwd) {
		return passwd.length() >= 6;
	}

	/** The 6-digit SMS code. */
	public static boolean checkVerificationCode(String code) {
		return code.matches("\\d{6}");
	}
}
