/*
 * Contract for one field check: errors and the value with its definition are set first, then
 * isValid decides, and the code, args and message describe a failure.
 */
package com.lc.ibps.base.bo.validator.constraints;

import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.validation.Errors;

/**
 * 字段验证器
 */
public interface IValidator {
	void setErrors(Errors errors);

	/** value 为字段值，option 为字段的表单定义 */
	void initialize(Object value, JSONObject option);

	boolean isValid();

	/** 错误码（不含 "errors." 前缀） */
	String getCode();

	/** 错误参数，第一个为字段标签 */
	List<Object> getErrorArgs();

	String getMessage();
}
