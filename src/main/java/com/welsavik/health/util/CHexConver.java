package com.welsavik.health.util;

/**
 * Hex text and bytes.
 */
public class CHexConver {

	/**
	 * Two hex digits per byte, either case: "0a1B" gives {0x0A, 0x1B}.
	 */
	public static byte[] hexStringTobyte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static byte[] HexString2Bytes2(String hex) {
		return hexStringTobyte(hex);
	}

	/**
	 * The byte as two lowercase hex digits, e.g. (byte) 0xFF gives "ff".
	 */
	public static String hexByte2TenString(byte b) {
		return String.format("%02x", b & 0xff);
	}
}
