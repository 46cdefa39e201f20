/*
 * Parses and formats dates with a new SimpleDateFormat on every call, because that class is not
 * thread-safe.
 */
package com.lc.ibps.base.core.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	/** 标准日期时间格式 */
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static Date parse(String str, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing: an out-of-range month or day raises ParseException instead of rolling
		// over.
		format.setLenient(false);
		return format.parse(str);
	}

	public static String format(Date date) {
		return format(date, DATETIME_PATTERN);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
