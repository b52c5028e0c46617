/*
 * Reads a whole file into a byte array in one call.
 */
package com.welsavik.health.util;

import java.io.FileInputStream;
import java.io.IOException;

public class UtilFile {

	/**
	 * 从sdcard中读取文件
	 * 
	 * @param fileName
	 *            文件路径名
	 * @return 字节数组形式的文件
	 * @throws IOException
	 */
	public static byte[] readFileSdcardFile(String fileName) throws IOException {
		byte[] buffer = null;
		try {
			FileInputStream fin = new FileInputStream(fileName);
			// available() is taken as the file size and one read fills the buffer; exceptions are
			// printed, not thrown, so a file that fails to open yields null.
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
