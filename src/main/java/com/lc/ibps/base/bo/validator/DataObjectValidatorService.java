/*
 * Validates bo data field by field against a form definition. Each input field's value is read
 * from the data object as boCode.fieldName and passed to ValidateUtils, together with the field's
 * JSON definition and the shared Errors. Grid, tabs and steps layouts hold no value; each entry in
 * their field_options.columns carries a fields array that is walked recursively.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.validator.utils.ValidateUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.validation.Errors;

/**
 * 按表单字段验证 bo 数据：布局（grid、tabs、steps）里的字段一并验证，值取自 defCode.name
 */
public class DataObjectValidatorService {
	private JSONArray fields;

	public DataObjectValidatorService(JSONArray fields) {
		this.fields = fields;
	}

	public void validate(DataObjectModel dataObject, Errors errors) {
		if (JsonUtil.isEmpty(fields)) {
			return;
		}
		// The BO code stays fixed during recursion, so fields nested in layouts are looked up at
		// the same level as top-level fields.
		validate(dataObject, dataObject.getBoDef().getCode(), fields, errors);
	}

	private void validate(DataObjectModel dataObject, String code, JSONArray fields, Errors errors) {
		if (JsonUtil.isEmpty(fields)) {
			return;
		}
		for (Object item : fields) {
			// Every item must be a JSON object, or this cast throws ClassCastException.
			JSONObject field = (JSONObject) item;
			String fieldType = JsonUtil.getString(field, "field_type");
			if (FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType) || FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)
					|| FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)) {
				JSONArray columns = JsonUtil.getJSONArray(JsonUtil.getJSONobject(field, "field_options"), "columns");
				if (JsonUtil.isEmpty(columns)) {
					continue;
				}
				for (Object column : columns) {
					validate(dataObject, code, JsonUtil.getJSONArray((JSONObject) column, "fields"), errors);
				}
				continue;
			}
			// Example: code order and field name amount read the key order.amount.
			ValidateUtils.validate(dataObject.get(code + "." + JsonUtil.getString(field, "name")), field, errors);
		}
	}
}
