/*
 * Runs the validators of one field's type against a value and records the first failure in Spring
 * Errors. It returns true when an error was recorded, and false when the field was skipped, has no
 * validators, or passed. TableValidator calls it once per cell, so table checks recurse through
 * here.
 */
package com.lc.ibps.base.bo.validator.utils;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.fields.IFieldModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.validation.Errors;

/**
 * 描述：验证
 */
public class ValidateUtils {
	/**
	 * 校验单个字段值的验证规则
	 *
	 * @param value
	 * @param fieldOptions
	 * @param errors
	 * @return
	 */
	public static boolean validate(Object value, JSONObject fieldOptions, Errors errors) {
		String fieldType = JsonUtil.getString(fieldOptions, "field_type");
		String options = JsonUtil.getString(fieldOptions, "field_options");
		JSONObject optionsObject = JSONObject.fromObject(StringUtil.isNotEmpty(options) ? options : "{}");
		boolean hideRights = JsonUtil.getBoolean(optionsObject, "hide_rights");
		boolean readRights = JsonUtil.getBoolean(optionsObject, "read_rights");
		String name = JsonUtil.getString(fieldOptions, "name");
		// 当为隐藏字段、选项卡、字段不可见、或者有隐藏权限设置或者仅可读权限，不进行验证
		boolean visible = JsonUtil.getBool(fieldOptions, "visible");
		// Hidden and tab fields, fields with visible false, and fields whose field_options grant
		// hide or read-only rights are never validated.
		if (fieldType.equals(FieldType.HIDDEN.key()) || fieldType.equals(FieldTypeNonInput.TABS.key()) || !visible || hideRights || readRights) {
			return false;
		}
		IFieldModel fieldModel = FieldUtils.getFieldMode(fieldType);
		List<IValidator> list = fieldModel.getValidators();
		if (BeanUtils.isEmpty(list)) {
			return false;
		}
		for (IValidator validator : list) {
			// errors must be set before isValid runs because a table validator forwards it to
			// nested cell checks; each validator is initialised again with this value and the full
			// field definition.
			validator.setErrors(errors);
			validator.initialize(value, fieldOptions);
			// The first failing validator rejects the field name with code errors.<code>, its args
			// and the default message "{0} " plus its message; the remaining validators are
			// skipped.
			if (!validator.isValid()) {
				// 报错
				errors.rejectValue(name, "errors." + validator.getCode(), BeanUtils.isNotEmpty(validator.getErrorArgs()) ? validator.getErrorArgs().toArray() : null, "{0} " + validator.getMessage());
				return true;
			}
		}
		return false;
	}
}
