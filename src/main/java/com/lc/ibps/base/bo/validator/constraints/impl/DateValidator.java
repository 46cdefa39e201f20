/*
 * Checks that a form value parses as a date and lies within optional start and end bounds
 * configured on the field. initialize must run first: it resolves the format pattern, captures the
 * current time, and turns the start and end options into absolute Dates, each being a fixed date,
 * now, or now shifted by an interval. isValid then parses the value and records in code which rule
 * failed, which getErrorArgs and getCode read afterwards.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.core.util.time.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.time.DateUtils;

/**
 * <pre>
 * 描述：日期验证
 * </pre>
 */
public class DateValidator extends AbstractValidator {
	/**
	 * 日期格式化模式
	 * <pre>
	 * yyyy-MM-dd HH:mm:ss   日期时间
	 * yyyy-MM-dd  日期
	 * HH:mm:ss 时间
	 * </pre>
	 */
	private String pattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日期开始时间
	 */
	private Date startTime;

	/**
	 * 日期结束时间
	 */
	private Date endTime;

	/**
	 * 错误验证码
	 */
	private String code;

	/**
	 * 获取当前时间
	 */
	private Date curDate;

	@Override
	public void initialize(Object value, JSONObject option) {
		super.initialize(value, option);
		// datefmt is the default pattern and is kept when datefmt_type is custom or unrecognised;
		// the types date, datetime and time replace it with a fixed pattern.
		this.pattern = getFieldOptionByKey("datefmt");
		String datefmtType = getFieldOptionByKey("datefmt_type");
		if (!"custom".equalsIgnoreCase(datefmtType)) {
			if ("date".equalsIgnoreCase(datefmtType)) {
				this.pattern = "yyyy-MM-dd";
			} else if ("datetime".equalsIgnoreCase(datefmtType)) {
				this.pattern = "yyyy-MM-dd HH:mm:ss";
			} else if ("time".equalsIgnoreCase(datefmtType)) {
				this.pattern = "HH:mm:ss";
			}
		}

		String startType = getFieldOptionByKey("start_date_type");
		String startDate = getFieldOptionByKey("start_date");
		String startInterval = getFieldOptionByKey("start_date_interval");
		String endType = getFieldOptionByKey("end_date_type");
		String endDate = getFieldOptionByKey("end_date");
		String endInterval = getFieldOptionByKey("end_date_interval");
		// 获取当前时间
		this.curDate = new Date();

		// Both bounds are measured from the same curDate instant, and pattern is already resolved
		// because a specific start or end date is parsed with it; a bound stays null, meaning no
		// limit on that side, when its type or date option is empty.
		if (StringUtil.isNotEmpty(startType) && StringUtil.isNotEmpty(startDate)) {
			this.startTime = getTime(startType, startDate, startInterval);
		}

		if (StringUtil.isNotEmpty(endType) && StringUtil.isNotEmpty(endDate)) {
			this.endTime = getTime(endType, endDate, endInterval);
		}
	}

	/**
	 * 获取时间对象
	 * 
	 * @param type 类型：指定日期（specific）、今天（today）、今天之前（before）、今天之后（after）
	 * @param date 日期（传入2000-01-04时间）
	 * @param interval 时间间距：年（y）、月（m）、日（d）、时（h）、分（mi）、秒（s）
	 * @return
	 */
	private Date getTime(String type, String date, String interval) {
		Date time = null;
		// "specific"为指定日期，如：2000-01-04
		// "today"为今天，如：2018-03-13 16:14:37
		// "before"为今天之前，如：距离今天之前1天（2018-03-13）。那么就是2018-03-12 16:14:37
		// "after"为今天之后，如：距离今天之后1天（2018-03-13）。那么就是2018-03-14 16:14:37
		if ("specific".equalsIgnoreCase(type)) {
			try {
				// If the specific date matches neither the built-in styles nor the field pattern,
				// the stack trace is printed and this bound stays null, so the date is not limited
				// on this side.
				time = parseDate(date, pattern);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("today".equalsIgnoreCase(type)) {
			time = this.curDate;
		} else if ("before".equalsIgnoreCase(type) || "after".equalsIgnoreCase(type)) {
			// For before and after, the date option holds a count rather than a date, for example
			// type before, date 1, interval d means one day before now.
			time = setDateInterval(this.curDate, date, interval, "before".equalsIgnoreCase(type));
		}

		return time;
	}

	/**
	 * 计算距离当前的时间间距
	 * 
	 * @param curTime
	 * @param dateStr
	 * @param interval
	 * @param isBefore
	 * @return
	 */
	private Date setDateInterval(Date curTime, String dateStr, String interval, boolean isBefore) {
		int calendarField = getCalendarField(interval);
		int amount = getAmount(dateStr);
		// An unknown interval or a count that is not an integer yields null, which leaves this
		// side unbounded.
		if (-1 == calendarField || -1 == amount) {
			return null;
		}

		// The shift is backwards for before and forwards for after, then the finer fields are
		// snapped below.
		Date date = DateUtil.add(curTime, calendarField, isBefore ? -amount : amount);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// 将比时间间距更小的时间字段设置为起始值（之前）或最大值（之后）
		if (calendarField < Calendar.MONTH) {
			// Relies on the Calendar field numbers increasing from coarse to fine (YEAR 1, MONTH
			// 2, DAY_OF_MONTH 5, HOUR_OF_DAY 11, MINUTE 12, SECOND 13, MILLISECOND 14), so every
			// field finer than the interval is snapped; e.g. before 1 m from 2018-03-13 16:14:37
			// gives 2018-02-01 00:00:00.000, and after 1 m gives 2018-04-30 23:59:59.999.
			cal.set(Calendar.MONTH, isBefore ? Calendar.JANUARY : Calendar.DECEMBER);
		}
		if (calendarField < Calendar.DAY_OF_MONTH) {
			// The month is set before this line so the last day is computed for the final month,
			// e.g. December always gives 31.
			cal.set(Calendar.DATE, isBefore ? 1 : getCurrentMonthLast(cal));
		}
		if (calendarField < Calendar.HOUR_OF_DAY) {
			cal.set(Calendar.HOUR_OF_DAY, isBefore ? 0 : 23);
		}
		if (calendarField < Calendar.MINUTE) {
			cal.set(Calendar.MINUTE, isBefore ? 0 : 59);
		}
		if (calendarField < Calendar.SECOND) {
			cal.set(Calendar.SECOND, isBefore ? 0 : 59);
		}
		if (calendarField < Calendar.MILLISECOND) {
			cal.set(Calendar.MILLISECOND, isBefore ? 0 : 999);
		}
		return cal.getTime();
	}

	/**
	 * 获取当月最后一天
	 * 
	 * @param cal
	 * @return
	 */
	private int getCurrentMonthLast(Calendar cal) {
		Calendar cale = Calendar.getInstance();
		cale.setTime(cal.getTime());
		cale.add(Calendar.MONTH, 1);
		// Day 0 of the next month rolls back to the last day of the original month: 2018-04-13
		// becomes 2018-05-13, then 2018-04-30, so 30 is returned.
		cale.set(Calendar.DATE, 0);
		return cale.get(Calendar.DATE);
	}

	/**
	 * 获取时间值
	 * 
	 * @param date
	 * @return
	 */
	private int getAmount(String date) {
		Integer amount = StringConverter.toInteger(date);
		if (amount == null) {
			return -1;
		}
		return amount;
	}

	/**
	 * 获取时间间距
	 * 
	 * @param interval
	 * @return
	 */
	private int getCalendarField(String interval) {
		if (StringUtil.isEmpty(interval)) {
			return -1;
		}
		// y=年（YEAR）；m=月（MONTH）；d=日（DATE）；h=时（HOUR）；mi=分（MINUTE）；s=秒（SECOND）
		if ("y".equalsIgnoreCase(interval)) {
			return Calendar.YEAR;
		} else if ("m".equalsIgnoreCase(interval)) {
			return Calendar.MONTH;
		} else if ("d".equalsIgnoreCase(interval)) {
			return Calendar.DATE;
		} else if ("h".equalsIgnoreCase(interval)) {
			return Calendar.HOUR_OF_DAY;
		} else if ("mi".equalsIgnoreCase(interval)) {
			return Calendar.MINUTE;
		} else if ("s".equalsIgnoreCase(interval)) {
			return Calendar.SECOND;
		}
		return -1;
	}

	@Override
	public boolean isValid() {

		// Empty values pass; only a filled-in value is checked against the format and bounds.
		if (BeanUtils.isEmpty(this.value)) {
			return true;
		}

		Date date;
		try {
			date = parseDate(this.value.toString(), this.pattern);
		} catch (ParseException e) {
			// The date code makes getErrorArgs report the expected pattern.
			code = "date";
			return false;
		}

		if (BeanUtils.isEmpty(date)) {
			return false;
		}

		if (BeanUtils.isEmpty(startTime) && BeanUtils.isEmpty(endTime)) {
			return true;
		} else if (BeanUtils.isNotEmpty(startTime) && BeanUtils.isNotEmpty(endTime)) {
			// Both bounds are inclusive; code is set before the comparison so that a failure can
			// be explained from the bound values.
			code = "daterange";
			return !(date.before(startTime)) && !(date.after(endTime));
		} else if (BeanUtils.isNotEmpty(startTime) && BeanUtils.isEmpty(endTime)) {
			code = "mindate";
			return !(date.before(startTime));
		} else if (BeanUtils.isEmpty(startTime) && BeanUtils.isNotEmpty(endTime)) {
			code = "maxdate";
			return !(date.after(endTime));
		}
		return true;
	}

	/**
	 * 把String 类型转化成Date 类型按照 pattern 输出的格式。
	 */
	private Date parseDate(String dateString, String pattern) throws ParseException {
		// commons-lang3 DateUtils.parseDateStrictly tries the patterns in order and returns the first
		// that parses the whole string as a real date (no rolling of out-of-range fields), throwing
		// ParseException when none does; the field pattern is
		// only appended at the end when it is not already one of these styles.
		String[] styles = { "yyyy", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH", "yyyy-MM-dd HH:mm", "yyyy-MM", "HH:mm:ss", "HH:mm", "yyyy-MM-dd HH:mm:ss.SSS" };
		// The copy is needed because the list from Arrays.asList is fixed-size and adding the
		// field pattern to it would throw UnsupportedOperationException.
		List<String> newList = new ArrayList<String>(Arrays.asList(styles));
		if (!newList.contains(pattern)) {
			newList.add(pattern);
		}

		return DateUtils.parseDateStrictly(dateString, newList.toArray(new String[newList.size()]));
	}

	private String getDate(Date date) {
		return DateFormatUtil.format(date, pattern);
	}

	@Override
	public List<Object> getErrorArgs() {
		// The arguments are appended after the base ones: the pattern for date, the end bound for
		// maxdate, the start bound for mindate, and otherwise both bounds, each formatted with
		// pattern.
		List<Object> list = super.getErrorArgs();
		if (this.code.equalsIgnoreCase("date")) {
			list.add(this.pattern);
		} else if (this.code.equalsIgnoreCase("maxdate")) {
			list.add(this.getDate(this.endTime));
		} else if (this.code.equalsIgnoreCase("mindate")) {
			list.add(this.getDate(this.startTime));
		} else {
			list.add(this.getDate(this.startTime));
			list.add(this.getDate(this.endTime));
		}

		return list;
	}

	@Override
	public String getMessage() {
		return "必须正确写日期";
	}

	@Override
	public String getCode() {
		return this.code;
	}

}
