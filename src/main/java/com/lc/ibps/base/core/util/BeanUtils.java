/*
 * Generic emptiness test across null, JSON null, strings, collections, maps and arrays.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONNull;

public class BeanUtils {
	/** null、JSON null、空字符串、空集合、空 Map、空数组都是空 */
	public static boolean isEmpty(Object o) {
		if (o == null || o instanceof JSONNull) {
			return true;
		}
		if (o instanceof String) {
			// Only length counts here, so a whitespace-only string is not empty, unlike in
			// JsonUtil.isEmpty.
			return ((String) o).isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Reflection covers primitive arrays too, so new int[0] is empty.
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		// Any other object, such as a number, is never empty.
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
