/*
 * Walks a form's JSON field layout and rewrites date-picker values in a DataObjectModel whose
 * options ask for a custom date format. Top-level date fields are replaced through model.set, and
 * table fields are edited row by row in the JSON the model returns. Grid, tabs and steps
 * containers are descended into with the same key prefix.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 表单控件转换：BoInstance.formatFormData 的逆过程
 */
public class FormAndDataTemplateOptimizeUtil {
	/** 将自定义格式的日期控件值由标准格式转为其 datefmt（布局、表格内同样处理） */
	public static void formControlTransfer(DataObjectModel model) {
		String options = model.getFormOptions();
		// Both the options JSON and the definition code are needed to address values; without
		// either, the model is left untouched.
		if (!JsonUtil.isJsonObject(options) || model.getBoDef() == null)
			return;
		transfer(model, model.getBoDef().getCode(), JsonUtil.getJSONArray(JSONObject.fromObject(options), "fields"));
	}

	private static void transfer(DataObjectModel model, String code, JSONArray fields) {
		if (fields == null)
			return;
		for (Object o : fields) {
			JSONObject field = (JSONObject) o;
			String fieldType = JsonUtil.getString(field, "field_type");
			JSONObject fieldOptions = JsonUtil.getJSONobject(field, "field_options");
			// Fields without field_options are skipped, layout containers included, because their
			// columns live inside those options.
			if (fieldOptions == null)
				continue;
			// A key is the definition code plus the field name, e.g. "order.startDate".
			String key = code + "." + JsonUtil.getString(field, "name");
			if (FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)) {
				String value = model.getString(key);
				if (value != null && isCustom(fieldOptions))
					model.set(key, toCustom(value, fieldOptions));
			} else if (FieldType.TABLE.key().equalsIgnoreCase(fieldType)) {
				// 行为数组（一对多）或对象（一对一），就地修改
				Object rows = model.get(key);
				// A single object is wrapped so that one-to-one and one-to-many rows run through
				// the same loop; a missing value or any other type gives no rows.
				List<?> list = rows instanceof JSONArray ? (JSONArray) rows
						: rows instanceof JSONObject ? Collections.singletonList(rows) : Collections.emptyList();
				JSONArray columns = JsonUtil.getJSONArray(fieldOptions, "columns");
				for (int i = 0; columns != null && i < columns.size(); i++) {
					JSONObject column = columns.getJSONObject(i);
					JSONObject columnOptions = JsonUtil.getJSONobject(column, "field_options");
					if (!FieldType.DATE_PICKER.key().equalsIgnoreCase(JsonUtil.getString(column, "field_type"))
							|| columnOptions == null || !isCustom(columnOptions))
						continue;
					String name = JsonUtil.getString(column, "name");
					for (Object row : list) {
						String value = JsonUtil.getString((JSONObject) row, name);
						if (value != null)
							((JSONObject) row).element(name, toCustom(value, columnOptions));
					}
				}
			} else if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)
					|| FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)
					|| FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)) {
				JSONArray columns = JsonUtil.getJSONArray(fieldOptions, "columns");
				for (int i = 0; columns != null && i < columns.size(); i++) {
					// Containers add no key segment, so a date field d inside a grid under code
					// order is still read as "order.d".
					transfer(model, code, JsonUtil.getJSONArray(columns.getJSONObject(i), "fields"));
				}
			}
		}
	}

	private static boolean isCustom(JSONObject fieldOptions) {
		// Only a datefmt_type of "custom", in any letter case, triggers conversion.
		return "custom".equalsIgnoreCase(JsonUtil.getString(fieldOptions, "datefmt_type"));
	}

	/** 标准格式转为 datefmt，不能解析时原样返回 */
	private static String toCustom(String value, JSONObject fieldOptions) {
		try {
			return DateFormatUtil.format(DateFormatUtil.parse(value, DateFormatUtil.DATETIME_PATTERN), JsonUtil.getString(fieldOptions, "datefmt"));
		} catch (ParseException e) {
			return value;
		}
	}
}
