/*
 * Spring Validator for DataObjectModel forms: an empty model is rejected on the dataObject field.
 * Otherwise the fields array from the model's formOptions JSON is handed, together with errors, to
 * DataObjectValidatorService, which applies the per-field rules.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * <pre>
 * 描述：bo动态表单验证
 * </pre>
 */
public class DataObjectValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return DataObjectModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		DataObjectModel dataObject = (DataObjectModel) target;

		// 对表单数据进行基础验证
		if (BeanUtils.isEmpty(dataObject)) {
			errors.rejectValue("dataObject", "error.required", "表单数据为空");
			return;
		}

		// 获取表单信息
		String formOptions = dataObject.getFormOptions();

		// Without form options there are no field rules, so the data passes with no further
		// checks.
		if (JsonUtil.isEmpty(formOptions)) {
			return;
		}

		// 表单设计器里的表单填写规则信息
		JSONArray fieldOptions = JsonUtil.getJSONArray(JSONObject.fromObject(formOptions), "fields");

		DataObjectValidatorService validator = new DataObjectValidatorService(fieldOptions);
		validator.validate(dataObject, errors);
	}
}
