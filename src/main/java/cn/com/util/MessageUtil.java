package cn.com.util;

/**
 * Bytes as lowercase hex text without separators and back, e.g. {0x0A, 0xFF} and "0aff".
 */
public class MessageUtil {

	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** Two hex digits per byte, either case. */
	public static byte[] fromHex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
