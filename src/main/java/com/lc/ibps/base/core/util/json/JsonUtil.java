/*
 * Null-tolerant helpers over json-lib objects: emptiness checks, JSON syntax tests, typed lookups
 * that return null instead of throwing, and serialization. Lookups accept either a nested JSON
 * value or a string that parses as JSON, so stored definitions may hold nested options in either
 * form.
 */
package com.lc.ibps.base.core.util.json;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.util.Collection;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class JsonUtil {
	/** null、JSON null、空白字符串、空 JSON 对象或数组都是空 */
	public static boolean isEmpty(Object o) {
		if (o == null || o instanceof JSONNull) {
			return true;
		}
		if (o instanceof String) {
			// Whitespace-only strings count as empty here; values that are neither strings nor
			// JSON fall through to BeanUtils.isEmpty.
			return StringUtils.isBlank((String) o);
		}
		if (o instanceof JSON) {
			return ((JSON) o).isEmpty();
		}
		return BeanUtils.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	public static boolean isJsonObject(String str) {
		// The leading-character check rejects other JSON kinds cheaply; parsing then confirms the
		// rest, and any parse failure gives false.
		if (StringUtils.isBlank(str) || !str.trim().startsWith("{")) {
			return false;
		}
		try {
			JSONObject.fromObject(str);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isJsonArray(String str) {
		if (StringUtils.isBlank(str) || !str.trim().startsWith("[")) {
			return false;
		}
		try {
			JSONArray.fromObject(str);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** 键不存在或不是数组时返回 null */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		Object value = json == null ? null : json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		// A Collection, or a string such as "[1,2]", is converted into a JSONArray.
		if (value instanceof Collection || (value instanceof String && isJsonArray((String) value))) {
			return JSONArray.fromObject(value);
		}
		return null;
	}

	/** 键不存在或不是对象时返回 null */
	public static JSONObject getJSONobject(JSONObject json, String key) {
		Object value = json == null ? null : json.opt(key);
		if (value instanceof JSONObject) {
			// A json-lib null object, which is what JSON null parses to, is reported as absent.
			return ((JSONObject) value).isNullObject() ? null : (JSONObject) value;
		}
		if (value instanceof String && isJsonObject((String) value)) {
			return JSONObject.fromObject(value);
		}
		return null;
	}

	/** 键不存在或为 JSON null 时返回 null */
	public static String getString(JSONObject json, String key) {
		Object value = json == null ? null : json.opt(key);
		if (value == null || value instanceof JSONNull) {
			return null;
		}
		// Non-string values are rendered with toString, so the number 5 gives "5".
		return value.toString();
	}

	/** 键不存在时为 false */
	public static boolean getBoolean(JSONObject json, String key) {
		return StringConverter.toBoolean(getString(json, key));
	}

	/** 键不存在时为 true */
	public static boolean getBool(JSONObject json, String key) {
		String value = getString(json, key);
		// A present value follows StringConverter.toBoolean, so "0" or "no" gives false.
		return value == null || StringConverter.toBoolean(value);
	}

	public static String getJSONString(Object obj) {
		// Collections and arrays serialize as a JSON array; anything else serializes as a JSON
		// object.
		if (obj instanceof Collection || (obj != null && obj.getClass().isArray())) {
			return JSONArray.fromObject(obj).toString();
		}
		return JSONObject.fromObject(obj).toString();
	}
}
