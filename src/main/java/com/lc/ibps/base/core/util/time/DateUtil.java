/*
 * Date arithmetic on a Calendar in the default time zone; a negative amount subtracts, and
 * overflow rolls into larger fields.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/** 按 Calendar 字段增减时间 */
	public static Date add(Date date, int calendarField, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(calendarField, amount);
		return cal.getTime();
	}
}
