package cn.com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time text in the patterns the screens use, e.g. "yyyy年MM月dd日 HH时mm分ss秒".
 */
public class UtilTime {

	public static String getCurrentTime(String formatType) {
		return dateToString(new Date(), formatType);
	}

	/** Epoch milliseconds. */
	public static long getNowTimeLong() {
		return System.currentTimeMillis();
	}

	public static String dateToString(Date date, String formatType) {
		return new SimpleDateFormat(formatType).format(date);
	}

	/** Epoch milliseconds as text; declared to throw like the string parsers beside it. */
	public static String longToString(long currentTime, String formatType) throws ParseException {
		return dateToString(new Date(currentTime), formatType);
	}

	public static Date stringToDate(String strTime, String formatType) throws ParseException {
		return new SimpleDateFormat(formatType).parse(strTime);
	}

	/** Epoch milliseconds of the text read in the pattern. */
	public static long stringToLong(String strTime, String formatType) throws ParseException {
		return stringToDate(strTime, formatType).getTime();
	}

	/** The text re-written from one pattern into another; text that does not fit comes back as it is. */
	public static String strToString(String strTime, String inFormatType, String outFormatType) {
		try {
			return dateToString(stringToDate(strTime, inFormatType), outFormatType);
		} catch (ParseException e) {
			return strTime;
		}
	}
}
