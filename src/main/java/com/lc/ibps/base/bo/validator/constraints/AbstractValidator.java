/*
 * Base for field validators. initialize stores the field value and its form definition, and
 * setErrors stores the shared Errors; subclasses read all three through the protected fields and
 * the option lookups. initialize must run before getErrorArgs, because getErrorArgs reads the
 * definition.
 */
package com.lc.ibps.base.bo.validator.constraints;

import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.validation.Errors;

/**
 * 验证器基类：保存字段值与字段定义
 */
public abstract class AbstractValidator implements IValidator {
	protected Object value;

	protected JSONObject option;

	protected Errors errors;

	@Override
	public void setErrors(Errors errors) {
		this.errors = errors;
	}

	@Override
	public void initialize(Object value, JSONObject option) {
		this.value = value;
		this.option = option;
	}

	/** 字段定义 field_options 中 key 的值，没有时为 null */
	protected String getFieldOptionByKey(String key) {
		// field_options may be a nested object or a JSON string, since getJSONobject accepts
		// either.
		return JsonUtil.getString(JsonUtil.getJSONobject(option, "field_options"), key);
	}

	/** 字段定义中 key 的值，没有时为 null */
	protected String getOptionByKey(String key) {
		return JsonUtil.getString(option, key);
	}

	/** 第一个参数为字段标签，表格列前加表格标签：表格标签-字段标签 */
	@Override
	public List<Object> getErrorArgs() {
		List<Object> args = new ArrayList<Object>();
		String label = getOptionByKey("label");
		String subLabel = getOptionByKey("sub_label_");
		// Example: sub_label_ Items and label Qty give Items-Qty.
		args.add(StringUtil.isNotEmpty(subLabel) ? subLabel + "-" + label : label);
		return args;
	}
}
