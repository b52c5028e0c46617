/*
 * Splits a 16-bit value into bytes: 0x1234 gives low 0x34, high 0x12.
 */
package com.raltelio.ck2bao.android.activity.updateble;

public class Conversion {

	public static byte loUint16(short v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(short v) {
		return (byte) ((v >> 8) & 0xFF);
	}
}
