/*
 * Validates a table field whose value is a JSON array of row objects. It fails with code required
 * only when the required option is set and the value is empty. Otherwise each row's cells are
 * checked against the column definitions, and a failing cell records its error directly into the
 * shared errors through ValidateUtils.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.bo.validator.utils.ValidateUtils;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringConverter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 描述：表格是否必填验证器
 */
public class TableValidator extends AbstractValidator {
	// 行中缺少的列读作空值
	private static final Configuration CELL_READ = Configuration.defaultConfiguration().addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);

	private Boolean required = false;

	private String code = "required";
	// 列表字段
	private String columns;

	private String label;

	@Override
	public void initialize(Object value, JSONObject option) {
		super.initialize(value, option);
		required = StringConverter.toBoolean(getFieldOptionByKey("required"));
		columns = getFieldOptionByKey("columns");
		label = getOptionByKey("label");
	}

	@Override
	public boolean isValid() {
		// 当是必填的
		if (required) {
			// 值为null、""、[]都算空值
			if (isEmptyValue()) {
				return false;
			}
		}
		// The result of the column check is not used, so isValid returns true even after a cell
		// was rejected, because that error is already in errors.
		validateColumns();
		return true;
	}

	/**
	 * 是否空值
	 * 
	 * @return
	 */
	private boolean isEmptyValue() {
		if (BeanUtils.isEmpty(value)) {
			return true;
		}
		return false;
	}

	/**
	 * 校验columns里子字段的验证规则
	 *
	 */
	public boolean validateColumns() {
		if (JsonUtil.isEmpty(columns) || isEmptyValue()) {
			return true;
		}

		JSONArray columnsJson = JSONArray.fromObject(columns);
		JSONArray valuesJson = JSONArray.fromObject(value);
		// 开始校验columns里的字段
		for (Object column : columnsJson) {
			JSONObject formOption = (JSONObject) column;
			String key = JsonUtil.getString(formOption, "name");
			String fieldType = JsonUtil.getString(formOption, "field_type");
			// 当为选项卡、布局、分步表单不进行验证
			if (fieldType.equals(FieldTypeNonInput.TABS.key()) || fieldType.equals(FieldTypeNonInput.GRID.key()) || fieldType.equals(FieldTypeNonInput.STEPS.key())) {
				continue;
			}
			// column数组里的key对应的值需要遍历表格数组
			for (Object json : valuesJson) {
				// The column name is used as a JsonPath expression on the row, a row lacking it
				// giving an empty cell; sub_label_ passes the table label to the cell validators.
				// Checking stops at the first rejected cell, so a table reports at most one cell
				// error.
				Object v = JsonPath.using(CELL_READ).parse(json).read(key);
				formOption.element("sub_label_", this.label);
				boolean flag = ValidateUtils.validate(v, formOption, this.errors);
				if (flag) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getMessage() {
		if (code.equals("required")) {
			return "必填";
		}
		return "";
	}

	@Override
	public String getCode() {
		return code;
	}

}
