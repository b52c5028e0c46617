/*
 * Gathers app-wide constants (speed modes, update codes, firmware file paths, the log tag) with
 * static helpers. These helpers format byte arrays as hex, keep a shared message counter, turn the
 * current time into seconds past a fixed reference as hex bytes, and find a BleBean by type.
 * getStandTime relies on HexString2Bytes padding each value to eight hex digits before CHexConver
 * converts it.
 */
package com.welsavik.health.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class ConfigMain {

	/** 常量 */
	public static final int HIGH_SPEED = 0;
	public static final int LOW_SPEED = 1;

	public static final int BAND_NEED_UPDATE = 80;
	public static final int BAO_NEED_UPDATE = 81;

	public static int IS_BAO = 1;
	public static int IS_BAND = 0;

	/**
	 * Read once when the class loads; both firmware paths below are built from it.
	 */
	public static final String PATH_BASE = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String BAND_BIN_FILE_PATH_STRING = PATH_BASE + "/welsavik/update/band/SimpleBLEPeripheral.bin";
	public static final String BAO_BIN_FILE_PATH_STRING = PATH_BASE + "/welsavik/update/bao/SimpleBLEPeripheral.bin";

	public final static String TAGAPP = "welsavik-ble-jar";
	public final static String TURN_HIGH_SPEED_STRING = "TURN_HIGH_SPEED_STRING";
	public final static String mSplit = ",";

	public final static boolean IS_TEST = true;

	public final static String PARAM_ACCOUNT_TYPE = "cn.com.welsavik.health.720.app";

	/**
	 * Writes each byte as two uppercase hex digits joined by commas, e.g. {0x0A, 0xFF} gives
	 * "0A,FF", and logs the result; null or empty input returns "no value" without logging.
	 */
	public static String value(byte[] value) {
		String strValue = "";
		if (value != null && value.length > 0) {
			StringBuilder stringBuilder = new StringBuilder(value.length);
			for (byte byteChar : value) {
				if (stringBuilder.length() > 0) {
					stringBuilder.append(mSplit);
				}
				stringBuilder.append(String.format("%02X", byteChar));
			}
			strValue = stringBuilder.toString();
			CLog.i(TAGAPP, "数据：===" + strValue);
		} else {
			strValue = "no value";
		}
		return strValue;
	}

	/**
	 * Starts at 1 and changes only through setM_Message_count.
	 */
	private static int m_Message_count = 1;

	public static int getM_Message_count() {
		return m_Message_count;
	}

	public static String getMessageCountString() {
		// The byte cast keeps only the low 8 bits, so a count of 257 becomes "01".
		byte[] byteMessageCount = { ((byte) getM_Message_count()) };
		return ConfigMain.byteArrayToString(byteMessageCount);

	}

	public static void setM_Message_count(int m_Message_count) {
		ConfigMain.m_Message_count = m_Message_count;
	}

	/**
	 * Writes lowercase hex with no separators, padding single digits with a leading zero: {0x05,
	 * 0xAB} gives "05ab".
	 */
	public static String byteArrayToString(byte[] bytes) {
		StringBuilder result = new StringBuilder(bytes.length * 2);
		int i;
		for (i = 0; i < bytes.length; i++) {
			String str = Integer.toHexString(bytes[i] & 0xff);
			if (str.length() < 2) {
				result.append(0);
			}
			result.append(str);
		}
		return result.toString();
	}

	public static ArrayList<byte[]> getStandTime() {
		Date nowDate = new Date(System.currentTimeMillis());
		long nowDateTime = nowDate.getTime(); // 得到毫秒数
		int standYear = 2000;
		int standMonth = 1;
		int standDay = 1;
		int standHour = 0;
		int standHsecond = 0;
		int standSecond = 0;

		Calendar calendar = Calendar.getInstance();
		// The reference instant is built in the default time zone, because Calendar.getInstance
		// uses it.
		calendar.set(standYear, (standMonth - 1), standDay, standHour, standHsecond, standSecond);
		// Gives the whole seconds since that reference; integer division drops any fraction.
		long diff = (nowDateTime - calendar.getTimeInMillis()) / 1000;
		TimeZone tz = TimeZone.getDefault();

		String utcString = Long.toHexString(diff);
		// Subtracts the zone's raw offset in seconds, which leaves out daylight saving; a +8 hour
		// zone subtracts 28800.
		String localUtcString = Long.toHexString(diff - tz.getRawOffset() / 1000);

		byte[] utcByte = HexString2Bytes(utcString);
		byte[] localByte = HexString2Bytes(localUtcString);

		// Index 0 holds the plain count and index 1 the offset-adjusted one.
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList.add(utcByte);
		arrayList.add(localByte);

		return arrayList;

	}

	/**
	 * Left-pads with zeros to eight hex digits, so "1a2b" becomes "00001a2b"; a longer string is
	 * passed on unpadded.
	 */
	public static byte[] HexString2Bytes(String src) {
		StringBuilder builder = new StringBuilder();
		int len = src.length();
		if (len != 8) {
			int readInt = 8 - len;

			for (int i = 0; i < readInt; i++) {
				builder.append("0");
			}
			builder.append(src);
		} else {
			builder.append(src);
		}
		return CHexConver.hexStringTobyte(builder.toString());
	}

	// 通过类型来查找
	public static BleBean getBleBeanWithDeviceType(int deviceType, List<BleBean> listSever) {
		// Walks the whole list and keeps the last match, so among beans sharing a type the later
		// one wins; null entries are skipped, null is returned when nothing matches, and a null
		// list throws.
		BleBean bleBean = null;

		if (listSever.size() != 0) {
			for (int i = 0; i < listSever.size(); i++) {
				BleBean tempBean = listSever.get(i);
				if (tempBean != null && tempBean.getmType() == deviceType) {
					// Called only so that BleBean.toString logs the bean.
					tempBean.toString();
					bleBean = tempBean;
				}
			}
		}
		return bleBean;
	}

}
