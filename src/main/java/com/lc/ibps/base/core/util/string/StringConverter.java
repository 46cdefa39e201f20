/*
 * Lenient string conversions that return a fallback instead of throwing.
 */
package com.lc.ibps.base.core.util.string;

public class StringConverter {
	/** 不是整数时返回 null */
	public static Integer toInteger(String str) {
		try {
			// The input is trimmed, so " 12 " gives 12; "1.5" and null both end in null through
			// the caught exception.
			return Integer.valueOf(str.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** "true"、"1"、"y"、"yes" 为真（不区分大小写） */
	public static Boolean toBoolean(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		return "true".equalsIgnoreCase(s) || "1".equals(s) || "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
	}
}
